/*
 * Shows the bookings of the signed-in user's B&B in a list that can be narrowed to a single
 * client. When the view is built it reads the stored user, wires the RecyclerView and the client
 * autocomplete box, and calls fetchBookings. That call clears every list and sends a GET request,
 * and parseJsonBookingList turns the response into Booking objects. Each booking goes into
 * listBookings, which the adapter displays, and into copyListBookings, the full set that client
 * filtering rebuilds from. Tapping a row opens the detail screen, and a returned refresh flag
 * triggers a new fetch; getBookingExpired counts expired bookings among those currently shown.
 */
package com.app.pocketbnb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.pocketbnb.BookingDetailsActivity;
import com.app.pocketbnb.OnBookingExpiredListener;
import com.app.pocketbnb.OnRecyclerViewItemClickListener;
import com.app.pocketbnb.R;
import com.app.pocketbnb.adapter.BookingsItemAdapter;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Booking;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.helper.VolleyErrorHelper;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBookingFragment extends Fragment {

    /**
     * Used both as the log tag and as the request-queue tag for the bookings request.
     */
    private static final String TAG = SearchBookingFragment.class.getSimpleName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Date-only pattern, so parsing and formatting with it drops any time of day.
     */
    private static final String DATE_FORMAT_REQUEST = "yyyy-MM-dd";

    private String mParam1;
    private String mParam2;

    private OnBookingExpiredListener onBookingExpiredListener;

    private Activity mActivity;
    private User user;

    private RecyclerView mListView;
    private ProgressBar pbLoading;

    /**
     * Shared by every parse in parseJsonBookingList, both for the server's booking date and for
     * today's date, so the two compare on the same day-only basis.
     */
    private SimpleDateFormat myFormat = new SimpleDateFormat(DATE_FORMAT_REQUEST);

    // Bookings json url
    private String url_get_bookings_search_list;

    /**
     * Rows currently displayed; the adapter holds this same list, so it is changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private List<Booking> listBookings;
    private BookingsItemAdapter bookingsItemAdapter;

    /**
     * Distinct "surname name" strings already offered in the dropdown, checked before adding so
     * each client appears once.
     */
    private List<String> clientsBooking;
    /**
     * Full unfiltered result of the last fetch; client selection copies matching entries from here
     * back into listBookings.
     */
    private List<Booking> copyListBookings;

    private AutoCompleteTextView actv_client_list;
    private ArrayAdapter<String> client_list_adapter;

    /**
     * Stores the two strings in the arguments bundle so onCreate can read them back after the
     * fragment is recreated.
     */
    public static SearchBookingFragment newInstance(String param1, String param2) {
        SearchBookingFragment fragment = new SearchBookingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as the Context for the adapter, intents, toasts and the connectivity check, all of
        // which run after attach.
        mActivity = (Activity) context;

        // The host activity must implement OnBookingExpiredListener; attaching to any other host
        // fails immediately with a RuntimeException.
        if (context instanceof OnBookingExpiredListener) {
            this.onBookingExpiredListener = (OnBookingExpiredListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnBookingExpiredListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built without newInstance, in which case both
        // params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_search_booking, container, false);
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();

        // The user's id and B&B id feed the request URL and the detail intent.
        user = AppController.getInstance().getPrefManager().getUser();

        pbLoading = (ProgressBar) v.findViewById(R.id.pbLoading);
        mListView = (RecyclerView) v.findViewById(R.id.listview);
        listBookings = new ArrayList<>();
        // The adapter is given the same listBookings instance, so filtering and refreshing only
        // mutate that list.
        bookingsItemAdapter = new BookingsItemAdapter(mActivity, listBookings);

        mListView.setAdapter(bookingsItemAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));

        bookingsItemAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClicked(int position, int id) {
                // The adapter reports -1 for a tap on the booking itself; other ids are ignored
                // here.
                if(id == -1) {
                    // User clicked on a booking
                    Intent intentBookingDetail = new Intent(mActivity, BookingDetailsActivity.class);
                    // position indexes the list as currently filtered, so it maps to the booking
                    // the user actually sees.
                    intentBookingDetail.putExtra("id", listBookings.get(position).getBooking_id());
                    intentBookingDetail.putExtra("id_bnb", user.getIdBnB());
                    // The result comes back in onActivityResult under
                    // ACTION_CONFIRM_DELETE_BOOKING.
                    startActivityForResult(intentBookingDetail, AppConstant.ACTION_CONFIRM_DELETE_BOOKING);
                }
            }
        });

        clientsBooking = new ArrayList<>();
        copyListBookings = new ArrayList<>();
        client_list_adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        actv_client_list = (AutoCompleteTextView) v.findViewById(R.id.client_list);
        actv_client_list.setAdapter(client_list_adapter);
        actv_client_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dropdown holds strings built as surname + " " + name, so the filter rebuilds
                // the same key for each booking and keeps only exact matches.
                String selection = client_list_adapter.getItem(position);
                // The shown list is cleared and refilled from the full copy, so picking another
                // client never loses bookings from an earlier filter.
                listBookings.clear();
                for (Booking booking : copyListBookings) {
                    if ((booking.getClient_surname() + " " + booking.getClient_name()).equals(selection)) {
                        listBookings.add(booking);
                    }
                }
                // Hides the keyboard so the filtered list is not covered after a pick.
                Utils.hideKeyboard(mActivity);
                bookingsItemAdapter.notifyDataSetChanged();
            }
        });

        // Loads data as soon as the view exists; later reloads happen only through
        // onActivityResult.
        fetchBookings();
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case AppConstant.ACTION_CONFIRM_DELETE_BOOKING:
                if(resultCode == Activity.RESULT_OK) {
                    // Only an OK result whose intent has refresh set to true reloads; a missing
                    // extra defaults to false and keeps the current list.
                    boolean refreshBookings = data.getBooleanExtra("refresh", false);
                    if(refreshBookings) {
                        fetchBookings();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Fetching bookings json from the server
     * */
    public void fetchBookings() {

        // Without a connection nothing happens: the lists keep their old content and no spinner is
        // shown.
        if(ConnectivityReceiver.isConnectedToInternet(mActivity)) {

            // Clear bookings list
            listBookings.clear();
            // All four collections are emptied before the request so the new response never
            // appends to stale rows or duplicate dropdown entries.
            copyListBookings.clear();
            clientsBooking.clear();
            client_list_adapter.clear();
            bookingsItemAdapter.notifyDataSetChanged();

            // Initialize ProgressBar for loading data
            pbLoading.setVisibility(View.VISIBLE);

            // The base URL is extended with two query parameters, the user id as the first
            // placeholder and the B&B id as the second.
            url_get_bookings_search_list = String.format(AppConstant.URL_GET_BOOKINGS_SEARCH_LIST + "id_utente=%1$s&id_bnb=%2$s",
                    user.getId(), user.getIdBnB());

            Log.d(TAG, url_get_bookings_search_list);

            // Creating volley request obj
            JsonObjectRequest bookingListJsonRequest = new JsonObjectRequest(Request.Method.GET,
                    url_get_bookings_search_list, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());
                            // The spinner is hidden on both the success and the error path before
                            // anything else runs.
                            pbLoading.setVisibility(View.INVISIBLE);
                            parseJsonBookingList(response);

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // networkResponse is null when no HTTP response arrived, and then "null" is
                    // logged as the code.
                    Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                    pbLoading.setVisibility(View.INVISIBLE);
                    // VolleyErrorHelper maps the error type to a readable string shown to the
                    // user.
                    Toast.makeText(mActivity, VolleyErrorHelper.getMessage(error, mActivity), Toast.LENGTH_LONG).show();
                }
            });

            // Each attempt times out after 2500 ms; retry count and backoff use Volley's defaults.
            int socketTimeout = 2500;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            bookingListJsonRequest.setRetryPolicy(policy);

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(bookingListJsonRequest, TAG);
        }
    }

    private void parseJsonBookingList(JSONObject response) {
        try {

            // A missing "results" key throws JSONException and falls into the generic server-error
            // toast.
            JSONArray bookings = response.getJSONArray("results");
            if(bookings.length() > 0) {

                for (int i = 0; i < bookings.length(); i++) {
                    // Any missing field in a row throws JSONException and stops parsing; rows
                    // added before it stay in the lists.
                    JSONObject obj = (JSONObject) bookings.get(i);
                    Booking booking = new Booking();
                    booking.setBooking_id(obj.getString("id"));
                    booking.setStart_date(obj.getString("data_inizio"));
                    booking.setEnd_date(obj.getString("data_fine"));
                    booking.setBooking_date(obj.getString("data_opzione"));
                    booking.setClient_name(obj.getString("nome_cliente"));
                    booking.setClient_surname(obj.getString("cognome_cliente"));
                    booking.setType_id(obj.getString("id_tipo"));
                    booking.setState_id(obj.getString("id_stato"));
                    booking.setRoom_id(obj.getString("id_camera"));
                    booking.setRoom_name(obj.getString("nome_camera"));
                    // The booking is parsed as a day-only date; a value not matching yyyy-MM-dd
                    // throws ParseException before this booking is added.
                    Date bookingDate = myFormat.parse(booking.getBooking_date());
                    Date date = Calendar.getInstance().getTime();
                    String strCurrentDate = myFormat.format(date);
                    // Today is formatted and parsed back so its time is cut to midnight, matching
                    // the day-only booking date.
                    Date currentDate = myFormat.parse(strCurrentDate);
                    // A booking is expired only when its date is strictly before today: a booking
                    // dated today gives equal midnights, so after() is false; one dated yesterday
                    // gives true.
                    booking.setBooking_expired(currentDate.after(bookingDate));

                    // Add booking to list bookings
                    listBookings.add(booking);

                    // Add booking to copy list bookings
                    copyListBookings.add(booking);

                    // The same client key is used for the duplicate check, the dropdown entry and
                    // the later filter match, so the three must stay in the same format.
                    if(!clientsBooking.contains(booking.getClient_surname() + " " + booking.getClient_name())) {
                        // Add client to list clients
                        clientsBooking.add(booking.getClient_surname() + " " + booking.getClient_name());
                        client_list_adapter.add(booking.getClient_surname() + " " + booking.getClient_name());
                    }

                }
                // update bookings list view
                bookingsItemAdapter.notifyDataSetChanged();
            } else {
                // An empty results array clears the shown rows; the full copy and dropdown were
                // already emptied in fetchBookings.
                listBookings.clear();
                bookingsItemAdapter.notifyDataSetChanged();

            }
        } catch (JSONException e) {
            // After a JSON failure the adapter is not notified, so rows parsed before the failure
            // appear only on the next data-set change.
            e.printStackTrace();
            e.getMessage();
            // notify error
            Toast.makeText(mActivity, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        } catch (ParseException e) {
            // A date failure ends the loop, but the adapter is notified so the bookings parsed
            // before it are displayed.
            e.printStackTrace();
            bookingsItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts over listBookings, so while a client filter is active only that client's expired
     * bookings are counted; an empty list returns 0.
     */
    public int getBookingExpired() {
        int expiredCount = 0;
        if(listBookings.size() > 0) {
            for (Booking booking : listBookings) {
                if(booking.getBooking_expired() == true) {
                    expiredCount ++;
                }
            }
        }
        return expiredCount;
    }
}

/*
 * Third step of a booking wizard, where the user picks a tariff and extra services for a room
 * already chosen for a date range. When the view is first built, a Volley GET fills a spinner with
 * tariffs and a list with services. Picking a tariff, toggling a service, pressing Enter in the
 * price field or tapping the background all recompute the shown total: nightly price times nights,
 * plus each checked service priced by its kind. doForward hands the choice to the host activity
 * through OnSelectedTariffListener, which the host must implement or onAttach throws. The lists
 * live in fields, so a recreated view with a tariff already picked is restored from them without
 * fetching again.
 */
package com.app.pocketbnb.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.pocketbnb.BookingWizard;
import com.app.pocketbnb.R;
import com.app.pocketbnb.adapter.BookingServicesItemAdapter;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Service;
import com.app.pocketbnb.data_model.Tariff;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.helper.VolleyErrorHelper;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BookingWizard so the wizard can ask this step to move forward through doForward.
 */
public class AddBookingFragmentStep3 extends Fragment implements BookingWizard {

    private OnSelectedTariffListener onSelectedTariffListener;

    private static final String TAG = AddBookingFragmentStep3.class.getSimpleName();

    /**
     * Nights count used as an integer multiplier in updateTotalPrice; the person count below stays
     * a String and is parsed there.
     */
    private int mNumberNights;
    private String mSelectedRoomID;
    private String mStartDate;
    private String mEndDate;
    private String mNumberPersons;
    private String mRoomName;
    private String url_get_tariffs_by_room;

    private ProgressBar pbLoading;


    private TextView tvRoomName;
    private TextView tvNumberNight;
    private TextView tvNumberPerson;
    private EditText et_total_tariff_price;
    private TextView tv_room_total_price;
    private TextView tv_label_room_total_price;

    private ListView listViewServices;
    private RelativeLayout root_layout;

    /**
     * Spinner label of the picked tariff, in the form "name - price"; set on selection and in
     * doForward, and onCreateView uses it to choose restore over fetch.
     */
    private String selectedTariff;
    private String selectedTariffID;
    private String selectedTariffPrice = "0";
    private String selectedServicesID;

    private Spinner spnTariffs;
    private ArrayAdapter<String> spinnerTariffAdapter;
    private BookingServicesItemAdapter bookingServicesItemAdapter;
    /**
     * Maps each spinner label to its tariff id; a second tariff with the same name and price
     * overwrites the first entry.
     */
    private Hashtable<String, String> tariffList = new Hashtable<>();
    /**
     * Backs spinnerTariffAdapter directly, so adding to this list and calling notifyDataSetChanged
     * updates the spinner; index 0 holds the placeholder entry.
     */
    private List<String> tariffList_string = new ArrayList<>();
    /**
     * Tariffs in server order, searched by id to get the price of the picked tariff.
     */
    private ArrayList<Tariff> tariffItems = new ArrayList<>();
    private ArrayList<Service> serviceItems = new ArrayList<>();
    private boolean RESTORE = false;
    /**
     * List height saved in doForward and reapplied on restore, because the height set from the
     * children is computed only after a fetch.
     */
    private int listViewHeight;
    private Activity mActivity;
    private ArrayList<Service> selectedServiceItems = new ArrayList<>();

    private User user;

    // Required empty public constructor
    public AddBookingFragmentStep3() {

    }

    /**
     * Packs the room and stay details under the same keys that onCreate reads back; only
     * numero_notti is stored as an int.
     */
    public static AddBookingFragmentStep3 newInstance(String id, String data_inizio, String data_fine, String numero_persone, String nome_camera, int numero_notti) {
        AddBookingFragmentStep3 fragment = new AddBookingFragmentStep3();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("data_inizio", data_inizio);
        args.putString("data_fine", data_fine);
        args.putString("numero_persone", numero_persone);
        args.putString("nome_camera", nome_camera);
        args.putInt("numero_notti", numero_notti);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for toasts, the adapter and hiding the keyboard, which run from listeners and
        // network callbacks.
        mActivity = (Activity) context;

        if (context instanceof OnSelectedTariffListener) {
            onSelectedTariffListener = (OnSelectedTariffListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSelectedTariffListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSelectedRoomID = getArguments().getString("id");
            mStartDate = getArguments().getString("data_inizio");
            mEndDate = getArguments().getString("data_fine");
            mNumberPersons = getArguments().getString("numero_persone");
            mRoomName = getArguments().getString("nome_camera");
            mNumberNights = getArguments().getInt("numero_notti");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_booking_step3, container, false);

        // Read here because fetchTariffsByRoom needs the user's BnB id to build the request URL.
        user = AppController.getInstance().getPrefManager().getUser();

        root_layout = (RelativeLayout) view.findViewById(R.id.content_layout);
        // Kept hidden until tariffs and services are parsed or restored, so a half-filled form is
        // never shown.
        root_layout.setVisibility(View.INVISIBLE);
        root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(mActivity);
                // Tapping outside the price field applies whatever price was typed there.
                updateTotalPrice();
            }
        });

        pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);

        tvRoomName = (TextView) view.findViewById(R.id.tv_room_name);
        tvRoomName.setText(mRoomName);

        tvNumberNight = (TextView) view.findViewById(R.id.tv_number_night);
        tvNumberNight.setText(getResources().getString(R.string.info_number_night) + " " + String.valueOf(mNumberNights));

        tvNumberPerson = (TextView) view.findViewById(R.id.tv_number_person);
        tvNumberPerson.setText(getResources().getString(R.string.info_number_person) + " " + mNumberPersons);

        et_total_tariff_price = (EditText) view.findViewById(R.id.et_total_tariff_price);
        et_total_tariff_price.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled, so one press recomputes once; other
                // keys return false and are typed as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            updateTotalPrice();
                            Utils.hideKeyboard(mActivity);
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        tv_room_total_price = (TextView) view.findViewById(R.id.tv_room_total_price);
        tv_label_room_total_price = (TextView) view.findViewById(R.id.tv_label_room_total_price);

        initSpinner(view);

        listViewServices = (ListView) view.findViewById(R.id.listview);
        // Checked state is kept in each Service object rather than by the ListView, so several
        // services can be checked together.
        listViewServices.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listViewServices.setFocusable(false);
        bookingServicesItemAdapter = new BookingServicesItemAdapter(mActivity, serviceItems);
        listViewServices.setAdapter(bookingServicesItemAdapter);
        listViewServices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Service service = (Service) parent.getItemAtPosition(position);
                boolean isChecked = service.isChecked();
                // Flips the flag in serviceItems, the list the adapter and updateTotalPrice both
                // read, then refreshes the rows and the total.
                serviceItems.get(position).setChecked(!isChecked);
                bookingServicesItemAdapter.notifyDataSetChanged();
                updateTotalPrice();
            }
        });

        // A tariff picked earlier means the fields still hold the fetched data, so the spinner
        // selection, list height and total are rebuilt from them.
        if (selectedTariff != null) {

            ArrayAdapter<String> myAdap = (ArrayAdapter<String>) spnTariffs.getAdapter();
            int spinnerPosition = myAdap.getPosition(selectedTariff);
            // Passing false for animate selects the saved label again without an animation.
            spnTariffs.setSelection(spinnerPosition, false);

            bookingServicesItemAdapter.notifyDataSetChanged();
            ViewGroup.LayoutParams params = listViewServices.getLayoutParams();
            params.height = this.listViewHeight;
            listViewServices.setLayoutParams(params);
            listViewServices.requestLayout();

            updateTotalPrice();
            root_layout.setVisibility(View.VISIBLE);
        } else {
            // First display, or no tariff picked yet: load the data from the server.
            fetchTariffsByRoom();
        }
        return view;
    }

    @Override
    public void doForward() {

        // Can be the placeholder label at index 0, which has no entry in tariffList.
        selectedTariff = (String) spnTariffs.getSelectedItem();


        // The price must be non-empty and not exactly "0"; "0.00" or "0,00" still passes this
        // check.
        if (!et_total_tariff_price.getText().toString().equals("0") && et_total_tariff_price.getText().length() > 0) {

            if (onSelectedTariffListener != null) {

                // Recomputes first so the total passed on matches the price currently typed.
                updateTotalPrice();

                selectedServicesID = "";
                selectedServiceItems.clear();
                for (int i = 0; i < serviceItems.size(); i++) {
                    if (serviceItems.get(i).isChecked()) {
                        // Builds a comma list with a trailing comma, e.g. checked ids 3 and 5 give
                        // "3,5,".
                        selectedServicesID += serviceItems.get(i).getId() + ",";
                        selectedServiceItems.add(serviceItems.get(i));
                    }
                }

                // Sends the tariff id looked up from its label, the label, the typed nightly
                // price, the service ids, the formatted total and the checked Service objects.
                onSelectedTariffListener.onSelectedTariff(tariffList.get(selectedTariff),
                        selectedTariff,
                        et_total_tariff_price.getText().toString(),
                        selectedServicesID,
                        tv_room_total_price.getText().toString(),
                        selectedServiceItems);
            }
        } else {
            Toast.makeText(mActivity, getResources().getString(R.string.bookingSelectionTariffInfo),
                    Toast.LENGTH_SHORT).show();
        }
        // Runs on both branches, so the height is saved even when validation fails.
        this.listViewHeight = listViewServices.getHeight();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply after the user left the step would fill views no longer shown
        AppController.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so doForward's null check skips the callback once the host is gone.
        onSelectedTariffListener = null;
    }

    private void initSpinner(View view) {
        spnTariffs = (Spinner) view.findViewById(R.id.spn_tariff);
        // Uses the same row layout for the closed spinner and its drop-down.
        spinnerTariffAdapter = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_item, tariffList_string);
        spinnerTariffAdapter.setDropDownViewResource(R.layout.row_spinner_item);
        spnTariffs.setAdapter(spinnerTariffAdapter);
        spnTariffs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int i, long l) {
                // Position 0 is the placeholder, so it changes no price.
                if (i != 0) {
                    try {
                        selectedTariff = spnTariffs.getSelectedItem().toString();
                        // Label back to id through tariffList, then id to its Tariff object
                        // through getTariffPosbyID.
                        selectedTariffID = tariffList.get(selectedTariff);

                        int pos = getTariffPosbyID(tariffItems, selectedTariffID);
                        selectedTariffPrice = tariffItems.get(pos).getPrice();
                        if (pos != -1) {
                            // Two-decimal price formatted in the default locale, which can write a
                            // comma decimal such as "50,00"; updateTotalPrice changes the comma
                            // back to a point before parsing.
                            et_total_tariff_price.setText(String.format("%.2f", Double.parseDouble
                                    (selectedTariffPrice)));
                            updateTotalPrice();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Recomputes the total from the typed nightly price and the checked services and writes it to
     * tv_room_total_price.
     */
    private void updateTotalPrice() {
        double total_services = 0;
        try {
            for (int i = 0; i < serviceItems.size(); i++) {
                if (serviceItems.get(i).isChecked()) {
                    // Example with 2 persons and 3 nights: EVERY at 10 adds 10, FOR_PERSON at 5
                    // adds 10, FOR_NIGHT at 4 adds 12, FOR_PERSON_FOR_NIGHT at 2 adds 12, so
                    // total_services is 44.
                    switch (serviceItems.get(i).getType()) {
                        case AppConstant.SERVICE_TYPE_EVERY:
                            total_services += Double.parseDouble(serviceItems.get(i).getPrice());
                            break;
                        case AppConstant.SERVICE_TYPE_FOR_PERSON:
                            total_services += Double.parseDouble(serviceItems.get(i).getPrice()) * Double
                                    .parseDouble(mNumberPersons);
                            break;
                        case AppConstant.SERVICE_TYPE_FOR_NIGHT:
                            total_services += Double.parseDouble(serviceItems.get(i).getPrice()) * mNumberNights;
                            break;
                        case AppConstant.SERVICE_TYPE_FOR_PERSON_FOR_NIGHT:
                            total_services += Double.parseDouble(serviceItems.get(i).getPrice()) * Double.parseDouble
                                    (mNumberPersons) * mNumberNights;
                            break;
                        // A service type matching none of the four constants adds nothing.
                        default:
                            break;
                    }
                }
            }
            // Continuing the example, a typed price of "50,00" becomes 50.00, times 3 nights is
            // 150, plus 44 shows "194.00" (in the default locale's format).
            if (et_total_tariff_price.getText().length() > 0) {
                double total = Double.parseDouble(et_total_tariff_price.getText().toString().replace(",", ".")) *
                        mNumberNights + total_services;
                tv_room_total_price.setText(String.format("%.2f", total));
            } else {
                // With the price field empty, only the services are shown.
                tv_room_total_price.setText(String.format("%.2f", total_services));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            tv_room_total_price.setText("");
        }
    }


    /**
     * Linear search returning the index of the first tariff with that id, or -1 when none matches.
     */
    private int getTariffPosbyID(List<Tariff> list, String id) {

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private void fetchTariffsByRoom() {

        // check for internet connectivity
        if (ConnectivityReceiver.isConnectedToInternet(mActivity)) {
            // Without a connection nothing is requested, so the spinner and list stay empty and
            // the content stays hidden.
            pbLoading.setVisibility(View.VISIBLE);
            // Positional specifiers fill, in order, the BnB id, start date, end date and room id
            // into the query appended to the base URL.
            url_get_tariffs_by_room = String.format(AppConstant.URL_GET_TARIFFS_BY_ROOM + "id_bnb=%1$s&data_inizio=%2$s&data_fine=%3$s&id_camera=%4$s",
                    user.getIdBnB(), mStartDate, mEndDate, mSelectedRoomID);
            Log.d(TAG, url_get_tariffs_by_room);

            JsonObjectRequest jsonObjTariffReq =
                    new JsonObjectRequest(Request.Method.GET, url_get_tariffs_by_room,
                            null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());
                            // Volley calls this on the main thread, so the views can be updated
                            // here directly.
                            pbLoading.setVisibility(View.INVISIBLE);
                            parseJsonTariffsByRoomList(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + error
                                    .networkResponse);
                            pbLoading.setVisibility(View.INVISIBLE);
                            // On failure the content layout stays hidden; only the spinner stops
                            // and a message is shown.
                            Toast.makeText(mActivity, VolleyErrorHelper.getMessage(error, mActivity), Toast.LENGTH_LONG).show();
                        }
                    });

            // 2500 ms timeout per attempt, with Volley's default retry count and backoff
            // multiplier.
            jsonObjTariffReq.setRetryPolicy(new DefaultRetryPolicy(2500, DefaultRetryPolicy
                    .DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjTariffReq, TAG);
        }
    }


    /**
     * Expects a "tariffe" array and a "servizi" array; a missing key, or a missing field inside an
     * item, aborts parsing with a generic error toast.
     */
    private void parseJsonTariffsByRoomList(JSONObject response) {
        try {

            //tariffs
            JSONArray jsonArrayTariff = response.getJSONArray("tariffe");

            int tariffslength = jsonArrayTariff.length();

            if (tariffslength > 0) {
                for (int i = 0; i < tariffslength; i++) {

                    Tariff tariff = new Tariff();

                    JSONObject data = jsonArrayTariff.getJSONObject(i);

                    tariff.setId(data.getString("id"));
                    tariff.setName(data.getString("nome"));
                    tariff.setPrice(data.getString("prezzo"));

                    // Example: {"id":"7","nome":"Base","prezzo":"50"} gives the label "Base - 50"
                    // mapped to "7".
                    String tariff_description_string = tariff.getName() + " - " + tariff.getPrice();

                    tariffList.put(tariff_description_string, tariff.getId());

                    // The placeholder is inserted once, just before the first tariff, so real
                    // tariffs start at spinner position 1.
                    if (i == 0) {
                        tariffList_string.add(getResources().getString(R.string.placeholder_select_tariff));
                    }

                    tariffList_string.add(tariff_description_string);
                    tariffItems.add(tariff);
                }
            } else {
                // With no tariffs the spinner still shows the placeholder, and no tariff can be
                // picked.
                tariffList_string.add(getResources().getString(R.string.placeholder_select_tariff));
            }

            spinnerTariffAdapter.notifyDataSetChanged();

            //services
            JSONArray jsonArrayService = response.getJSONArray("servizi");
            // Services are read only if the tariff array parsed, since an exception there skips to
            // the catch.
            int serviceslength = jsonArrayService.length();

            if (serviceslength > 0) {
                for (int i = 0; i < serviceslength; i++) {

                    Service service = new Service();

                    JSONObject data = jsonArrayService.getJSONObject(i);

                    service.setId(data.getString("id"));
                    service.setName(data.getString("nome"));
                    service.setPrice(data.getString("prezzo"));
                    service.setType(data.getString("tipo_servizio"));

                    serviceItems.add(service);
                }
                bookingServicesItemAdapter.notifyDataSetChanged();
                // Sizes the list to its rows, after they are added.
                Utils.setListViewHeightBasedOnChildren(listViewServices);
            }
            // The content appears even when both arrays are empty.
            root_layout.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
            Toast.makeText(mActivity, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Implemented by the host activity to receive the finished choice of this step; the id can be
     * null when the label has no entry in tariffList.
     */
    public interface OnSelectedTariffListener {
        void onSelectedTariff(String id_tariff,
                              String tariff_name,
                              String tariff_price,
                              String id_services,
                              String room_total_price,
                              ArrayList<Service> selectedServiceItems);
    }
}

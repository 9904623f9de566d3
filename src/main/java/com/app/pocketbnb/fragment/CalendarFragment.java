/*
 * Loads one window of bookings per room from the server with Volley and draws them as a grid in a
 * TableFixHeaders table, with one row per room and one column per day. onCreateView sets the
 * window from yesterday to six months later and calls fetchBookings. On a reply,
 * parseJsonBookingList fills bookingsCaledar and roomNameList, then getAdapter builds the day
 * headers and the per-day cells. goToNextSixMonth and goToPreviousSixMonth shift the window by six
 * months through the shared currentDate cursor, the step counter and the two direction flags, then
 * fetch again. The host activity must implement both listener interfaces.
 */
package com.app.pocketbnb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.pocketbnb.BookingDetailsActivity;
import com.app.pocketbnb.OnBookingExpiredListener;
import com.app.pocketbnb.R;
import com.app.pocketbnb.adapter.calendar.MyBasicTableFixHeaderAdapter;
import com.app.pocketbnb.adapter.calendar.MyBodyBasicCellViewGroup;
import com.app.pocketbnb.adapter.calendar.MyHeaderBasicCellViewGroup;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Booking;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.helper.VolleyErrorHelper;
import com.app.pocketbnb.receiver.ConnectivityReceiver;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import miguelbcr.ui.tableFixHeadesWrapper.TableFixHeaderAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * from_date and to_date are shared by the request URL, the header builder and the body builder, so
 * all three always describe the same inclusive range of days.
 */
public class CalendarFragment extends Fragment {
    private static final String TAG = "CalendarFragment";

    private Context context;
    private User user;
    private OnCalendarFragmentListener onCalendarFragmentListener;
    private OnBookingExpiredListener onBookingExpiredListener;
    private String url_get_bookings;

    /**
     * Both are kept in the yyyy-MM-dd request form and are reparsed with myFormat wherever a Date
     * is needed.
     */
    private String from_date;
    private String to_date;

    private TextView toolbarTitle;
    private ProgressBar pbLoading;
    /**
     * Horizontal scroll offset saved before a reload triggered from the details screen, and
     * applied again once the new adapter is set.
     */
    private int xPosCalendar;
    /**
     * header holds one label per day of the window; body holds one list per room with one Booking
     * per day, in the same order as header.
     */
    private List<String> header = new ArrayList<>();
    private List<List<Booking>> body = new ArrayList<>();
    /**
     * Parses and formats both the window bounds and the dates the server sends for each booking.
     */
    private SimpleDateFormat myFormat = new SimpleDateFormat(DATE_FORMAT_REQUEST);
    private SimpleDateFormat myFormatRange = new SimpleDateFormat(DATE_FORMAT_RANGE);
    private SimpleDateFormat df;

    private int numberOfRooms;
    private Activity mActivity;
    /**
     * Navigation cursor: after onCreateView or a forward move it sits on to_date, and after a
     * backward move it sits on from_date.
     */
    private Calendar currentDate = Calendar.getInstance();
    private TableFixHeaders tablefixheaders, tablefixheadersOverlay;

    /**
     * Raw per-room lists in server order; a room with no bookings holds one Booking that carries
     * only the room id and name.
     */
    private List<List<Booking>> bookingsCaledar = new ArrayList<>();
    private List<String> roomNameList = new ArrayList<>();

    private String dateFormat;

    private static final int DEFAULT_DAYS_COUNT = 120;
    private static final String DATE_FORMAT_REQUEST = "yyyy-MM-dd";
    private static final String DATE_FORMAT_RANGE = "dd-MM-yy";

    /**
     * step counts six-month moves away from the first window, so the window can move at most three
     * times forward and twice back.
     */
    private int maxStepForward = 3;
    private int maxStepBack = -2;
    private int step = 0;
    /**
     * These flags record the direction of the last move, which tells the navigation methods which
     * end of the window currentDate is on.
     */
    private Boolean goingForward = false;
    private Boolean goingBack = false;
    /**
     * Set from the details screen's result; it makes the next successful parse restore
     * xPosCalendar instead of the default scroll.
     */
    private Boolean refreshBookingsList = false;

    public static CalendarFragment newInstance(String param1, String param2) {
        CalendarFragment fragment = new CalendarFragment();
        return fragment;
    }

    public CalendarFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        // The title view belongs to the activity layout, so it is looked up there rather than in
        // rootView.
        toolbarTitle = ((AppCompatActivity) getActivity()).findViewById(R.id.toolbar_title);
        pbLoading = rootView.findViewById(R.id.pbLoading);
        tablefixheaders = rootView.findViewById(R.id.tablefixheaders);
        // The table stays hidden until a parse has set the adapter and any delayed scroll has been
        // applied.
        tablefixheaders.setVisibility(View.INVISIBLE);

        // The window starts one day before today and ends six months after that, so yesterday's
        // check-outs stay visible.
        currentDate.add(Calendar.DATE, -1);
        from_date = myFormat.format(currentDate.getTime());
        currentDate.add(Calendar.MONTH, 6);
        to_date = myFormat.format(currentDate.getTime());

        // The user must be loaded before fetchBookings, because the request URL carries the user's
        // BnB id.
        user = AppController.getInstance().getPrefManager().getUser();

        fetchBookings();

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
        if (context instanceof OnCalendarFragmentListener) {
            onCalendarFragmentListener = (OnCalendarFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnCalendarFragmentListener");
        }
        if (context instanceof OnBookingExpiredListener) {
            onBookingExpiredListener = (OnBookingExpiredListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBookingExpiredListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply after the user left the calendar would fill a table no longer shown
        AppController.getInstance().cancelPendingRequests(TAG);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With this listener cleared, a parse that finishes after detach skips the loaded
        // callback.
        onCalendarFragmentListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            // ACTION_MODIFY_DETAILS_BOOKING is the request code used when BookingDetailsActivity is started from a body cell
            // click.
            case AppConstant.ACTION_MODIFY_DETAILS_BOOKING:
                if (resultCode == Activity.RESULT_OK) {
                    // The flag defaults to false, so a details screen that returns OK without the
                    // extra leaves the grid unchanged.
                    refreshBookingsList = intent.getBooleanExtra("refresh", false);
                    if (refreshBookingsList) {
                        tablefixheaders.setVisibility(View.INVISIBLE);
                        // The offset is read before fetchBookings replaces the adapter, which
                        // would otherwise reset it.
                        xPosCalendar = tablefixheaders.getActualScrollX();
                        fetchBookings();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Does nothing when there is no connection, with no toast and no change to the progress bar;
     * otherwise it clears body and issues a tagged GET for the current window.
     */
    private void fetchBookings () {
        // check for Internet status
        if (ConnectivityReceiver.isConnectedToInternet(mActivity)) {
            body.clear();
            pbLoading.setVisibility(View.VISIBLE);
            url_get_bookings = String.format(AppConstant.URL_GET_BOOKINGS + "id_bnb=%1$s&data_inizio=%2$s&data_fine=%3$s",
                    user.getIdBnB(), from_date, to_date);

            Log.d(TAG, url_get_bookings);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                    url_get_bookings, null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    VolleyLog.d(TAG, "Response: " + response.toString());
                    // The progress bar is hidden before parsing, so it also goes away when the
                    // reply cannot be parsed.
                    pbLoading.setVisibility(View.INVISIBLE);
                    parseJsonBookingList(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                    pbLoading.setVisibility(View.INVISIBLE);
                    // On failure the table keeps its previous state and only a toast explains the
                    // error.
                    Toast.makeText(mActivity, VolleyErrorHelper.getMessage(error, mActivity), Toast.LENGTH_LONG).show();
                }
            });
            // 2500 ms timeout with Volley's default retry count and backoff multiplier.
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(2500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsObjRequest, TAG);
        }
    }

    /**
     * Expects a "camere" array whose entries hold "id", "camera" and a "prenotazioni" array, plus
     * a top-level "prenotazioni_scadute" count; a missing key throws JSONException, which shows a
     * generic error toast and skips both listener callbacks.
     */
    private void parseJsonBookingList(JSONObject response) {
        bookingsCaledar.clear();
        try {
            JSONArray rooms = response.getJSONArray("camere");
            // numberOfRooms also bounds the row loop in getBody, so it must match
            // bookingsCaledar's size.
            numberOfRooms = rooms.length();
            if (numberOfRooms > 0) {

                for (int i = 0; i < numberOfRooms; i++){
                    List<Booking> bookingRoom = new ArrayList<>();
                    // get the JSON object from Rooms array
                    JSONObject roomDetail = rooms.getJSONObject(i);

                    JSONArray bookings = roomDetail.getJSONArray("prenotazioni");
                    int bookingLength = bookings.length();
                    // Loop for each booking
                    if (bookingLength > 0) {
                        for (int j = 0; j < bookingLength; j++) {
                            Booking booking = new Booking();

                            //Room Data
                            booking.setRoom_id(roomDetail.getString("id"));
                            booking.setRoom_name(roomDetail.getString("camera"));
                            // get the JSON object from Booking array
                            JSONObject bookingData = (JSONObject) bookings.get(j);

                            booking.setBooking_id(bookingData.getString("id"));
                            booking.setType_id(bookingData.getString("id_tipo"));
                            booking.setState_id(bookingData.getString("id_stato"));
                            booking.setStart_date(bookingData.getString("data_inizio"));
                            booking.setEnd_date(bookingData.getString("data_fine"));
                            booking.setClient_name(bookingData.getString("nome"));
                            booking.setClient_surname(bookingData.getString("cognome"));
                            booking.setBooking_date(bookingData.getString("data_opzione"));

                            bookingRoom.add(booking);
                        }
                    }else{
                        // The placeholder has no booking id, so getBody skips it when overlaying
                        // bookings and the room still gets a row of empty days.
                        Booking booking = new Booking();
                        booking.setRoom_id(roomDetail.getString("id"));
                        booking.setRoom_name(roomDetail.getString("camera"));
                        bookingRoom.add(booking);
                    }
                    // Inserting at i puts the new names at positions 0 to numberOfRooms-1, ahead
                    // of any earlier entries, which is where getBody reads them by row index.
                    roomNameList.add(i, roomDetail.getString("camera"));
                    bookingsCaledar.add(i, bookingRoom);
                }
                // Replacing the adapter rebuilds the whole grid, which resets the scroll position.
                tablefixheaders.setAdapter(getAdapter());

                if (refreshBookingsList) {
                    refreshBookingsList = false;
                    // The scroll is posted 50 ms later, after setAdapter returns, and the table is
                    // shown in the same runnable, so it appears already scrolled.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tablefixheaders.scrollBy(xPosCalendar, 0);
                            tablefixheaders.setVisibility(View.VISIBLE);
                        }
                    }, 50);

                } else if (step < 0) {
                    //Scroll at the end
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A window reached by going back is shown from its last column, the
                            // days next to the window the user came from.
                            tablefixheaders.scrollBy(Integer.MAX_VALUE, 0);
                            tablefixheaders.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                } else {
                    tablefixheaders.setVisibility(View.VISIBLE);
                }
                //Set top toolbar title
                toolbarTitle.setText(getResources().getString(R.string.info_body_from) + " " + Utils.parseDateTo_ddMMyy(from_date) + " " + getResources().getString(R.string.info_body_to) + " " + Utils.parseDateTo_ddMMyy(to_date));

            } else {
                // With no rooms the adapter and toolbar title keep their previous values and only
                // the table is shown.
                bookingsCaledar.clear();
                tablefixheaders.setVisibility(View.VISIBLE);
            }
            // Both callbacks run only after a parse without JSON errors, including the no-room
            // case.
            if (onCalendarFragmentListener != null) {
                onCalendarFragmentListener.onCalendarFragmentLoaded();
            }
            // The count arrives as a string and must hold a decimal integer.
            Integer numberOfExpiredBookings = Integer.valueOf(response.getString("prenotazioni_scadute"));
            if (onBookingExpiredListener != null) {
                onBookingExpiredListener.onBookingExpired(numberOfExpiredBookings);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
            Toast.makeText(mActivity, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * getHeader must run before getBody, because getBody sizes each row by header.size(); header
     * is cleared first because getHeader appends to the field.
     */
    public BaseTableAdapter getAdapter() {
        header.clear();
        body.clear();
        header = getHeader();
        body = getBody();

        // The column count passed to the adapter is the number of days in the window.
        MyBasicTableFixHeaderAdapter adapter = new MyBasicTableFixHeaderAdapter(mActivity, header.size());
        adapter.setFirstHeader(getResources().getString(R.string.today));
        adapter.setHeader(header);
        adapter.setFirstBody(body);
        adapter.setBody(body);
        // The same per-room list serves as first column, body and section, so a click handler
        // receives a room's full row.
        adapter.setSection(body);

        adapter.setClickListenerBody(new TableFixHeaderAdapter.ClickListener<List<Booking>, MyBodyBasicCellViewGroup>() {
            @Override
            public void onClickItem(List<Booking> section, MyBodyBasicCellViewGroup holder, int row, int column) {
                // column picks the cell in the clicked row; empty day cells have no booking id and do
                // not open details.
                Booking booking = section.get(column);
                if (booking.getBooking_id() != null) {
                    Intent bookingDetailsIntent = new Intent(mActivity, BookingDetailsActivity.class);
                    bookingDetailsIntent.putExtra("id", booking.getBooking_id());

                    // The result comes back to onActivityResult with this request code, which may
                    // reload the grid.
                    startActivityForResult(bookingDetailsIntent, AppConstant.ACTION_MODIFY_DETAILS_BOOKING);
                }
            }
        });

        adapter.setClickListenerFirstHeader(new TableFixHeaderAdapter.ClickListener<String, MyHeaderBasicCellViewGroup>() {
            @Override
            public void onClickItem(String section, MyHeaderBasicCellViewGroup holder, int row, int column) {
                // Tapping the top-left cell returns to the first window: step and both direction
                // flags are reset and currentDate is rebuilt from now, as in onCreateView.
                step = 0;
                currentDate = Calendar.getInstance();
                goingForward = false;
                goingBack = false;
                currentDate.add(Calendar.DATE, -1);
                from_date = myFormat.format(currentDate.getTime());
                currentDate.add(Calendar.MONTH, 6);
                to_date = myFormat.format(currentDate.getTime());
                fetchBookings();
            }
        });

        adapter.setClickListenerHeader(new TableFixHeaderAdapter.ClickListener<String, MyHeaderBasicCellViewGroup>() {
            @Override
            public void onClickItem(String section, MyHeaderBasicCellViewGroup holder, int row, int column) {
                // Plain day-header taps only log the label and the current step.
                Log.d(TAG, "date: " + section + " - step: " + step);
            }
        });

        return adapter;
    }

    /**
     * Appends one label per day from from_date to to_date inclusive, each made of the Italian
     * short month, short weekday and day number on three lines. A window from the 1st of one month
     * to the 1st six months later gives 182 to 185 columns.
     */
    private List<String> getHeader() {
        // Set up calendar.
        Calendar cal = Calendar.getInstance();
        // Read dates.
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = myFormat.parse(from_date);
            date2 = myFormat.parse(to_date);
            cal.setTime(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Generate dates.
        while (!cal.getTime().after(date2)) {
            int day = cal.get(Calendar.DATE);
            String formattedDay = String.valueOf(cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ITALY)).toUpperCase()
                    + "\n" + cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ITALY).toUpperCase()
                    + "\n" + String.valueOf(cal.get(Calendar.DATE));

            header.add(formattedDay);
            cal.add(Calendar.DATE, 1);
        }
        return header;
    }

    /**
     * Builds each room's row in two passes: first an empty cell per header day with the weekend
     * and today flags, the first cell also holding the room name; then each server booking is
     * copied onto the days it covers.
     */
    private List<List<Booking>> getBody() {
        // Holds the last checkout cell seen, across rooms and bookings, so a check-in on that same
        // day in the same room can carry its checkout details into one shared cell.
        Booking booking = null;
        for (int k = 0; k < numberOfRooms; k++) {
            List<Booking> bookingsList = new ArrayList<>();
            for (int i = 0; i < header.size(); i++) {
                Booking currentBooking = new Booking();
                if (i == 0) {
                    currentBooking.setRoom_name(roomNameList.get(k));
                }
                try {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(myFormat.parse(from_date));
                    calendar.add(Calendar.DATE, i);
                    int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
                    if (day_of_week == Calendar.SATURDAY || day_of_week== Calendar.SUNDAY)
                        currentBooking.setWk(true);
                    currentBooking.setToday(DateUtils.isToday(calendar.getTimeInMillis()));

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                bookingsList.add(currentBooking);
            }
            // Rows are matched to server rooms by index k, so room order in bookingsCaledar and
            // roomNameList must agree.
            List<Booking> bookingListFromServer = bookingsCaledar.get(k);
            for (int i = 0; i < bookingListFromServer.size(); i++) { // this is the booking details

                Booking currentBooking = bookingListFromServer.get(i);

                Date current_date;
                Date start_date;
                Date end_date;
                Date booking_date;

                // Placeholders for rooms without bookings have no id and add nothing to the row.
                if (currentBooking.getBooking_id() !=null) {
                    try {
                        start_date = myFormat.parse(currentBooking.getStart_date());
                        end_date = myFormat.parse(currentBooking.getEnd_date());
                        booking_date = myFormat.parse(currentBooking.getBooking_date());

                        current_date = start_date;
                        // Walks the stay day by day; with from_date as day 0, a booking from day 2
                        // to day 4 fills index 2 with the check-in cell, index 3 with a middle
                        // cell marked as second day, and index 4 with the checkout cell; days
                        // outside the window are skipped by the index check.
                        do {
                            long index = daysBetween(myFormat.parse(from_date), current_date);
                            if (index >= 0 && index < bookingsList.size()) {
                                // Each day gets its own clone, so per-day flags set below don't
                                // leak into the other days of the same booking.
                                Booking dayBooking = (Booking) currentBooking.clone();
                                if (current_date.equals(start_date)) {
                                    dayBooking.setCheckin(true);
                                    dayBooking.setBooking_checkin_state_id(currentBooking.getState_id());
                                    if (booking != null) {
                                        // The check-in cell replaces the earlier booking's
                                        // checkout cell at the same index, so it copies that
                                        // cell's checkout state and guest name to show both.
                                        if (booking.getEnd_date().equals(dayBooking.getStart_date()) && booking.getRoom_id().equals(dayBooking.getRoom_id())) {
                                            try {
                                                dayBooking.setCheckout(booking.getCheckout());
                                                dayBooking.setBooking_checkout_state_id(booking.getBooking_checkout_state_id());
                                                dayBooking.setBooking_checkout_expired(booking.getBooking_checkout_expired());
                                                dayBooking.setCheckout_client_name(booking.getClient_name());
                                                dayBooking.setCheckout_client_surname(booking.getClient_surname());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    // For bookings in this state, formatting and reparsing now
                                    // drops the time, so the option counts as expired only from
                                    // the day after booking_date.
                                    if (currentBooking.getState_id().equals(String.valueOf(AppConstant.BOOKING_TO_CONFIR))) {
                                        Date date_current = Calendar.getInstance().getTime();
                                        String formattedCurrentDate = myFormat.format(date_current);
                                        dayBooking.setBooking_expired(myFormat.parse(formattedCurrentDate).after(booking_date));
                                    }
                                } else if (current_date.equals(end_date)) {
                                    dayBooking.setCheckout(true);
                                    dayBooking.setBooking_checkout_state_id(currentBooking.getState_id());
                                    if (currentBooking.getState_id().equals(String.valueOf(AppConstant.BOOKING_TO_CONFIR))) {
                                        Date date_current = Calendar.getInstance().getTime();
                                        String formattedCurrentDate = myFormat.format(date_current);
                                        dayBooking.setBooking_checkout_expired(myFormat.parse(formattedCurrentDate).after(booking_date));
                                    }
                                    // remember the checkout day for a following check-in on the same date
                                    booking = dayBooking;
                                } else {
                                    // Middle days set the expired flag whatever the booking state.
                                    Date date_current = Calendar.getInstance().getTime();
                                    String formattedCurrentDate = myFormat.format(date_current);
                                    dayBooking.setBooking_expired(myFormat.parse(formattedCurrentDate).after(booking_date));
                                }

                                // The clone carries no weekend flag of its own, so it is
                                // recomputed from the day itself.
                                dayBooking.setWk(Utils.isWk(current_date));

                                if (!dayBooking.getCheckin()) {
                                    // Only the day right after check-in is marked; a check-in cell
                                    // instead takes the flag from a matching checkout cell on the
                                    // same day.
                                    dayBooking.setNd_day((int) daysBetween(start_date, current_date) == 1);
                                } else if (booking != null){ // inherit the 2nd day flag from a checkout on the same day in the same room
                                    if (booking.getEnd_date().equals(dayBooking.getStart_date()) && booking.getRoom_id().equals(dayBooking.getRoom_id())) {
                                        dayBooking.setNd_day(booking.getNd_day());
                                    }
                                }
                                // Nights are counted from start to end, so the example stay above
                                // has 2 nights.
                                dayBooking.setNumberNights((int) daysBetween(start_date, end_date));
                                dayBooking.setToday(DateUtils.isToday(current_date.getTime()));
                                bookingsList.set((int) index, dayBooking);
                            }
                            current_date = Utils.addDays(current_date, 1);
                        } while (current_date.before(Utils.addDays(end_date, 1)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Rows are appended in room order, which the adapter maps to table rows.
            body.add(bookingsList);
        }
        return body;
    }

    /**
     * The next window starts on the current to_date, so the boundary day appears in both windows.
     * After a backward move currentDate is on from_date, so it is first moved to to_date; at step
     * 3 only a toast is shown.
     */
    public void goToNextSixMonth() {
        if (step < maxStepForward) {
            if (goingBack) {
                try {
                    currentDate.setTime(myFormat.parse(to_date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            goingForward = true;
            goingBack = false;
            from_date = myFormat.format(currentDate.getTime());
            currentDate.add(Calendar.MONTH, 6);
            to_date = myFormat.format(currentDate.getTime());
            step++;
            fetchBookings();
        } else {
            Toast toast = Toast.makeText(mActivity, getResources().getString(R.string.max_next_date_available), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * The previous window ends on the current from_date and starts six months earlier. After a
     * forward move or on the first window currentDate is on to_date, so it is first moved to
     * from_date; at step -2 only a toast is shown.
     */
    public void goToPreviousSixMonth() {
        if (step > maxStepBack) {
            if (goingForward || (!goingBack && !goingForward)) {
                try {
                    currentDate.setTime(myFormat.parse(from_date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            goingForward = false;
            goingBack = true;
            to_date = myFormat.format(currentDate.getTime());
            currentDate.add(Calendar.MONTH, -6);
            from_date = myFormat.format(currentDate.getTime());
            step--;
            fetchBookings();

        } else {
            Toast toast = Toast.makeText(mActivity, getResources().getString(R.string.max_previous_date_available), Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Reloads the current window without saving the scroll offset, so the default scroll rule in
     * parseJsonBookingList applies.
     */
    public void refreshCalendar() {
        fetchBookings();
    }

    /**
     * Both dates are cut to local midnight and half a day is added in the direction of the
     * difference before integer division, so a day shortened by a clock change still counts whole:
     * 82800 s becomes 126000 / 86400 = 1, and -82800 s becomes -126000 / 86400 = -1.
     */
    public static long daysBetween(Date day1, Date day2) {
        long interval = 86400;
        long start = truncateToDate(day1).getTime() / 1000;
        long diff = truncateToDate(day2).getTime() / 1000 - start;
        // round to the nearest whole day
        diff += diff >= 0 ? 43200 : -43200;
        return diff / interval;
    }

    /**
     * A java.sql.Date is returned unchanged; any other Date is cloned, so the caller's object
     * keeps its time, then set to midnight in local time and cut to whole seconds, e.g. 1234567 ms
     * becomes 1234000.
     */
    public static Date truncateToDate(Date d) {
        if (d instanceof java.sql.Date) {
            return d;
        }
        d = (Date) d.clone();
        d.setHours(0);
        d.setMinutes(0);
        d.setSeconds(0);
        d.setTime(d.getTime() / 1000 * 1000);
        return d;
    }

    /**
     * Host callback fired after each successful parse of the bookings reply.
     */
    public interface OnCalendarFragmentListener {
        void onCalendarFragmentLoaded();
    }
}

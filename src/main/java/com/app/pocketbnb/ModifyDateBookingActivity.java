/*
 * Lets the user move the dates of an existing booking on a range calendar and sends the new dates
 * and a recomputed total to the server. onCreate reads the booking from the intent, works out its
 * night count and the part of its total that is not nightly tariff, then preselects its start and
 * end dates. The save action takes the first and last selected dates and calls setDatesParam. That
 * method posts a form request whose parameters reuse the booking, the stored user and the new
 * dates. On an "ok" status it returns a refresh flag to the caller and closes.
 */
package com.app.pocketbnb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Booking;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.receiver.ConnectivityReceiver;
import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The booking, the user and the chosen range are kept in fields because the click listener and the
 * request callbacks read them after onCreate returns.
 */
public class ModifyDateBookingActivity extends AbsBaseActivity {
    private static final String TAG = ModifyDateBookingActivity.class.getSimpleName();
    private ProgressBar pbLoading;
    private User user;
    private Activity mActivity = this;
    private Booking mBooking;
    private CalendarPickerView calendar;
    private List<Date> selected_date = new ArrayList<>();
    private TextView tvSave;
    private String fromDate;
    private String toDate;
    private int numberNights;
    private Double servicesPrice;

    @Override
    public void onConnectionRestablished() {
        // Connectivity changes need no action here, so the hook only logs.
        Log.i(TAG, "in this case, NOTHING TO DO");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_date_booking);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The button gets a placeholder listener but is hidden, so the user never sees it.
        fab.setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mBooking = extras.getParcelable("prenotazioni");
            try {
                // nights between the dates: milliseconds divided by one day
                numberNights = (int) Math.round((AppConstant.myFormat.parse(mBooking.getEnd_date()).getTime()
                        - AppConstant.myFormat.parse(mBooking.getStart_date()).getTime()) / 86400000.0);
                // The non-tariff part of the total is the booking total minus nights times the
                // nightly tariff. Commas become dots because parseDouble only accepts a dot. For
                // example, a total of 250 with a tariff of 70 for 3 nights leaves 40.
                servicesPrice = Double.parseDouble(mBooking.getTotalPrice().toString().replace(",", ".")) - (numberNights * Double.parseDouble(mBooking.getTariff_price().toString().replace(",", ".")));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        user = AppController.getInstance().getPrefManager().getUser();

        Calendar monthCal = Calendar.getInstance();
        // The calendar can be browsed from six months back to two years ahead. Both preselected
        // dates must fall inside that window.
        monthCal.add(Calendar.MONTH, -6);

        final Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 2);

        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        try {
            // In RANGE mode, selecting the stored start date and then the end date preselects the
            // current stay. A date that fails to parse is only logged.
            calendar.init(monthCal.getTime(), nextYear.getTime())
                    .inMode(CalendarPickerView.SelectionMode.RANGE)
                    .withSelectedDate(AppConstant.myFormat.parse(mBooking.getStart_date()))
                    .withSelectedDate(AppConstant.myFormat.parse(mBooking.getEnd_date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        tvSave = (TextView) findViewById(R.id.toolbar_save);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_date = calendar.getSelectedDates();
                // A range needs at least two dates. A single tapped day only shows a hint, and no
                // request is made.
                if (selected_date.size() > 1) {
                    fromDate = AppConstant.myFormat.format(selected_date.get(0));
                    // The first and last entries of the selected list are the ends of the new
                    // stay.
                    toDate = AppConstant.myFormat.format(selected_date.get(selected_date.size() - 1));
                    setDatesParam();
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.bookingSelectionDateInfo), Toast.LENGTH_SHORT).show();
                }
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void setDatesParam() {
        final Request.Priority priority = Request.Priority.HIGH;
        // Without a connection nothing is sent and no message is shown.
        if (ConnectivityReceiver.isConnectedToInternet(mActivity)) {
            pbLoading.setVisibility(View.VISIBLE);
            final StringRequest mRequestModifyDate = new StringRequest(Request.Method.POST,
                    AppConstant.URL_SET_DATES_BOOKING_CHANGES,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());
                            pbLoading.setVisibility(View.INVISIBLE);
                            try {
                                JSONObject jsonResponse = new JSONObject(response);
                                String status = jsonResponse.getString("status");
                                // This read gives no value, but it throws JSONException when
                                // "message" is missing, so no branch runs and no toast appears.
                                jsonResponse.getString("message");
                                if (status.equals("ok")) {
                                    Intent returnAfter = new Intent();
                                    returnAfter.putExtra("refresh", true);
                                    // The caller receives RESULT_OK with "refresh" set to true so
                                    // it can reload its data. Statuses other than "ok" and "error"
                                    // do nothing.
                                    setResult(Activity.RESULT_OK, returnAfter);
                                    Toast.makeText(mActivity, getResources().getString(R.string.dates_modify_ok), Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if (status.equals("error")) {
                                    Toast.makeText(mActivity, getResources().getString(R.string.dates_modify_ko), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        NetworkResponse response = error.networkResponse;
                        // networkResponse can be null, for example after a timeout. String
                        // concatenation then prints "null" instead of failing.
                        Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + response);

                        pbLoading.setVisibility(View.INVISIBLE);
                        Toast.makeText(mActivity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }) {

                /**
                 * Form parameters of the request
                 */
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Volley calls getParams when it builds the body, so fromDate and toDate hold
                    // the values set just before setDatesParam was called.
                    params.put("id_utente", user.getId());
                    params.put("id_bnb", user.getIdBnB());
                    params.put("id_camera", mBooking.getRoom_id());
                    params.put("data_inizio", fromDate);
                    params.put("data_fine", toDate);
                    params.put("id_prenotazione", mBooking.getBooking_id());
                    try {
                        // Night count for the new range. Rounding absorbs a 23 or 25 hour day from
                        // a daylight-saving change, because 23 hours gives about 0.96, which
                        // rounds to 1.
                        numberNights = (int) Math.round((AppConstant.myFormat.parse(toDate).getTime()
                                - AppConstant.myFormat.parse(fromDate).getTime()) / 86400000.0);
                        // The new total is the non-tariff part plus new nights times the tariff,
                        // minus the booking's discount. For example, 40 + 5 × 70 − 10 = 380. If a
                        // date fails to parse, the total is left out of the request.
                        params.put("totale_finale", String.valueOf((servicesPrice + (numberNights * Double.parseDouble(mBooking.getTariff_price().toString().replace(",", "."))))-Double.parseDouble(mBooking.getDiscountPrice().toString().replace(",", "."))));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "params: " + params.toString());
                    return params;
                }

                @Override
                public Priority getPriority() {
                    return priority;
                }

            };

            // Adding request to request queue
            mRequestModifyDate.setRetryPolicy(new DefaultRetryPolicy(
                    5000, // 5 second timeout
                    2,
                    1f));
            // With the retry policy set above, the first attempt waits 5000 ms. A backoff
            // multiplier of 1 doubles the timeout on each of the two retries, to 10000 ms and then
            // 20000 ms.
            AppController.getInstance().addToRequestQueue(mRequestModifyDate, TAG);
        }
    }


}

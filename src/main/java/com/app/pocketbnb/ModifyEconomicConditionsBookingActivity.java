/*
 * Shows a booking's economic conditions (total, euro discount, final total, advance, remainder to
 * pay), its option-expiration date and its note, lets the user edit them, and posts the result to
 * the server. onCreate fills the fields from the Booking passed in the intent. The price fields'
 * Enter key and a tap on the background recompute final total = total − discount and to pay off =
 * final − advance. The save button sends a Volley POST, and an "ok" reply returns RESULT_OK to the
 * caller. The date is shown as dd/MM/yyyy for Italian and yyyy/MM/dd otherwise, and is sent back
 * as yyyy-MM-dd.
 */
package com.app.pocketbnb;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prende tutte le condizioni della prenotazione e le aggiorna con quelle indicate
 */
public class ModifyEconomicConditionsBookingActivity extends AbsBaseActivity {
    private static final String TAG = ModifyEconomicConditionsBookingActivity.class.getSimpleName();
    /**
     * Used as the context for toasts and for hiding the keyboard inside the anonymous listeners.
     */
    private Activity mActivity = ModifyEconomicConditionsBookingActivity.this;
    private RelativeLayout root_layout;
    private TextView tvSave, tvTotalRoomPrice, tvTotalFinalRoomPrice, tvToPayOff;
    private EditText etDiscountPercentage, etDiscountEuro, etAdvancePrice, etOptionExpiration;
    private EditText etNote;
    private ProgressBar pbLoading;
    /**
     * Built in findViewsById with pattern yyyy-MM-dd, and used by updateLocaleDate as the
     * intermediate form between a Date and the displayed text.
     */
    private SimpleDateFormat dateFormatter;
    private Calendar mCalendar;
    private DatePickerDialog optionExpirationPickerDialog;
    /**
     * Filled from the intent in onCreate; getParams reads the booking id from it when saving.
     */
    private Booking mBooking;
    /**
     * Loaded at the end of onCreate from the preference manager; getParams sends its BnB id and
     * user id.
     */
    private User user;
    /**
     * Language code of the default locale, such as "it". It picks the display date format in
     * updateLocaleDate and the matching parse format in getParams, so it must be set before either
     * runs.
     */
    private String locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_economic_conditions_booking);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        locale = Locale.getDefault().getLanguage();

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The button is wired but hidden, so its placeholder snackbar never shows.
        fab.setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Must run before the setText calls below, because it assigns the view fields and creates
        // dateFormatter, which updateLocaleDate needs.
        findViewsById();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The booking arrives as a Parcelable under the key "prenotazioni".
            mBooking = extras.getParcelable("prenotazioni");
        }

        // Prices come as strings and are re-rendered to two decimals. String.format uses the
        // default locale, so an Italian device shows "120,00", which is why every later parse
        // first replaces "," with ".".
        tvTotalRoomPrice.setText(String.format("%.2f", Double.parseDouble(mBooking.getTotalPrice())));
        etDiscountEuro.setText(String.format("%.2f", Double.parseDouble(mBooking.getDiscountPrice())));
        tvTotalFinalRoomPrice.setText(String.format("%.2f", Double.parseDouble(mBooking.getTotalFinalPrice())));
        etAdvancePrice.setText(String.format("%.2f", Double.parseDouble(mBooking.getAdvancePrice())));
        tvToPayOff.setText(String.format("%.2f", Double.parseDouble(mBooking.getPayOffPrice())));
        // "0000-00-00" is the server's "no option date": the field stays empty
        etOptionExpiration.setText(mBooking.getOptionExpirationDate().equals("0000-00-00") ? "" : mBooking.getOptionExpirationDate());
        etNote.setText(mBooking.getNote());

        try{
            // Turns the stored date into the locale display format. If parsing fails, for example
            // on the empty field left for "0000-00-00", the exception is caught and the field
            // keeps its text.
            updateLocaleDate(AppConstant.myFormat.parse(etOptionExpiration.getText().toString()));
        }catch (ParseException ex){
            ex.printStackTrace();
        }
        user = AppController.getInstance().getPrefManager().getUser();

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void findViewsById() {
        tvTotalRoomPrice = findViewById(R.id.tv_total_price);
        tvTotalFinalRoomPrice = findViewById(R.id.tv_total_final_price);
        tvToPayOff = findViewById(R.id.tv_to_pay_off);

        etDiscountEuro = findViewById(R.id.et_total_euro_discount);
        // Enter commits the discount and recomputes the totals. Only Enter is consumed, so other
        // keys still reach the field. The update is idempotent, so running it on both key down and
        // key up gives the same result.
        etDiscountEuro.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    consumed = true;
                    updateOtherPriceFromEuroDiscount();
                }
                return consumed;
            }
        });

        etAdvancePrice = findViewById(R.id.et_advance_price);
        // Same as for the discount field, but only the remainder to pay is recomputed.
        etAdvancePrice.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean consumed = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    consumed = true;
                    updateOtherPriceFromAdvance();
                }
                return consumed;
            }
        });

        etNote = findViewById(R.id.et_note);

        pbLoading = findViewById(R.id.pbLoading);
        root_layout = findViewById(R.id.content_layout);
        // Tapping outside the fields hides the keyboard and commits whichever price field has
        // focus, so the totals update without pressing Enter.
        root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(mActivity);

                if (etDiscountEuro.isFocused()) {
                    updateOtherPriceFromEuroDiscount();
                    Log.d(TAG, "etDiscountEuro focused");
                } else if (etAdvancePrice.isFocused()) {
                    updateOtherPriceFromAdvance();
                    Log.d(TAG, "etAdvancePrice focused");
                }
            }
        });
        tvSave = findViewById(R.id.toolbar_save);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEconomicConditions();
            }
        });

        dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        etOptionExpiration = findViewById(R.id.et_option_expiration);
        // TYPE_NULL keeps the soft keyboard from editing the date, so the date is set only through
        // the picker.
        etOptionExpiration.setInputType(InputType.TYPE_NULL);
        mCalendar = Calendar.getInstance();
        // The picker opens on the current date. The listener builds a fresh Calendar each time;
        // monthOfYear is zero-based like Calendar.MONTH, so it passes through unchanged.
        optionExpirationPickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mCalendar = Calendar.getInstance();
                mCalendar.set(year, monthOfYear, dayOfMonth);
                updateLocaleDate(mCalendar.getTime());
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        optionExpirationPickerDialog.setTitle(getResources().getString(R.string.option_expiration));
        etOptionExpiration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionExpirationPickerDialog.show();
            }
        });

    }

    /**
     * Sends the edited conditions only when the device is online. When offline, nothing is sent
     * and no message is shown.
     */
    private void setEconomicConditions() {
        final Request.Priority priority = Request.Priority.HIGH;
        if (ConnectivityReceiver.isConnectedToInternet(this)) {
            // The spinner is hidden again in both the success and the error listener.
            pbLoading.setVisibility(View.VISIBLE);
            final StringRequest strReq = new StringRequest(Request.Method.POST, AppConstant.URL_SET_ECONOMIC_CONDITION_BOOKING_CHANGES, new Response.Listener<String>() {

                @Override
                public void onResponse(String responseRaw) {
                    VolleyLog.d(TAG, "Response: " + responseRaw.toString());

                    pbLoading.setVisibility(View.INVISIBLE);
                    try {
                        // The reply must be JSON with "status" and "message". If either key is
                        // missing, a JSONException is caught here after the spinner is already
                        // hidden.
                        JSONObject jObj = new JSONObject(responseRaw);
                        String status = jObj.getString("status");
                        String message = jObj.getString("message");

                        switch (status) {
                            case "ok":
                                Toast.makeText(mActivity, getResources().getString(R.string.economic_condition_modify_ok),Toast.LENGTH_SHORT).show();
                                // The "refresh" extra with RESULT_OK tells the calling screen to
                                // reload the booking before this screen closes.
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("refresh", true);
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                                break;
                            case "error":
                                Toast.makeText(mActivity, getResources().getString(R.string.economic_condition_modify_ko),Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                // Any status other than "ok" or "error" is treated as a generic
                                // server error.
                                Toast.makeText(mActivity, getResources().getString(R.string.errorServerGeneric),Toast.LENGTH_LONG).show();
                                break;
                        }
                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // networkResponse is null for failures without an HTTP reply, such as
                        // timeouts; the log line then prints "null".
                        NetworkResponse response = error.networkResponse;
                        Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + response);
                        Toast.makeText(mActivity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                        pbLoading.setVisibility(View.INVISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    params.put("id_bnb", user.getIdBnB());
                    params.put("id_utente", user.getId());
                    params.put("id_prenotazione", mBooking.getBooking_id());
                    // The final total is recomputed from the total and the discount text rather
                    // than read from tvTotalFinalRoomPrice, so it is right even if the totals were
                    // never refreshed. For example, total "150,00" and discount "20,5" give
                    // "129.5", and an empty discount counts as 0.
                    params.put("totale_finale", String.valueOf(Double.parseDouble(tvTotalRoomPrice.getText().toString().replace(",", ".")) - Double.parseDouble(etDiscountEuro.getText().length() > 0 ? etDiscountEuro.getText().toString().replace(",", ".") : "0")));
                    // Commas become dots so the server receives dot-decimal numbers, and an empty
                    // field is sent as "0".
                    params.put("anticipo", etAdvancePrice.getText().length() > 0 ? etAdvancePrice.getText().toString().replace(",",".") : "0");
                    params.put("sconto", etDiscountEuro.getText().length() > 0 ? etDiscountEuro.getText().toString().replace(",",".") : "0");
                    // An empty note is sent as the literal "0".
                    params.put("note", etNote.getText().length() > 0 ? etNote.getText().toString() : "0");
                    // The display date is converted back to yyyy-MM-dd. The input formats here
                    // must stay in step with the output formats in updateLocaleDate.
                    switch (locale) {
                        case "it":
                            params.put("data_opzione", Utils.parseDateFromToCustomFormat(etOptionExpiration.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd"));
                            break;
                        default:
                            params.put("data_opzione", Utils.parseDateFromToCustomFormat(etOptionExpiration.getText().toString(), "yyyy/MM/dd", "yyyy-MM-dd"));
                            break;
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
            strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1f));
            // The retry policy set just before this gives each attempt a 5000 ms timeout and
            // allows 2 retries with backoff multiplier 1, so the timeout does not grow. The
            // request is queued under TAG.
            AppController.getInstance().addToRequestQueue(strReq, TAG);
        }
    }

    /**
     * Formats the date as yyyy-MM-dd through dateFormatter, then has Utils rewrite that string
     * into the display pattern for the current language.
     */
    private void updateLocaleDate(Date date) {
        switch (locale) {
            case "it":
                etOptionExpiration.setText(Utils.parseDateFromToCustomFormat(dateFormatter.format(date), "yyyy-MM-dd", "dd/MM/yyyy"));
                break;
            default:
                etOptionExpiration.setText(Utils.parseDateFromToCustomFormat(dateFormatter.format(date), "yyyy-MM-dd", "yyyy/MM/dd"));
                break;
        }
    }

    /**
     * Rewrites the discount to two decimals and sets final = total − discount, then remainder =
     * final − advance. For example, total 150, discount "20" and advance 30 give a final of 130,00
     * and a remainder of 100,00. An empty discount is replaced by the euro string resource, and
     * the final total keeps its old value.
     */
    private void updateOtherPriceFromEuroDiscount() {
        try {
            //updating field from euro discount
            if (etDiscountEuro.length() > 0) {
                etDiscountEuro.getText().toString();
                etDiscountEuro.setText(String.format("%.2f", Double.parseDouble(etDiscountEuro.getText().toString().replace(",", "."))));
                tvTotalFinalRoomPrice.setText(String.format("%.2f", Double.parseDouble(tvTotalRoomPrice.getText().toString().replace(",", ".")) - Double.parseDouble(etDiscountEuro.getText().toString().replace(",", "."))));
            } else {
                etDiscountEuro.setText(getResources().getString(R.string.euro));
            }

            // The advance is also normalised to two decimals. With no advance, the remainder
            // equals the final total.
            if (etAdvancePrice.length() > 0) {
                etAdvancePrice.getText().toString();
                etAdvancePrice.setText(String.format("%.2f", Double.parseDouble(etAdvancePrice.getText().toString().replace(",", "."))));
                tvToPayOff.setText(String.format("%.2f", Double.parseDouble(tvTotalFinalRoomPrice.getText().toString().replace(",", ".")) - Double.parseDouble(etAdvancePrice.getText().toString().replace(",", "."))));
            } else {
                tvToPayOff.setText(String.format("%.2f", Double.parseDouble(tvTotalFinalRoomPrice.getText().toString().replace(",", "."))));
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
        } finally {
            //Nascondo la keyboard
            Utils.hideKeyboard(mActivity);
        }
    }

    /**
     * Recomputes only the remainder, from the displayed final total minus the advance. Unlike the
     * discount path, the advance text is left as typed; an empty advance makes the remainder equal
     * the final total.
     */
    private void updateOtherPriceFromAdvance() {
        try {
            if (etAdvancePrice.length() > 0) {
                etAdvancePrice.getText().toString();
                tvToPayOff.setText(String.format("%.2f", Double.parseDouble(tvTotalFinalRoomPrice.getText().toString().replace(",", ".")) - Double.parseDouble(etAdvancePrice.getText().toString().replace(",", "."))));
            } else {
                tvToPayOff.setText(String.format("%.2f", Double.parseDouble(tvTotalFinalRoomPrice.getText().toString().replace(",", "."))));
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        //Nascondo la keyboard
        Utils.hideKeyboard(mActivity);
    }

    @Override
    public void onConnectionRestablished() {
        Log.i(TAG, "in this case, NOTHING TO DO");
    }
}

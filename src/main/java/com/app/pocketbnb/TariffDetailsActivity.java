/*
 * Shows a form for adding or editing a room tariff (name, price, start and end date) and posts it
 * to the server. In onConnectionRestablished the intent extras are read: a tariff id other than
 * "0" marks an existing tariff, which is fetched by GET, parsed into a Tariff and copied into the
 * fields; otherwise the form starts empty. Dates are shown as dd/MM/yyyy when the device language
 * is "it" and as yyyy/MM/dd otherwise, and are converted back to yyyy-MM-dd before posting. Save
 * posts action "modifica" or "aggiungi" according to tariffExits and, on status "ok", finishes
 * with a "refresh" result. A "refresh" result from the clone screen is held in refreshList and
 * passed on when the user leaves with back or up.
 */
package com.app.pocketbnb;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Tariff;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TariffDetailsActivity extends AbsBaseActivity {

    private static final String TAG = TariffDetailsActivity.class.getSimpleName();

    private Activity mActivity;
    private RelativeLayout root_layout;
    private EditText etName, etPrice, etStart, etEnd;
    private TextView saveButton;
    private Button btnCloneTariff;
    private ProgressBar pbLoading;
    private String url_get_tariff_details;
    /**
     * Both come from the intent extras "id_tariffa" and "id_camera"; a tariff id of "0" means a
     * new tariff, and both ids are sent in every save request.
     */
    private String tariff_Id, room_Id;

    private DatePickerDialog startPickerDialog, endPickerDialog;
    private SimpleDateFormat dateFormatter;
    /**
     * mCalendar only seeds each picker's initial date with today; startDate and endDate hold the
     * last picked dates, but the dates posted are parsed back from the text fields, not read from
     * these.
     */
    private Calendar mCalendar, startDate, endDate;

    /**
     * True only when the extras carry a tariff id other than "0"; it chooses between "modifica"
     * and "aggiungi" and picks which success or failure toast is shown.
     */
    private Boolean tariffExits = false;
    /**
     * Set from the clone screen's result; while true, back and up return RESULT_OK with "refresh"
     * even if nothing was saved here.
     */
    private Boolean refreshList = false;
    /**
     * Null until parseJsonTariffDetails succeeds; it is the object handed to the clone screen.
     */
    private Tariff tariffDetails;
    /**
     * Two-letter language code read once in onCreate; "it" selects dd/MM/yyyy and any other value
     * yyyy/MM/dd, both when dates are displayed and when they are parsed back for the request.
     */
    private String locale;


    @Override
    public void onConnectionRestablished() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tariff_Id = bundle.getString("id_tariffa");
            room_Id = bundle.getString("id_camera");
            // With id "0" nothing is fetched, so the form stays empty and save will add a new
            // tariff.
            if (!tariff_Id.equals("0")) {
                tariffExits = true;
                fetchTariffDetails();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tariff_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mActivity = this;
        locale = Locale.getDefault().getLanguage();

        root_layout = (RelativeLayout) findViewById(R.id.content_layout);
        root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideKeyboard(mActivity);

                // Tapping the background normalises the price: a comma is accepted as the decimal
                // separator and the value is rewritten with two decimals. For example "12,5"
                // parses as 12.5 and is written back as "12.50", or as "12,50" under a locale
                // whose decimal separator is a comma, because String.format uses the default
                // locale. A bare "0" is cleared, so save then rejects the form as incomplete.
                if (etPrice.length() > 0 && !etPrice.getText().toString().equals("0")) {
                    try {
                        double price = Double.parseDouble(etPrice.getText().toString().replace(",", "."));
                        etPrice.setText(String.format("%.2f", price));
                    } catch (NumberFormatException e) {
                        // not a number, such as a lone separator: cleared like an empty field
                        etPrice.setText("");
                    }
                } else {
                    etPrice.setText("");
                }
            }
        });

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        fab.setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        // Tariff Name EditText
        etName = (EditText) findViewById(R.id.et_tariff_name);

        // Tariff Price EditText
        etPrice = (EditText) findViewById(R.id.et_tariff_price);
        // Enter runs the same price normalisation as a background tap, then hides the keyboard and
        // consumes the key. Other keys return false, so typing goes on normally. The listener sees
        // both the key-down and the key-up event, and reformatting is harmless the second time:
        // "12,50" parses back to 12.5 and gives the same text.
        etPrice.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    //  Process the action
                    if (etPrice.length() > 0 && !etPrice.getText().toString().equals("0")) {
                        try {
                            double price = Double.parseDouble(etPrice.getText().toString().replace(",", "."));
                            etPrice.setText(String.format("%.2f", price));
                        } catch (NumberFormatException e) {
                            // not a number, such as a lone separator: cleared like an empty field
                            etPrice.setText("");
                        }
                    } else {
                        etPrice.setText("");
                    }
                    Utils.hideKeyboard(mActivity);

                    handled = true;
                }
                return handled;
            }
        });

        // Tariff Start DatePicker
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        etStart = (EditText) findViewById(R.id.et_tariff_start);
        // TYPE_NULL keeps the soft keyboard from opening, so dates are entered only through the
        // picker opened on click.
        etStart.setInputType(InputType.TYPE_NULL);

        mCalendar = Calendar.getInstance();
        startPickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based like Calendar's, so year, month and day are
                // passed through unchanged.
                startDate = Calendar.getInstance();
                startDate.set(year, month, dayOfMonth);

                switch (locale) {
                    case "it": /* Italian */
                        etStart.setText(Utils.parseDateFromToCustomFormat(dateFormatter.format(startDate.getTime()), "yyyy-MM-dd", "dd/MM/yyyy"));
                        break;

                    default:
                        etStart.setText(Utils.parseDateFromToCustomFormat(dateFormatter.format(startDate.getTime()), "yyyy-MM-dd", "yyyy/MM/dd"));
                        break;
                }
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        startPickerDialog.setTitle(getResources().getString(R.string.hint_start));
        etStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPickerDialog.show();
            }
        });

        // Tariff End DatePicker
        etEnd = (EditText) findViewById(R.id.et_tariff_end);
        etEnd.setInputType(InputType.TYPE_NULL);

        // Reset to now, so the end picker also opens on today's date.
        mCalendar = Calendar.getInstance();
        endPickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                endDate = Calendar.getInstance();
                endDate.set(year, month, dayOfMonth);

                switch (locale) {
                    case "it": /* Italian */
                        etEnd.setText(Utils.parseDateFromToCustomFormat(dateFormatter.format(endDate.getTime()), "yyyy-MM-dd", "dd/MM/yyyy"));
                        break;

                    default:
                        etEnd.setText(Utils.parseDateFromToCustomFormat(dateFormatter.format(endDate.getTime()), "yyyy-MM-dd", "yyyy/MM/dd"));
                        break;
                }
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        endPickerDialog.setTitle(getResources().getString(R.string.hint_end));
        etEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endPickerDialog.show();
            }
        });

        saveButton = findViewById(R.id.toolbar_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four fields must be non-empty; the price and the date fields have already
                // been normalised or filled by the listeners above.
                if (etName.length() > 0 && etPrice.length() > 0 && etStart.length() > 0 && etEnd.length() > 0) {
                    Utils.hideKeyboard(mActivity);

                    // The action string sent to the server follows tariffExits, so an existing
                    // tariff is always modified rather than added again.
                    if (tariffExits) {
                        setTariff("modifica");
                    } else {
                        setTariff("aggiungi");
                    }
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.all_fields_are_required), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Clone Tariff Button
        btnCloneTariff = findViewById(R.id.btn_clone_tariff);
        btnCloneTariff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, CloneTariffActivity.class);
                // The clone screen receives the tariff loaded from the server; the button shows
                // only once it has been loaded.
                intent.putExtra("tariffa", tariffDetails);
                // The request code ties the result to onActivityResult, which reads its "refresh"
                // flag.
                startActivityForResult(intent, AppConstant.ACTION_CLONE_TARIFF);
            }
        });

        // Runs after every view and listener above is bound, so anything the base class triggers
        // from here finds pbLoading and the fields set.
        super.onCreate(savedInstanceState);
    }

    private void fetchTariffDetails() {
        if (ConnectivityReceiver.isConnectedToInternet(this)) {
            pbLoading.setVisibility(View.VISIBLE);

            // The query is appended to the base URL; for tariff "7" and room "3" the suffix is
            // "id_tariffa=7&id_camera=3".
            url_get_tariff_details = String.format(AppConstant.URL_GET_TARIFF_DETAILS + "id_tariffa=%1$s&id_camera=%2$s", tariff_Id, room_Id);
            Log.d(TAG, url_get_tariff_details);

            JsonObjectRequest JsonObjReq = new JsonObjectRequest(Request.Method.GET, url_get_tariff_details, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());
                            pbLoading.setVisibility(View.INVISIBLE);
                            parseJsonTariffDetails(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // On failure only the spinner is hidden; the fields stay empty and the clone
                    // button stays hidden, since it is shown only by a successful parse.
                    Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                    pbLoading.setVisibility(View.INVISIBLE);
                }
            });

            // Adding request to request queue
            JsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(JsonObjReq, TAG);
        }
    }

    private void parseJsonTariffDetails(JSONObject response) {
        try {
            // Expects an object "tariffa" carrying six string keys. A missing key throws
            // JSONException, so the generic error toast appears. The clone button is made visible
            // only after all six keys have been read.
            JSONObject obj = response.getJSONObject("tariffa");

            tariffDetails = new Tariff();
            tariffDetails.setId(obj.getString("id"));
            tariffDetails.setRoomId(obj.getString("id_camera"));
            tariffDetails.setName(obj.getString("nome"));
            tariffDetails.setPrice(obj.getString("prezzo"));
            tariffDetails.setStartDate(obj.getString("data_inizio"));
            tariffDetails.setEndDate(obj.getString("data_fine"));
            btnCloneTariff.setVisibility(View.VISIBLE);

            // Chiamata sequenziale ai setters che non richiedono operazioni di filtraggio
            etName.setText(tariffDetails.getName().length() > 0 ? tariffDetails.getName() : "");
            if (tariffDetails.getPrice().length() > 0) {
                double price = Double.parseDouble(tariffDetails.getPrice());
                // Server prices get the same two-decimal, default-locale formatting as prices the
                // user edits, so the comma-to-dot replacement on save still applies.
                etPrice.setText(String.format("%.2f", price));
            } else {
                etPrice.setText("");
            }

            // Server dates arrive as yyyy-MM-dd and are converted to the same display pattern the
            // pickers write.
            switch (locale) {
                case "it": /* Italian */
                    etStart.setText(Utils.parseDateFromToCustomFormat(tariffDetails.getStartDate(), "yyyy-MM-dd", "dd/MM/yyyy"));
                    etEnd.setText(Utils.parseDateFromToCustomFormat(tariffDetails.getEndDate(), "yyyy-MM-dd", "dd/MM/yyyy"));
                    break;

                default:
                    etStart.setText(Utils.parseDateFromToCustomFormat(tariffDetails.getStartDate(), "yyyy-MM-dd", "yyyy/MM/dd"));
                    etEnd.setText(Utils.parseDateFromToCustomFormat(tariffDetails.getEndDate(), "yyyy-MM-dd", "yyyy/MM/dd"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
            Toast.makeText(this, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the form with action "modifica" or "aggiungi". The only caller is the save button,
     * which passes the action matching tariffExits.
     */
    private void setTariff(final String action) {
        // Returned from getPriority below, so Volley's queue handles this request ahead of
        // lower-priority ones.
        Request.Priority requestPriority = Request.Priority.HIGH;
        if (ConnectivityReceiver.isConnectedToInternet(this)) {
            pbLoading.setVisibility(View.VISIBLE);
            StringRequest strReq = new StringRequest(Request.Method.POST, AppConstant.URL_SET_TARIFF, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    VolleyLog.d(TAG, "Response: " + response.toString());
                    pbLoading.setVisibility(View.INVISIBLE);

                    try {
                        // The reply must be JSON holding "status" and "message". "ok" shows a
                        // toast, returns a "refresh" result to the caller and closes the screen.
                        // "error" shows a failure toast. Any other status leaves the form open
                        // with only the spinner hidden.
                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.getString("status");
                        String message = jObj.getString("message");

                        if (status.equals("ok")) {
                            if (tariffExits) {
                                Toast.makeText(mActivity, getResources().getString(R.string.tariff_modify_ok), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, getResources().getString(R.string.tariff_add_ok), Toast.LENGTH_SHORT).show();
                            }
                            Intent intent = new Intent();
                            intent.putExtra("refresh", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (status.equals("error")) {
                            // Because the action always matches tariffExits in the shown call, one
                            // of the first two branches is taken; the generic message covers a
                            // mismatch.
                            if (tariffExits & action.equals("modifica")) {
                                Toast.makeText(mActivity, getResources().getString(R.string.tariff_modify_ko), Toast.LENGTH_SHORT).show();
                            } else if (!tariffExits & action.equals("aggiungi")) {
                                Toast.makeText(mActivity, getResources().getString(R.string.tariff_add_ko), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // A network failure only logs and hides the spinner; the form keeps its
                        // contents, so the user can press save again.
                        NetworkResponse networkResponse = error.networkResponse;
                        Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                        pbLoading.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("action", action);
                    params.put("id_tariffa", tariff_Id);
                    params.put("id_camera", room_Id);
                    // The bnb id comes from the user stored in the app's preferences.
                    params.put("id_bnb", AppController.getInstance().getPrefManager().getUser().getIdBnB());
                    params.put("nome", etName.getText().toString());
                    // A formatted price such as "12,50" is sent as "12.50".
                    params.put("prezzo", etPrice.getText().toString().replace(",", "."));

                    // Dates are parsed back with the same locale-chosen pattern used to display
                    // them; locale is fixed in onCreate, so the writing and reading patterns
                    // match.
                    switch (locale) {
                        case "it": /* Italian */
                            params.put("data_inizio", Utils.parseDateFromToCustomFormat(etStart.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd"));
                            params.put("data_fine", Utils.parseDateFromToCustomFormat(etEnd.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd"));
                            break;

                        default:
                            params.put("data_inizio", Utils.parseDateFromToCustomFormat(etStart.getText().toString(), "yyyy/MM/dd", "yyyy-MM-dd"));
                            params.put("data_fine", Utils.parseDateFromToCustomFormat(etEnd.getText().toString(), "yyyy/MM/dd", "yyyy-MM-dd"));
                            break;
                    }

                    Log.d(TAG, "params: " + params.toString());
                    return params;
                }

                @Override
                public Request.Priority getPriority() {
                    return requestPriority;
                }
            };

            // Adding request to request queue, sent once: an add resent after a slow reply would
            // create the tariff twice
            strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(strReq, TAG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ACTION_CLONE_TARIFF must match the request code used when starting CloneTariffActivity. The refresh flag
        // is kept until the user leaves this screen.
        if (requestCode == AppConstant.ACTION_CLONE_TARIFF) {
            if (resultCode == RESULT_OK) {
                // Refresh content
                refreshList = data.getBooleanExtra("refresh", false);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up is routed through onBackPressed so the refreshList rule applies to both ways of
        // leaving.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Set only by a successful clone; returning RESULT_OK with "refresh" lets the caller
        // reload even though this screen saved nothing.
        if (refreshList) {
            Intent intent = new Intent();
            intent.putExtra("refresh", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

}

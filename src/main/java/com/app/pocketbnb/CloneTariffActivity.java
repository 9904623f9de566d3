/*
 * Clones an existing tariff: the tariff arrives as a parcelable extra, its name, price and dates
 * prefill a form, and the B&B's rooms are fetched into a spinner the user must pick from. onCreate
 * only wires views and listeners and hides the form. loadData, reached here only through
 * onConnectionRestablished, fills the fields and calls fetchRooms, whose reply reveals the form.
 * Dates are shown in a language-dependent pattern and converted back to yyyy-MM-dd when the save
 * button posts the form through setTariff. A reply with status ok returns RESULT_OK with a refresh
 * flag and closes the screen.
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
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloneTariffActivity extends AbsBaseActivity {

    private static final String TAG = CloneTariffActivity.class.getSimpleName();
    private Activity mActivity;

    private LinearLayout contentLayout;
    private EditText etName, etPrice;

    private SimpleDateFormat dateFormatter;

    private EditText etStart;
    private DatePickerDialog startPickerDialog;
    private Calendar startDate;

    private EditText etEnd;
    private DatePickerDialog endPickerDialog;
    private Calendar endDate;

    private String locale;
    private Calendar mCalendar;

    private Spinner spnRooms;
    private ArrayAdapter<String> spinnerRoomAdapter;
    /**
     * Maps room name to room id. It is filled by parseJsonRoomsList and read in getParams through
     * the spinner's selected text; two rooms with the same name share one key, so the later id
     * wins.
     */
    private Hashtable<String, String> roomList = new Hashtable<>();
    /**
     * Backing list of spinnerRoomAdapter, so it is changed in place and never replaced; index 0 is
     * the placeholder whenever rooms were loaded.
     */
    private List<String> roomList_string = new ArrayList<>();
    private String selectedRoom;

    private String url_get_rooms;

    /**
     * Sent as id_tariffa; it stays null until loadData runs.
     */
    private String tariff_Id;
    private Tariff tariffDetails;

    private String room_Id;
    /**
     * Only read in setTariff's reply handler to choose the toast; nothing in this class sets it to
     * true, so the add messages are the ones shown.
     */
    private Boolean tariffExits = false;
    private TextView saveButton;
    private User user;

    private ProgressBar pbLoading;

    /**
     * Every call rereads the extras and fetches rooms again, refilling the fields from the passed
     * tariff over anything the user typed.
     */
    @Override
    public void onConnectionRestablished() {
        loadData();
    }

    /**
     * Wires all views and listeners but fills nothing; the form stays invisible until rooms
     * arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_clone_tariff);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActivity = this;
        locale = Locale.getDefault().getLanguage();

        contentLayout = (LinearLayout)findViewById(R.id.content_layout);
        contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(mActivity);
                // A literal 0 is cleared, but any other text is normalized to two decimals. For
                // example, 12,5 becomes 12.5 for parsing and then 12,50 or 12.50 depending on the
                // default locale, which String.format uses; 00 is not caught by the check and
                // becomes 0.00.
                if (etPrice.length() > 0 && !etPrice.getText().toString().equals("0")) {
                    try {
                        etPrice.setText(String.format("%.2f", Double.parseDouble(etPrice.getText().toString().replace(",","."))));
                    } catch (NumberFormatException e) {
                        // not a number, such as a lone separator: cleared like an empty field
                        etPrice.setText("");
                    }
                } else {
                    etPrice.setText("");
                }
            }
        });
        // Hidden so the user cannot edit or save before parseJsonRoomsList shows it; a failed or
        // malformed rooms reply leaves it hidden.
        contentLayout.setVisibility(View.INVISIBLE);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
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
        etName = (EditText) findViewById(R.id.et_tariff_name);
        etPrice = (EditText) findViewById(R.id.et_tariff_price);
        etPrice.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter runs the same normalization as tapping the background and is consumed;
                // other keys return false so the EditText handles them.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (etPrice.length() > 0 && !etPrice.getText().toString().equals("0")) {
                        try {
                            etPrice.setText(String.format("%.2f", Double.parseDouble(etPrice.getText().toString().replace(",","."))));
                        } catch (NumberFormatException e) {
                            // not a number, such as a lone separator: cleared like an empty field
                            etPrice.setText("");
                        }
                    } else {
                        etPrice.setText("");
                    }
                    Utils.hideKeyboard(mActivity);
                    return true;
                }
                return false;
            }
        });
        // Intermediate format: each picked date is formatted as yyyy-MM-dd and then converted to
        // the display pattern by Utils, the same path loadData uses for the tariff's stored dates.
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        etStart = (EditText) findViewById(R.id.et_tariff_start);
        // TYPE_NULL keeps the soft keyboard away, so the text is set only by the picker.
        etStart.setInputType(InputType.TYPE_NULL);
        mCalendar = Calendar.getInstance();
        // Both pickers open on today's date, taken from mCalendar at creation, not on the date
        // already shown in the field.
        startPickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker datePicker, int year, int month, int day) {
                startDate = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so month index 2 is formatted
                // as 03.
                startDate.set(year, month, day);
                // Italian shows dd/MM/yyyy and any other language shows yyyy/MM/dd; loadData and
                // getParams use the same switch, so the round trip to yyyy-MM-dd matches.
                switch (locale) {
                    case "it":
                        etStart.setText(Utils.parseDateFromToCustomFormat(dateFormatter.format(startDate.getTime()), "yyyy-MM-dd",  "dd/MM/yyyy"));
                        break;

                    case "en":
                    default:
                        etStart.setText(Utils.parseDateFromToCustomFormat(dateFormatter.format(startDate.getTime()), "yyyy-MM-dd",  "yyyy/MM/dd"));
                        break;
                }
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        startPickerDialog.setTitle(getResources().getString(R.string.hint_start));
        etStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startPickerDialog.show();
            }
        });
        etEnd = (EditText) findViewById(R.id.et_tariff_end);
        etEnd.setInputType(InputType.TYPE_NULL);
        mCalendar = Calendar.getInstance();
        // Mirrors the start picker, writing endDate and etEnd.
        endPickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker datePicker, int year, int month, int day) {
                endDate = Calendar.getInstance();
                endDate.set(year, month, day);
                switch (locale) {
                    case "it":
                        etEnd.setText(Utils.parseDateFromToCustomFormat(dateFormatter.format(endDate.getTime()), "yyyy-MM-dd", "dd/MM/yyyy"));
                        break;

                    case "en":
                    default:
                        etEnd.setText(Utils.parseDateFromToCustomFormat(dateFormatter.format(endDate.getTime()), "yyyy-MM-dd", "yyyy/MM/dd"));
                        break;
                }
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        endPickerDialog.setTitle(getResources().getString(R.string.hint_end));
        etEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                endPickerDialog.show();
            }
        });
        saveButton = (TextView)findViewById(R.id.toolbar_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Read at click time so getParams can look up the room id under the same key.
                selectedRoom = (String) spnRooms.getSelectedItem();
                // Every field must be non-empty and a real room chosen. selectedRoom is null while
                // the spinner has no items, and the placeholder string means no choice.
                if ((etName.length() > 0) && (etPrice.length() > 0) && (etStart.length() > 0) && (etEnd.length() > 0) && (selectedRoom != null) && (!selectedRoom.equals(getResources().getString(R.string.placeholder_select_room)))) {
                    Utils.hideKeyboard(mActivity);
                    // The action is always aggiungi here, so the request carries id_tariffa 0 as
                    // set by loadData.
                    setTariff("aggiungi");
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.all_fields_are_required), Toast.LENGTH_SHORT).show();
                }
            }
        });
        initSpinner();
        user = AppController.getInstance().getPrefManager().getUser();
        // super.onCreate runs last, after views and user are set, so any base-class call into
        // onConnectionRestablished from there finds them ready.
        super.onCreate(savedInstanceState);
    }

    private void loadData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extras must hold a Tariff under the key tariffa. Its price has to parse with
            // Double.parseDouble, and its dates must be yyyy-MM-dd strings for the conversions
            // below.
            tariffDetails  = bundle.getParcelable("tariffa");

            // a clone is always saved as a new tariff
            tariff_Id = "0";
            etName.setText(tariffDetails.getName());
            // A stored price of 80 is shown as 80.00, or as 80,00 under a locale with a comma
            // separator; getParams turns a comma back into a dot.
            etPrice.setText(String.format("%.2f", Double.parseDouble(tariffDetails.getPrice())));

            switch (locale) {
                case "it":
                    etStart.setText(Utils.parseDateFromToCustomFormat(tariffDetails.getStartDate(), "yyyy-MM-dd", "dd/MM/yyyy"));
                    etEnd.setText(Utils.parseDateFromToCustomFormat(tariffDetails.getEndDate(), "yyyy-MM-dd",  "dd/MM/yyyy"));

                    break;

                case "en":
                default:
                    etStart.setText(Utils.parseDateFromToCustomFormat(tariffDetails.getStartDate(), "yyyy-MM-dd",  "yyyy/MM/dd"));
                    etEnd.setText(Utils.parseDateFromToCustomFormat(tariffDetails.getEndDate(), "yyyy-MM-dd",  "yyyy/MM/dd"));
                    break;
            }
            // Rooms are fetched only when extras exist, so without them the form never becomes
            // visible.
            fetchRooms();
        }
    }

    /**
     * Attached before any data exists; parseJsonRoomsList later fills roomList_string and notifies
     * this adapter.
     */
    private void initSpinner() {
        spnRooms = (Spinner)findViewById(R.id.spn_room);
        spinnerRoomAdapter = new ArrayAdapter<String>(this, R.layout.row_spinner_item, roomList_string);
        spinnerRoomAdapter.setDropDownViewResource(R.layout.row_spinner_item);
        spnRooms.setAdapter(spinnerRoomAdapter);
    }

    private void fetchRooms() {
        // Offline, nothing is requested and no message appears; the form stays hidden until a
        // later call succeeds.
        if (ConnectivityReceiver.isConnectedToInternet(this)) {
            pbLoading.setVisibility(View.VISIBLE);
            // The id_bnb pair is appended straight after the constant with no separator added
            // here.
            url_get_rooms = String.format(AppConstant.URL_GET_ROOMS + "id_bnb=%1$s", user.getIdBnB());
            Log.d(TAG, url_get_rooms);
            JsonObjectRequest jsObjectRequest = new JsonObjectRequest(Request.Method.GET, url_get_rooms, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    VolleyLog.d(TAG, "Response: " + response.toString());
                    pbLoading.setVisibility(View.INVISIBLE);
                    parseJsonRoomsList(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // networkResponse is null when no HTTP reply came back, such as on a timeout;
                    // it is only logged, and the form stays hidden.
                    NetworkResponse networkResponse = error.networkResponse;
                    Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                    pbLoading.setVisibility(View.INVISIBLE);
                }
            });
            // 2500 ms timeout with one retry; Volley grows the timeout by itself times the
            // multiplier, so the retry waits 5000 ms.
            jsObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    2500,
                    1, 1f));

            // Adding request to volley request queue
            AppController.getInstance().addToRequestQueue(jsObjectRequest, TAG);
        }
    }

    private void parseJsonRoomsList(JSONObject object) {
        try {
            // The reply must hold a results array of objects with string fields nome and id; any
            // missing key aborts the whole parse into the catch.
            JSONArray jarrData = object.getJSONArray("results");
            int len = jarrData.length();
            // Only the display list is reset; roomList keeps names from earlier fetches, and
            // lookups only use names currently listed.
            roomList_string.clear();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject entry = jarrData.getJSONObject(i);
                    String name = entry.getString("nome");
                    roomList.put(name, entry.getString("id"));
                    // The placeholder is added once, before the first room, so with rooms A and B
                    // the list reads placeholder, A, B and the placeholder is the initial
                    // selection.
                    if (i == 0) {
                        roomList_string.add(getResources().getString(R.string.placeholder_select_room));
                    }
                    roomList_string.add(name);
                }
            } else {
                // With no rooms only the placeholder is listed, so saving is always refused with
                // the required-fields toast.
                roomList_string.add(getResources().getString(R.string.placeholder_select_room));
            }
            // The list was changed in place, so the adapter must be notified before the spinner
            // shows the new items.
            spinnerRoomAdapter.notifyDataSetChanged();
            contentLayout.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
            // A malformed reply leaves the form hidden; this toast is the only feedback.
            Toast.makeText(mActivity, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * action is sent as the server's action parameter and also picks the error message; only
     * aggiungi is passed within this class.
     */
    private void setTariff(final String action) {
        final Request.Priority priority = Request.Priority.HIGH;
        // Offline, the tap does nothing visible and nothing is sent.
        if (ConnectivityReceiver.isConnectedToInternet(this)) {
            pbLoading.setVisibility(View.VISIBLE);
            StringRequest strReq = new StringRequest(Request.Method.POST, AppConstant.URL_SET_TARIFF, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    VolleyLog.d(TAG, "Response: " + response.toString());
                    pbLoading.setVisibility(View.INVISIBLE);
                    try {
                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.getString("status");
                        jObj.getString("message");
                        // Only ok and error are handled; any other status just hides the progress
                        // bar and leaves the screen open.
                        if (status.equals("ok")) {

                            if (tariffExits) {
                                Toast.makeText(mActivity, getResources().getString(R.string.tariff_modify_ok), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, getResources().getString(R.string.tariff_add_ok), Toast.LENGTH_SHORT).show();
                            }
                            // The caller is told to refresh its list through the refresh extra
                            // with RESULT_OK.
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("refresh", true);
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        } else if (status.equals("error")) {

                            // The & on booleans evaluates both sides but gives the same result as
                            // &&. With tariffExits false and action aggiungi, the second branch
                            // runs and shows tariff_add_ko.
                            if ((tariffExits) & (action.equals("modifica"))) {
                                Toast.makeText(mActivity, getResources().getString(R.string.tariff_modify_ko), Toast.LENGTH_SHORT).show();
                            } else if ((!tariffExits) & (action.equals("aggiungi"))) {
                                Toast.makeText(mActivity, getResources().getString(R.string.tariff_add_ko), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();

                            }

                        }
                    } catch (JSONException e) {
                        // Reached when the reply is not JSON or lacks status or message.
                        e.printStackTrace();
                        Toast.makeText(mActivity, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures only log and hide the progress bar; the user gets no
                    // message, and the form stays editable for another tap.
                    try {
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
                    Map<String, String> params = new HashMap<>();

                    params.put("action", action);
                    params.put("id_tariffa", tariff_Id);
                    // The save listener's check guarantees selectedRoom is a listed room name,
                    // which matters because Hashtable.get throws on a null key.
                    params.put("id_camera", roomList.get(selectedRoom));
                    // The user is read again from the preference manager rather than from the user
                    // field.
                    params.put("id_bnb", AppController.getInstance().getPrefManager().getUser().getIdBnB());
                    params.put("nome", etName.getText().toString());
                    // Comma to dot, so 12,50 is sent as 12.50 whatever the display locale.
                    params.put("prezzo", etPrice.getText().toString().replace(",", "."));
                    // Reverses the display conversion: Italian dd/MM/yyyy text and other
                    // languages' yyyy/MM/dd text both go back to yyyy-MM-dd.
                    switch (locale) {
                        case "it":
                            params.put("data_inizio", Utils.parseDateFromToCustomFormat(etStart.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd"));
                            params.put("data_fine", Utils.parseDateFromToCustomFormat(etEnd.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd"));
                            break;

                        case "en":
                        default:
                            params.put("data_inizio", Utils.parseDateFromToCustomFormat(etStart.getText().toString(), "yyyy/MM/dd", "yyyy-MM-dd"));
                            params.put("data_fine", Utils.parseDateFromToCustomFormat(etEnd.getText().toString(), "yyyy/MM/dd", "yyyy-MM-dd"));
                            break;
                    }
                    Log.d(TAG, "params: " + params.toString());
                    return params;
                }

                // HIGH lets Volley dispatch this ahead of normal-priority requests waiting in the
                // queue.
                @Override
                public Priority getPriority() {
                    return priority;
                }
            };
            // Sent once: a clone resent after a slow reply would create the tariff twice
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    0, 1f));
            AppController.getInstance().addToRequestQueue(strReq, TAG);
        }
    }

    /**
     * The up arrow acts as back, so no result is set and the caller receives RESULT_CANCELED
     * without the refresh extra.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}

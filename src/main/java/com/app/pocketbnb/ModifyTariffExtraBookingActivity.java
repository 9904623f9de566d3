/*
 * Lets the user change a booking's nightly tariff price and its extra services, then posts the
 * changes to the server. onCreate reads the booking from the intent, derives the number of nights
 * and the already chosen service ids, and wires the views, keeping the content hidden. A tariff
 * fetch, started from onConnectionRestablished, fills the tariff spinner and the services list,
 * pre-checks the booking's services, puts the booking's current price in the price field and
 * reveals the content. Every price edit, spinner pick or service tap goes through
 * updateTotalPrice. Save runs setTariff, which on an "ok" status returns RESULT_OK with a
 * "refresh" extra and finishes.
 */
package com.app.pocketbnb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.pocketbnb.adapter.BookingServicesItemAdapter;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Booking;
import com.app.pocketbnb.data_model.Service;
import com.app.pocketbnb.data_model.Tariff;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyTariffExtraBookingActivity extends AbsBaseActivity {

    /**
     * Used both as the log tag and as the tag under which both Volley requests are queued.
     */
    private static final String TAG = ModifyTariffExtraBookingActivity.class.getSimpleName();
    private Activity mActivity = this;
    private User user;
    private Booking mBooking;
    private ProgressBar pbLoading;
    private RelativeLayout root_layout;
    private ListView listViewServices;
    /**
     * Maps each spinner label ("name - price") to its tariff id; two tariffs with the same name
     * and price share a label, so the later one's id replaces the earlier.
     */
    private Hashtable<String, String> tariffList = new Hashtable<String, String>();
    private String selectedTariff, selectedTariffID;
    /**
     * Backing list of the spinner adapter; once filled by the parser, index 0 is the placeholder
     * prompt and tariffs follow in response order.
     */
    private List<String> tariffList_string = new ArrayList<>();
    private Spinner spnTariffs;
    private ArrayAdapter<String> spinnerTariffAdapter;
    private String url_get_tariffs_by_room;
    private String selectedTariffPrice;
    private TextView tvNumberNight, tvNumberPerson, tvRoomName;
    /**
     * Tariffs in response order, searched by id to find the price of the spinner's choice.
     */
    private ArrayList<Tariff> tariffItems = new ArrayList<>();
    /**
     * Backing list of the services adapter; the checked flags set here are what updateTotalPrice
     * and getParams read.
     */
    private ArrayList<Service> serviceItems = new ArrayList<>();
    private BookingServicesItemAdapter bookingServicesItemAdapter;
    /**
     * Lets the first non-placeholder selection keep the booking's own price; after any selection
     * event it is false and later picks copy the tariff price into the field.
     */
    private boolean FIRST_TIME = true;
    /**
     * mNumberNights and mNumberPersons stay 0 when there are no extras or the dates fail to parse,
     * which zeroes every per-night and per-person charge.
     */
    private int mNumberNights, listViewHeight, mNumberPersons;
    private TextView tvSave;
    private EditText et_total_tariff_price;
    private TextView tv_room_total_price, tv_label_room_total_price;
    /**
     * Service ids already on the booking, used only to pre-check services; it stays empty if
     * splitting fails.
     */
    private List<String> selectedExtra = new ArrayList<>();
    /**
     * Chooses between the "modified" and "added" messages in setTariff's response handling.
     */
    private boolean tariffExits = true;

    @Override
    public void onConnectionRestablished() {
        // Reloads tariffs and services, which the parser clears before refilling, so repeated
        // calls don't pile up entries.
        fetchTariffsByRoom();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_tariff_extra_booking);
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
        // The floating button is set up but kept hidden, so its snackbar never shows.
        fab.setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mBooking = extras.getParcelable("prenotazioni");
            try {
                // Whole days between the dates, rounded so an hour lost or gained to a clock
                // change still counts: 71 hours gives 71/24 = 2.958, rounded to 3 nights.
                mNumberNights = (int) Math.round((AppConstant.myFormat.parse(mBooking.getEnd_date()).getTime() - AppConstant.myFormat.parse(mBooking.getStart_date()).getTime()) / 86400000.0);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            try {
                // A list such as "4,7" becomes ["4", "7"]; a null id string throws, is caught, and
                // leaves the empty list.
                selectedExtra = Arrays.asList(mBooking.getServices_id().split(","));
            } catch (Exception e) {
                e.printStackTrace();
            }

            mNumberPersons = mBooking.getNumberPersons();
        }

        user = AppController.getInstance().getPrefManager().getUser();

        root_layout = (RelativeLayout) findViewById(R.id.content_layout);
        // Stays invisible until the tariff and service response is parsed.
        root_layout.setVisibility(View.INVISIBLE);
        // Tapping the background hides the keyboard and applies a typed price to the total.
        root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(mActivity);
                updateTotalPrice();
            }
        });
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        et_total_tariff_price = (EditText) findViewById(R.id.et_total_tariff_price);
        et_total_tariff_price.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter commits the typed nightly price; other keys pass through to the field.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    updateTotalPrice();
                    Utils.hideKeyboard(mActivity);
                    return true;
                }
                return false;
            }
        });

        tv_room_total_price = (TextView) findViewById(R.id.tv_room_total_price);
        tv_room_total_price.setText("0");
        tv_label_room_total_price = (TextView) findViewById(R.id.tv_label_room_total_price);

        // The spinner adapter must exist before the parser calls notifyDataSetChanged on it.
        initSpinner();

        listViewServices = (ListView) findViewById(R.id.listview);
        listViewServices.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listViewServices.setFocusable(false);
        bookingServicesItemAdapter = new BookingServicesItemAdapter(mActivity, serviceItems);
        listViewServices.setAdapter(bookingServicesItemAdapter);
        listViewServices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // Toggles the tapped service's checked flag, redraws the list and adds or removes
                // its cost from the total.
                Service itemValue = (Service) parent.getItemAtPosition(position);
                serviceItems.get(position).setChecked(!itemValue.isChecked());
                bookingServicesItemAdapter.notifyDataSetChanged();
                updateTotalPrice();
            }
        });

        tvSave = (TextView) findViewById(R.id.toolbar_save);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks saving when the field is empty or exactly "0"; a value such as "0.00"
                // passes this check.
                if (et_total_tariff_price.getText().toString().equals("0") || et_total_tariff_price.getText().length() <= 0) {
                    Toast.makeText(mActivity, getResources().getString(R.string.bookingSelectionTariffInfo), Toast.LENGTH_SHORT).show();
                } else {
                    // Recomputes first because getParams reads the displayed total when the
                    // request body is built.
                    updateTotalPrice();
                    setTariff("modifica");
                }
            }
        });

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Binds the spinner to tariffList_string and, on selection, resolves the label to a tariff id
     * and, after the first selection, copies that tariff's price into the price field.
     */
    private void initSpinner() {
        spnTariffs = (Spinner) findViewById(R.id.spn_tariff);

        spinnerTariffAdapter = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_item, tariffList_string);
        spinnerTariffAdapter.setDropDownViewResource(R.layout.row_spinner_item);
        // attaching data adapter to spinner
        spnTariffs.setAdapter(spinnerTariffAdapter);

        // Spinner click listener
        spnTariffs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Position 0 is the placeholder prompt, so it only clears FIRST_TIME and
                    // refreshes the total.
                    if (position != 0) {
                        selectedTariff = spnTariffs.getSelectedItem().toString();
                        selectedTariffID = tariffList.get(selectedTariff);

                        if (!FIRST_TIME) {
                            int pos = getTariffPosbyID(tariffItems, selectedTariffID);
                            if (pos != -1) {
                                selectedTariffPrice = tariffItems.get(pos).getPrice();
                                // A price of "45" is shown as "45.00"; the default locale may
                                // format it as "45,00", which updateTotalPrice accepts by turning
                                // the comma into a dot.
                                et_total_tariff_price.setText(String.format("%.2f", Double.parseDouble(selectedTariffPrice)));
                                updateTotalPrice();
                            }
                        } else {
                            FIRST_TIME = false;
                            updateTotalPrice();
                        }
                    } else {
                        FIRST_TIME = false;
                        updateTotalPrice();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Sums the checked services by type, then adds the field's nightly price times the nights:
     * with 2 persons and 3 nights, services of 10 (each), 5 (per person), 8 (per night) and 2 (per
     * person per night) give 10+10+24+12 = 56, and a price of 45 adds 135, showing "191.00".
     */
    private void updateTotalPrice() {
        double total_price = 0.0;
        try {
            for (int i = 0; i < serviceItems.size(); i++) {
                if (serviceItems.get(i).isChecked()) {
                    // A service whose type matches none of the four cases adds nothing.
                    switch (serviceItems.get(i).getType()) {
                        case AppConstant.SERVICE_TYPE_EVERY:
                            total_price = total_price + Double.parseDouble(serviceItems.get(i).getPrice());
                            break;
                        case AppConstant.SERVICE_TYPE_FOR_PERSON:
                            total_price = total_price + (Double.parseDouble(serviceItems.get(i).getPrice()) * mNumberPersons);
                            break;
                        case AppConstant.SERVICE_TYPE_FOR_NIGHT:
                            total_price = total_price + (Double.parseDouble(serviceItems.get(i).getPrice()) * mNumberNights);
                            break;
                        case AppConstant.SERVICE_TYPE_FOR_PERSON_FOR_NIGHT:
                            total_price = total_price + ((Double.parseDouble(serviceItems.get(i).getPrice()) * mNumberPersons) * mNumberNights);
                            break;
                    }
                }
            }

            if (et_total_tariff_price.getText().length() > 0) {
                // A decimal comma is turned into a dot so Double.parseDouble accepts "45,00".
                tv_room_total_price.setText(String.format("%.2f", total_price + Double.parseDouble(et_total_tariff_price.getText().toString().replace(",", ".")) * mNumberNights));
            } else {
                tv_room_total_price.setText(String.format("%.2f", total_price));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // Any unparsable service or tariff price blanks the displayed total.
            tv_room_total_price.setText("");
        }
    }

    /**
     * Linear search returning the index of the first tariff with the given id, or -1 when none
     * matches.
     */
    private int getTariffPosbyID(List<Tariff> tariffs, String id) {
        for (int i = 0; i < tariffs.size(); i++) {
            if (tariffs.get(i).getId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private void fetchTariffsByRoom() {
        // Offline, nothing is requested and the content stays hidden.
        if (ConnectivityReceiver.isConnectedToInternet(this)) {
            pbLoading.setVisibility(View.VISIBLE);

            // The positional placeholders take the BnB id, the booking's start and end dates and
            // the room id, in that order.
            url_get_tariffs_by_room = AppConstant.URL_GET_TARIFFS_BY_ROOM + "id_bnb=%1$s&data_inizio=%2$s&data_fine=%3$s&id_camera=%4$s";
            url_get_tariffs_by_room = String.format(url_get_tariffs_by_room, user.getIdBnB(), mBooking.getStart_date(), mBooking.getEnd_date(), mBooking.getRoom_id());
            Log.d(TAG, url_get_tariffs_by_room);

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    url_get_tariffs_by_room, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());
                            pbLoading.setVisibility(View.INVISIBLE);
                            // The loading bar is hidden before parsing, whether or not parsing
                            // succeeds.
                            parseJsonTariffsByRoomList(response);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // networkResponse is null when no HTTP response arrived, such as on a timeout;
                    // on any failure the content stays hidden.
                    Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                    pbLoading.setVisibility(View.INVISIBLE);
                }
            });

            // Adding request to request queue
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
        }
    }

    /**
     * Expects a "tariffe" array of id, nome and prezzo and a "servizi" array that also has
     * tipo_servizio; a missing key or array aborts the parse at that point.
     */
    private void parseJsonTariffsByRoomList(JSONObject response) {
        try {
            // Parsing json object response
            // response will be a json object
            JSONArray jsonArray = response.getJSONArray("tariffe");
            int tariffNum = jsonArray.length();
            // A fetch after a reconnect replaces what the earlier one listed.
            tariffList.clear();
            tariffList_string.clear();
            tariffItems.clear();
            serviceItems.clear();
            if (tariffNum > 0) {
                for (int i = 0; i < tariffNum; i++) {
                    Tariff tariff = new Tariff();

                    JSONObject obj = jsonArray.getJSONObject(i);
                    tariff.setId(obj.getString("id"));
                    tariff.setName(obj.getString("nome"));
                    tariff.setPrice(obj.getString("prezzo"));

                    String item = tariff.getName() + " - " + tariff.getPrice();
                    // Preparing Hash Table and List with Spinner items
                    tariffList.put(item, tariff.getId());
                    // The placeholder is added once, just before the first tariff, so tariffs
                    // start at spinner position 1.
                    if (i == 0) {
                        tariffList_string.add(getResources().getString(R.string.placeholder_select_tariff));
                    }
                    tariffList_string.add(item);

                    tariffItems.add(tariff);
                }
            } else {
                // With no tariffs the spinner holds only the placeholder.
                tariffList_string.add(getResources().getString(R.string.placeholder_select_tariff));
            }
            // notifying list adapter about data changes
            // so that it renders the list view with updated data
            spinnerTariffAdapter.notifyDataSetChanged();

            // Extra
            JSONArray servArray = response.getJSONArray("servizi");
            int servNum = servArray.length();
            if (servNum > 0) {
                for (int i = 0; i < servNum; i++) {
                    Service service = new Service();

                    JSONObject obj = servArray.getJSONObject(i);
                    service.setId(obj.getString("id"));
                    service.setName(obj.getString("nome"));
                    service.setPrice(obj.getString("prezzo"));
                    service.setType(obj.getString("tipo_servizio"));
                    // A service starts checked when its id string is among the booking's service
                    // ids.
                    service.setChecked(selectedExtra.contains(service.getId()));

                    serviceItems.add(service);
                }

                bookingServicesItemAdapter.notifyDataSetChanged();
                // Resizes the list to the height of all its rows once the rows exist.
                Utils.setListViewHeightBasedOnChildren(listViewServices);
            }
            // start from the booking's current tariff price
            selectedTariffPrice = mBooking.getTariff_price();
            et_total_tariff_price.setText(String.format("%.2f", Double.parseDouble(selectedTariffPrice)));
            // The content is shown only after both arrays parse; a JSONException leaves it hidden
            // and shows a generic error.
            root_layout.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
            Toast.makeText(mActivity, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the price, checked services and final total for this booking; action names the
     * operation, "modifica" from the save button.
     */
    private void setTariff(final String action) {
        final Request.Priority priority = Request.Priority.HIGH;
        if (ConnectivityReceiver.isConnectedToInternet(this)) {
            pbLoading.setVisibility(View.VISIBLE);
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    AppConstant.URL_SET_TARIFF_EXTRA_BOOKING_CHANGES, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    VolleyLog.d(TAG, "Response: " + response.toString());
                    pbLoading.setVisibility(View.INVISIBLE);
                    try {
                        JSONObject object = new JSONObject(response);
                        String status = object.getString("status");
                        object.getString("message");
                        // A status other than "ok" or "error" leaves the screen as it is with no
                        // message.
                        if (status.equals("ok")) {
                            if (tariffExits) {
                                Toast.makeText(mActivity, getResources().getString(R.string.tariff_modify_ok), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, getResources().getString(R.string.tariff_add_ok), Toast.LENGTH_SHORT).show();
                            }
                            // The "refresh" extra with RESULT_OK tells the caller the booking
                            // changed.
                            Intent intent = new Intent();
                            intent.putExtra("refresh", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (status.equals("error")) {
                            // The failure message depends on both tariffExits and action; any
                            // other pairing falls back to the generic server error.
                            if (tariffExits & action.equals("modifica")) {
                                Toast.makeText(mActivity, getResources().getString(R.string.tariff_modify_ko), Toast.LENGTH_SHORT).show();
                            } else if (!tariffExits & action.equals("aggiungi")) {
                                Toast.makeText(mActivity, getResources().getString(R.string.tariff_add_ko), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        // An unparsable response body is only logged and the screen stays open.
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        NetworkResponse networkResponse = error.networkResponse;
                        Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                        // The loading bar is hidden on a network failure, with no message to the
                        // user.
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
                    params.put("id_bnb", AppController.getInstance().getPrefManager().getUser().getIdBnB());
                    params.put("id_utente", AppController.getInstance().getPrefManager().getUser().getId());
                    // The tariff id is sent as a fixed "0"; the nightly price from the field goes
                    // under "prezzo", with a decimal comma changed to a dot.
                    params.put("id_tariffa", "0");
                    params.put("prezzo", et_total_tariff_price.getText().toString().replace(",", "."));
                    // Checked service ids joined with a trailing comma: checking 4 and 7 gives
                    // "4,7,", and none gives an empty string.
                    String servID = "";
                    for (int i = 0; i < serviceItems.size(); i++) {
                        if (serviceItems.get(i).isChecked()) {
                            servID = servID + serviceItems.get(i).getId() + ",";
                        }
                    }
                    params.put("servizi", servID);
                    // Final total is the displayed total minus the booking's discount: "191.00"
                    // and a discount of "20" send "171.0".
                    params.put("totale_finale", String.valueOf(Double.parseDouble(tv_room_total_price.getText().toString().replace(",", ".")) - Double.parseDouble(mBooking.getDiscountPrice().replace(",", "."))));
                    params.put("id_prenotazione", mBooking.getBooking_id());
                    Log.d(TAG, "params: " + params.toString());
                    return params;
                }

                @Override
                public Request.Priority getPriority() {
                    // Returns the HIGH priority fixed in setTariff, placing this request ahead of
                    // normal ones in the queue.
                    return priority;
                }
            };

            // A 5000 ms timeout with up to two retries; a backoff multiplier of 1.0 doubles the
            // timeout on each retry.
            strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0f));
            AppController.getInstance().addToRequestQueue(strReq, TAG);
        }
    }
}

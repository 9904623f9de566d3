/*
 * Edits one client record against a remote service with Volley and lists that client's earlier
 * bookings. On each onConnectionRestablished call the intent extras pick the mode: an id other
 * than "0" loads that client through fetchClientDetails, while no extras loads every client
 * through fetchClients so the surname field can suggest matches, and picking one loads that
 * client. The fields clientExits, EXISTING_CLIENT_SELECTED and client_Id record which client the
 * form holds, and the save button reads them to send action "modifica" or "aggiungi" through
 * setClient. Birth dates travel as yyyy-MM-dd and are shown as dd/MM/yyyy for the "it" language or
 * yyyy/MM/dd otherwise, so every writer and reader of etDob must use the same pair. A successful
 * save hands the client id back to the caller and closes the screen.
 */
package com.app.pocketbnb;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import com.app.pocketbnb.adapter.ClientsItemAdapter;
import com.app.pocketbnb.adapter.PreviousBookingsItemAdapter;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Booking;
import com.app.pocketbnb.data_model.Client;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only caller of addClientOrCreaneANewOneWithSuggest is the onConnectionRestablished override
 * below, so onCreate only wires views and listeners and loads nothing.
 */
public class ClientDetailsActivity extends AbsBaseActivity {

    /**
     * Also used as the tag for every Volley request queued here.
     */
    private static final String TAG = ClientDetailsActivity.class.getSimpleName();
    /**
     * Date pattern the server sends for birth and option dates and the one getParams converts
     * birth dates back into.
     */
    private static final String DATE_FORMAT_REQUEST = "yyyy-MM-dd";


    /**
     * True once the form holds a client known to the server, either from the extras or from a
     * picked suggestion; without a picked suggestion it chooses "modifica" over "aggiungi" on
     * save.
     */
    private Boolean clientExits = false;
    /**
     * Set only by picking a surname suggestion, and it makes save ask through
     * showDialogModifyClient instead of choosing the action itself.
     */
    private Boolean EXISTING_CLIENT_SELECTED = false;

    /**
     * Comes from the extras or from the picked suggestion, and is "0" when the form is new;
     * getParams sends it as id_cliente except for "aggiungi".
     */
    private String client_Id;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private User user;
    private String url_get_client_details;
    private String url_get_clients;
    private EditText etName, etSurname, etEmail, etPhone,etDob;
    private TextView saveButton;

    private Calendar mCalendar;
    /**
     * Both formatters use the yyyy-MM-dd pattern and the default locale: dateFormatter (set in
     * onCreate) serves the date picker, while myFormat parses booking option dates and cuts today
     * down to a day.
     */
    private SimpleDateFormat dateFormatter, myFormat = new SimpleDateFormat(DATE_FORMAT_REQUEST);
    private DatePickerDialog dobPickerDialog;
    private RecyclerView mOldBookingsListView;
    private Activity mActivity;
    private AutoCompleteTextView actv_client_surname;

    private ArrayAdapter<String> client_list_adapter;
    private ProgressBar pbLoading;
    private TextView tvNoBookingsAvailable;
    private RelativeLayout root_layout;

    /**
     * Distinct surnames backing the suggestion dropdown; the three client lists below are created
     * only in the no-extras branch, so fetchClients and the item click handler depend on that
     * branch having run first.
     */
    private List<String> searchListClients;
    /**
     * listClients holds every fetched client; listClietsNamesakes holds those whose surname equals
     * the picked suggestion.
     */
    private List<Client> listClients, listClietsNamesakes;
    private List<Booking> listBookings;
    private PreviousBookingsItemAdapter previousBookingsItemAdapter;
    private ClientsItemAdapter clientsItemAdapter;
    /**
     * Language code read once in onCreate; "it" selects dd/MM/yyyy and any other value yyyy/MM/dd,
     * in the picker, the loader and getParams alike.
     */
    private String locale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_client_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActivity = this;

        root_layout = (RelativeLayout) findViewById(R.id.content_layout);
        // Tapping the background of the form hides the soft keyboard.
        root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(mActivity);
            }
        });
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The button is hidden, so its placeholder click action cannot be reached.
        fab.setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        // The stored user supplies idBnB and id for every request built here.
        user = AppController.getInstance().getPrefManager().getUser();
        etName = (EditText) findViewById(R.id.et_client_name);
        etSurname = (EditText) findViewById(R.id.et_client_surname);
        etEmail = (EditText) findViewById(R.id.et_client_email);
        etPhone = (EditText) findViewById(R.id.et_client_phone);

        locale = Locale.getDefault().getLanguage();
        dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        etDob = (EditText) findViewById(R.id.et_client_dob);
        // With no input type the soft keyboard stays closed, so the birth date can only change
        // through the picker or a loaded client.
        etDob.setInputType(InputType.TYPE_NULL);
        mCalendar = Calendar.getInstance();

        // The picker opens on the day mCalendar held when it was built, which is today; its month
        // is zero-based like Calendar's, so the values go straight into mCalendar.set.
        dobPickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int month, int day) {
                // set changes only the date, and the time of day it keeps is dropped by the
                // yyyy-MM-dd formatting below.
                mCalendar.set(year, month, day);

                // The picked day is formatted as yyyy-MM-dd and then converted by Utils into the
                // display pattern; getParams undoes this with the same locale test, so the two
                // switches must stay in step.
                switch (locale) {
                    case "it":

                        etDob.setText(Utils.parseDateFromToCustomFormat(dateFormatter.format(mCalendar.getTime()), DATE_FORMAT_REQUEST, "dd/MM/yyyy"));
                        break;

                    default:
                        etDob.setText(Utils.parseDateFromToCustomFormat(dateFormatter.format(mCalendar.getTime()), DATE_FORMAT_REQUEST, "yyyy/MM/dd"));
                }
            }
        }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        dobPickerDialog.setTitle(getResources().getString(R.string.hint_dob));
        etDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dobPickerDialog.show();
            }
        });

        saveButton = (TextView) findViewById(R.id.toolbar_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Surname is the only required field; getParams sends "0" for any other field left
                // empty.
                if (etSurname.length()>0) {
                    Utils.hideKeyboard(mActivity);

                    // A picked suggestion takes precedence over clientExits, so a client opened by
                    // id from the extras is saved with "modifica" without a prompt.
                    if (EXISTING_CLIENT_SELECTED)
                        showDialogModifyClient();
                    else {
                        if (clientExits) {
                            setClient("modifica");
                        } else {
                            setClient("aggiungi");
                        }
                    }
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.all_fields_are_required), Toast.LENGTH_SHORT).show();
                }
            }
        });

        tvNoBookingsAvailable = (TextView) findViewById(R.id.tv_noBookingsAvailable);
        // listBookings is the adapter's backing list and parseJsonClientDetails edits it in place
        // before notifying, so the field must not be reassigned.
        mOldBookingsListView = (RecyclerView) findViewById(R.id.recycle_view);
        listBookings = new ArrayList<>();
        previousBookingsItemAdapter = new PreviousBookingsItemAdapter(mActivity, listBookings);
        mOldBookingsListView.setAdapter(previousBookingsItemAdapter);
        mOldBookingsListView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        previousBookingsItemAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClicked(int position, int idItem) {
                // Only an idItem of -1 opens the booking details screen, passing the booking id
                // and the user's idBnB; other values are ignored.
                if (idItem == -1) {
                    Intent intent = new Intent(mActivity, BookingDetailsActivity.class);
                    intent.putExtra("id", listBookings.get(position).getBooking_id());
                    intent.putExtra("id_bnb", user.getIdBnB());
                    startActivity(intent);
                }
            }
        });

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConnectionRestablished() {
        // Reruns the whole mode choice on every call, so each reconnection sends the matching
        // requests again.
        addClientOrCreaneANewOneWithSuggest();
    }

    private void addClientOrCreaneANewOneWithSuggest() {

        Bundle extras = getIntent().getExtras();
        // With extras the id is read from "id_cliente"; an id of "0" leaves the form blank and,
        // unlike the no-extras branch, sets up no surname suggestions.
        if (extras != null) {
            client_Id = extras.getString("id_cliente");
            if (!client_Id.equals("0")) {
                clientExits = true;

                fetchClientDetails();
            }
        } else {
            // No extras means a new client: fresh lists and a new adapter are built on every call.
            clientExits = false;
            client_Id = "0";
            searchListClients = new ArrayList<>();
            listClients = new ArrayList<>();
            listClietsNamesakes = new ArrayList<>();
            client_list_adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_dropdown_item_1line, searchListClients);
            // Same view id as etSurname, so this is the same widget cast to AutoCompleteTextView,
            // and the layout must declare it as one.
            actv_client_surname = (AutoCompleteTextView) findViewById(R.id.et_client_surname);
            actv_client_surname.setAdapter(client_list_adapter);
            actv_client_surname.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Set before the lookup so that save will ask through showDialogModifyClient
                    // whatever the lookup finds.
                    EXISTING_CLIENT_SELECTED = true;
                    String surname = client_list_adapter.getItem(position);

                    // Collects every fetched client whose surname exactly equals the picked text;
                    // picking a surname that two clients share gives a list of two, which takes
                    // the dialog branch.
                    listClietsNamesakes.clear();

                    for (int i=0; i<listClients.size(); i++) {
                        Client thisClient = listClients.get(i);
                        if (thisClient.getSurname().equals(surname))
                            listClietsNamesakes.add(thisClient);
                    }

                    // A single match is loaded at once with no extra choice.
                    if (listClietsNamesakes.size() == 1) {
                        Client thisClient = listClietsNamesakes.get(0);
                        client_Id = thisClient.getId();

                        etSurname.clearFocus();

                        fetchClientDetails();
                    } else {
                        // Otherwise a non-cancelable dialog lists the matches, and a row click is
                        // what sets client_Id, closes it and loads that client.
                        final Dialog dialog = new Dialog(mActivity);
                        dialog.setContentView(R.layout.dialog_choose_client);
                        dialog.setTitle(R.string.client_choose_namesakes);
                        dialog.setCancelable(false);
                        mRecyclerView = (RecyclerView) dialog.findViewById(R.id.recycle_view);
                        mRecyclerView.setHasFixedSize(true);
                        clientsItemAdapter = new ClientsItemAdapter(mActivity, listClietsNamesakes);
                        mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
                        mRecyclerView.setLayoutManager(mLayoutManager);
                        clientsItemAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                            @Override
                            public void onRecyclerViewItemClicked(int position, int idItem) {
                                Client thisClient = listClietsNamesakes.get(position);
                                client_Id = thisClient.getId();

                                etSurname.clearFocus();

                                dialog.dismiss();
                                fetchClientDetails();

                            }
                        });
                        mRecyclerView.setAdapter(clientsItemAdapter);
                        dialog.show();
                    }

                    // Set at the moment of picking, before the details request has answered.
                    clientExits = true;

                    Utils.hideKeyboard(mActivity);
                }

            });

            // Called after the lists and adapter exist, because fetchClients clears listClients
            // and the parser appends to both lists.
            fetchClients();

            // A new client's phone field starts with the incoming number kept in preferences.
            String phoneNumber = AppController.getInstance().getPrefManager().getIncomingPhoneNumber();
            etPhone.setText(phoneNumber);
        }
    }

    private void fetchClientDetails() {
        // When offline nothing is sent and no message is shown.
        if (ConnectivityReceiver.isConnectedToInternet(ClientDetailsActivity.this)) {
            pbLoading.setVisibility(View.VISIBLE);

            // Appends client_Id and the user's idBnB as query parameters to the base URL constant.
            url_get_client_details = String.format(AppConstant.URL_GET_CLIENT_DETAILS + "id_cliente=%1$s&id_bnb=%2$s", client_Id, user.getIdBnB());
            Log.d(TAG, url_get_client_details);

            // Creating volley request obj
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url_get_client_details,
                    null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    VolleyLog.d(TAG, "Response: " + response.toString());
                    pbLoading.setVisibility(View.INVISIBLE);
                    parseJsonClientDetails(response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // networkResponse is null when no HTTP reply arrived, and the log then shows
                    // "null" as the code.
                    NetworkResponse networkResponse = error.networkResponse;
                    Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                    pbLoading.setVisibility(View.INVISIBLE);

                }
            });

            // Adding request to request queue
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2500,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding under TAG lets the queue group this screen's requests.
            AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
        }
    }

    private void parseJsonClientDetails(JSONObject response) {
        try {

            // Expects an object "cliente" and an array "precedenti_prenotazioni"; a missing key
            // ends in the JSONException branch, leaving any fields already filled as they are.
            JSONObject clientObj = response.getJSONObject("cliente");

            Client client = new Client();

            client.setId(clientObj.getString("id"));
            client.setName(clientObj.getString("nome"));
            client.setSurname(clientObj.getString("cognome"));
            client.setEmail(clientObj.getString("email"));
            client.setPhone(clientObj.getString("telefono"));
            // A birth date of "0000-00-00" is stored as an empty string in place of the raw value.
            client.setDob(clientObj.getString("data_nascita").equals("0000-00-00") ? "" : clientObj.getString("data_nascita"));

            etName.setText(client.getName().length()>0 ? client.getName() : "");
            etSurname.setText(client.getSurname().length()>0 ? client.getSurname() : "");
            etEmail.setText(client.getEmail().length()>0 ? client.getEmail() : "");
            etPhone.setText(client.getPhone().length()>0 ? client.getPhone() : "");

            // Same display conversion as the date picker uses, so getParams can turn the text back
            // into yyyy-MM-dd.
            switch (locale) {
                case "it":
                    etDob.setText(Utils.parseDateFromToCustomFormat(client.getDob(), DATE_FORMAT_REQUEST, "dd/MM/yyyy"));
                    break;

                default:
                    etDob.setText(Utils.parseDateFromToCustomFormat(client.getDob(), DATE_FORMAT_REQUEST, "yyyy/MM/dd"));
            }

            JSONArray bookingsArray = response.getJSONArray("precedenti_prenotazioni");
            // Both branches clear the list, so a reload replaces the earlier bookings and does not
            // add to them.
            if (bookingsArray.length() > 0) {
                listBookings.clear();
                for (int i = 0; i < bookingsArray.length(); i++) {
                    JSONObject booking_obj = (JSONObject) bookingsArray.get(i);
                    Booking booking = new Booking();
                    booking.setBooking_id(booking_obj.getString("id"));
                    booking.setStart_date(booking_obj.getString("data_inizio"));
                    booking.setEnd_date(booking_obj.getString("data_fine"));
                    booking.setBooking_date(booking_obj.getString("data_opzione"));
                    booking.setClient_name(booking_obj.getString("nome_cliente"));
                    booking.setClient_surname(booking_obj.getString("cognome_cliente"));
                    booking.setType_id(booking_obj.getString("id_tipo"));
                    booking.setState_id(booking_obj.getString("id_stato"));
                    booking.setRoom_id(booking_obj.getString("id_camera"));
                    booking.setRoom_name(booking_obj.getString("nome_camera"));
                    booking.setTotalFinalPrice(booking_obj.getString("totale"));

                    // Today is formatted and parsed again to drop the time, so the test compares
                    // whole days: an option date of today is not expired, one of yesterday is.
                    Date optionDate = myFormat.parse(booking.getBooking_date());
                    Date today = Calendar.getInstance().getTime();
                    String now = myFormat.format(today);
                    Date todayDate = myFormat.parse(now);

                    boolean bookingExpired = todayDate.after(optionDate);

                    booking.setBooking_expired(bookingExpired);

                    listBookings.add(booking);
                }

                previousBookingsItemAdapter.notifyDataSetChanged();
                tvNoBookingsAvailable.setVisibility(View.GONE);


            } else {
                listBookings.clear();
                previousBookingsItemAdapter.notifyDataSetChanged();
                tvNoBookingsAvailable.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
            Toast.makeText(ClientDetailsActivity.this, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        } catch (ParseException e) {
            // Bookings added before the failing date stay listed; if the third entry's option date
            // fails to parse, the first two show and the empty label is hidden.
            e.printStackTrace();
            previousBookingsItemAdapter.notifyDataSetChanged();
            tvNoBookingsAvailable.setVisibility(listBookings.isEmpty() ? View.VISIBLE : View.GONE);
            Toast.makeText(ClientDetailsActivity.this, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * action is "modifica" or "aggiungi", chosen by the save button or showDialogModifyClient; it
     * picks the toast texts and the id sent.
     */
    private void setClient(final String action) {

        // Returned by the getPriority override below so that the save request is ranked HIGH in
        // the queue.
        final Request.Priority priority = Request.Priority.HIGH;

        if (ConnectivityReceiver.isConnectedToInternet(mActivity)) {

            pbLoading.setVisibility(View.VISIBLE);

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    AppConstant.URL_SET_CLIENT, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    VolleyLog.d(TAG, "Response: " + response.toString());
                    pbLoading.setVisibility(View.INVISIBLE);

                    try {

                        String id_cliente;

                        // The reply is plain text parsed as JSON; a status of "ok" or "error" gets
                        // a toast, while any other status only hides the progress bar.
                        JSONObject mainNode = new JSONObject(response);
                        String status = mainNode.getString("status");
                        mainNode.getString("message");
                        if (status.equals("ok")) {
                            if (action.equals("modifica"))
                                Toast.makeText(mActivity, getResources().getString(R.string.client_modify_ok), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(mActivity, getResources().getString(R.string.client_add_ok), Toast.LENGTH_SHORT).show();

                            // Read after the success toast, so a reply without id_cliente shows
                            // that toast but leaves through the catch without finishing.
                            id_cliente = mainNode.getString("id_cliente");

                            // The caller gets refresh true and the saved id with RESULT_OK, then
                            // this screen closes.
                            Intent result = new Intent();
                            result.putExtra("refresh", true);
                            result.putExtra("id_cliente", id_cliente);
                            setResult(RESULT_OK, result);
                            finish();
                        } else if (status.equals("error")) {
                            if (action.equals("modifica"))
                                Toast.makeText(mActivity, getResources().getString(R.string.client_modify_ko), Toast.LENGTH_SHORT).show();
                            else if (action.equals("aggiungi"))
                                Toast.makeText(mActivity, getResources().getString(R.string.client_add_ko), Toast.LENGTH_SHORT).show();
                             else
                                Toast.makeText(mActivity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                         }

                    } catch (JSONException jse) {
                        jse.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    try {
                        // Any exception while logging is caught so the failure callback cannot
                        // throw.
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
                    // An add always sends "0", so choosing to create a new client after picking a
                    // suggestion ignores client_Id.
                    params.put("id_cliente", action.equals("aggiungi") ? "0" : client_Id);
                    params.put("id_utente", user.getId());
                    params.put("id_bnb", user.getIdBnB());
                    params.put("cognome", etSurname.getText().toString());
                    // Empty name, email and phone are each sent as "0".
                    params.put("nome", etName.getText().length() > 0 ? etName.getText().toString() : "0");
                    params.put("email", etEmail.getText().length() > 0 ? etEmail.getText().toString() : "0");
                    params.put("telefono", etPhone.getText().length() > 0 ? etPhone.getText().toString() : "0");

                    // An empty birth date is sent as "0"; any other text is converted from the
                    // locale's display pattern back to yyyy-MM-dd, matching how the picker and the
                    // loader wrote it.
                    if (TextUtils.isEmpty(etDob.getText())) {
                        params.put("data_nascita", "0");
                    }
                    else {
                        switch (locale) {
                            case "it":
                                params.put("data_nascita", Utils.parseDateFromToCustomFormat(etDob.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd"));
                                break;

                            default:
                                params.put("data_nascita", Utils.parseDateFromToCustomFormat(etDob.getText().toString(), "yyyy/MM/dd", "yyyy-MM-dd"));
                        }

                    }
                    Log.d(TAG, "params: " + params.toString());
                    return params;
                }

                @Override
                public Priority getPriority() {
                    return priority;
                }
            };

            // Sent once: an add resent after a slow reply would create the client twice
            strReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(strReq, TAG);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts as back, which finishes without setResult, so the caller receives
        // RESULT_CANCELED.
        onBackPressed();
        return true;
    }

    /**
     * Relies on listClients and searchListClients created in the no-extras branch.
     */
    public void fetchClients() {

        if (ConnectivityReceiver.isConnectedToInternet(ClientDetailsActivity.this)) {

            // Cleared before each request so that repeated calls do not duplicate clients;
            // searchListClients is not cleared, but the parser skips surnames it already holds.
            listClients.clear();

            pbLoading.setVisibility(View.VISIBLE);

            // Sends the user's idBnB and id as query parameters appended to the base URL constant.
            url_get_clients = String.format(AppConstant.URL_GET_CLIENTS + "id_bnb=%1$s&id_utente=%2$s&", user.getIdBnB(), user.getId());
            Log.d(TAG, url_get_clients);

            // Creating volley request obj
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url_get_clients,
                    null, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    VolleyLog.d(TAG, "Response: " + response.toString());
                    pbLoading.setVisibility(View.INVISIBLE);
                    parseJsonClientList(response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                    pbLoading.setVisibility(View.INVISIBLE);

                }
            });

            // Adding request to request queue
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2500,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
        }
    }

    private void parseJsonClientList(JSONObject response) {
        try {

            // Reads the "results" array; a non-empty array appends to the lists, an empty one
            // clears listClients.
            JSONArray clientsArray = response.getJSONArray("results");
            if (clientsArray.length() > 0) {
                for (int i = 0; i < clientsArray.length(); i++) {
                    JSONObject client_obj = (JSONObject) clientsArray.get(i);
                    Client client = new Client();

                    client.setId(client_obj.getString("id"));
                    client.setName(client_obj.getString("nome"));
                    client.setSurname(client_obj.getString("cognome"));
                    client.setEmail(client_obj.getString("email"));
                    client.setPhone(client_obj.getString("telefono"));
                    client.setDob(client_obj.getString("data_nascita").equals("0000-00-00") ? "" : client_obj.getString("data_nascita"));

                    listClients.add(client);


                    // Keeps each surname once, so two clients sharing a surname appear once in the
                    // dropdown and are told apart by the namesake dialog.
                    if (!searchListClients.contains(client.getSurname()))
                        searchListClients.add(client.getSurname());
                }
            } else {
                listClients.clear();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
            Toast.makeText(mActivity, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shown only when a suggestion was picked: modify saves over client_Id, create new sends
     * "aggiungi", and the neutral button just closes; the dialog cannot be cancelled, so one of
     * the three must be pressed.
     */
    private void showDialogModifyClient(){
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.attention))
                .setMessage(getResources().getString(R.string.corfirm_client_change))
                .setPositiveButton(getString(R.string.modify), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        setClient("modifica");
                    }
                })
                .setNegativeButton(getString(R.string.create_new_one), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        setClient("aggiungi");
                    }
                })
                .setNeutralButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create().show();
    }
}

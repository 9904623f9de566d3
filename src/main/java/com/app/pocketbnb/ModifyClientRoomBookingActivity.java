/*
 * Lets the user change the client, room, room type and number of persons of an existing booking,
 * then posts the change to the server. The booking comes in as a parcelable intent extra and the
 * logged-in user comes from the preference manager; both feed the request URLs and the POST
 * parameters. Loading is chained: a rooms-and-clients request fills two spinners and preselects
 * the booking's values, then a room-types request for the booking's room fills the third spinner
 * and preselects its type, and later room choices reload the types. Each spinner shows a string
 * list with a placeholder at index 0, beside a Hashtable from display name to server id that the
 * save step uses to turn the chosen names into ids. While FIRST_ENTER is true the room spinner's
 * listener ignores selections, which covers the programmatic preselection during the first load.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Booking;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyClientRoomBookingActivity extends AbsBaseActivity {

    /**
     * Used both as the log tag and as the tag under which every Volley request here is queued.
     */
    private static final String TAG = "ModifyClientRoomBookingActivity";

    /**
     * Kept so the anonymous listeners and callbacks can use the activity as a Context without
     * qualifying this.
     */
    private Activity mActivity = this;
    private RelativeLayout rootLayout;
    private ProgressBar pbLoading;

    // Spinner elements
    private Spinner spnClients;
    private Spinner spnRooms;
    private Spinner spnRoomTypes;

    private EditText etNumberPerson;

    private ImageView iv_addClient;
    private TextView tvSave;

    /**
     * The four selected values are display strings captured when Save passes validation; getParams
     * later reads them to look up ids, so they must be set before the POST is built.
     */
    private String selectedRoom;
    private String selectedClient;
    private String selectedRoomType;
    private String selectedNumberPerson;

    // User Rooms
    private Hashtable<String, String> roomList = new Hashtable<String, String>();
    /**
     * Backing list of the room spinner's adapter: the placeholder, then the free rooms from the
     * server, then the booking's own room. roomList maps each of those names to its room id.
     */
    private List<String> roomList_string = new ArrayList<String>();

    // User Clients
    private Hashtable<String, String> clientList = new Hashtable<String, String>();
    /**
     * Backing list of the client spinner's adapter, with the placeholder first; clientList maps
     * each client name to its id.
     */
    private List<String> clientList_string = new ArrayList<String>();

    // User Room Types
    private Hashtable<String, String> roomTypeList = new Hashtable<String, String>();
    /**
     * Backing list of the room-type spinner; roomTypeList maps type name to type id and keeps
     * entries from every room loaded so far.
     */
    private List<String> roomTypeList_string = new ArrayList<String>();

    // Spinner adapters
    private ArrayAdapter<String> spinnerClientAdapter;
    private ArrayAdapter<String> spinnerRoomAdapter;
    private ArrayAdapter<String> spinnerRoomTypeAdapter;

    // URLs
    private String url_get_rooms_by_date;
    /**
     * Both URLs are kept in fields only to be built and logged before their requests are sent.
     */
    private String url_get_types_by_camera;

    /**
     * The booking being edited; it supplies the date range, the current room, client and type, and
     * the booking id sent on save.
     */
    private Booking mBooking;
    private User user;

    /**
     * True until the first room-types response has been handled, or until that request or its
     * parse fails.
     */
    private boolean FIRST_ENTER = true;

    /**
     * Within this class this is the only call site of fetchRoomsByDate, so the whole loading chain
     * starts here.
     */
    @Override
    public void onConnectionRestablished() {
        // Reloading after a reconnect runs the room parse again, which refills the room lists.
        fetchRoomsByDate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_client_room_booking);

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
        // The template's floating button is given a placeholder action and then hidden, so it
        // never shows.
        fab.setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get reservation
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // If the intent carries no extras, mBooking stays null, and the fetch and parse
            // methods read it without checking.
            mBooking = extra.getParcelable("prenotazioni");
        }

        // Get user details from SharedPreferences
        user = AppController.getInstance().getPrefManager().getUser();

        rootLayout = (RelativeLayout) findViewById(R.id.content_layout);
        // The content layout is made visible here and made visible again after the first types
        // load.
        rootLayout.setVisibility(View.VISIBLE);

        // Tapping empty space in the form hides the soft keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.hideKeyboard(mActivity);
            }
        });

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        etNumberPerson = (EditText) findViewById(R.id.et_number_person);

        // The spinner adapters must exist before any response arrives, because the parse methods
        // call notifyDataSetChanged on them.
        initSpinner();

        iv_addClient = (ImageView) findViewById(R.id.iv_add_client);
        iv_addClient.setVisibility(View.GONE);

        tvSave = (TextView) findViewById(R.id.toolbar_save);
        tvSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Position 0 of each spinner is always the placeholder row, so 0 means nothing was
                // chosen; an empty spinner (-1, its list not loaded) is caught here too.
                if (spnClients.getSelectedItemPosition() <= 0 || spnRooms.getSelectedItemPosition() <= 0 || spnRoomTypes.getSelectedItemPosition() <= 0) {
                    Toast.makeText(mActivity, getResources().getString(R.string.bookingSelectionCameraInfo), Toast.LENGTH_SHORT).show();
                } else if (etNumberPerson.getText().length() <= 0 || etNumberPerson.getText().toString().equals("0")) {
                    // Only empty text or the exact text "0" is rejected here, so a value such as
                    // "00" gets through this check.
                    Toast.makeText(mActivity, getResources().getString(R.string.bookingSelectionNumberPersonInfo), Toast.LENGTH_SHORT).show();
                } else {

                    // getSelectedItem returns the display string, which is later used as a key
                    // into the Hashtables to find the matching id.
                    selectedClient = spnClients.getSelectedItem().toString();
                    selectedNumberPerson = etNumberPerson.getText().toString();
                    selectedRoom = spnRooms.getSelectedItem().toString();
                    selectedRoomType = spnRoomTypes.getSelectedItem().toString();

                    setClientRoomParams();
                }
            }
        });
        super.onCreate(savedInstanceState);
    }

    /**
     * The toolbar's up arrow behaves like the back button; returning true marks the navigation as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Each adapter wraps the live list object, so the parse methods clear and refill the same
     * lists and notify the adapter rather than replacing them.
     */
    private void initSpinner() {

        /* Clients Spinner  -----------------------------------------------------------------------*/
        spnClients = (Spinner) findViewById(R.id.spn_client);
        spinnerClientAdapter = new ArrayAdapter<String>(this, R.layout.row_spinner_item, clientList_string);
        spinnerClientAdapter.setDropDownViewResource(R.layout.row_spinner_item);
        spnClients.setAdapter(spinnerClientAdapter);


        /* Rooms Spinner  -------------------------------------------------------------------------*/
        spnRooms = (Spinner) findViewById(R.id.spn_room);
        spinnerRoomAdapter = new ArrayAdapter<String>(this, R.layout.row_spinner_item, roomList_string);
        spinnerRoomAdapter.setDropDownViewResource(R.layout.row_spinner_item);
        spnRooms.setAdapter(spinnerRoomAdapter);

        spnRooms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {

                // Position 0 is the placeholder and is ignored; FIRST_ENTER also stops the
                // setSelection made during the first load from starting a second types request.
                if (position != 0 && !FIRST_ENTER) {
                    roomTypeList_string.clear();
                    spinnerRoomTypeAdapter.notifyDataSetChanged();
                    selectedRoom = (String) spnRooms.getSelectedItem();
                    // The room-type list is emptied and redrawn before the request, so types from
                    // the previous room are not offered while the new ones load.
                    fetchTypesByCamera(roomList.get(selectedRoom));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        /* Room Types Spinner  --------------------------------------------------------------------*/
        spnRoomTypes = (Spinner) findViewById(R.id.spn_room_type);
        spinnerRoomTypeAdapter = new ArrayAdapter<String>(this, R.layout.row_spinner_item, roomTypeList_string);
        spinnerRoomTypeAdapter.setDropDownViewResource(R.layout.row_spinner_item);
        spnRoomTypes.setAdapter(spinnerRoomTypeAdapter);
    }

    /**
     * Get rooms by date list
     */
    private void fetchRoomsByDate() {

        // When there is no connection nothing is requested and no message is shown; the spinners
        // keep whatever they held.
        if (ConnectivityReceiver.isConnectedToInternet(this)) {

            // display loading screen
            pbLoading.setVisibility(View.VISIBLE);

            // The three values are joined onto the base URL as query parameters; String.format
            // inserts them as they are, with no URL encoding.
            url_get_rooms_by_date = String.format(AppConstant.URL_GET_ROOMS_BY_DATE + "id_bnb=%1$s&data_inizio=%2$s&data_fine=%3$s", user.getIdBnB(), mBooking.getStart_date(), mBooking.getEnd_date());

            Log.d(TAG, url_get_rooms_by_date);
            // making fresh volley request and getting json
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url_get_rooms_by_date, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            VolleyLog.d(TAG, "Response: " + response.toString());

                            // hide loading screen
                            pbLoading.setVisibility(View.INVISIBLE);

                            // The loader is hidden before parsing, so a parse error leaves only
                            // the error toast on screen.
                            parseJsonRoomsByDateList(response);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    NetworkResponse response = error.networkResponse;
                    // networkResponse is null when no HTTP response came back, and the log then
                    // shows "null" as the code.
                    Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + response);

                    // hide loading screen
                    pbLoading.setVisibility(View.INVISIBLE);
                }
            });

            // With a 2500 ms timeout, one retry and a backoff multiplier of 1.0, Volley sends at
            // most two attempts, the second with its timeout doubled to 5000 ms.
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                    2500,
                    1,
                    1.0f));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonReq, TAG);

        }
    }

    /**
     * Parsing json reponse and passing the data to the adapter
     */
    private void parseJsonRoomsByDateList(JSONObject response) {

        try {

            // Parsing json object response
            JSONArray jsonArray_camere = response.getJSONArray("camere");
            // A missing "camere" key throws JSONException, which skips all the spinner updates and
            // shows the generic server error.
            int rooms_length = jsonArray_camere.length();
            roomList.clear();
            // Both room collections are rebuilt from scratch on every response, so a reload after
            // reconnecting does not leave duplicate entries.
            roomList_string.clear();

            if (rooms_length > 0) {

                JSONObject obj;
                String camera_name;
                String camera_id;

                for (int i = 0; i < rooms_length; i++) {

                    obj = jsonArray_camere.getJSONObject(i);

                    camera_name = obj.getString("nome");

                    camera_id = obj.getString("id");

                    roomList.put(camera_name, camera_id);

                    // The placeholder goes in only once, before the first server room, so index 0
                    // is always the placeholder.
                    if (i == 0) {
                        roomList_string.add(getResources().getString(R.string.placeholder_select_room));
                    }

                    roomList_string.add(camera_name);
                }

                // The booking's current room is always appended last. For example, server rooms A
                // and B give [placeholder, A, B, current]. If the current room's name also came
                // from the server, it shows twice and the map keeps the booking's id.
                roomList.put(mBooking.getRoom_name(), mBooking.getRoom_id());
                roomList_string.add(mBooking.getRoom_name());

            } else {
                // no rooms available
                roomList_string.add(getResources().getString(R.string.placeholder_select_room));
                // With no free rooms the list is [placeholder, current room], so the user can
                // still keep the room already booked.
                roomList.put(mBooking.getRoom_name(), mBooking.getRoom_id());
                roomList_string.add(mBooking.getRoom_name());
            }

            spinnerRoomAdapter.notifyDataSetChanged();


            // The clients are parsed after the room spinner has already been updated, so a missing
            // "clienti" key leaves new rooms but old clients.
            JSONArray jsonArray_clienti = response.getJSONArray("clienti");
            int clients_length = jsonArray_clienti.length();

            // The client lists are cleared only when new clients arrive.
            if (clients_length > 0) {

                clientList.clear();
                clientList_string.clear();

                JSONObject obj;
                String client_name;
                String client_id;

                for (int i = 0; i < clients_length; i++) {

                    obj = jsonArray_clienti.getJSONObject(i);

                    client_name = obj.getString("nome_cliente");

                    client_id = obj.getString("id");

                    clientList.put(client_name, client_id);

                    // Like the room list, the client placeholder sits at index 0 ahead of the
                    // first client.
                    if (i == 0) {
                        clientList_string.add(getResources().getString(R.string.placeholder_select_client));
                    }

                    clientList_string.add(client_name);
                }
            } else {
                // client list empty
                clientList_string.add(getResources().getString(R.string.placeholder_select_client));
            }

            // The client is then preselected by the text "surname name" from the booking;
            // getPosition gives -1 if no entry matches that text exactly. The room is preselected
            // by the booking's room name, and the types request then uses the booking's room id
            // directly rather than the spinner's choice.
            spinnerClientAdapter.notifyDataSetChanged();


            // Set clients spinner
            spnClients.setSelection(((ArrayAdapter<String>) spnClients.getAdapter()).getPosition(mBooking.getClient_surname() + " " + mBooking.getClient_name()));

            // Set number of persons
            etNumberPerson.setText(String.valueOf(mBooking.getNumberPersons()));

            // Set rooms spinner
            spnRooms.setSelection(((ArrayAdapter<String>) spnRooms.getAdapter()).getPosition(mBooking.getRoom_name()));

            // Fetch first time type rooms related to reservation
            fetchTypesByCamera(mBooking.getRoom_id());


        } catch (JSONException e) {
            // A JSON error stops at the point of failure, so collections already updated stay as
            // they are and the types request is not made.
            e.printStackTrace();
            Toast.makeText(mActivity, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Get types by camera selected list
     */
    private void fetchTypesByCamera(final String roomId) {

        if (ConnectivityReceiver.isConnectedToInternet(this)) {

            // display loading screen
            pbLoading.setVisibility(View.VISIBLE);

            // The query carries the B&B id and the room id; on the first load the room id is the
            // booking's own, later it comes from roomList.
            url_get_types_by_camera = String.format(AppConstant.URL_GET_TYPES_BY_ROOM + "id_bnb=%1$s&id_camera=%2$s", user.getIdBnB(), roomId);

            Log.d(TAG, url_get_types_by_camera);
            // making fresh volley request and getting json
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url_get_types_by_camera, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            VolleyLog.d(TAG, "Response: " + response.toString());

                            // hide loading screen
                            pbLoading.setVisibility(View.INVISIBLE);

                            parseJsonTypesByCameraList(response);
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    NetworkResponse response = error.networkResponse;
                    Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + response);

                    // hide loading screen
                    pbLoading.setVisibility(View.INVISIBLE);
                    // Clearing the flag on failure lets later room choices trigger type loads even
                    // though the first types request never completed.
                    FIRST_ENTER = false;
                }
            });

            // Same policy as the rooms request: two attempts at most, timing out after 2500 ms and
            // then 5000 ms.
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                    2500,
                    1,
                    1.0f));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonReq, TAG);

        }
    }

    /**
     * Parsing json reponse and passing the data to the adapter
     */
    private void parseJsonTypesByCameraList(JSONObject response) {

        try {

            // Parsing json object response
            JSONArray jsonArray_tipi = response.getJSONArray("tipi");
            int types_length = jsonArray_tipi.length();
            // Only the display list is cleared; the name-to-id map grows across rooms, and a
            // repeated type name keeps the id seen last.
            roomTypeList_string.clear();

            if (types_length > 0) {

                JSONObject obj;
                String type_name;
                String type_id;

                for (int i = 0; i < types_length; i++) {

                    obj = jsonArray_tipi.getJSONObject(i);

                    type_name = obj.getString("tipo");

                    type_id = obj.getString("id");

                    // roomTypeList is not cleared between rooms, so types from earlier rooms stay
                    // in the map; the spinner list itself was cleared above.
                    roomTypeList.put(type_name, type_id);

                    // The type placeholder is added before the first type, keeping index 0 as the
                    // 'not chosen' slot that the Save check relies on.
                    if (i == 0) {
                        roomTypeList_string.add(getResources().getString(R.string.placeholder_select_room_type));
                    }

                    roomTypeList_string.add(type_name);
                }
                spinnerRoomTypeAdapter.notifyDataSetChanged();
            } else {
                // no types available
                roomTypeList_string.add(getResources().getString(R.string.placeholder_select_room_type));
                // With no types the spinner holds only the placeholder, so Save is blocked until a
                // room with types is chosen.
                spinnerRoomTypeAdapter.notifyDataSetChanged();
            }


            // Only on the first load is the booking's current type preselected, using the key that
            // Utils.getKeyByValue returns from roomTypeList for the booking's type id; later loads
            // leave the placeholder selected.
            if (FIRST_ENTER) {
                // Set room types spinner
                spnRoomTypes.setSelection(((ArrayAdapter<String>) spnRoomTypes.getAdapter()).getPosition(Utils.getKeyByValue(roomTypeList, mBooking.getType_id())));

                rootLayout.setVisibility(View.VISIBLE);
                // From here on, room selections made by the user start a new types request.
                FIRST_ENTER = false;
            }

        } catch (JSONException e) {
            // A missing "tipi" key or a malformed entry lands here, with the display list already
            // cleared.
            e.printStackTrace();
            Toast.makeText(mActivity, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
            // A failed first load ends it too, so that picking another room loads its types.
            FIRST_ENTER = false;
        }
    }

    /**
     * Modify booking related to current client and room
     */

    private void setClientRoomParams() {

        // Declared final so the anonymous request subclass can return it from getPriority.
        final Request.Priority priority = Request.Priority.HIGH;

        // Without a connection the save does nothing, not even a message, and the activity stays
        // open.
        if (ConnectivityReceiver.isConnectedToInternet(this)) {

            // display loading screen
            pbLoading.setVisibility(View.VISIBLE);

            final String url = AppConstant.URL_SET_CLIENT_ROOM_BOOKING_CHANGES;

            // A form-encoded POST whose body comes from getParams below. The retry policy set
            // after it allows three attempts, timing out after 5000, 10000 and 20000 ms, since a
            // 1.0 multiplier doubles the timeout on each retry.
            StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    VolleyLog.d(TAG, "Response: " + response.toString());

                    // hide loading screen
                    pbLoading.setVisibility(View.INVISIBLE);

                    try {

                        // The reply must be a JSON object with both "status" and "message"; if
                        // either is missing, the JSONException is only printed.
                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.getString("status");
                        String message = jObj.getString("message");

                        // Only "ok" and "error" are handled; any other status leaves the screen
                        // open with no message.
                        if (status.equals("ok")) {

                            // The caller receives RESULT_OK with a refresh flag and the chosen
                            // client's id, looked up again from clientList by the selected name.
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("refresh", true);
                            returnIntent.putExtra("id_cliente", clientList.get(selectedClient));
                            setResult(Activity.RESULT_OK, returnIntent);

                            Toast.makeText(mActivity, getResources().getString(R.string.client_room_modify_ok), Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (status.equals("error")) {

                            Toast.makeText(mActivity, getResources().getString(R.string.client_room_modify_ko), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // The toast is shown from inside the try, so an exception while building it is
                    // only printed.
                    try {
                        NetworkResponse response = error.networkResponse;
                        Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + response);

                        // hide loading screen
                        pbLoading.setVisibility(View.INVISIBLE);

                        Toast.makeText(mActivity, getResources()
                                .getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {

                // Volley calls this while building the request body, so the ids are looked up from
                // the selected names at send time, after Save has set them.
                @Override
                protected Map<String, String> getParams() {
                    // Posting params to related to session
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id_cliente", clientList.get(selectedClient));
                    params.put("id_utente", user.getId());
                    params.put("id_bnb", user.getIdBnB());
                    params.put("id_camera", roomList.get(selectedRoom));
                    // The type id comes from a map that may hold types from earlier rooms; a
                    // shared name resolves to the id stored last.
                    params.put("id_tipo", roomTypeList.get(selectedRoomType));
                    params.put("id_prenotazione", mBooking.getBooking_id());
                    // The number of persons is sent as the raw text from the field, as validated
                    // on Save.
                    params.put("numero_persone", selectedNumberPerson);

                    Log.d(TAG, "params: " + params.toString());

                    return params;
                }

                // HIGH priority lets the save be taken from the queue ahead of normal-priority
                // requests queued at the same time.
                @Override
                public Request.Priority getPriority() {
                    return priority;
                }

            };

            // Setting timeout
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    2,
                    1.0f));


            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, TAG);
        }
    }
}

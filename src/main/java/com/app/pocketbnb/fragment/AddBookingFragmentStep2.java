/*
 * Second step of the booking wizard: for a date range passed in as arguments, it loads the free
 * rooms and the client list from the server, and once a room is chosen it loads that room's types.
 * Each list fills a spinner whose first entry is a placeholder, while a Hashtable maps each shown
 * name back to its server id. Names chosen in doForward are kept on the instance, so a rebuilt
 * view restores them without new requests, and the RESTORE flag stops the room listener from
 * refetching types during that restore. After a client is added in ClientDetailsActivity, the same
 * endpoint is called again with ONLY_UPDATE_CLIENTS set, which refreshes only the clients and
 * selects the new one. All requests carry TAG and are cancelled in onStop.
 */
package com.app.pocketbnb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.pocketbnb.BookingWizard;
import com.app.pocketbnb.ClientDetailsActivity;
import com.app.pocketbnb.R;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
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

public class AddBookingFragmentStep2 extends Fragment implements BookingWizard {
    /**
     * Serves as the log tag and also as the Volley request tag, so onStop can cancel every request
     * this fragment queued.
     */
    private static final String TAG = AddBookingFragmentStep2.class.getSimpleName();
    private OnSelectedCameraListener onSelectedCameraListener;
    private Activity mActivity;
    private ProgressBar pbLoading;
    private RelativeLayout rootLayout;
    private EditText etNumberPerson;

    /**
     * The argument keys match the query parameter names used in fetchRoomsByDate.
     */
    private static final String ARG_PARAM1 = "data_inizio";
    private static final String ARG_PARAM2 = "data_fine";

    private String mFromDate;
    private String mToDate;

    private Spinner spnRooms;
    private ArrayAdapter<String> spinnerRoomAdapter;
    /**
     * Maps a room's display name to its id; a name that appears twice keeps only the id put last.
     */
    private Hashtable<String, String> roomList = new Hashtable<>();
    /**
     * Backing list of spinnerRoomAdapter: the placeholder at index 0, then the room names in
     * server order.
     */
    private List<String> roomList_string = new ArrayList<String>();
    private String url_get_rooms_by_date;

    private Spinner spnClients;
    private ArrayAdapter<String> spinnerClientAdapter;
    /**
     * Maps a client's display name to its id; doForward uses it to turn the selected name back
     * into an id.
     */
    private Hashtable<String, String> clientList = new Hashtable<>();
    private List<String> clientList_string = new ArrayList<String>();

    private Spinner spnRoomTypes;
    private ArrayAdapter<String> spinnerRoomTypeAdapter;
    /**
     * Maps a room type's name to its id; it is filled by parseJsonTypesByCameraList.
     */
    private Hashtable<String, String> roomTypeList = new Hashtable<>();
    private List<String> roomTypeList_string = new ArrayList<String>();
    private String url_get_types_by_camera;


    /**
     * Set only in doForward; when all three are non-null on the next onCreateView, the view
     * restores them instead of fetching again.
     */
    private String selectedClient;
    private String selectedRoom;
    private String selectedRoomType;

    private User user;

    /**
     * True only while a restored room selection is pending, so the room listener ignores that one
     * event and then clears the flag.
     */
    private boolean RESTORE = false;
    /**
     * Set by onActivityResult so that the next rooms-by-date response updates only the clients and
     * selects newClientID.
     */
    private boolean ONLY_UPDATE_CLIENTS = false;
    private String newClientID;

    private ImageView iv_addClient;

    // Implemented by the hosting activity to receive the selected booking data
    public interface OnSelectedCameraListener {
        /**
         * The ids come from the three name-to-id maps; the room and client names are passed too,
         * for display.
         */
        public void onSelectedCamera(String selectedClientId, String selectedRoomId,
                                     String selectedRoomTypeId, String numberPerson, String selectedRoomName,
                                     String selectedClientName);
    }

    public AddBookingFragmentStep2() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AddBookingFragmentStep2.
     */
    public static AddBookingFragmentStep2 newInstance(String param1, String param2) {
        AddBookingFragmentStep2 fragment = new AddBookingFragmentStep2();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is kept as an Activity for toasts, keyboard hiding and the adapters, and it
        // must implement the listener or attaching fails at once.
        mActivity = (Activity) context;
        if (context instanceof OnSelectedCameraListener) {
            onSelectedCameraListener = (OnSelectedCameraListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSelectedCameraListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // These are the range ends sent as data_inizio and data_fine; without arguments they
            // stay null and end up in the URL as "null".
            mFromDate = getArguments().getString(ARG_PARAM1);
            mToDate = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_booking_step2, container, false);

        // The user's BnB id goes into every request URL.
        user = AppController.getInstance().getPrefManager().getUser();


        rootLayout = (RelativeLayout) view.findViewById(R.id.content_layout);
        rootLayout.setVisibility(View.VISIBLE);
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(mActivity);
            }
        });

        pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);

        etNumberPerson = (EditText) view.findViewById(R.id.et_number_person);

        // The spinners must have their adapters before the restore below, which looks up positions
        // through them.
        initSpinner(view);

        // The lists behind the adapters are fields, so after a view rebuild they still hold the
        // earlier server data, and getPosition can find the saved names.
        if (selectedClient != null && selectedRoom != null && selectedRoomType != null) {
            RESTORE = true;
            spnClients.setSelection(((ArrayAdapter<String>) spnClients.getAdapter()).getPosition(selectedClient));
            // Setting RESTORE just before this keeps the room listener from clearing the room
            // types and fetching them again when this selection is applied.
            spnRooms.setSelection(((ArrayAdapter<String>) spnRooms.getAdapter()).getPosition(selectedRoom), false);
            spnRoomTypes.setSelection(((ArrayAdapter<String>) spnRoomTypes.getAdapter()).getPosition(selectedRoomType));
            rootLayout.setVisibility(View.VISIBLE);
        } else {
            // On a first display the content arrives from the server; rooms, clients and later
            // room types all come from it.
            fetchRoomsByDate();
        }


        iv_addClient = (ImageView) view.findViewById(R.id.iv_add_client);
        iv_addClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addClientActivityIntent = new Intent(mActivity, ClientDetailsActivity.class);
                // The result is handled in onActivityResult, which refreshes the clients when the
                // new screen reports a change.
                startActivityForResult(addClientActivityIntent, AppConstant.ACTION_ADD_MODIFY_CLIENT);
            }
        });


        return view;
    }

    /**
     * Each spinner is bound straight to its field list, so code that changes a list must call
     * notifyDataSetChanged on the matching adapter for the spinner to update.
     */
    private void initSpinner(View view) {
        // Spinner Clients

        spnClients = (Spinner) view.findViewById(R.id.spn_client);
        spinnerClientAdapter = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_item, clientList_string);
        spinnerClientAdapter.setDropDownViewResource(R.layout.row_spinner_item);
        spnClients.setAdapter(spinnerClientAdapter);
        spnClients.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                Utils.hideKeyboard(mActivity);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });


        // Spinner Rooms

        spnRooms = (Spinner) view.findViewById(R.id.spn_room);
        spinnerRoomAdapter = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_item, roomList_string);
        spinnerRoomAdapter.setDropDownViewResource(R.layout.row_spinner_item);
        spnRooms.setAdapter(spinnerRoomAdapter);
        spnRooms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // skip the placeholder and the selection made while restoring a previous state
                if (position != 0 && !RESTORE) {
                    // The types spinner is emptied at once, so no type of the previous room stays
                    // selectable while the new types load.
                    roomTypeList_string.clear();
                    spinnerRoomTypeAdapter.notifyDataSetChanged();
                    selectedRoom = (String) spnRooms.getSelectedItem();
                    // The room's id comes from the name-to-id map; a room added under the same
                    // name later would supply its id instead.
                    fetchTypesByCamera(roomList.get(selectedRoom));
                }

                // Cleared on every selection event, so RESTORE skips only the first event after a
                // restore.
                RESTORE = false;

                Utils.hideKeyboard(mActivity);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Spinner Type Rooms

        spnRoomTypes = (Spinner) view.findViewById(R.id.spn_room_type);
        spinnerRoomTypeAdapter = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_item, roomTypeList_string);
        spinnerRoomTypeAdapter.setDropDownViewResource(R.layout.row_spinner_item);
        spnRoomTypes.setAdapter(spinnerRoomTypeAdapter);

    }

    /**
     * With no connection nothing is sent and no message is shown, so the spinners stay as they
     * are.
     */
    private void fetchRoomsByDate() {

        //Check network is available then proceed
        if (ConnectivityReceiver.isConnectedToInternet(mActivity)) {
            // Tag used to cancel the request later
            String tag_json_obj = TAG;

            // show progress bar
            pbLoading.setVisibility(View.VISIBLE);


            // The base URL from AppConstant gets three query parameters, e.g. id_bnb=<BnB
            // id>&data_inizio=<from>&data_fine=<to>, in that order.
            url_get_rooms_by_date = String.format(AppConstant.URL_GET_ROOMS_BY_DATE + "id_bnb=%1$s&data_inizio=%2$s&data_fine=%3$s",
                    user.getIdBnB(), mFromDate, mToDate);

                /* LOG PURPOSE */
            Log.d(TAG, url_get_rooms_by_date);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    url_get_rooms_by_date,
                    null,
                    // Succesfull
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());


                            // The progress bar is hidden before parsing, so a parse error still
                            // leaves it hidden when the error toast shows.
                            pbLoading.setVisibility(View.INVISIBLE);
                            //everything in here is ok, no errors
                            parseJsonRoomsByDateList(response);

                        }
                    },
                    // Error
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            NetworkResponse networkResponse = error.networkResponse;

                            Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);

                            pbLoading.setVisibility(View.INVISIBLE);
                            Toast.makeText(mActivity, VolleyErrorHelper.getMessage(error, mActivity), Toast.LENGTH_LONG).show();
                        }
                    }
            );

            // Adding request to request queue
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    2500,
                    1,
                    1.0f
            ));
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
        }
    }

    /**
     * Reads "camere" (objects with "nome" and "id") unless only clients are being refreshed, and
     * always reads "clienti" (objects with "nome_cliente" and "id"). A missing array or field
     * throws JSONException, which stops the parse part-way and shows a generic server error. For
     * example, camere [{nome:A,id:7},{nome:B,id:9}] gives the room spinner [placeholder, A, B] and
     * the map A→7, B→9.
     */
    private void parseJsonRoomsByDateList(JSONObject response) {
        try {

            // During a client-only refresh the room list and the current room selection stay
            // untouched.
            if (!ONLY_UPDATE_CLIENTS) {
                roomList_string.clear();
                // Parse camere
                JSONArray jArray = response.getJSONArray("camere");
                int jArrayLen = jArray.length();

                if (jArrayLen > 0) {

                    for (int i = 0; i < jArrayLen; i++) {

                        // Get object by parsing section
                        JSONObject jObject = jArray.getJSONObject(i);
                        // Create the room
                        String roomName = jObject.getString("nome");

                        roomList.put(roomName, jObject.getString("id"));

                        // Load the spinner Rooms with the name of camere and append the default value
                        if (i == 0) {
                            roomList_string.add(getResources().getString(R.string.placeholder_select_room));
                        }
                        roomList_string.add(roomName);
                    }



                }else{
                    // With no free rooms the spinner holds only the placeholder, which doForward
                    // rejects.
                    roomList_string.add(getResources().getString(R.string.placeholder_select_room));
                }

                spinnerRoomAdapter.notifyDataSetChanged();
            }

            JSONArray jArray = response.getJSONArray("clienti");
            int jArrayLen = jArray.length();

            if (jArrayLen > 0) {

                // Clear the list before use
                clientList.clear();
                clientList_string.clear();

                for (int i = 0; i < jArrayLen; i++) {

                    // Get object by parsing section
                    JSONObject jObject = jArray.getJSONObject(i);

                    // Create the client
                    String clientName = jObject.getString("nome_cliente");

                    clientList.put(clientName, jObject.getString("id"));

                    // Load the spinner Clients with the client names and append the default value
                    if (i == 0) {
                        clientList_string.add(getResources().getString(R.string.placeholder_select_client));
                    }
                    clientList_string.add(clientName);
                }

                // Just update the clients
                if (ONLY_UPDATE_CLIENTS) {

                    ONLY_UPDATE_CLIENTS = false;
                    // The new client's name is found from its id through Utils.getKeyByValue, and
                    // its position in the refreshed spinner list is selected.
                    spnClients.setSelection(((ArrayAdapter<String>) spnClients.getAdapter()).getPosition(
                            Utils.getKeyByValue(clientList, newClientID))
                    );
                }

            } else {
                clientList_string.add(getResources().getString(R.string.placeholder_select_client));
            }

            spinnerClientAdapter.notifyDataSetChanged();

            // All data have been loaded, shown all other Widgets
            rootLayout.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
            // show a Toast to inform the user about errors
            Toast.makeText(mActivity,
                    R.string.errorServerGeneric,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same request pattern as fetchRoomsByDate, with the same tag, timeout and retry settings, but
     * it asks for the types of one room by its id.
     */
    private void fetchTypesByCamera(String id_camera) {

        //Check network is available then proceed
        if (ConnectivityReceiver.isConnectedToInternet(mActivity)) {
            // Tag used to cancel the request later
            String tag_json_obj = TAG;

            // show progress bar
            pbLoading.setVisibility(View.VISIBLE);

            // Builds e.g. id_bnb=<BnB id>&id_camera=<room id> on the types base URL.
            url_get_types_by_camera = String.format(AppConstant.URL_GET_TYPES_BY_ROOM + "id_bnb=%1$s&id_camera=%2$s",
                    user.getIdBnB(), id_camera);

                /* LOG PURPOSE */
            Log.d(TAG, url_get_types_by_camera);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    url_get_types_by_camera,
                    null,
                    // Succesfull
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());


                            pbLoading.setVisibility(View.INVISIBLE);
                            //everything in here is ok, no errors
                            parseJsonTypesByCameraList(response);

                        }
                    },
                    // Error
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            NetworkResponse networkResponse = error.networkResponse;

                            Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);

                            pbLoading.setVisibility(View.INVISIBLE);
                            Toast.makeText(mActivity, VolleyErrorHelper.getMessage(error, mActivity), Toast.LENGTH_LONG).show();
                        }
                    }
            );

            // Adding request to request queue
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    2500,
                    1,
                    1.0f
            ));
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
        }
    }

    /**
     * Reads the "tipi" array of objects with "tipo" and "id". It appends to roomTypeList_string,
     * which the room listener has already emptied, and it puts the placeholder first so doForward
     * can tell when no type is chosen.
     */
    private void parseJsonTypesByCameraList(JSONObject response) {
        try {

            // Parse tipi
            JSONArray jArray = response.getJSONArray("tipi");
            int jArrayLen = jArray.length();

            if (jArrayLen > 0) {

                for (int i = 0; i < jArrayLen; i++) {

                    // Get object by parsing section
                    JSONObject jObject = jArray.getJSONObject(i);

                    // Create the type of room
                    String typeRoom = jObject.getString("tipo");
                    String id_type_room = jObject.getString("id");

                    // Put in a hash table for future use
                    roomTypeList.put(typeRoom, id_type_room);

                    // Load the spinner Room Types with the type names and append the default value
                    if (i == 0) {
                        roomTypeList_string.add(getResources().getString(R.string.placeholder_select_room_type));
                    }
                    roomTypeList_string.add(typeRoom);
                }

                spinnerRoomTypeAdapter.notifyDataSetChanged();

            } else {
                // With no types the spinner shows just the placeholder.
                roomTypeList_string.add(getResources().getString(R.string.placeholder_select_room_type));
                spinnerRoomTypeAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
            // show a Toast to inform the user about errors
            Toast.makeText(mActivity,
                    R.string.errorServerGeneric,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called by the wizard host to move on; it stores the current names first, so a later view
     * rebuild can restore them.
     */
    @Override
    public void doForward() {

        selectedClient = (String) spnClients.getSelectedItem();
        selectedRoom = (String) spnRooms.getSelectedItem();
        selectedRoomType = (String) spnRoomTypes.getSelectedItem();

        // Check if user selected all required item
        if (selectedClient != null && selectedRoom != null && selectedRoomType != null && !selectedClient.equals(getResources().getString(R.string.placeholder_select_client)) &&
                !selectedRoom.equals(getResources().getString(R.string.placeholder_select_room)) &&
                !selectedRoomType.equals(getResources().getString(R.string.placeholder_select_room_type)) &&
                !etNumberPerson.getText().toString().equals(getResources().getString(R.string.select_number_person)) &&
                etNumberPerson.getText().length() > 0
                ) {
            // A count of exactly "0" gets its own hint, separate from the general selection hint.
            if (!etNumberPerson.getText().toString().equals("0")) {
                if (onSelectedCameraListener != null) {
                    // Names are turned back into ids through the three maps; the room and client
                    // names follow the count.
                    onSelectedCameraListener.onSelectedCamera(
                            clientList.get(selectedClient),
                            roomList.get(selectedRoom),
                            String.valueOf(roomTypeList.get(selectedRoomType)),
                            etNumberPerson.getText().toString(),
                            selectedRoom,
                            selectedClient);
                }
            } else {
                Toast.makeText(mActivity, getResources().getString(R.string.bookingSelectionNumberPersonInfo), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mActivity, getResources().getString(R.string.bookingSelectionCameraInfo), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        // cancel the Volley Request to the server
        AppController.getInstance().cancelPendingRequests(TAG);
        Log.d(TAG, "onStop: all web pending requests have been cancelled");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that doForward does not call an activity the fragment no longer belongs to.
        onSelectedCameraListener = null;
        Log.d(TAG, "onDetach");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        switch (requestCode) {
            case AppConstant.ACTION_ADD_MODIFY_CLIENT:
                // just update the clients
                if (resultCode == Activity.RESULT_OK) {
                    // Only a result flagged with refresh starts a reload, and it reuses the
                    // rooms-by-date request, limited by ONLY_UPDATE_CLIENTS to the clients.
                    if (data.getBooleanExtra("refresh", false)) {
                        ONLY_UPDATE_CLIENTS = true;
                        newClientID = data.getStringExtra("id_cliente");
                        fetchRoomsByDate();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }
}

/*
 * Shows the detail screen of one room: a name field, four bed-type checkboxes and a swipeable list
 * of the room's tariffs. It either loads an existing room from the server or starts a new one. A
 * save posts the form, and the first successful add turns the screen into edit mode with the
 * server's room id. Swiping a tariff removes it from the list at once and asks for confirmation; a
 * confirmed swipe posts a delete, and a cancel or any failure puts the tariff back where it was.
 * The roomExits and room_Id fields are shared by the click handlers and the Volley callbacks, and
 * they carry the screen from "new room" to "existing room".
 */
package com.app.pocketbnb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.pocketbnb.adapter.TariffsItemAdapter;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Room;
import com.app.pocketbnb.data_model.Tariff;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.helper.drag_swipe_recycleview.ItemTouchHelperDragSwipe;
import com.app.pocketbnb.helper.drag_swipe_recycleview.SimpleItemTouchHelperCallback;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Activity di dettaglio Camera (aggiunta/modifica camera, elimina Tariffe)
public class RoomDetailsActivity extends AbsBaseActivity implements ItemTouchHelperDragSwipe {

    /**
     * Used both as the log tag and as the request-queue tag for all three requests this activity
     * sends.
     */
    private static final String TAG = "RoomDetailsActivity";
    /**
     * Rebuilt on every fetch from the current room_Id and room_IdBnb.
     */
    private String url_get_room_details;
    private ProgressBar pbLoading;
    private Toolbar toolbar;
    private TextView saveButton;
    private EditText et_roomName;
    private CheckBox cb_single, cb_double, cb_matrimonial, cb_multiple;
    private RelativeLayout layout_toolbar_tariffs;
    private Activity mActivity;
    /**
     * True when the screen was opened with an "id" extra, or after the first successful add; it
     * chooses between "modifica" and "aggiungi" and decides whether a successful save closes the
     * screen.
     */
    private Boolean roomExits = false;
    /**
     * Is "0" for a new room until the save reply supplies id_camera; it is sent with the room save
     * and handed to TariffDetailsActivity as "id_camera".
     */
    private String room_Id;
    /**
     * Comes from the "id_bnb" extra for an existing room, or from the logged-in user's preferences
     * for a new one.
     */
    private String room_IdBnb;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private TariffsItemAdapter tariffsItemAdapter;
    /**
     * The same list instance is given to the adapter, so clearing or filling it here and then
     * calling notifyDataSetChanged updates the RecyclerView; onItemDismiss reads it by adapter
     * position.
     */
    private List<Tariff> listTariffs;
    private ItemTouchHelper mItemTouchHelper;
    private TextView listTariffEmptyUserInfo;
    private ImageView iv_addTariff;
    /**
     * Assigned only in the new-room branch of onConnectionRestablished, from the int extra of the
     * same name.
     */
    private Integer itemOrderId; // passato a SetCamera.php come "id_ordine"

    @Override
    protected void onCreate(Bundle savedInstance){
        // The layout must be inflated before any findViewById call below, or those calls return
        // null.
        setContentView(R.layout.activity_room_details);

        // setup toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Kept so the anonymous listeners and Volley callbacks can use the activity as their
        // Context.
        mActivity = this;

        layout_toolbar_tariffs = findViewById(R.id.layout_toolbar_tariffs);

        // show go back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listTariffEmptyUserInfo = findViewById(R.id.info_tariffs);
        listTariffEmptyUserInfo.setVisibility(View.INVISIBLE); // nascosto di default

        pbLoading = findViewById(R.id.pbLoading);
        et_roomName = findViewById(R.id.et_room_name);
        cb_single = findViewById(R.id.cb_single);
        cb_double = findViewById(R.id.cb_double);
        cb_matrimonial = findViewById(R.id.cb_matrimonial);
        cb_multiple = findViewById(R.id.cb_multiple);


        // RECYCLEVIEW TARIFFE-------------------------------------------------------------------
        listTariffs = new ArrayList<>();

        // recycleview
        mRecyclerView = findViewById(R.id.recycle_view);
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip
        // re-measuring itself.
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        tariffsItemAdapter = new TariffsItemAdapter(this, listTariffs);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // click su una tariffa: apre il dettaglio
        tariffsItemAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener(){
            @Override
            public void onRecyclerViewItemClicked(int position, int id) {

                // Each click on a row opens the tariff editor for the tariff at that position,
                // passing its id and its room id.
                Intent intent = new Intent(mActivity, TariffDetailsActivity.class);
                // trasporto dati nella TariffDetailsActivity
                intent.putExtra("id_tariffa", listTariffs.get(position).getId());
                intent.putExtra("id_camera", listTariffs.get(position).getRoomId());
                // ACTION_ADD_MODIFY_TARIFF is the request code onActivityResult checks to decide on a refresh, for
                // both opening and adding a tariff.
                startActivityForResult(intent, AppConstant.ACTION_ADD_MODIFY_TARIFF); // request_code
            }
        });

        // Passing this as the ItemTouchHelperDragSwipe routes drag events to onItemMove and swipe
        // events to onItemDismiss below.
        SimpleItemTouchHelperCallback simpleItemTouchCallback = new SimpleItemTouchHelperCallback(this, false, true);

        mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // The adapter already holds the empty listTariffs; rows appear only after fetchRoomDetails
        // fills the list.
        mRecyclerView.setAdapter(tariffsItemAdapter);

        // SALVA CAMERA
        saveButton = findViewById(R.id.toolbar_save);
        saveButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // length() counts characters, so an empty field shows the "required" toast and
                // sends nothing, while a name made only of spaces still passes.
                if(et_roomName.length()>0){
                    Utils.hideKeyboard(mActivity);
                    // The action string tells the server whether to update the room or create it;
                    // getParams sends it as "action".
                    if(roomExits) setRoom("modifica");
                    else setRoom("aggiungi");

                }else{
                    Toast.makeText(mActivity, getResources().getString(R.string.room_name_is_required), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // AGGIUNGI TARIFFE
        iv_addTariff = findViewById(R.id.toolbar_add_tariff);
        iv_addTariff.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, TariffDetailsActivity.class);
                // trasporto dati nella TariffDetailsActivity
                intent.putExtra("id_tariffa", "0"); // 0 = nuova tariffa
                // For a room that has not been saved yet this is "0"; after the first successful
                // add it holds the id returned by the server.
                intent.putExtra("id_camera", room_Id);
                startActivityForResult(intent, AppConstant.ACTION_ADD_MODIFY_TARIFF); // request_code
            }
        });

        // The views are bound before super.onCreate, so they already exist if the base class calls
        // back into onConnectionRestablished.
        super.onCreate(savedInstance);
    }

    // chiamato da AbsBaseActivity quando la connessione è disponibile
    @Override
    public void onConnectionRestablished() {

        // recupera bundle
        Bundle bundle = getIntent().getExtras();
        // The presence of the "id" extra is what separates editing an existing room from creating
        // a new one; getString returns null when the key is absent.
        if(bundle.getString("id")!=null){
            roomExits = true;
            room_Id = bundle.getString("id");
            room_IdBnb = bundle.getString("id_bnb");
            // Only an existing room is loaded from the server; a new room starts with an empty
            // form and an empty tariff list.
            fetchRoomDetails();
        }else{
            room_Id = "0";
            room_IdBnb = AppController.getInstance().getPrefManager().getUser().getIdBnB();
            // Bundle.getInt returns 0 when the extra is missing.
            itemOrderId = bundle.getInt("id_ordine");
            // Hides the tariff toolbar while the room has no server id; setRoom shows it again
            // after the first successful add.
            layout_toolbar_tariffs.setVisibility(View.INVISIBLE);
        }
    }

    // DETTAGLI CAMERA-------------------------------------------------------------------------------
    private void fetchRoomDetails(){

        // When offline, nothing is sent, no message is shown and the form stays empty.
        if(ConnectivityReceiver.isConnectedToInternet(this)){

            pbLoading.setVisibility(View.VISIBLE);

            // With room_Id "7" and room_IdBnb "3", the query string appended to
            // URL_GET_ROOM_DETAILS becomes "id_camera=7&id_bnb=3".
            url_get_room_details = String.format(AppConstant.URL_GET_ROOM_DETAILS + "id_camera=%1$s&id_bnb=%2$s", room_Id, room_IdBnb);
            Log.d(TAG, url_get_room_details);

            JsonObjectRequest jObjReq = new JsonObjectRequest(Request.Method.GET, url_get_room_details, null, new com.android.volley.Response.Listener<JSONObject>(){

                @Override
                public void onResponse(JSONObject response) {
                    VolleyLog.d(TAG, "Response: " + response.toString());

                    pbLoading.setVisibility(View.INVISIBLE);
                    // Volley delivers the response on the main thread, so the parser can update
                    // the views directly.
                    parseJsonRoomDetails(response);
                }
            }, new com.android.volley.Response.ErrorListener(){

                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse; // mi dice il codice di errore
                    // For a timeout or an offline failure Volley gives no NetworkResponse, so this
                    // logs null; the only visible effect is that the spinner is hidden.
                    Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);

                    pbLoading.setVisibility(View.INVISIBLE);
                }
            });

            int socketTimeout = 2500; //milliseconds
            // A 2.5 s timeout with Volley's default retry count and backoff; a GET can be repeated
            // without changing server data.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jObjReq.setRetryPolicy(policy);
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jObjReq, TAG);
        }
    }

    private void parseJsonRoomDetails(JSONObject response) {
        try {
            // The reply must contain a "camera" object and a "tariffe" array; a missing key throws
            // JSONException and leads to the generic server-error toast.
            JSONObject cameraObj = response.getJSONObject("camera");

            Room myRoom = new Room();

            myRoom.setId(cameraObj.getString("id"));
            myRoom.setId_bnb(cameraObj.getString("id_bnb"));
            myRoom.setNome(cameraObj.getString("nome"));
            myRoom.setSingola(cameraObj.getString("singola"));
            myRoom.setDoppia(cameraObj.getString("doppia"));
            myRoom.setMatrimoniale(cameraObj.getString("matrimoniale"));
            myRoom.setMultipla(cameraObj.getString("multipla"));

            // inizializzazione grafica dei dati
            et_roomName.setText(myRoom.getNome());
            // Each bed-type flag is checked only when the server sends exactly "1"; any other
            // value leaves the box unchecked.
            cb_single.setChecked(myRoom.getSingola().equals("1"));
            cb_double.setChecked(myRoom.getDoppia().equals("1"));
            cb_matrimonial.setChecked(myRoom.getMatrimoniale().equals("1"));
            cb_multiple.setChecked(myRoom.getMultipla().equals("1"));

            // TARIFFE CAMERA (RECYCLEVIEW)
            JSONArray tariffeArray = response.getJSONArray("tariffe");

            // verifica se ci sono tariffe
            if(tariffeArray.length()>0){

                // The list is cleared before it is refilled, so a refetch after editing a tariff
                // does not show duplicates.
                listTariffs.clear(); // svuota l'arraylist
                tariffsItemAdapter.notifyDataSetChanged();

                for (int i = 0; i < tariffeArray.length(); i++) {
                    JSONObject tariffaObj = (JSONObject) tariffeArray.get(i);

                    Tariff tariff = new Tariff();

                    tariff.setId(tariffaObj.getString("id"));
                    tariff.setRoomId(tariffaObj.getString("id_camera"));

                    tariff.setName(tariffaObj.getString("nome"));
                    tariff.setPrice(tariffaObj.getString("prezzo"));
                    tariff.setStartDate(tariffaObj.getString("data_inizio"));
                    tariff.setEndDate(tariffaObj.getString("data_fine"));

                    // Tariffs keep the order in which the server lists them.
                    listTariffs.add(tariff);
                }

                listTariffEmptyUserInfo.setVisibility(View.INVISIBLE); // aggiornamento riuscito, nasconde la scritta
                tariffsItemAdapter.notifyDataSetChanged();


            }else{

                // se NON c'è nessuna tariffa per questa camera
                listTariffs.clear(); // svuota l'arraylist
                tariffsItemAdapter.notifyDataSetChanged();

                // An empty tariff array shows the "no tariffs" hint instead of an empty list.
                listTariffEmptyUserInfo.setVisibility(View.VISIBLE);

            }
            // fine RecycleView

        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
            // Fields that were set before the failing key stay on screen, so the form can be
            // partly filled when this toast appears.
            Toast.makeText(this, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();

        }

    }
    // fine dettagli camera---------------------------------------------------------------------------------

    // Salva camera
    private void setRoom(final String action){

        // Returned by the getPriority override below, so Volley takes this save ahead of
        // lower-priority queued requests.
        com.android.volley.Request.Priority taskPriority = com.android.volley.Request.Priority.HIGH;

        // When offline the save is silently skipped and the screen stays open.
        if(ConnectivityReceiver.isConnectedToInternet(this)){

            pbLoading.setVisibility(View.VISIBLE);

            String REQUEST_TAG = TAG;

            // get string from server
            StringRequest strReq = new StringRequest(Request.Method.POST, AppConstant.URL_SET_ROOM, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    VolleyLog.d(TAG, "Response: " + response.toString());

                    pbLoading.setVisibility(View.INVISIBLE);


                    try {
                        JSONObject obj = new JSONObject(response);

                        // check for error flag
                        String status = obj.getString("status");
                        String message = obj.getString("message");

                        // Only "ok" and "error" give feedback; any other status value changes
                        // nothing on screen.
                        if(status.equals("ok")){

                            if(roomExits) Toast.makeText(mActivity, getResources().getString(R.string.modify_ok), Toast.LENGTH_SHORT).show();
                            else Toast.makeText(mActivity, getResources().getString(R.string.add_ok), Toast.LENGTH_SHORT).show();

                            // esito OK: chiede all'activity chiamante di aggiornare
                            Intent intent = new Intent();
                            intent.putExtra("refresh", true);
                            // The result is set on both the add and the edit path, so the calling
                            // screen refreshes even when the user stays here after an add.
                            setResult(Activity.RESULT_OK, intent);

                            // After the first add the screen stays open in edit mode: room_Id
                            // takes the new id, so the next save sends "modifica" with that id and
                            // the add-tariff button gets a real room id.
                            if(!roomExits){
                                roomExits=true;
                                room_Id = obj.getString("id_camera");
                                layout_toolbar_tariffs.setVisibility(View.VISIBLE); // mostra la toolbar con "aggiungi tariffe" ecc..
                            }else{
                                // Saving an existing room closes the screen and returns the result
                                // set above.
                                finish();
                            }

                        }else if(status.equals("error")){
                            // The failure message depends on both roomExits and the action that
                            // was sent; any other combination falls through to the generic error.
                            if(roomExits & action.equals("modifica")){
                                Toast.makeText(mActivity, getResources().getString(R.string.modify_ko), Toast.LENGTH_SHORT).show();
                            }else if(!roomExits & action.equals("aggiungi")){
                                Toast.makeText(mActivity, getResources().getString(R.string.add_ko), Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(mActivity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A network or HTTP failure only logs and hides the spinner; no toast is shown
                    // for a failed room save.
                    try {
                        NetworkResponse networkResponse = error.networkResponse; // mi dice il codice di errore
                        Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);

                        pbLoading.setVisibility(View.INVISIBLE);

                    }catch (Exception e) {
                        e.printStackTrace(); // <-- choose to just print the error...
                    }

                }
            }){
                @Override
                protected Map<String, String> getParams(){
                    // parametri POST
                    Map<String, String> params = new HashMap<String, String>();
                    // Volley calls getParams when it builds the request body, so the values are
                    // read from the form at send time, not when setRoom was called.
                    params.put("action", action);
                    params.put("id_camera", room_Id);
                    params.put("id_bnb", room_IdBnb);
                    params.put("nome", et_roomName.getText().toString());
                    // The checkboxes are encoded as "1" or "0", the same form parseJsonRoomDetails
                    // expects when it reads the room back.
                    params.put("singola", cb_single.isChecked()?"1":"0");
                    params.put("doppia", cb_double.isChecked()?"1":"0");
                    params.put("matrimoniale", cb_matrimonial.isChecked()?"1":"0");
                    params.put("multipla", cb_multiple.isChecked()?"1":"0");
                    params.put("id_ordine", String.valueOf(itemOrderId));

                    Log.d(TAG, "params: " + params.toString());

                    return params;
                }

                @Override
                public com.android.volley.Request.Priority getPriority() {
                    // The local priority is captured by the anonymous request subclass, which is
                    // why it must stay effectively final.
                    return taskPriority;
                }
            };

            int socketTimeout = 5000; // in millisecondi
            // 5 s timeout and no retries, so one save is sent once: an add resent after a slow
            // reply would create the room twice.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strReq.setRetryPolicy(policy);

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, REQUEST_TAG);

        }

    }

    // Invia un'azione su una Tariffa a SetTariffa.php
    private void setTariff(final String action, final Tariff tariff, final int position, final View surfaceView){

        // Sends a tariff action to the tariff endpoint; onItemDismiss is the only caller and
        // passes "elimina". The tariff has already left the adapter, so success leaves it gone,
        // while a failed reply, a bad reply, a network error or no connection puts it back at
        // position and slides its row surface back into place.
        com.android.volley.Request.Priority taskPriority = com.android.volley.Request.Priority.HIGH;

        if(ConnectivityReceiver.isConnectedToInternet(this)){

            pbLoading.setVisibility(View.VISIBLE);

            String REQUEST_TAG = TAG;

            // get string from server
            StringRequest strReq = new StringRequest(Request.Method.POST, AppConstant.URL_SET_TARIFF, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    VolleyLog.d(TAG, "Response: " + response.toString());

                    pbLoading.setVisibility(View.INVISIBLE);


                    try {
                        JSONObject obj = new JSONObject(response);

                        // check for error flag
                        String status = obj.getString("status");
                        String message = obj.getString("message");

                        // On "ok" the tariff stays removed; the list is not refetched.
                        if(status.equals("ok")){

                            Toast.makeText(mActivity, getResources().getString(R.string.tariff_delete_ok), Toast.LENGTH_SHORT).show();

                        }else{

                            // The server's "elimina_ko" message means it refused the delete; any
                            // other message gets the generic error toast.
                            if(message.equals("elimina_ko")){
                                Toast.makeText(mActivity, getResources().getString(R.string.tariff_delete_ko), Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(mActivity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                            }

                            // ripristina l'elemento rimosso
                            surfaceView.setTranslationX(0);
                            // The item goes back at its old position, and the row surface is reset
                            // first so it is not drawn still swiped aside.
                            tariffsItemAdapter.restoreItem(tariff, position);
                        }

                    } catch (JSONException e) {
                        // A reply that cannot be parsed is treated like a refusal: an error toast
                        // is shown and the tariff is restored.
                        e.printStackTrace();
                        Toast.makeText(mActivity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                        surfaceView.setTranslationX(0);
                        tariffsItemAdapter.restoreItem(tariff, position);
                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    try {
                        NetworkResponse networkResponse = error.networkResponse; // mi dice il codice di errore
                        Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);

                        pbLoading.setVisibility(View.INVISIBLE);

                    }catch (Exception e) {
                        e.printStackTrace(); // <-- choose to just print the error...
                    }finally {
                        // The finally block runs for every Volley error, including HTTP error
                        // replies, so each one shows the no-connection message and restores the
                        // tariff.
                        Toast.makeText(mActivity, getResources().getString(R.string.errorNoNetworkConnection), Toast.LENGTH_LONG).show();

                        // ripristina l'elemento rimosso
                        surfaceView.setTranslationX(0);
                        tariffsItemAdapter.restoreItem(tariff, position);
                    }

                }
            }){
                @Override
                protected Map<String, String> getParams(){
                    // parametri POST
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", action);
                    params.put("id_tariffa", tariff.getId());
                    params.put("id_camera", tariff.getRoomId());
                    // The bnb id is taken from the logged-in user here, not from room_IdBnb.
                    params.put("id_bnb", AppController.getInstance().getPrefManager().getUser().getIdBnB());
                    params.put("nome", tariff.getName());
                    params.put("data_inizio", tariff.getStartDate());
                    params.put("data_fine", tariff.getEndDate());

                    Log.d(TAG, "params: " + params.toString());

                    return params;
                }

                @Override
                public com.android.volley.Request.Priority getPriority() {
                    return taskPriority;
                }
            };

            int socketTimeout = 5000; // in millisecondi
            // no retry: a delete resent after a slow reply would be refused as already done
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strReq.setRetryPolicy(policy);

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, REQUEST_TAG);

        }else{
            // ripristina l'elemento rimosso
            surfaceView.setTranslationX(0);
            // With no connection the tariff is restored at once and no message is shown.
            tariffsItemAdapter.restoreItem(tariff, position);
        }

    }

    // riceve i dati da un Acitivity chaimata in startActivityForResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        // Both opening an existing tariff and adding a new one return here under the same request
        // code.
        if(requestCode == AppConstant.ACTION_ADD_MODIFY_TARIFF){
            // The refresh only happens for ACTION_ADD_MODIFY_TARIFF with RESULT_OK and "refresh" set to
            // true. A cancelled TariffDetailsActivity leaves the list as it is. data can be null
            // when the child finishes without a result, and getBooleanExtra would then throw.
            if ((resultCode == RESULT_OK) && data.getBooleanExtra("refresh", false)){
                fetchRoomDetails();
            }
        }else{
            // Any other request code is handed to the base class unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // freccia indietro della toolbar
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the system back button.
        onBackPressed();
        return true;
    }

    // metodo del ItemTouchHelper
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning true reports the move as accepted.
        tariffsItemAdapter.moveItem(fromPosition, toPosition);
        return true;
    }

    // metodo del ItemTouchHelper
    @Override
    public void onItemDismiss(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The tariff is read before removeItem shifts the shared list, so the dialog callbacks can
        // restore or delete the right object at the original position.
        final Tariff item = listTariffs.get(position); // elemento eliminato (potrebbe servire in caso di annullamento)
        final String itemName = listTariffs.get(position).getName();

        // The row disappears at once; the dialog then either sends the delete or puts the row
        // back.
        tariffsItemAdapter.removeItem(position);

        // The confirmation dialog appears only when the swiped row layout has a bottomView.
        final View bottomView = viewHolder.itemView.findViewById(R.id.bottomView);
        final View surfaceView = viewHolder.itemView.findViewById(R.id.surfaceView);

        if(bottomView!=null){

            // SE SWIPE PER ELIMINARE E CONFERMA ELIMINAZIONE
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Without a cancel option, the only way to close the dialog is to confirm or undo, so
            // the removed tariff always ends in a delete request or a restore.
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.confirm_delete));
            builder.setMessage(getResources().getString(R.string.delete_title_tariff) + " " + itemName + "?");
            builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    // The item, its old position and its row surface are passed along so setTariff
                    // can undo the removal if the delete fails.
                    setTariff("elimina", item, position, surfaceView);

                }
            });

            builder.setNegativeButton(getResources().getString(R.string.undo), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    // ripristina l'elemento rimosso
                    surfaceView.setTranslationX(0);

                    // Undo puts the same Tariff object back at the position it was swiped from,
                    // with no server call.
                    tariffsItemAdapter.restoreItem(item, position);

                }
            });

            // The title and divider views exist only after the dialog is shown, so their colours
            // are set after show().
            Dialog dialog = builder.show();

            // colora titolo
            int titleId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
            if (titleId != 0) {
                TextView dialogTitle = dialog.findViewById(titleId);
                if (dialogTitle != null) {
                    dialogTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }

            // colora linea sotto titolo
            int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            if (dividerId != 0) {
                View divider = dialog.findViewById(dividerId);
                if (divider != null) {
                    divider.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
            }
            //------------------
        }

    }

}

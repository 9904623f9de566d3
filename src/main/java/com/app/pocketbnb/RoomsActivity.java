/*
 * Shows the rooms of the current user's B&B as a list that can be reordered by dragging and
 * deleted by swiping, and keeps the list in step with the server through Volley requests. onCreate
 * wires the toolbar actions, the adapter and the ItemTouchHelper. fetchRooms loads the rooms, both
 * from onConnectionRestablished and after the details screen returns a refresh flag, and
 * parseJsonRoomList fills listRooms and plays the info-label animation. A swipe removes the row at
 * once and asks for confirmation; confirming posts an "elimina" action through setRoom, and a
 * refusal, unreadable reply, network error or missing connection puts the row back. A drag that
 * changes the order swaps the add icon for a save button, whose click posts the id order through
 * setRoomListOrder.
 */
package com.app.pocketbnb;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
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
import com.android.volley.toolbox.StringRequest;
import com.app.pocketbnb.adapter.RoomsItemAdapter;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Room;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.drag_swipe_recycleview.ItemTouchHelperDragSwipe;
import com.app.pocketbnb.helper.drag_swipe_recycleview.OnRecyclerViewItemDroppedListener;
import com.app.pocketbnb.helper.drag_swipe_recycleview.SimpleItemTouchHelperCallback;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomsActivity extends AbsBaseActivity implements ItemTouchHelperDragSwipe, OnRecyclerViewItemDroppedListener {

    private Context mContext = this;
    /**
     * Besides tagging log lines, this value is the tag under which every request of this screen is
     * added to the shared Volley queue.
     */
    private static final String TAG = RoomsActivity.class.getSimpleName();
    /**
     * Toolbar add icon; it is visible exactly when saveButton is gone, because showAddItem and
     * showSaveRoomOrder always toggle the two together.
     */
    private ImageView iv_addRoom;
    private TextView saveButton, labelListOrdinableInfo;
    private Activity activity;
    private ProgressBar pbLoading;
    /**
     * Only written and read inside fetchRooms; it holds the last URL that was built, for logging.
     */
    private String url_get_rooms;
    private Toolbar toolbar;
    private User user;
    // UI references.
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RoomsItemAdapter roomsItemAdapter;
    /**
     * Backing list for the adapter; fetchRooms, onItemDismiss and the order request all read or
     * rebuild it.
     */
    private List<Room> listRooms;
    private ItemTouchHelper mItemTouchHelper;

    @Override
    public void onConnectionRestablished() {
        // Reloads the whole list so that rows missed while offline appear; fetchRooms is a no-op
        // if the device is still reported offline.
        fetchRooms();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rooms);
        activity = this;
        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The button keeps its placeholder listener but stays invisible, so it takes no taps.
        fab.setVisibility(View.INVISIBLE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        user = AppController.getInstance().getPrefManager().getUser();

        // Add Room to Room List
        iv_addRoom = findViewById(R.id.toolbar_add_room);
        iv_addRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, RoomDetailsActivity.class);
                // put ORDINE additional data
                i.putExtra("id_ordine", listRooms.size());
                // Uses the same request code as editing a row, so onActivityResult handles adding
                // and modifying the same way.
                startActivityForResult(i, AppConstant.ACTION_ADD_MODIFY_ROOM);
            }
        });

        // Progress Bar
        pbLoading = findViewById(R.id.pbLoading);

        // List Rooms
        listRooms = new ArrayList<>();

        // RecycleView generic List
        mRecyclerView = findViewById(R.id.recycle_view);
        // The list's size does not depend on its content, so RecyclerView can skip relayout when
        // items change.
        mRecyclerView.setHasFixedSize(true);

        roomsItemAdapter = new RoomsItemAdapter(this, listRooms, this);
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // set listener to adapter
        roomsItemAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClicked(int position, int viewId) {
                // Open next activity with clicked data
                Intent i = new Intent(activity, RoomDetailsActivity.class);
                // Both the room id and its B&B id are passed, so the details screen can identify
                // the room it is opening.
                i.putExtra("id", listRooms.get(position).getId());
                i.putExtra("id_bnb", listRooms.get(position).getId_bnb());
                startActivityForResult(i, AppConstant.ACTION_ADD_MODIFY_ROOM);
            }
        });

        // The callback reports drags, swipes and drops back to this activity through onItemMove,
        // onItemDismiss and onItemDropped.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(this, true, true);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.setAdapter(roomsItemAdapter);

        // Save Button, hidden for default
        saveButton = findViewById(R.id.toolbar_save);
        // Stays hidden until a drag actually changes the order; see onItemDropped.
        saveButton.setVisibility(View.GONE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRoomListOrder();
            }
        });

        // Info ordinable list: Label
        labelListOrdinableInfo = findViewById(R.id.labelListOrdinableInfo);
        labelListOrdinableInfo.setVisibility(View.GONE);

        // The superclass onCreate runs only after every view and listener above has been set up.
        super.onCreate(savedInstanceState);
    }

    /**
     * Fetching Rooms
     */
    private void fetchRooms() {
        // Checking Internet Connection
        if (ConnectivityReceiver.isConnectedToInternet(this)) {
            // clear rooms
            listRooms.clear();
            // The old rows are cleared and the adapter notified before the request goes out, so
            // stale rooms are never shown next to fresh ones. When there is no connection this
            // whole block is skipped and the current list stays as it is.
            roomsItemAdapter.notifyDataSetChanged();

            pbLoading.setVisibility(View.VISIBLE);
            // The B&B id is appended as a query value; for a user whose idBnB is "7" the URL ends
            // with "id_bnb=7".
            url_get_rooms = String.format(AppConstant.URL_GET_ROOMS + "id_bnb=%1$s", user.getIdBnB());
            Log.d(TAG, url_get_rooms);

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url_get_rooms, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());
                            // The progress bar is hidden before parsing, so it also disappears
                            // when the reply turns out to be unreadable.
                            pbLoading.setVisibility(View.INVISIBLE);
                            parseJsonRoomList(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // On failure the list stays empty and no message is shown, only a log line;
                    // networkResponse is null when no HTTP reply arrived.
                    Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                    // hide the progress bar
                    pbLoading.setVisibility(View.INVISIBLE);
                }
            });

            // Setting timeout
            req.setRetryPolicy(new DefaultRetryPolicy(
                    2500,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req, TAG);
        }
    }

    /**
     * Expects an object whose "results" array holds one object per room, each with every field
     * read as a string. A missing key throws JSONException, which ends parsing and shows the
     * generic server error.
     */
    private void parseJsonRoomList(JSONObject response) {
        try {
            JSONArray feedArray = response.getJSONArray("results");

            // Only a non-empty result plays the info-label animation; an empty one just leaves the
            // list cleared.
            if (feedArray.length() > 0) {
                // Parsing json
                for (int i = 0; i < feedArray.length(); i++) {
                    JSONObject obj = (JSONObject) feedArray.get(i);
                    Room room = new Room();
                    room.setId(obj.getString("id"));
                    room.setId_bnb(obj.getString("id_bnb"));
                    room.setNome(obj.getString("nome"));
                    room.setSingola(obj.getString("singola"));
                    room.setDoppia(obj.getString("doppia"));
                    room.setMatrimoniale(obj.getString("matrimoniale"));
                    room.setMultipla(obj.getString("multipla"));
                    // Rows are appended in server order, and that order is what a later drag
                    // reorders and setRoomListOrder sends back.
                    listRooms.add(room);
                }
                // notify data changes to list adapater
                roomsItemAdapter.notifyDataSetChanged();
                showInfoOrdinableList();
            } else {
                listRooms.clear();
                roomsItemAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
            Toast.makeText(this, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Shows the hint label that the list can be reordered, with a two-step animation. First the
     * view container is pushed down at once, by the animation_label_height dimension, to leave
     * room for the label. After INFO_LABEL_LIST_ORDINABLE_DURATION the label slides up and the
     * container glides back to its resting offset of 0 over one second.
     */
    private void showInfoOrdinableList() {
        labelListOrdinableInfo.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(container, "translationY", getResources().getDimension(R.dimen.animation_label_height));
        // A zero duration makes the downward shift take effect immediately, with no visible
        // motion.
        objectAnimator.setDuration(0);
        objectAnimator.start();

        Runnable delayedTask = new Runnable() {
            @Override
            public void run() {
                // instantiate the animation
                Animation slideUpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
                // instantiate the animation
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(container, "translationY", 0);
                objectAnimator.setDuration(1000);

                labelListOrdinableInfo.startAnimation(slideUpAnimation);
                objectAnimator.start();
            }
        };

        // A Handler built with no looper argument posts to the current thread's looper; this is
        // called from a Volley response, which Volley delivers on the main thread, so the
        // animation also starts there.
        Handler handler = new Handler();
        //delay runnable by delayTime
        handler.postDelayed(delayedTask, AppConstant.INFO_LABEL_LIST_ORDINABLE_DURATION);
    }

    /**
     * Posts one room change to the server. The swipe that triggers it has already removed the row,
     * and surfaceView is the row's slid foreground layer. Every path that does not end in status
     * "ok" resets that layer and re-inserts the room at its old position. A reply whose status is
     * neither "ok" nor "error" leaves the row removed without a message.
     */
    private void setRoom(final String action, final Room room, final int position, final View surfaceView) {

        // HIGH priority makes Volley dispatch this request ahead of normal-priority requests
        // waiting in the same queue, such as the list fetch.
        final Request.Priority priority = Request.Priority.HIGH;

        // Checking Internet Connection
        if (ConnectivityReceiver.isConnectedToInternet(this)) {
            pbLoading.setVisibility(View.VISIBLE);
            String url_set_room = AppConstant.URL_SET_ROOM;

            final StringRequest req = new StringRequest(Request.Method.POST, url_set_room,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());
                            pbLoading.setVisibility(View.INVISIBLE);

                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                String status = jsonObj.getString("status");
                                // Both "status" and "message" must be present; a reply lacking
                                // either throws, and the catch below restores the row even when
                                // status was "ok".
                                String message = jsonObj.getString("message");

                                // Room deleted
                                if (status.equals("ok")) {
                                    // Success keeps the row removed, so the list already matches
                                    // the server without a reload.
                                    Toast.makeText(activity,
                                            getResources().getString(R.string.delete_ok),
                                            Toast.LENGTH_SHORT).show();
                                }
                                else if (status.equals("error")) {
                                    if (message.equals("elimina_ko")) {
                                        Toast.makeText(activity,
                                                getResources().getString(R.string.delete_ko),
                                                Toast.LENGTH_SHORT).show();
                                    } else if (message.equals("elimina_ko_prenotazione_esistente")) {
                                        Toast.makeText(activity,
                                                getResources().getString(R.string.room_delete_ko_booking),
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(activity,
                                                getResources().getString(R.string.errorServerGeneric),
                                                Toast.LENGTH_LONG).show();
                                    }
                                    // restore object from list
                                    surfaceView.setTranslationX(0);
                                    roomsItemAdapter.restoreItem(room, position);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(activity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                                surfaceView.setTranslationX(0);
                                roomsItemAdapter.restoreItem(room, position);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        NetworkResponse networkResponse = error.networkResponse;
                        Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                        // hide the progress bar
                        pbLoading.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every Volley error, including timeouts and server error codes,
                        // so any failure shows the no-connection message and restores the row.
                        Toast.makeText(activity,
                                getResources().getString(R.string.errorNoNetworkConnection),
                                Toast.LENGTH_LONG).show();
                        // restore object from list
                        surfaceView.setTranslationX(0);
                        roomsItemAdapter.restoreItem(room, position);
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // The room's id is sent as "id_camera", together with every other room field
                    // and the requested action, so the server receives the full record.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", action);
                    params.put("id_camera", room.getId());
                    params.put("id_bnb", room.getId_bnb());
                    params.put("nome", room.getNome());
                    params.put("singola", room.getSingola());
                    params.put("doppia", room.getDoppia());
                    params.put("matrimoniale", room.getMatrimoniale());
                    params.put("multipla", room.getMultipla());
                    Log.d(TAG, "params: " + params.toString());
                    return params;
                }

                @Override
                public Priority getPriority() {
                    return priority;
                }

            };

            //Setting time out to volley request as 5000 milliseconds with no retry: a delete resent
            //after a slow reply would be refused as already done
            req.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req, TAG);

        } else {
            // restore object from list
            surfaceView.setTranslationX(0);
            // Without a connection nothing is sent; the row is put back at once and no message is
            // shown.
            roomsItemAdapter.restoreItem(room, position);
        }
    }

    /**
     * Reloads the rooms when the details screen asks for a refresh.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        if (requestCode == AppConstant.ACTION_ADD_MODIFY_ROOM) {
            // Any other result code, such as the user backing out of the details screen, leaves
            // the list untouched.
            if (resultCode == RESULT_OK) {
                Boolean refresh = data.getBooleanExtra("refresh", false);
                if (refresh) fetchRooms();
            }
        } else {
            // Only results for other request codes reach the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Returning true marks the up navigation as handled after it has been turned into a back
        // press.
        return true;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The adapter moves the row live during the drag; nothing is sent until the save button is
        // pressed.
        roomsItemAdapter.moveItem(fromPosition, toPosition);
        return true;
    }

    /**
     * Runs when a row has been swiped off. The row is removed at once and the user must then
     * confirm or undo in a dialog that cannot be dismissed any other way.
     */
    @Override
    public void onItemDismiss(final RecyclerView.ViewHolder holder, final int deletedIndex) {

        // Backup of removed item for undo purpose
        final Room deletedItem = listRooms.get(deletedIndex);
        final String nome = listRooms.get(deletedIndex).getNome();
        // remove room
        roomsItemAdapter.removeItem(deletedIndex);
        final View bottomView = holder.itemView.findViewById(R.id.bottomView);
        final View surfaceView = holder.itemView.findViewById(R.id.surfaceView);

        // If the row has no bottomView layer, no dialog appears and the row stays removed locally
        // without any request.
        if (bottomView != null) {
            // prepare the dialog box
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            // set properties on Dialog
            builder.setTitle(getResources().getString(R.string.confirm_delete));
            builder.setMessage(getResources().getString(R.string.delete_title_room) + " " + nome + "?");

            builder.setPositiveButton(getResources().getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // BUTTON CONFIRM ACTION
                            dialog.cancel();
                            // User Request to delete a room.
                            setRoom("elimina", deletedItem, deletedIndex, surfaceView);
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.undo),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // BUTTON UNDO ACTION
                            dialog.cancel();
                            // undo is selected, restore the deleted item
                            surfaceView.setTranslationX(0);
                            // Undo re-inserts the backed-up room at its original index and sends
                            // nothing to the server.
                            roomsItemAdapter.restoreItem(deletedItem, deletedIndex);
                        }
                    });
            // create alert dialog and show it
            final Dialog dialog = builder.show();
            // Customise title and title divider color
            int titleId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
            if (titleId != 0) {
                TextView tv = dialog.findViewById(titleId);
                if (tv != null) {
                    tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }

            // Same lookup for the divider under the title, which may be missing from some dialog
            // themes; it is only recoloured when it exists.
            int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            if (dividerId != 0) {
                View divider = dialog.findViewById(dividerId);
                if (divider != null) {
                    divider.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        }
    }

    /**
     * Implemented Event for ItemTouchHelper Callback
     */
    @Override
    public void onItemDropped(Boolean orderChanged) {
        Log.i("mOrderChanged", String.valueOf(orderChanged));
        // A drop that leaves the order unchanged keeps the add icon, so no needless save is
        // offered.
        if (orderChanged) showSaveRoomOrder();
    }

    /**
     * Sends the current row order to the server. On "ok" the save button is hidden again; on any
     * error it stays visible so the user can press it to retry. Without a connection nothing
     * happens and no message is shown.
     */
    private void setRoomListOrder() {

        final Request.Priority priority = Request.Priority.HIGH;

        // Checking Internet Connection
        if (ConnectivityReceiver.isConnectedToInternet(this)) {
            pbLoading.setVisibility(View.VISIBLE);
            final StringRequest req = new StringRequest(Request.Method.POST, AppConstant.URL_SET_ROOM_LIST_ORDER,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // This handler does not reload the list, since the local order is
                            // already the one that was saved.
                            VolleyLog.d(TAG, "Response: " + response.toString());
                            pbLoading.setVisibility(View.INVISIBLE);

                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                String status = jsonObj.getString("status");
                                String message = jsonObj.getString("message");

                                // Order saved
                                if (status.equals("ok")) {
                                    Toast.makeText(activity,
                                            getResources().getString(R.string.order_ok),
                                            Toast.LENGTH_SHORT).show();
                                    showAddItem();
                                }
                                else if (status.equals("error")) {
                                    // A refusal carrying this message code gets the specific
                                    // order-failure toast; any other error message falls back to
                                    // the generic one.
                                    if (message.equals("elimina_ko")) {
                                        Toast.makeText(activity,
                                                getResources().getString(R.string.order_ko),
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity,
                                                getResources().getString(R.string.errorServerGeneric),
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(activity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        NetworkResponse networkResponse = error.networkResponse;
                        Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                        // hide the progress bar
                        pbLoading.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Every Volley failure, timeout included, shows the no-connection message;
                        // the local order is kept and the save button stays visible.
                        Toast.makeText(activity,
                                getResources().getString(R.string.errorNoNetworkConnection),
                                Toast.LENGTH_LONG).show();
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Prepare ids list in right order for new order.
                    String ids_list = "";
                    for (Room room : listRooms) {
                        // Each id is followed by a comma, trailing one included: rooms with ids 4,
                        // 9 and 2 give "4,9,2,", and an empty list gives "".
                        ids_list += room.getId() + ",";
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "modifica");
                    params.put("ids_list", ids_list);
                    params.put("id_bnb", user.getIdBnB());
                    // The order is sent under the user's B&B id together with the user's own id.
                    params.put("id_utente", user.getId());
                    Log.d(TAG, "params: " + params.toString());
                    return params;
                }

                @Override
                public Priority getPriority() {
                    return priority;
                }

            };

            //Setting time out to volley request as 5000 milliseconds with 2 retries and 1f backoff
            req.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(req, TAG);

        }
    }

    /**
     * Shown when no unsaved order is pending: save button gone, add icon visible.
     */
    void showAddItem() {
        saveButton.setVisibility(View.GONE);
        iv_addRoom.setVisibility(View.VISIBLE);
    }

    /**
     * Shown while a changed order is unsaved; the add icon is hidden so the list is not changed by
     * adding a room before the order is saved.
     */
    void showSaveRoomOrder() {
        saveButton.setVisibility(View.VISIBLE);
        iv_addRoom.setVisibility(View.GONE);
    }
}

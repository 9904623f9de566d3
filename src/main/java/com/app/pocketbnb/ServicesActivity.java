/*
 * Manages the B&B's extra services as a reorderable RecyclerView. fetchServices loads them;
 * dragging reorders rows locally and reveals a save button; swiping removes a row until a confirm
 * dialog decides; tapping a row or the add button opens ServiceDetailsActivity for a result. Every
 * write goes through postRequest, which POSTs form parameters and passes the parsed JSON reply, or
 * the failure, to callbacks. deleteService uses the failure path to put a swiped row back. A
 * successful result from the details screen triggers a full reload.
 */
package com.app.pocketbnb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.app.pocketbnb.adapter.ServicesItemAdapter;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Service;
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

/**
 * The extra services of the B&B: list, reorder, swipe to delete, add and modify, as RoomsActivity
 * does for rooms.
 */
public class ServicesActivity extends AbsBaseActivity implements ItemTouchHelperDragSwipe, OnRecyclerViewItemDroppedListener {

    private static final String TAG = ServicesActivity.class.getSimpleName();
    /**
     * This field lets the anonymous listeners and dialog buttons use the activity as a Context.
     */
    private Activity activity = this;
    private TextView addButton, saveButton, labelListOrdinableInfo;
    private ProgressBar pbLoading;
    private User user;
    /**
     * The list is passed to the adapter and read by position when a row is tapped or swiped; its
     * order is what the save button sends.
     */
    private List<Service> listServices = new ArrayList<>();
    private ServicesItemAdapter servicesItemAdapter;

    @Override
    public void onConnectionRestablished() {
        fetchServices();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_services);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.services_title);
        user = AppController.getInstance().getPrefManager().getUser();
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        // Add Service to Service List
        addButton = (TextView) findViewById(R.id.toolbar_add_service);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity, ServiceDetailsActivity.class);
                // The new service's order number is the current count, e.g. 4 when four services
                // are listed.
                i.putExtra("id_ordine", listServices.size());
                startActivityForResult(i, AppConstant.ACTION_ADD_MODIFY_SERVICE);
            }
        });

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        servicesItemAdapter = new ServicesItemAdapter(this, listServices, this);
        servicesItemAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClicked(int position, int viewId) {
                Intent i = new Intent(activity, ServiceDetailsActivity.class);
                // Only the service id is passed; the details screen opens for that service.
                i.putExtra("id_servizio", listServices.get(position).getId());
                startActivityForResult(i, AppConstant.ACTION_ADD_MODIFY_SERVICE);
            }
        });
        // This activity is passed as the ItemTouchHelperDragSwipe that handles drag moves and
        // swipes on the list.
        new ItemTouchHelper(new SimpleItemTouchHelperCallback(this, true, true)).attachToRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(servicesItemAdapter);

        // Save Button, shown once the order has changed
        saveButton = (TextView) findViewById(R.id.toolbar_save);
        // The save button stays hidden until onItemDropped reports a changed order.
        saveButton.setVisibility(View.GONE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setServiceListOrder();
            }
        });

        labelListOrdinableInfo = (TextView) findViewById(R.id.labelListOrdinableInfo);
        // The label is shown for a short time after a non-empty list loads, by
        // showInfoOrdinableList.
        labelListOrdinableInfo.setVisibility(View.GONE);

        super.onCreate(savedInstanceState);
    }

    private void fetchServices() {
        if (ConnectivityReceiver.isConnectedToInternet(this)) {
            // Clearing first means a reload replaces the list instead of adding to it. Without a
            // connection, the old list stays.
            listServices.clear();
            servicesItemAdapter.notifyDataSetChanged();
            pbLoading.setVisibility(View.VISIBLE);
            // The B&B id comes from the user read from preferences in onCreate.
            String url_get_services = String.format(AppConstant.URL_GET_SERVICES + "id_bnb=%1$s", user.getIdBnB());
            Log.d(TAG, url_get_services);

            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url_get_services, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            pbLoading.setVisibility(View.INVISIBLE);
                            parseJsonServiceList(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + error.networkResponse);
                    pbLoading.setVisibility(View.INVISIBLE);
                }
            });
            req.setRetryPolicy(new DefaultRetryPolicy(2500,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(req, TAG);
        }
    }

    private void parseJsonServiceList(JSONObject response) {
        try {
            JSONArray feedArray = response.getJSONArray(AppConstant.RESULTS);
            // The type is shown by its name, as the details' spinner lists it (position = id_tipo)
            String[] types = getResources().getStringArray(R.array.extra_type);
            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject obj = feedArray.getJSONObject(i);
                Service service = new Service();
                service.setId(obj.getString("id"));
                service.setId_bnb(obj.getString(AppConstant.ID_BNB));
                service.setName(obj.getString(AppConstant.NAME));
                service.setPrice(obj.getString(AppConstant.PRICE));
                // The type id serves as an index into extra_type, e.g. id 2 shows the array's
                // third name.
                service.setType(types[Integer.parseInt(obj.getString(AppConstant.SERVICE_TYPE_ID))]);
                listServices.add(service);
            }
            // Services read before a JSONException stay in listServices, and the error path shows
            // a toast.
            servicesItemAdapter.notifyDataSetChanged();
            if (listServices.size() > 0) showInfoOrdinableList();
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        }
    }

    private void showInfoOrdinableList() {
        labelListOrdinableInfo.setVisibility(View.VISIBLE);
        // The Handler is created on the main thread, so the runnable hides the label there after
        // INFO_LABEL_LIST_ORDINABLE_DURATION milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                labelListOrdinableInfo.setVisibility(View.GONE);
            }
        }, AppConstant.INFO_LABEL_LIST_ORDINABLE_DURATION);
    }

    /**
     * POSTs the params to url; the reply goes to onReply, a failed request to onFailure (if any).
     * Returns false, sending nothing, when there is no connection.
     */
    private boolean postRequest(String url, final Map<String, String> params,
                                final Response.Listener<JSONObject> onReply, final Runnable onFailure) {
        if (!ConnectivityReceiver.isConnectedToInternet(this))
            return false;
        pbLoading.setVisibility(View.VISIBLE);
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pbLoading.setVisibility(View.INVISIBLE);
                try {
                    // A reply body that is not JSON counts as a failure: a toast, then onFailure.
                    onReply.onResponse(new JSONObject(response));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
                    if (onFailure != null) onFailure.run();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + error.networkResponse);
                pbLoading.setVisibility(View.INVISIBLE);
                // Any Volley error, including an HTTP error status, is reported with the
                // no-connection text.
                Toast.makeText(activity, R.string.errorNoNetworkConnection, Toast.LENGTH_LONG).show();
                if (onFailure != null) onFailure.run();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Log.d(TAG, "params: " + params.toString());
                return params;
            }

            @Override
            public Priority getPriority() {
                // HIGH puts these writes ahead of normal-priority requests in Volley's queue.
                return Priority.HIGH;
            }
        };
        // The timeout is 5 seconds, with up to two retries and the default backoff multiplier.
        req.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(req, TAG);
        return true;
    }

    private void deleteService(final Service service, final int position, final View surfaceView) {
        // Undoes the swipe: it slides the row's surface back into place and reinserts the service
        // at its old index.
        final Runnable restore = new Runnable() {
            @Override
            public void run() {
                surfaceView.setTranslationX(0);
                servicesItemAdapter.restoreItem(service, position);
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put(AppConstant.SET_ACTION, AppConstant.SET_ACTION_TYPE_DELETE);
        params.put(AppConstant.SERVICE_ID, service.getId());
        params.put(AppConstant.ID_BNB, user.getIdBnB());
        boolean sent = postRequest(AppConstant.URL_SET_SERVICE, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject reply) {
                // On success the row stays removed, since onItemDismiss already took it out of the
                // list.
                if (reply.optString(AppConstant.STATUS).equals(AppConstant.OK)) {
                    Toast.makeText(activity, R.string.service_delete_ok, Toast.LENGTH_SHORT).show();
                } else {
                    // The server's SET_DELETE_KO message gets its own text; any other message gets
                    // the generic one.
                    Toast.makeText(activity, reply.optString(AppConstant.MESSAGE).equals(AppConstant.SET_DELETE_KO)
                            ? R.string.service_delete_ko : R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
                    restore.run();
                }
            }
        }, restore);
        // Without a connection nothing is sent, so the row comes back at once.
        if (!sent) restore.run();
    }

    private void setServiceListOrder() {
        String ids_list = "";
        for (Service service : listServices) {
            // The ids follow the list's current order, each one followed by a comma, e.g.
            // "4,7,2,".
            ids_list += service.getId() + ",";
        }
        Map<String, String> params = new HashMap<>();
        params.put(AppConstant.SET_ACTION, AppConstant.SET_ACTION_TYPE_MODIFY);
        params.put("ids_list", ids_list);
        params.put(AppConstant.ID_BNB, user.getIdBnB());
        params.put(AppConstant.USER_ID_FULL, user.getId());
        // The return value is ignored. With no connection nothing is sent and the save button
        // stays shown, and a failed request leaves it shown too.
        postRequest(AppConstant.URL_SET_SERVICE_LIST_ORDER, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject reply) {
                if (reply.optString(AppConstant.STATUS).equals(AppConstant.OK)) {
                    Toast.makeText(activity, R.string.order_ok, Toast.LENGTH_SHORT).show();
                    // Swaps the save button back for the add button.
                    showSaveServiceOrder(false);
                } else {
                    Toast.makeText(activity, R.string.order_ko, Toast.LENGTH_SHORT).show();
                }
            }
        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AppConstant.ACTION_ADD_MODIFY_SERVICE) {
            // The list reloads only when the details screen returns OK with refresh set to true.
            if (resultCode == RESULT_OK && data.getBooleanExtra("refresh", false))
                fetchServices();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The move is applied locally at once; nothing is sent until the save button is pressed.
        servicesItemAdapter.moveItem(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder holder, final int deletedIndex) {
        // The service is read before removeItem, so the dialog and a later restore still have it.
        final Service deletedItem = listServices.get(deletedIndex);
        servicesItemAdapter.removeItem(deletedIndex);
        final View surfaceView = holder.itemView.findViewById(R.id.surfaceView);

        // The dialog cannot be cancelled, so it closes only through confirm, which tries the
        // delete, or undo, which puts the row back at its old index.
        new AlertDialog.Builder(activity).setCancelable(false)
                .setTitle(getResources().getString(R.string.confirm_delete))
                .setMessage(getResources().getString(R.string.delete_title_service) + " " + deletedItem.getName() + "?")
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        deleteService(deletedItem, deletedIndex, surfaceView);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.undo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        surfaceView.setTranslationX(0);
                        servicesItemAdapter.restoreItem(deletedItem, deletedIndex);
                    }
                })
                .show();
    }

    @Override
    public void onItemDropped(Boolean orderChanged) {
        // A false value leaves the buttons as they are, so an earlier unsaved change keeps the
        // save button shown.
        if (orderChanged) showSaveServiceOrder(true);
    }

    private void showSaveServiceOrder(boolean show) {
        // The add and save buttons swap, so they are never shown together; adding is hidden while
        // an order change is unsaved.
        saveButton.setVisibility(show ? View.VISIBLE : View.GONE);
        addButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}

/*
 * Lists a B&B's message templates fetched from a server and lets the user open one for editing,
 * add a new one, swipe one away to delete it after a confirmation, or drag rows into a new order.
 * listTemplates is passed to TemplatesItemAdapter and read back by position throughout:
 * fetchTemplates clears it, parseJsonTemplateList refills it, and setTemplateListOrder posts its
 * current order. A swipe goes through onItemDismiss, which drops the row at once; the dialog then
 * either calls setTemplate to delete it on the server or puts the row back, and any failure in
 * setTemplate also restores it. A drop that changed the order swaps the add icon for the save
 * button until the server accepts the new order.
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
import com.app.pocketbnb.adapter.TemplatesItemAdapter;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Template;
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
 * Serves as the drag/swipe target (onItemMove, onItemDismiss) and the drop listener for its own
 * RecyclerView, so list gestures end up in this activity.
 */
public class TemplatesActivity extends AbsBaseActivity implements ItemTouchHelperDragSwipe, OnRecyclerViewItemDroppedListener {

    /**
     * Used as the log tag and as the tag each Volley request is queued under.
     */
    private static final String TAG = TemplatesActivity.class.getSimpleName();

    /**
     * Holds this activity so that anonymous listeners, where "this" is the listener, can use it as
     * a Context.
     */
    private Activity activity;

    private Context mContext = this;
    private ProgressBar pbLoading;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ItemTouchHelper mItemTouchHelper;

    private Toolbar toolbar;
    private User user;

    /**
     * Backing list for the adapter; positions reported by the adapter and touch callbacks index
     * into it.
     */
    private List<Template> listTemplates;
    private TemplatesItemAdapter templatesItemAdapter;
    private TextView labelListOrdinableInfo;

    /**
     * Visible only while a reordering is unsaved; showAddItem and showSaveTemplateOrder toggle it
     * against iv_addTemplate.
     */
    private TextView saveButton;
    private ImageView iv_addTemplate;

    /**
     * Rebuilt on each fetch from the current user's ids.
     */
    private String url_get_templates;

    /**
     * Reloads the whole list through fetchTemplates when the base activity calls this hook.
     */
    @Override
    public void onConnectionRestablished() {
        fetchTemplates();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come first, because every findViewById call below needs the inflated layout.
        setContentView(R.layout.activity_templates);

        activity = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The layout's floating button is hidden and takes no part in this screen.
        fab.setVisibility(View.INVISIBLE);

        // Valid only after setSupportActionBar; the Up arrow is handled in onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        /*Instance user*/
        user = AppController.getInstance().getPrefManager().getUser();

        iv_addTemplate = (ImageView) findViewById(R.id.toolbar_add_template);
        iv_addTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, TemplateDetailsActivity.class);
                // A new template is given the next position as its order; with three templates
                // listed (indexes 0 to 2) it gets 3.
                intent.putExtra("id_ordine", listTemplates.size());
                // The shared request code lets onActivityResult refresh the list after both adding
                // and editing.
                startActivityForResult(intent, AppConstant.ACTION_ADD_MODIFY_TEMPLATE);
            }
        });

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        listTemplates = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mRecyclerView.setHasFixedSize(true);

        // specify an adapter
        templatesItemAdapter = new TemplatesItemAdapter(this, listTemplates, this);

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // pos is an index into listTemplates, so it must match the adapter's current order.
        templatesItemAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClicked(int pos, int viewType) {

                Intent intent = new Intent(activity, TemplateDetailsActivity.class);
                // Editing passes the template and B&B ids instead of an order value, which is how
                // the detail screen can tell an edit from an add.
                intent.putExtra("id_template", listTemplates.get(pos).getId());
                intent.putExtra("id_bnb", user.getIdBnB());
                startActivityForResult(intent, AppConstant.ACTION_ADD_MODIFY_TEMPLATE);

            }
        });

        // The callback receives this activity, which implements the drag/swipe interface, so moves
        // and swipes arrive in onItemMove and onItemDismiss.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(this, true, true);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.setAdapter(templatesItemAdapter);

        saveButton = (TextView) findViewById(R.id.toolbar_save);
        // Hidden until a drop reports a changed order.
        saveButton.setVisibility(View.GONE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTemplateListOrder();
            }
        });

        labelListOrdinableInfo = (TextView) findViewById(R.id.labelListOrdinableInfo);
        // Stays hidden until a fetch returns at least one template.
        labelListOrdinableInfo.setVisibility(View.GONE);

        // Called last, after every view, list and adapter is set up, so anything reached from the
        // base onCreate finds them initialized.
        super.onCreate(savedInstanceState);

    }

    /**
     * Does nothing when offline, leaving the current list as it is. Otherwise it empties the list
     * before the request, because parseJsonTemplateList only appends.
     */
    private void fetchTemplates() {

        if (ConnectivityReceiver.isConnectedToInternet(this)) {

            listTemplates.clear();
            templatesItemAdapter.notifyDataSetChanged();

            pbLoading.setVisibility(View.VISIBLE);

            // The base URL is followed by a query ending in '&'; for example, B&B id 7 and user id
            // 12 give "...id_bnb=7&id_utente=12&".
            url_get_templates =
                    String.format(AppConstant.URL_GET_TEMPLATES + "id_bnb=%1$s&id_utente=%2$s&",
                            user.getIdBnB(),
                            user.getId());

            Log.d(TAG, url_get_templates);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.GET, url_get_templates, null,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject jObj) {
                                    VolleyLog.d(TAG, "Response: " + jObj.toString());

                                    pbLoading.setVisibility(View.INVISIBLE);
                                    // Runs on the main thread as a Volley callback, so the parser
                                    // can update the adapter and views directly.
                                    parseJsonTemplateList(jObj);

                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // networkResponse is null when no reply came back (a timeout, for
                            // example), so the log then shows "null". On failure the list stays
                            // empty because it was cleared before the request.
                            NetworkResponse networkResponse = error.networkResponse;
                            Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);

                            pbLoading.setVisibility(View.INVISIBLE);

                        }
                    });

            //Adding request to request queue
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    500 * 5,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Volley timeouts are in milliseconds, so 500 * 5 gives a 2500 ms initial timeout,
            // combined with Volley's default retry count and backoff multiplier.
            AppController.getInstance().addToRequestQueue(jsonObjectRequest, TAG);
        }
    }

    /**
     * Expects a "results" array whose entries each carry string "id", "nome", "header" and
     * "footer". A missing key throws JSONException and shows a toast; templates added before the
     * bad entry remain in listTemplates.
     */
    private void parseJsonTemplateList(JSONObject jObj){

        try {

            JSONArray jsonArrayResult = jObj.getJSONArray("results");

            // An empty array leaves the list empty and never shows the reorder hint.
            if (jsonArrayResult.length() > 0) {

                // Parsing json
                for (int i = 0; i < jsonArrayResult.length(); i++) {
                    JSONObject temp = (JSONObject) jsonArrayResult.get(i);

                    Template template = new Template();
                    template.setId(temp.getString("id"));
                    template.setName(temp.getString("nome"));
                    template.setHeader(temp.getString("header"));
                    template.setFooter(temp.getString("footer"));


                    listTemplates.add(template);
                }

                templatesItemAdapter.notifyDataSetChanged();

                // The reorder hint is shown only after a non-empty load.
                showInfoOrdinableList();

            } else {
                listTemplates.clear();
                templatesItemAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            String message=e.getMessage();

            Toast.makeText(this, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Makes the hint label visible and moves container down by the label height at once (a 0 ms
     * animator). After INFO_LABEL_LIST_ORDINABLE_DURATION ms, the label plays slide_up while
     * container slides back to 0 over 1000 ms. Each call posts a new delayed runnable.
     */
    private void showInfoOrdinableList(){

        labelListOrdinableInfo.setVisibility(View.VISIBLE);

        // getDimension returns the value in pixels, already scaled for the screen density.
        float dpHeight=getResources().getDimension(R.dimen.animation_label_height);

        ObjectAnimator anim = ObjectAnimator.ofFloat(container, "translationY", dpHeight);
        anim.setDuration(0);
        anim.start();

        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                Animation slideUpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
                ObjectAnimator anim = ObjectAnimator.ofFloat(container, "translationY", 0);
                anim.setDuration(1000);
                labelListOrdinableInfo.startAnimation(slideUpAnimation);
                anim.start();
            }
        };

        // Created on the main thread, so the runnable runs there too and may touch views.
        Handler mHandler = new Handler();
        mHandler.postDelayed(mRunnable, AppConstant.INFO_LABEL_LIST_ORDINABLE_DURATION);
    }


    /**
     * Posts one template operation; here it is called only with "elimina" from the dismiss dialog,
     * after the row has already left the list. Success only shows a toast. An error status, an
     * unparsable reply, a network failure or being offline each reset the swiped surface and
     * restore the template at pos.
     */
    private void setTemplate(final String action, final Template templateToSet, final int pos, final View surfaceView) {

        // Returned by getPriority below so the queue handles this request ahead of normal-priority
        // ones.
        final Request.Priority prioritySet = Request.Priority.HIGH;

        if (ConnectivityReceiver.isConnectedToInternet(this)) {

            pbLoading.setVisibility(View.VISIBLE);

            StringRequest strRequest = new StringRequest(Request.Method.POST, AppConstant.URL_SET_TEMPLATE,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());

                            pbLoading.setVisibility(View.INVISIBLE);

                            try {

                                JSONObject jObj = new JSONObject(response);

                                String status = jObj.getString("status");
                                // getString throws if "message" is absent, even when status is
                                // "ok", which sends the flow to the catch block and restores the
                                // row.
                                String message = jObj.getString("message");

                                // A status other than "ok" or "error" changes nothing, so the row
                                // stays removed.
                                if (status.equals("ok")) {

                                    Toast.makeText(activity, getResources().getString(R.string.template_delete_ok), Toast.LENGTH_SHORT).show();

                                } else if (status.equals("error")) {

                                    if (message.equals("elimina_ko")) {
                                        Toast.makeText(activity, getResources().getString(R.string.template_delete_ko), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                                    }

                                    // Clears the swipe offset of the row's top layer before the
                                    // item is reinserted, so the row shows its content again.
                                    surfaceView.setTranslationX(0);
                                    templatesItemAdapter.restoreItem(templateToSet, pos);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(activity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                                surfaceView.setTranslationX(0);
                                templatesItemAdapter.restoreItem(templateToSet, pos);
                            }

                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // The finally block makes the toast and the restore run even if the
                            // logging above throws.
                            try {
                                NetworkResponse networkResponse = error.networkResponse;
                                Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);

                                pbLoading.setVisibility(View.INVISIBLE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                Toast.makeText(activity, getResources().getString(R.string.errorNoNetworkConnection), Toast.LENGTH_LONG).show();
                                surfaceView.setTranslationX(0);
                                templatesItemAdapter.restoreItem(templateToSet, pos);
                            }

                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters to server url:
                    Map<String, String> params = new HashMap<String, String>();

                    // StringRequest sends these as form fields in the POST body: the action, every
                    // field of the template, and the user's ids.
                    params.put("action", action);
                    params.put("id_template", templateToSet.getId());
                    params.put("id_bnb", user.getIdBnB());
                    params.put("id_utente", user.getId());
                    params.put("nome", templateToSet.getName());
                    params.put("header", templateToSet.getHeader());
                    params.put("footer", templateToSet.getFooter());

                    Log.d(TAG, "params: " + params.toString());

                    return params;
                }

                @Override
                public Priority getPriority() {
                    return prioritySet;
                }

            };

            // Sent once: a delete resent after a slow reply would be refused as already done
            strRequest.setRetryPolicy(new DefaultRetryPolicy(
                    500 * 10,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Sent once with a 5000 ms timeout (500 * 10), for the reason given above.
            AppController.getInstance().addToRequestQueue(strRequest, TAG);
        }
        else{

            // Offline, the row is put back straight away and no message is shown.
            surfaceView.setTranslationX(0);
            templatesItemAdapter.restoreItem(templateToSet, pos);
        }

    }

    /**
     * Refreshes only when the detail screen returns RESULT_OK with a true "refresh" extra; with
     * RESULT_OK, data must be non-null. Other request codes go to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == AppConstant.ACTION_ADD_MODIFY_TEMPLATE) {

            if (resultCode == Activity.RESULT_OK) {

                Boolean refresh = data.getBooleanExtra("refresh", false);
                if (refresh) {
                    fetchTemplates();
                }
            }

        } else {

            super.onActivityResult(requestCode, resultCode, data);

        }

    }

    /**
     * Up behaves like Back; returning true marks the event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();

        return true;
    }

    /**
     * Reordering happens only in the adapter here; returning true accepts the move. The server is
     * updated only when the user taps save.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        templatesItemAdapter.moveItem(fromPosition, toPosition);

        return true;
    }

    /**
     * The item and its title are read before removeItem, because after removal pos points to the
     * next template. If the row has no bottomView, the item stays removed locally, and nothing is
     * sent or restored.
     */
    @Override
    public void onItemDismiss(final RecyclerView.ViewHolder viewHolder, final int pos) {

        final Template deletedItem = listTemplates.get(pos);
        String title = listTemplates.get(pos).getName();

        templatesItemAdapter.removeItem(pos);

        final View bottomView = viewHolder.itemView.findViewById(R.id.bottomView);
        final View surfaceView = viewHolder.itemView.findViewById(R.id.surfaceView);

        if (bottomView != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Not cancelable, so the user must choose a button and the row is always either sent
            // for deletion or restored.
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.confirm_delete));
            builder.setMessage(getResources().getString(R.string.delete_title_template) + " " + title + "?");
            builder.setPositiveButton(getResources().getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                            // Passes the captured item, position and surface so that a failed
                            // delete can put the same row back where it was.
                            setTemplate("elimina", deletedItem, pos, surfaceView);
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.undo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    surfaceView.setTranslationX(0);
                    // Reinserts at the original index, which undoes the removeItem made at the
                    // start of this method.
                    templatesItemAdapter.restoreItem(deletedItem, pos);
                    return;
                }
            });

            Dialog dialog = builder.show();
            // Resolves the platform's dialog title id by name; 0 means it does not exist on this
            // device, so the recoloring is skipped. The same pattern applies to the divider below.
            int titleId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);

            if (titleId != 0) {
                TextView tv = (TextView) dialog.findViewById(titleId);
                if (tv != null)
                    tv.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
            if (dividerId != 0) {
                View divider = dialog.findViewById(dividerId);
                if (divider != null)
                    divider.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        }
    }

    /**
     * Called when a drag ends; only a real change of order brings up the save button.
     */
    @Override
    public void onItemDropped(Boolean orderChanged) {
        Log.i("mOrderChanged",String.valueOf(orderChanged));
        if(orderChanged) {
            showSaveTemplateOrder();
        }
    }

    /**
     * Posts the full current order of listTemplates. Success shows a toast and brings the add icon
     * back. An error reply, a bad reply or a network failure leave the save button visible so the
     * user can try again. Offline, nothing happens.
     */
    private void setTemplateListOrder() {

        final Request.Priority prioritySet = Request.Priority.HIGH;

        if (ConnectivityReceiver.isConnectedToInternet(this)) {

            pbLoading.setVisibility(View.VISIBLE);

            StringRequest strRequest = new StringRequest(Request.Method.POST, AppConstant.URL_SET_TEMPLATE_LIST_ORDER,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());

                            pbLoading.setVisibility(View.INVISIBLE);

                            try {

                                JSONObject jObj = new JSONObject(response);

                                String status = jObj.getString("status");
                                String message = jObj.getString("message");

                                if (status.equals("ok")) {

                                    Toast.makeText(activity, getResources().getString(R.string.order_ok), Toast.LENGTH_SHORT).show();
                                    showAddItem();

                                } else if (status.equals("error")) {

                                    if (message.equals("elimina_ko")) {
                                        Toast.makeText(activity, getResources().getString(R.string.order_ko), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(activity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(activity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                            }

                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            try {
                                NetworkResponse networkResponse = error.networkResponse;
                                Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);

                                pbLoading.setVisibility(View.INVISIBLE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                Toast.makeText(activity, getResources().getString(R.string.errorNoNetworkConnection), Toast.LENGTH_LONG).show();
                            }

                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters to server url:
                    String id_templates ="";
                    // Joins the ids in list order, each followed by a comma: ids 4, 9, 2 give
                    // "4,9,2,". An empty list gives "".
                    for (Template templateToAdd : listTemplates)
                        id_templates += (templateToAdd.getId() + ",");

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", "modifica");
                    params.put("ids_list",id_templates );
                    params.put("id_bnb", user.getIdBnB());
                    params.put("id_utente", user.getId());

                    Log.d(TAG, "params: " + params.toString());

                    return params;
                }

                @Override
                public Priority getPriority() {
                    return prioritySet;
                }

            };

            // 5000 ms initial timeout with up to two retries using Volley's default backoff
            // multiplier.
            strRequest.setRetryPolicy(new DefaultRetryPolicy(
                    500 * 10,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            AppController.getInstance().addToRequestQueue(strRequest, TAG);
        }

    }

    /**
     * showAddItem and showSaveTemplateOrder are the toolbar's two exclusive states: add, or save
     * the pending order.
     */
    void showAddItem() {
        saveButton.setVisibility(View.GONE);
        iv_addTemplate.setVisibility(View.VISIBLE);
    }

    void showSaveTemplateOrder() {
        saveButton.setVisibility(View.VISIBLE);
        iv_addTemplate.setVisibility(View.GONE);
    }
}

/*
 * Lists the signed-in user's clients, lets a dropdown search narrow the list, and deletes a client
 * once a dismissed row is confirmed. onCreateView builds the lists and adapters, then calls
 * fetchClients. Its GET reply is parsed into three places: the shown list, a full copy used by the
 * search, and the dropdown's "surname name" entries. A dismissed row is removed at once; it comes
 * back on undo or failure, or is confirmed through a POST whose "ok" reply also drops the client
 * from the copy and the dropdown. Every request is queued under TAG, so onDestroyView cancels any
 * still pending, and mActivity from onAttach must exist before onCreateView builds adapters,
 * intents and toasts from it.
 */
package com.app.pocketbnb.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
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
import com.app.pocketbnb.ClientDetailsActivity;
import com.app.pocketbnb.OnRecyclerViewItemClickListener;
import com.app.pocketbnb.R;
import com.app.pocketbnb.adapter.ClientsItemAdapter;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Client;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.helper.VolleyErrorHelper;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class ClientsFragment extends Fragment implements ItemTouchHelperDragSwipe {
    /**
     * Used both as the log tag and as the request-queue tag that onDestroyView cancels by.
     */
    private static final String TAG = ClientsFragment.class.getSimpleName();
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach and used as the context for adapters, intents, dialogs and toasts, so the
     * fragment must be attached before its view is built.
     */
    private Activity mActivity;


    /**
     * Rows handed to the item adapter; a search replaces its contents with the matches and a fetch
     * refills it.
     */
    private List<Client> listClients;
    /**
     * Every client from the last fetch, kept so a new search can run after the shown list has been
     * narrowed.
     */
    private List<Client> copyListClients;
    /**
     * Backing list of the dropdown adapter, holding one "surname name" string per client; entries
     * are added and removed through client_list_adapter.
     */
    private List<String> searchListClients;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ClientsItemAdapter clientsItemAdapter;

    private String url_get_clients;
    private TextView tv_infoClients;
    private AutoCompleteTextView actv_client_list;
    private ArrayAdapter<String> client_list_adapter;
    private ItemTouchHelper mItemTouchHelper;

    private ProgressBar pbLoading;

    /**
     * Read from the preference manager when the view is built; its ids go into the fetch URL, the
     * delete parameters and the details intent.
     */
    private User user;


    public ClientsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ClientsFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static ClientsFragment newInstance(String param1, String param2) {
        // Both strings go into the argument bundle, which survives recreation of the fragment;
        // onCreate reads them back.
        ClientsFragment fragment = new ClientsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
        // The cast assumes the host context is an Activity, otherwise a ClassCastException is
        // thrown here.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_clients, container, false);

        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();

        // Must be loaded before fetchClients runs at the end of this method, because the URL is
        // built from its ids.
        user = AppController.getInstance().getPrefManager().getUser();

        pbLoading = view.findViewById(R.id.pbLoading);
        listClients = new ArrayList<>();
        mRecyclerView = view.findViewById(R.id.recycle_view);
        // Tells RecyclerView that content changes never alter its own size, so it can skip
        // measuring itself again on each change.
        mRecyclerView.setHasFixedSize(true);
        clientsItemAdapter = new ClientsItemAdapter(mActivity, listClients);
        mLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        clientsItemAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClicked(int position, int kind) {
                Intent mIntent = new Intent(mActivity, ClientDetailsActivity.class);
                // The position is looked up in listClients at click time, so after a search it
                // points at the filtered row, not at the full list.
                mIntent.putExtra("id_cliente", listClients.get(position).getId());
                mIntent.putExtra("id_bnb", user.getIdBnB());
                // ACTION_ADD_MODIFY_CLIENT is also used by openAddClientActivity; onActivityResult handles
                // both through the same branch.
                startActivityForResult(mIntent, AppConstant.ACTION_ADD_MODIFY_CLIENT);
            }
        });

        // Receives this fragment as its ItemTouchHelperDragSwipe target, whose onItemMove and
        // onItemDismiss are defined at the end of this class.
        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(this,false,true);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.setAdapter(clientsItemAdapter);

        tv_infoClients = view.findViewById(R.id.infoClients);
        // Stays hidden until a fetch returns an empty "results" array.
        tv_infoClients.setVisibility(View.INVISIBLE);


        searchListClients = new ArrayList<>();
        copyListClients = new ArrayList<>();

        client_list_adapter = new ArrayAdapter<>(
                mActivity,
                android.R.layout.simple_dropdown_item_1line,
                searchListClients
        );

        actv_client_list = view.findViewById(R.id.client_list);

        actv_client_list.setAdapter(client_list_adapter);

        actv_client_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = client_list_adapter.getItem(position);

                // Rebuilds the shown list from the full copy, keeping every client whose "surname
                // name" equals the chosen entry, so clients with the same name all appear;
                // choosing "A B" keeps each client with surname "A" and name "B".
                listClients.clear();

                for(Client c:copyListClients){
                    String nominative = c.getSurname() + " " + c.getName();
                    if(nominative.equals(value))
                        listClients.add(c);
                }

                // Hides the keyboard after a choice so the narrowed list is visible.
                Utils.hideKeyboard(mActivity);

                clientsItemAdapter.notifyDataSetChanged();
            }
        });

        // Runs last because fetchClients clears the lists and adapters created above.
        fetchClients();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply after the user left the list would reach views no longer shown
        AppController.getInstance().cancelPendingRequests(TAG);
    }

    /**
     * Network access
     * */
    public void fetchClients() {
        // Without a connection nothing is cleared and no request is sent, so the current rows stay
        // as they are.
        if (ConnectivityReceiver.isConnectedToInternet(mActivity)) {
            // All three lists are emptied first because parsing only appends, so a refresh would
            // otherwise repeat every entry.
            listClients.clear();
            copyListClients.clear();
            client_list_adapter.clear();
            clientsItemAdapter.notifyDataSetChanged();
            pbLoading.setVisibility(View.VISIBLE);
            // With BnB id 7 and user id 3, "id_bnb=7&id_utente=3&" is appended to the base URL
            // constant.
            url_get_clients = String.format(AppConstant.URL_GET_CLIENTS + "id_bnb=%1$s&id_utente=%2$s&",
                    user.getIdBnB(), user.getId());
            Log.d(TAG, url_get_clients);

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url_get_clients,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());

                            pbLoading.setVisibility(View.INVISIBLE);

                            // parsing json object response and put into list
                            parseJsonClientList(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse response = error.networkResponse;

                    // networkResponse is null when no reply arrived, for example on a timeout, and
                    // string concatenation then logs "null".
                    Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + response);

                    pbLoading.setVisibility(View.INVISIBLE);
                    Toast.makeText(mActivity, VolleyErrorHelper.getMessage(error, mActivity), Toast.LENGTH_LONG).show();
                }
            }
            );

            // Uses Volley's default timeout, retry count and backoff, since a repeated GET changes
            // nothing on the server.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // add request to request queue
            AppController.getInstance().addToRequestQueue(jsonRequest, TAG);
        }
    }

    /**
     * Parsing json response
     * */
    private void parseJsonClientList(JSONObject response) {
        try {
            // A reply without "results", or a client missing any of the five keys, throws
            // JSONException and ends in the generic error toast below.
            JSONArray jsonRisultati = response.getJSONArray("results");

            if(jsonRisultati.length() > 0) {
                tv_infoClients.setVisibility(View.INVISIBLE);

                for (int i = 0; i < jsonRisultati.length(); i++) {
                    JSONObject jsonClient = (JSONObject) jsonRisultati.get(i);

                    Client client = new Client();
                    client.setId(jsonClient.getString("id"));
                    client.setName(jsonClient.getString("nome"));
                    client.setSurname(jsonClient.getString("cognome"));
                    client.setEmail(jsonClient.getString("email"));
                    client.setPhone(jsonClient.getString("telefono"));

                    listClients.add(client);
                    copyListClients.add(client);

                    // The search filter and the delete handler build the same "surname name"
                    // string, so all three must keep this format in step.
                    String nominative = client.getSurname() + " " + client.getName();
                    client_list_adapter.add(nominative);
                }

                clientsItemAdapter.notifyDataSetChanged();
            }
            else{
                // An empty result empties the shown rows and reveals the info text instead.
                listClients.clear();
                clientsItemAdapter.notifyDataSetChanged();
                tv_infoClients.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();

            Toast.makeText(mActivity, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts a client action to URL_SET_CLIENT; the only caller here passes "elimina", and every
     * reply is shown as the outcome of a delete. myClient, position and view describe the
     * dismissed row, so each failure path can hand the client back to the adapter at its old
     * position and slide the row's surface back to zero offset.
     */
    private void setClient(String action, final Client myClient, final int position, final View view) {
        // Returned by getPriority so the queue dispatches this request ahead of normal-priority
        // ones such as the fetch.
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
                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.getString("status");
                        String message = jObj.getString("message");

                        // onItemDismiss already asked the adapter to remove the row, so on "ok"
                        // only the copy and the dropdown entry are removed; ArrayAdapter.remove
                        // drops the first equal string.
                        if (status.equals("ok")) {
                            Toast.makeText(mActivity,
                                    getResources().getString(R.string.client_delete_ok),
                                    Toast.LENGTH_SHORT)
                                    .show();
                            copyListClients.remove(myClient);
                            client_list_adapter.remove(myClient.getSurname() + " " + myClient.getName());
                        } else if (status.equals("error")) {
                            // The server's message picks the toast text: one for a failed delete,
                            // one for a client that still has a booking, and a generic one
                            // otherwise.
                            if (message.equals("elimina_ko")){
                                Toast.makeText(mActivity,
                                        getResources().getString(R.string.client_delete_ko),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                            else if (message.equals("elimina_ko_prenotazione_esistente")) {
                                Toast.makeText(mActivity,
                                        getResources().getString(R.string.client_delete_ko_booking),
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                            else {
                                Toast.makeText(mActivity,
                                        getResources().getString(R.string.errorServerGeneric),
                                        Toast.LENGTH_LONG)
                                        .show();
                            }

                            // riporta gli elementi alla configurazione iniziale
                            view.setTranslationX(0);
                            // Hands the client and its former position back to the adapter so the
                            // row reappears where it was.
                            clientsItemAdapter.restoreItem(myClient, position);
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON or lacks "status" or "message" lands here and
                        // is restored like a refused delete.
                        e.printStackTrace();
                        Toast.makeText(mActivity, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
                        view.setTranslationX(0);
                        clientsItemAdapter.restoreItem(myClient, position);
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Logging sits inside try with a finally, so the toast and the restore still
                    // run if logging throws.
                    try {
                        NetworkResponse response = error.networkResponse;

                        Log.e(TAG, "Volley error: " + error.getMessage() + ", code: "
                                + response);

                        pbLoading.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Every Volley error, a timeout included, is reported as a missing network
                        // connection.
                        Toast.makeText(mActivity,
                                getResources().getString(R.string.errorNoNetworkConnection),
                                Toast.LENGTH_LONG)
                                .show();

                        // riporta gli elementi alla configurazione iniziale
                        view.setTranslationX(0);
                        clientsItemAdapter.restoreItem(myClient, position);
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this to build the form-encoded POST body: the action, both user
                    // ids and every field of the client.
                    Map<String, String> params = new HashMap<>();

                    params.put("action", action);
                    params.put("id_utente", user.getId());
                    params.put("id_bnb", user.getIdBnB());
                    params.put("nome", myClient.getName());
                    params.put("cognome", myClient.getSurname());
                    params.put("email", myClient.getEmail());
                    params.put("telefono", myClient.getPhone());
                    params.put("id_cliente", myClient.getId());

                    Log.d(TAG, "params: " + params.toString());

                    return params;
                }

                @Override
                public Priority getPriority() {
                    return priority;
                }
            };

            // Adding request to request queue
            int socketTimeout = 5000;
            // 5000 ms timeout and no retry: a delete sent again after a slow reply would be
            // refused as already done.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strReq.setRetryPolicy(policy);

            // Queued under TAG, so onDestroyView can cancel it.
            AppController.getInstance().addToRequestQueue(strReq, TAG);
        } else {
            // riporta gli elementi alla configurazione iniziale
            view.setTranslationX(0);
            // Offline, the row is restored at once and no request or message follows.
            clientsItemAdapter.restoreItem(myClient, position);
        }
    }

    public void openAddClientActivity(){
        // Starts the details screen without the client and BnB id extras that a row click adds.
        Intent mIntent = new Intent(mActivity, ClientDetailsActivity.class);
        startActivityForResult(mIntent, AppConstant.ACTION_ADD_MODIFY_CLIENT);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list reloads only when the details screen returns RESULT_OK with the "refresh" extra
        // set to true; other request codes go to the superclass.
        if (requestCode == AppConstant.ACTION_ADD_MODIFY_CLIENT) {
            if (resultCode == Activity.RESULT_OK) {
                Boolean refresh = data.getBooleanExtra("refresh", false);
                if(refresh){
                    fetchClients();
                }
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The move itself is left to the adapter; true is always returned, reporting the move as
        // accepted.
        clientsItemAdapter.moveItem(fromPosition, toPosition);

        return true;
    }

    @Override
    public void onItemDismiss(RecyclerView.ViewHolder viewHolder, int position) {
        // The client and its displayed name are taken before removeItem is called, so the dialog
        // text, the delete request and any restore all use this client.
        final Client deleteItem = listClients.get(position);
        String client = listClients.get(position).getSurname() + " " + listClients.get(position).getName();

        // remove the item from recycler view
        clientsItemAdapter.removeItem(position);

        // The confirmation runs only when the row layout has a bottomView; surfaceView is the part
        // slid back to zero offset on undo or failure.
        View bottomView = viewHolder.itemView.findViewById(R.id.bottomView);
        final View surfaceView = viewHolder.itemView.findViewById(R.id.surfaceView);

        if (bottomView != null) {
            // show an alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

            // Not cancelable, so a back press or an outside tap cannot close it; the user must
            // confirm or undo, and each path settles the removed row.
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.confirm_delete));

            builder.setMessage(getResources().getString(R.string.delete_title_client) +
                    " " + client + "?");

            builder.setPositiveButton(getResources().getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming passes the client, its old position and the surface view
                            // to setClient, which restores them if the delete fails.
                            dialog.cancel();

                            setClient("elimina", deleteItem, position, surfaceView);
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.undo),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            // riporta gli elementi alla configurazione iniziale
                            surfaceView.setTranslationX(0);
                            // Undo sends no request and only puts the row back at its old
                            // position.
                            clientsItemAdapter.restoreItem(deleteItem, position);
                        }
                    });

            Dialog dialog = builder.show();

            // change title to primary app color
            int textViewId = dialog.getContext().getResources()
                    .getIdentifier("android:id/alertTitle", null, null);
            // getIdentifier returns 0 when the framework has no resource of that name, and
            // findViewById returns null when the dialog layout lacks that view, so both checks
            // guard the tint.
            if(textViewId != 0) {
                TextView tv = dialog.findViewById(textViewId);
                if(tv != null) {
                    tv.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }

            // change divider to primary app color
            int dividerId = dialog.getContext().getResources()
                    .getIdentifier("android:id/titleDivider",null,null);
            // The same two checks guard the divider, which some dialog themes do not include.
            if(dividerId != 0) {
                View divider = dialog.findViewById(dividerId);
                if(divider != null) {
                    divider.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        }
    }
}

/*
 * Shows and edits the signed-in user's account profile. Creation loads the cached user and the
 * views before handing over to the connectivity base class, which calls onConnectionRestablished
 * only once a connection is present. That fetches the profile by GET, fills the form and toggles
 * the expired-subscription notice. The toolbar save button checks the required fields and POSTs
 * the whole form back. The content stays invisible until the first fetch either succeeds or fails,
 * and logout and subscription renewal are also reached by tapping views here.
 */
package com.app.pocketbnb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends AbsBaseActivity implements View.OnClickListener{

    /**
     * Used both as the log tag and as the Volley request tag for every request this screen queues.
     */
    private static final String TAG = AccountActivity.class.getSimpleName();
    private Activity mActivity;
    private ScrollView root_layout;

    private EditText inputName;
    private EditText inputSurname;
    private EditText inputEmail;
    private EditText inputBusinessName;
    private EditText inputAddress;
    private EditText inputBusinessAddress;
    private EditText inputCF;
    private EditText inputIva;
    private EditText inputBnbName;
    private EditText inputBnbAddress;
    private TextView tv_subscription_expiration;
    private TextView tv_subscription_expired;
    private TextView saveButton;

    private RelativeLayout layout_user_logout;

    private ProgressBar pbLoading;
    /**
     * Cached profile from the preference manager; its ids are needed to build both the fetch URL
     * and the POST params.
     */
    private User user;
    /**
     * Language code of the device locale, read once in onCreate; only "it" changes how the expiry
     * date is shown.
     */
    private String locale;

    /* Fetch account details */
    private String url_get_account_details;

    /**
     * Called by AbsBaseActivity either during its onCreate, if already online, or when the
     * "connected" slide-up animation ends, so every reconnection triggers a fresh fetch that
     * overwrites any unsaved edits in the form.
     */
    @Override
    public void onConnectionRestablished() {
        // fetch accountdetails
        fetchAccountDetails();
    }

    /**
     * The layout, views and user must exist before super.onCreate runs, because
     * AbsBaseActivity.onCreate looks up labelUserInfo and content_layout and may call
     * fetchAccountDetails straight away, which uses pbLoading, the EditTexts and user.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        mActivity = this;

        // The same content_layout view is the container that the base class slides down by the
        // label height while offline.
        root_layout = (ScrollView) findViewById(R.id.content_layout);
        root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(mActivity);
            }
        });
        // Hidden until fetch data arrives, so the user never sees or edits an empty form; it is
        // made visible again in the fetch error listener and in the parse finally block.
        root_layout.setVisibility(View.INVISIBLE);


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // The template floating button is wired to a placeholder snackbar but never shown on this
        // screen.
        fab.setVisibility(View.INVISIBLE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read before super.onCreate because an immediate fetch dereferences user.
        user = AppController.getInstance().getPrefManager().getUser();
        locale = Locale.getDefault().getLanguage();
        findViewsById();
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    private void findViewsById() {
        inputName = (EditText) findViewById(R.id.et_name);
        inputSurname = (EditText) findViewById(R.id.et_surname);
        inputEmail = (EditText) findViewById(R.id.et_email);
        inputBusinessName = (EditText) findViewById(R.id.et_business_name);
        inputAddress = (EditText) findViewById(R.id.et_address);
        inputBusinessAddress = (EditText) findViewById(R.id.et_business_address);
        inputIva = (EditText) findViewById(R.id.et_piva);
        inputCF = (EditText) findViewById(R.id.et_cf);
        inputBnbName = (EditText) findViewById(R.id.et_bnb_name);
        inputBnbAddress = (EditText) findViewById(R.id.et_bnb_address);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        saveButton = (TextView) findViewById(R.id.toolbar_save);
        saveButton.setOnClickListener(this);
        layout_user_logout = (RelativeLayout) findViewById(R.id.layout_user_logout);
        layout_user_logout.setOnClickListener(this);
        tv_subscription_expiration = (TextView) findViewById(R.id.tv_subscription_expiration);
        tv_subscription_expired = (TextView) findViewById(R.id.tv_subscription_expired);
        tv_subscription_expired.setOnClickListener(this);
    }

    /**
     * If offline this does nothing and the form stays invisible; the base class retries through
     * onConnectionRestablished once the network returns.
     */
    private void fetchAccountDetails() {
        if (ConnectivityReceiver.isConnectedToInternet(this)) {
            pbLoading.setVisibility(View.VISIBLE);
            // Appends the query to the base URL, which must therefore already end with "?" or "&";
            // for user id 5 and bnb id 12 the tail is "id_utente=5&id_bnb=12".
            url_get_account_details =
                    String.format(AppConstant.URL_GET_ACCOUNT_DETAILS + "id_utente=%1$s&id_bnb=%2$s",
                            this.user.getId(), this.user.getIdBnB());
            Log.d(TAG, url_get_account_details);
            // GET request
            JsonObjectRequest fetchAccountDetailsReq =
                    new JsonObjectRequest(Request.Method.GET,
                            url_get_account_details,
                            null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());
                            pbLoading.setVisibility(View.INVISIBLE);
                            parseJsonAccountDetails(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            NetworkResponse networkResponse = error.networkResponse;
                            Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                            pbLoading.setVisibility(View.INVISIBLE);
                            // On failure the form is shown anyway, with whatever it held (empty on
                            // first load), so the screen does not stay blank.
                            root_layout.setVisibility(View.VISIBLE);
                        }
                    });
            // Uses a 2500 ms timeout with Volley's default retry count and backoff multiplier.
            fetchAccountDetailsReq.setRetryPolicy(new DefaultRetryPolicy(2500,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(fetchAccountDetailsReq, TAG);
        }
    }

    private void parseJsonAccountDetails(JSONObject response) {

        try {
            // Parsing json object response
            // response will be a json object
            JSONObject userProfile = response.getJSONObject("profilo");
            String scadenza_abbonamento;
            inputName.setText(userProfile.getString("nome"));
            inputSurname.setText(userProfile.getString("cognome"));
            inputEmail.setText(userProfile.getString("email"));
            inputBusinessName.setText(userProfile.getString("ragione_sociale"));
            inputAddress.setText(userProfile.getString("indirizzo"));
            inputBusinessAddress.setText(userProfile.getString("indirizzo_fatturazione"));
            inputCF.setText(userProfile.getString("codice_fiscale"));
            inputIva.setText(userProfile.getString("partita_iva"));
            inputBnbName.setText(userProfile.getString("nome_bnb"));
            inputBnbAddress.setText(userProfile.getString("indirizzo_bnb"));

            // For Italian the server's yyyy-MM-dd date is rewritten as dd/MM/yyyy; every other
            // locale shows the raw server string.
            if (locale.equals("it"))
                tv_subscription_expiration.setText(getResources().getString(R.string.subscription_expiration) + " " +
                        Utils.parseDateFromToCustomFormat(userProfile.getString("scadenza_abbonamento"),
                        "yyyy-MM-dd",
                        "dd/MM/yyyy"));
            else
                tv_subscription_expiration.setText(getResources().getString(R.string.subscription_expiration) + " " +
                        userProfile.getString("scadenza_abbonamento"));

            // Today's date is formatted and then parsed again with the same format, so it compares
            // with the parsed expiry at that format's precision and an expiry equal to today
            // counts as not yet expired.
            String currentDate = AppConstant.myFormat.format(new Date());
            scadenza_abbonamento = userProfile.getString("scadenza_abbonamento");

            // The expired notice is hidden when the expiry is today or later and shown only when
            // it is strictly before today; a ParseException leaves its visibility as it was.
            if (AppConstant.myFormat.parse(scadenza_abbonamento).after(AppConstant.myFormat.parse(currentDate))
                    || AppConstant.myFormat.parse(scadenza_abbonamento).equals(AppConstant.myFormat.parse(currentDate))) {
                tv_subscription_expired.setVisibility(View.GONE);
            } else {
                tv_subscription_expired.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
            Toast.makeText(this, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        finally {
            // Runs on success and on both caught exceptions, so the first response always reveals
            // the form.
            root_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the form as a POST; it does nothing when offline, so the save tap is silently ignored.
     */
    private void SetAccountProfile() {
        final Request.Priority priority = Request.Priority.HIGH;
        if (ConnectivityReceiver.isConnectedToInternet(this)) {

            pbLoading.setVisibility(View.VISIBLE);
            // POST request
            StringRequest setAccountProfileReq =
                    new StringRequest(Request.Method.POST,
                            AppConstant.URL_SET_PROFILE,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    VolleyLog.d(TAG, "Response: " + response.toString());
                                    pbLoading.setVisibility(View.INVISIBLE);
                                    try {
                                        JSONObject object = new JSONObject(response);
                                        // Both "status" and "message" are required; if either is
                                        // missing the generic error toast appears even when the
                                        // save succeeded.
                                        String status = object.getString("status");

                                        String message = object.getString("message");

                                        // Only "ok" and "error" give feedback; any other status
                                        // value shows no toast.
                                        if (status.equals("ok")) {
                                            Toast.makeText(mActivity, getResources().getString(R.string.profile_modify_ok),
                                                    Toast.LENGTH_SHORT).show();
                                        } else if (status.equals("error")) {
                                            Toast.makeText(mActivity, getResources().getString(R.string.profile_modify_ko),
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(mActivity, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                NetworkResponse networkResponse = error.networkResponse;
                                Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                                // Only the spinner is reset on failure; no message reaches the
                                // user.
                                pbLoading.setVisibility(View.INVISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }) {
                        //Pass the parameters here
                        @Override
                        protected Map<String, String> getParams() {

                            // Form-encoded body built from the current EditText contents when
                            // Volley builds the request body, not when the request is created; the
                            // two ids come from the cached user.
                            Map<String, String> params = new HashMap<>();
                            params.put("id_utente", user.getId());
                            params.put("id_bnb", user.getIdBnB());
                            params.put("nome", inputName.getText().toString());
                            params.put("cognome", inputSurname.getText().toString());
                            params.put("indirizzo", inputAddress.getText().toString());
                            params.put("indirizzo_fatturazione", inputBusinessAddress.getText().toString());
                            params.put("ragione_sociale", inputBusinessName.getText().toString());
                            params.put("codice_fiscale", inputCF.getText().toString());
                            params.put("partita_iva", inputIva.getText().toString());
                            params.put("indirizzo_bnb", inputBnbAddress.getText().toString());
                            params.put("nome_bnb", inputBnbName.getText().toString());
                            Log.d(TAG, "params: " + params.toString());
                            return params;
                        }

                        @Override
                        public Priority getPriority() {
                            // HIGH priority lets this save be taken from the queue ahead of
                            // pending lower-priority requests.
                            return priority;
                        }
                    };

            // 5000 ms timeout, retried up to 2 more times with the default backoff multiplier.
            setAccountProfileReq.setRetryPolicy(new DefaultRetryPolicy(5000, 2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(setAccountProfileReq, TAG);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_save:
                // Checks the required fields in a fixed order and reports only the first empty
                // one: name, surname, business name, BnB name, BnB address. Email, address,
                // billing address, tax code and VAT number may be empty.
                if (inputName.getText().toString().length() == 0)
                    Toast.makeText(mActivity,
                            getResources().getString(R.string.info_name_request),
                            Toast.LENGTH_SHORT).show();
                else if (inputSurname.getText().toString().length() == 0)
                    Toast.makeText(mActivity,
                            getResources().getString(R.string.info_surname_request),
                            Toast.LENGTH_SHORT).show();
                else if (inputBusinessName.getText().toString().length() == 0)
                    Toast.makeText(mActivity,
                            getResources().getString(R.string.info_business_name_request),
                            Toast.LENGTH_SHORT).show();
                else if (inputBnbName.getText().toString().length() == 0)
                    Toast.makeText(mActivity,
                            getResources().getString(R.string.info_bnb_name_request),
                            Toast.LENGTH_SHORT).show();
                else if (inputBnbAddress.getText().toString().length() == 0)
                    Toast.makeText(mActivity,
                            getResources().getString(R.string.info_bnb_address_request),
                            Toast.LENGTH_SHORT).show();
                else {
                    Utils.hideKeyboard(mActivity);
                    SetAccountProfile();
                }
                break;
            // This view is visible only when the subscription has expired, per
            // parseJsonAccountDetails; tapping it opens the renewal page in an external app via
            // ACTION_VIEW.
            case R.id.tv_subscription_expired:
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(AppConstant.URL_SUBSCRIPTION_RENEW));
                startActivity(intent);
                break;
            case R.id.layout_user_logout:
                // Logout is handled entirely by AppController; this screen does nothing after the
                // call.
                AppController.getInstance().logout();
                break;
        }
    }
}

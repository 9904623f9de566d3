/*
 * Runs the sign-up screen, which collects account and business details and sends them as a form
 * POST to the registration endpoint through the shared Volley queue. onCreate binds the views, and
 * onClick sends each tap to the register button, the login link or the privacy link. A tap on the
 * register button runs the local checks one after another and calls registerUserRequest only when
 * all of them pass. A server status of "ok" opens the login screen; errors show a toast built from
 * the server message or from the app's Volley error helper. Requests are queued under the
 * activity's TAG, and onStop passes that same tag to cancelPendingRequests.
 */
package com.app.pocketbnb;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AbsBaseActivity implements View.OnClickListener {
    private static final String TAG = "RegisterActivity";
    private EditText inputUserName, inputPassword;
    private ProgressBar pbRegister;
    /**
     * The activity itself, used as the Context for toasts and intents and cast back to Activity
     * when the keyboard is hidden.
     */
    private Context mContext=this;
    private TextView linkToLogin;
    private String reg_nonce;
    private CheckBox cbPrivacy;
    private Spinner spn_client;
    private List<String> clients = new ArrayList<String>();
    private String url_get_partner_login;

    private TextView tvPrivacy;
    private EditText dob, inputRepeatUserName, inputRepeatPassword, inputName, inputSurname, inputCF, inputIva,
            inputBusinessName, inputBusinessAddress;
    Calendar dobDate;
    private DatePickerDialog dobPickerDialog;
    private SimpleDateFormat dateFormatter;
    private int age;
    private Calendar mCalendar;

    private ArrayAdapter<String> spinnerAdapter;
    private Button btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_register);
        ActionBar actBar = getSupportActionBar();
        if (actBar != null) {
            actBar.hide();
        }
        // Must run before the next line, because tvPrivacy is only assigned inside findViewsById;
        // in the other order setOnClickListener would be called on null.
        findViewsById();
        tvPrivacy.setOnClickListener(this);
        getWindow().setBackgroundDrawableResource(R.drawable.registrati_bg);
        // Called last, so the base class's onCreate runs with the layout already set and the click
        // listeners already attached.
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds every form field to its layout view and attaches this activity as the listener for the
     * register button and the login link. The privacy text's listener is attached in onCreate
     * instead.
     */
    private void findViewsById() {
        inputUserName = (EditText) findViewById(R.id.et_username);
        inputPassword = (EditText) findViewById(R.id.et_password);
        inputRepeatUserName = (EditText) findViewById(R.id.et_repeat_username);
        inputRepeatPassword = (EditText) findViewById(R.id.et_repeat_password);

        btnRegister = (Button) findViewById(R.id.btnRegister);
        linkToLogin = (TextView) findViewById(R.id.btnLinkToLoginScreen);
        linkToLogin.setOnClickListener(this);
        pbRegister = (ProgressBar) findViewById(R.id.pbRegister);
        btnRegister.setOnClickListener(this);

        inputIva = (EditText) findViewById(R.id.et_piva);
        inputCF = (EditText) findViewById(R.id.et_cf);
        inputBusinessName = (EditText) findViewById(R.id.et_business_name);
        inputName = (EditText) findViewById(R.id.et_name);
        inputSurname = (EditText) findViewById(R.id.et_surname);
        cbPrivacy=(CheckBox)findViewById(R.id.cb_privacy);
        // The box starts unchecked each time the screen is created, so the user has to tick it
        // before every registration attempt.
        cbPrivacy.setChecked(false);
        tvPrivacy=(TextView)findViewById(R.id.tv_privacy);
        inputBusinessAddress=(EditText)findViewById(R.id.et_business_address);
    }

    /**
     * function to register the user by webservice request
     */
    private void registerUserRequest(final String username, final String password, final String name,
                                     final String surname, final String b_name, final String b_Piva,
                                     final String b_CF, final String b_address) {

        // Kept in a final local so the anonymous request subclass below can return it from
        // getPriority.
        final Request.Priority priority = Request.Priority.HIGH;
        // When there is no connection, the method returns without showing the progress bar, a
        // toast or sending anything.
        if (ConnectivityReceiver.isConnectedToInternet(this)) {
            // Hidden again in both onResponse and onErrorResponse, so it stays visible only while
            // the request is in flight.
            pbRegister.setVisibility(View.VISIBLE);
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    AppConstant.URL_USER_REGISTER, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Register Response: " + response);
                    pbRegister.setVisibility(View.INVISIBLE);
                    try {
                        // A reply without a "status" key throws JSONException, which is only
                        // logged below, so the user sees no message. A status other than "ok" or
                        // "error" also shows nothing.
                        JSONObject jObj = new JSONObject(response);
                        String statusMsg = jObj.getString("status");

                        // The comparison ignores case, so "OK" or "Ok" also count as success.
                        if (statusMsg.equalsIgnoreCase("ok")) {
                            Log.d(TAG, "*** REGISTRATION SUCCESSFULLY! ***");
                            Toast.makeText(mContext, getResources().getString(R.string.user_successfully_registered),
                                    Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(RegisterActivity.this,
                                    LoginActivity.class);
                            startActivity(intent);
                            // Finishing removes the registration form from the back stack, so Back
                            // from the login screen does not return to it.
                            finish();

                        } else if(statusMsg.equalsIgnoreCase("error")){
                            String errorMsg = jObj.getString("message");
                            Log.e(TAG, "User Register Error: " + errorMsg);
                            Toast.makeText(mContext, errorMsg.toString(),
                                    Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "JSON Parsing Register error: " + e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    String errorMsg = AppController.getInstance()
                            .getVolleyErrorHelper().getMessage(error, mContext);

                    Log.e(TAG, "Register Error: " + errorMsg);
                    try {
                        // The error text from the helper is parsed as JSON to find the server's
                        // status and message. When it is not JSON, as with a timeout or a missing
                        // connection, the JSONException path shows the helper's text itself.
                        JSONObject jObj = new JSONObject(errorMsg);
                        String errorType = jObj.getString("status");
                        if (errorType.equalsIgnoreCase("error")) {
                            errorMsg = jObj.getString("message");
                            // Only a server message that exactly matches the localized "already
                            // exists" string shows that toast. Any other message, for example a
                            // validation complaint, shows the generic failure toast instead.
                            if (errorMsg.equals(getString(R.string.registerErrorMsg_alreadyExits))) {
                                Toast.makeText(mContext, R.string.registerErrorMsg_alreadyExits,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mContext, R.string.registerErrorMsg_failed,
                                        Toast.LENGTH_LONG).show();
                            }
                            Log.e(TAG, "User Register Error: " + errorMsg);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e(TAG, "JSON Parsing Register VolleyError error: " + e.getMessage());
                        Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                    }

                    // Runs on every path, including after a JSONException, because that exception
                    // is caught above.
                    pbRegister.setVisibility(View.INVISIBLE);

                    Log.e(TAG, "Register VolleyError error: " + errorMsg);
                }
            }) {
                // POST parameters of the registration form
                @Override
                protected Map<String, String> getParams() {
                    // The keys are the server's form field names; Volley encodes this map as the
                    // URL-encoded request body.
                    Map<String, String> params = new HashMap<>();
                    params.put("email", username);
                    params.put("password", password);
                    params.put("nome", name);
                    params.put("cognome", surname);
                    params.put("ragione_sociale", b_name);
                    params.put("partita_iva", b_Piva);
                    params.put("codice_fiscale", b_CF);
                    params.put("indirizzo_fatturazione", b_address);

                    // Only the key names are logged, so the password and the other values never
                    // reach the log.
                    Log.d(TAG, "params: " + params.keySet().toString());
                    return params;
                }

                @Override
                public Request.Priority getPriority() {
                    return priority;
                }
            };
            // Single attempt, no retries
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    0,
                    1.0f));

            // Queued under TAG so that the cancellation in onStop matches this request.
            AppController.getInstance().addToRequestQueue(stringRequest, TAG);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; views that have no case here are ignored.
        switch (v.getId()) {
            case R.id.btnRegister:

                // Every field is trimmed, so input made only of spaces counts as empty, and
                // surrounding spaces do not affect the email comparison.
                String userName = inputUserName.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();
                String repeatUserName = inputRepeatUserName.getText().toString().trim();
                String repeatPassword = inputRepeatPassword.getText().toString().trim();
                String name = inputName.getText().toString().trim();
                String surname = inputSurname.getText().toString().trim();
                String BName = inputBusinessName.getText().toString().trim();
                String BPiva = inputIva.getText().toString().trim();
                String BCF = inputCF.getText().toString().trim();
                String BAddress = inputBusinessAddress.getText().toString().trim();

                // The keyboard is hidden before any validation toast appears, so the message is
                // not covered.
                Utils.hideKeyboard((Activity)mContext);

                // The checks run in a fixed order and only the first failure is reported. For
                // example, with privacy unchecked and an empty email, only the privacy toast
                // appears. The VAT number and fiscal code are never checked and may be sent as
                // empty strings.
                if (!(cbPrivacy.isChecked())) {
                    Toast.makeText(mContext, getResources().getString(R.string.please_check_privacy),
                            Toast.LENGTH_LONG).show();
                }
                else if(!(Utils.isValidEmail(userName) && Utils.isValidEmail(repeatUserName))
                        || !userName.equals(repeatUserName)) {
                    Toast.makeText(mContext, getResources().getString(R.string.please_check_email),
                            Toast.LENGTH_LONG).show();
                }
                else if (password.isEmpty() || repeatPassword.isEmpty()
                        || !password.equals(repeatPassword)) {
                    Toast.makeText(mContext, getResources().getString(R.string.please_check_password),
                            Toast.LENGTH_LONG).show();
                }
                else if(BAddress.isEmpty())
                {
                    Toast.makeText(mContext, getResources().getString(R.string.please_check_business_address),
                            Toast.LENGTH_LONG).show();
                }
                else if(name.isEmpty() || surname.isEmpty() || BName.isEmpty()){
                    Toast.makeText(mContext, getResources().getString(R.string.please_check_details),
                            Toast.LENGTH_LONG).show();

                } else {
                    registerUserRequest(userName, password, name, surname, BName, BPiva, BCF, BAddress);
                    // Logged even when registerUserRequest sent nothing because the device was
                    // offline.
                    Log.d(TAG, "*** SEND REGISTRATION REQUEST! ***");
                }
                break;

            case R.id.btnLinkToLoginScreen:
                startActivity(new Intent(mContext, LoginActivity.class));
                // Finishing means Back from the login screen does not reopen this form.
                finish();
                break;
            case R.id.tv_privacy:
                // ACTION_VIEW hands the privacy policy URL to whatever app handles it, usually a
                // browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(AppConstant.URL_PRIVACY_POLICY));
                startActivity(browserIntent);

                break;
        }
    }

    @Override
    public void onConnectionRestablished() {

    }
    @Override
    protected void onStop() {
        // Cancel all web requests with TAG when we quit this activity
        super.onStop();
        // Volley does not deliver callbacks for cancelled requests, so a reply that arrives after
        // the screen stops brings no toast and no navigation.
        AppController.getInstance().cancelPendingRequests(TAG);
        Log.d(TAG, "onStop: all web pending requests have been cancelled");
    }
}

/*
 * Logs a user in against the server and keeps the returned profile in the shared preferences; the
 * form is skipped when a logged-in user is already stored. onClick checks the two fields and calls
 * loginUserRequest, which POSTs them. On an OK status it builds a User, stores it, marks the
 * session as logged in and opens MainActivity through goToHome. Server refusals and network errors
 * end as toasts, and onStop cancels any request still pending under this screen's tag.
 */
package com.app.pocketbnb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.MyPreferenceManager;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.helper.VolleyErrorHelper;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AbsBaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText inputUserName, inputPassword;
    private ProgressBar pbLogin;
    /**
     * This field lets the anonymous Volley listeners reach the activity for toasts and intents.
     */
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        inputUserName = (EditText) findViewById(R.id.et_username);
        inputPassword = (EditText) findViewById(R.id.et_password);
        pbLogin = (ProgressBar) findViewById(R.id.pbLogin);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnLinkToRegisterScreen).setOnClickListener(this);
        findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        super.onCreate(savedInstanceState);

        // A user already logged in goes straight to the home screen
        MyPreferenceManager prefManager = AppController.getInstance().getPrefManager();
        // Both the flag and a stored user are needed; a flag without a user still shows the form.
        if (prefManager.isLoggedIn() && prefManager.getUser() != null)
            goToHome();
    }

    private void goToHome() {
        startActivity(new Intent(mContext, MainActivity.class));
        // finish removes the login screen from the back stack, so back from the home screen does
        // not return here.
        finish();
    }

    private void loginUserRequest(final String username, final String password) {
        // Without a connection nothing is sent and the form stays as it was.
        if (ConnectivityReceiver.isConnectedToInternet(this)) {
            pbLogin.setVisibility(View.VISIBLE);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConstant.URL_USER_LOGIN,
                    new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d(TAG, "Login Response: " + response);
                    pbLogin.setVisibility(View.INVISIBLE);
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // A missing status key throws JSONException and ends in the generic
                        // server-error toast.
                        if (jObj.getString(AppConstant.STATUS).equals(AppConstant.OK)) {
                            JSONObject userJson = jObj.getJSONObject(AppConstant.USER);
                            // The user id and the B&B id are required, since getString throws when
                            // they are absent. The other fields use optString and become empty
                            // strings when missing.
                            User user = new User(userJson.getString(AppConstant.USER_ID), userJson.getString(AppConstant.USER_ID_BNB),
                                    userJson.optString(AppConstant.USER_FIRSTNAME), userJson.optString(AppConstant.USER_LASTNAME),
                                    userJson.optString(AppConstant.USER_USERNAME), userJson.optString(AppConstant.USER_EMAIL),
                                    userJson.optString(AppConstant.USER_BUSINESS_NAME), userJson.optString(AppConstant.USER_ADDRESS),
                                    userJson.optString(AppConstant.USER_BILLING_ADDRESS), userJson.optString(AppConstant.USER_CF),
                                    userJson.optString(AppConstant.USER_P_IVA), userJson.optString(AppConstant.USER_TOKEN),
                                    userJson.optString(AppConstant.USER_ADMIN), userJson.optString(AppConstant.USER_ENABLED));
                            MyPreferenceManager prefManager = AppController.getInstance().getPrefManager();
                            // The user is stored before the flag is set, and onCreate's check
                            // needs both.
                            prefManager.storeUser(user);
                            prefManager.setLoggedIn(true);
                            goToHome();
                        } else {
                            Log.e(TAG, "User Login Error: " + jObj.optString(AppConstant.MESSAGE));
                            Toast.makeText(mContext, R.string.login_ko, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pbLogin.setVisibility(View.INVISIBLE);
                    String errorMsg = VolleyErrorHelper.getMessage(error, mContext);
                    Log.e(TAG, "Login Error: " + errorMsg);
                    // If the error text is JSON whose status equals AppConstant.ERROR, it is
                    // replaced by the plain login_ko text. Any other text, JSON or not, is shown
                    // as it came.
                    try {
                        // A refused login may come back as an HTTP error carrying the server's JSON
                        if (new JSONObject(errorMsg).getString(AppConstant.STATUS).equals(AppConstant.ERROR))
                            errorMsg = getString(R.string.login_ko);
                    } catch (JSONException e) {
                        Log.d(TAG, "Login error is not JSON: " + e.getMessage());
                    }
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The username field's text is sent under the e-mail key, so the server
                    // receives it as the login e-mail.
                    params.put(AppConstant.USER_EMAIL, username);
                    params.put(AppConstant.USER_PASSWORD, password);
                    return params;
                }
            };
            // A 5-second timeout and zero retries mean a slow login is never posted twice.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
            AppController.getInstance().addToRequestQueue(stringRequest, TAG);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // Both fields are trimmed, so input made only of spaces counts as empty and a
                // password with surrounding spaces is sent without them.
                String userName = inputUserName.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();
                Utils.hideKeyboard(this);
                if (userName.isEmpty() || password.isEmpty())
                    Toast.makeText(mContext, R.string.login_empty_fields, Toast.LENGTH_LONG).show();
                else
                    loginUserRequest(userName, password);
                break;
            case R.id.btnLinkToRegisterScreen:
                // RegisterActivity comes back to a new login screen when it is done
                startActivity(new Intent(mContext, RegisterActivity.class));
                finish();
                break;
            case R.id.tv_forgot_password:
                // Opens the password-change page in whatever app handles the URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstant.URL_CHANGE_PSW)));
                break;
        }
    }

    @Override
    public void onConnectionRestablished() {
        // the form loads nothing from the server
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling the requests tagged TAG here means no login reply is handled after the screen
        // stops.
        AppController.getInstance().cancelPendingRequests(TAG);
    }
}

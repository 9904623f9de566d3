/*
 * Lets the user create or edit a message template made of a name, a header and a footer, and saves
 * it to the server through Volley. onCreate binds the views and keeps the form hidden.
 * onConnectionRestablished then reads the launching intent and either loads an existing template
 * with fetchTemplateDetails or reveals an empty form for a new one. parseJsonTemplateDetails fills
 * the fields and shows the form, and the save button calls setTemplate with "modifica" or
 * "aggiungi" based on the shared templateExits flag. A successful save returns RESULT_OK with a
 * "refresh" extra and closes the screen.
 */
package com.app.pocketbnb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.app.pocketbnb.data_model.Template;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateDetailsActivity extends AbsBaseActivity {
    private static final String TAG = TemplateDetailsActivity.class.getSimpleName();
    /**
     * Rebuilt on each fetch from the base URL plus the template id and the B&B id.
     */
    private String url_get_template_details;
    /**
     * Set only in the new-template branch of onConnectionRestablished, from the "id_ordine" extra,
     * and sent as id_ordine on save.
     */
    private Integer itemOrderId;
    private ProgressBar pbLoading;
    /**
     * Server id of the template being edited, or "0" when creating a new one.
     */
    private String template_Id;
    private EditText etName;
    private EditText etHeader;
    private EditText etFooter;
    private User user;
    /**
     * Becomes true when the intent carried an id_template; it chooses the save action and which
     * success or failure message is shown.
     */
    private Boolean templateExits = false;
    private TextView saveButton;
    private RelativeLayout layout_template_name;
    private LinearLayout layout_template_header_footer;
    private TextView lblTemplateBold;
    private RelativeLayout root_layout;
    private Activity mActivity;
    private Toolbar toolbar;
    private TextView tvUrlVideoTutorialTemplate;


    @Override
    @SuppressLint("StringFormatInvalid")
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_template_details);
        layout_template_name = (RelativeLayout) findViewById(R.id.layout_template_name);
        // The name and header/footer sections stay invisible until onConnectionRestablished or a
        // parsed response reveals them, so the user never edits a half-loaded template.
        layout_template_name.setVisibility(View.INVISIBLE);
        layout_template_header_footer = (LinearLayout) findViewById(R.id.layout_template_header_footer);
        layout_template_header_footer.setVisibility(View.INVISIBLE);
        //ACTION BAR
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActivity = TemplateDetailsActivity.this;

        tvUrlVideoTutorialTemplate = (TextView) findViewById(R.id.tv_link_template_tutorial);
        tvUrlVideoTutorialTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Catches any failure to start the viewer, such as no installed app handling
                // ACTION_VIEW for the tutorial URI, and only prints the stack trace.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(AppConstant.ULR_VIDEO_TUTORIAL_TEMPLATE));
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        root_layout = (RelativeLayout) findViewById(R.id.content_layout);
        // Tapping the background dismisses the soft keyboard.
        root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(mActivity);
            }
        });
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        fab.setVisibility(View.GONE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The stored user supplies id_bnb for the fetch URL, and both id_bnb and id_utente for the
        // save.
        user = AppController.getInstance().getPrefManager().getUser();

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        etName = (EditText) findViewById(R.id.et_template_name);
        etHeader = (EditText) findViewById(R.id.et_template_header);
        etFooter = (EditText) findViewById(R.id.et_template_footer);


        saveButton = (TextView) findViewById(R.id.toolbar_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // All three fields must be non-empty; for example, a blank footer only shows the
                // all_fields_are_required toast and sends nothing.
                if (etName.length() > 0 && etHeader.length() > 0 && etFooter.length() > 0) {
                    Utils.hideKeyboard(mActivity);
                    // The action word tells the server whether to update an existing template or
                    // add a new one.
                    if (templateExits) {
                        setTemplate("modifica");
                    } else {
                        setTemplate("aggiungi");
                    }
                } else {
                    Toast.makeText(mActivity,getResources().getString(R.string.all_fields_are_required),Toast.LENGTH_SHORT).show();
                }
            }
        });

        lblTemplateBold = (TextView) findViewById(R.id.label_template_bold);
        Resources res = getResources();
        // Passes four localized words (from, to, by night, room) as format arguments to the footer
        // help text; the SuppressLint above silences lint's check on this format call.
        String str = String.format(res.getString(R.string.label_template_details_footer), res.getString(R.string.from), res.getString(R.string.to), res.getString(R.string.by_night), res.getString(R.string.room));
        lblTemplateBold.setText(str);
        super.onCreate(savedInstanceState);
    }


    private void fetchTemplateDetails() {

        // Without a connection nothing is requested, and the form stays hidden.
        if (ConnectivityReceiver.isConnectedToInternet(TemplateDetailsActivity.this)) {
            pbLoading.setVisibility(View.VISIBLE);

            // Positional specifiers put template_Id first and the B&B id second; for example,
            // template 7 and B&B 3 produce "id_template=7&id_bnb=3" after the base URL.
            url_get_template_details = AppConstant.URL_GET_TEMPLATE_DETAILS + "id_template=%1$s&id_bnb=%2$s";
            url_get_template_details = String.format(url_get_template_details, template_Id, user.getIdBnB() );
            Log.d(TAG, url_get_template_details);
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url_get_template_details, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());
                            pbLoading.setVisibility(View.INVISIBLE);
                            // Volley delivers this callback on the main thread, so the views can
                            // be updated directly.
                            parseJsonTemplateDetails(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // Logs the NetworkResponse object itself, which is null when no reply arrived,
                    // rather than a status code; after an error the form stays hidden.
                    Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                    pbLoading.setVisibility(View.INVISIBLE);
                }
            });
            // Sets a 2500 ms timeout with one retry; a multiplier of 1 makes Volley grow the
            // timeout by its own size, so the retry waits up to 5000 ms.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(2500,
                    1,
                    1));

            AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
        }
    }


    private void parseJsonTemplateDetails(JSONObject response) {
        try {

            // Expects a "template" object holding id, nome, header and footer strings; any missing
            // key throws JSONException, which leaves the form hidden and shows the generic server
            // error.
            JSONObject jsonObjectTemplate = response.getJSONObject("template");
            Template template = new Template();
            template.setId(jsonObjectTemplate.getString("id"));
            template.setName(jsonObjectTemplate.getString("nome"));
            template.setHeader(jsonObjectTemplate.getString("header"));
            template.setFooter(jsonObjectTemplate.getString("footer"));
            etName.setText(template.getName().length() > 0 ? template.getName() : "");
            etHeader.setText(template.getHeader().length() > 0 ? template.getHeader() : "");
            etFooter.setText(template.getFooter().length() > 0 ? template.getFooter() : "");
            // The form is revealed only after all four values have been parsed.
            layout_template_name.setVisibility(View.VISIBLE);
            layout_template_header_footer.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
            Toast.makeText(TemplateDetailsActivity.this, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        }
    }

    private void setTemplate(final String action) {

        // HIGH priority lets the queue dispatch this save ahead of normal-priority requests
        // waiting with it.
        final Request.Priority priority = Request.Priority.HIGH;

        if (ConnectivityReceiver.isConnectedToInternet(TemplateDetailsActivity.this)) {
            pbLoading.setVisibility(View.VISIBLE);

            // Posts form parameters and expects a JSON reply carrying "status" and "message".
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    AppConstant.URL_SET_TEMPLATE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    VolleyLog.d(TAG, "Response: " + response.toString());
                    pbLoading.setVisibility(View.INVISIBLE);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // The value is discarded, but the call still requires a "message" key:
                        // without it a JSONException reaches the catch, and the generic error
                        // shows even when status is ok.
                        jsonObject.getString("message");
                        if (status.equals("ok")) {
                            if (templateExits) {
                                Toast.makeText(mActivity, getResources().getString(R.string.template_modify_ok), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, getResources().getString(R.string.template_add_ok), Toast.LENGTH_SHORT).show();
                            }

                            // The caller receives RESULT_OK with refresh=true, and then this
                            // screen closes.
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("refresh", true);
                            setResult(Activity.RESULT_OK, returnIntent);
                            finish();
                        } else if (status.equals("error")) {

                            // Messages follow the pair of flag and action; because the save button
                            // derives the action from templateExits, the generic branch runs only
                            // if the two disagree. A status other than "ok" or "error" shows
                            // nothing and leaves the screen open.
                            if (templateExits & action.equals("modifica")) {
                                 Toast.makeText(mActivity, getResources().getString(R.string.template_modify_ko), Toast.LENGTH_SHORT).show();
                            } else if (!templateExits & action.equals("aggiungi")) {
                                Toast.makeText(mActivity, getResources().getString(R.string.template_add_ko), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mActivity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // On a network failure only the log and the progress bar change; the
                        // screen stays open with the user's input, so save can be tapped again.
                        NetworkResponse networkResponse = error.networkResponse;
                        Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                        pbLoading.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                     Map<String, String> params = new HashMap<String, String>();
                    params.put("action", action);
                    params.put("id_template", template_Id);
                    params.put("id_bnb", user.getIdBnB());
                    params.put("id_utente", user.getId());
                    params.put("nome", etName.getText().toString());
                    params.put("header", etHeader.getText().toString());
                    params.put("footer", etFooter.getText().toString());
                    params.put("id_ordine", String.valueOf(itemOrderId));
                    Log.d(TAG, "params: " + params.toString());
                    return params;
                }

                @Override
                public Priority getPriority() {
                    // Returns the HIGH priority captured in setTemplate.
                    return priority;
                }
            };

            // Sent once: an add resent after a slow reply would create the template twice
            strReq.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
            AppController.getInstance().addToRequestQueue(strReq, TAG);

        }
    }

    @Override
    public void onConnectionRestablished() {
        // The extras decide the mode: an id_template string means edit, and anything else means a
        // new template.
        Bundle data = getIntent().getExtras();
        if (data != null) {

            if (data.getString("id_template") != null) {
                templateExits = true;
                template_Id = data.getString("id_template");
                // The form stays hidden until the fetched details arrive.
                fetchTemplateDetails();
            } else {
                template_Id = "0";
                layout_template_name.setVisibility(View.VISIBLE);
                layout_template_header_footer.setVisibility(View.VISIBLE);
                // Bundle.getInt returns 0 when "id_ordine" is absent.
                itemOrderId = data.getInt("id_ordine");

            }
        } else {
            // With no extras at all, itemOrderId stays null, and String.valueOf sends the text
            // "null" as id_ordine on save.
            template_Id = "0";
            layout_template_name.setVisibility(View.VISIBLE);
            layout_template_header_footer.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back, and returning true marks the event as handled.
        onBackPressed();
        return true;

    }

}

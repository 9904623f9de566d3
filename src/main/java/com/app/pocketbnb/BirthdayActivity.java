/*
 * Lists the clients returned by the birthday-clients endpoint, lets the user pick a greeting
 * template, and sends that greeting by email, SMS or WhatsApp. Templates are fetched first over
 * Volley, and only a successful template response starts the client fetch. Both responses are
 * parsed into lists that back the spinner and the RecyclerView. Every client starts selected, and
 * a tap toggles it. Each send action checks that a real template is chosen, builds the body from
 * it, and gathers the selected clients that have the needed contact field. Email and WhatsApp
 * sends then post the client ids back to the server, and a successful post triggers a fresh client
 * fetch.
 */
package com.app.pocketbnb;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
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
import com.app.pocketbnb.adapter.ClientsBirthdayItemAdapter;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Booking;
import com.app.pocketbnb.data_model.Client;
import com.app.pocketbnb.data_model.Template;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.permission.SmsPermissions;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * Screen state lives in instance fields that the Volley callbacks share. Volley delivers those
 * callbacks on the main thread, so they touch views directly.
 */
public class BirthdayActivity extends AbsBaseActivity implements View.OnClickListener {

    private static final String TAG = BirthdayActivity.class.getSimpleName();
    // LogCat tag
    private Activity mActivity = this;

    /**
     * Spinner labels. Index 0 always holds the placeholder text, followed by the template names in
     * server order. Spinner position p therefore matches templateListObj position p-1.
     */
    private List<String> templateList_string = new ArrayList<>();
    /**
     * Template objects parsed from the server, without the placeholder. The spinner listener finds
     * the chosen one by name, not by index.
     */
    private List<Template> templateListObj = new ArrayList<>();

    private Booking mBooking;
    private Button btnCall, btnEmail, btnSms;
    /**
     * Set only when a non-placeholder spinner entry is picked. getMessageBody reads its header and
     * footer.
     */
    private Template selectedTemplate;
    private String selectedTemplateName;
    private TextView tv_infoClients;

    private String url_get_templates;
    private ArrayAdapter<String> spinnerTemplateAdapter;
    private Spinner spnTemplate;
    private ProgressBar pbLoading;

    private Button btnWhatsApp;

    private String url_get_birthday_clients;
    /**
     * The same list instance is handed to the adapter in onCreate. The parsers therefore mutate it
     * in place and call notifyDataSetChanged instead of assigning a new list.
     */
    private ArrayList<Client> clientsList;
    private RecyclerView mRecyckeView;
    private RecyclerView.LayoutManager mLayoutManager;

    private ClientsBirthdayItemAdapter clientsBirthdayItemAdapter;
    private User user;

    /**
     * Comma-terminated ids of the clients in the last email or SMS batch, e.g. "12,15,". sendEmail
     * fills it before launching the chooser and onActivityResult posts it, so nothing may rebuild
     * it in between. sendSms also rebuilds it but never posts it.
     */
    private StringBuilder id_clients = new StringBuilder();
    private LinearLayout layout_send_message;

    private Resources res;

    /**
     * Callback will be called only when there is active internet connection
     */
    @Override
    public void onConnectionRestablished() {
        // Fetching booking's templates again when internet connection is restablished
        fetchTemplates();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_birthday);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mActivity = this;
        res = this.getResources();
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // The floating action button gets a placeholder snackbar listener but is hidden at once,
        // so it has no visible effect.
        fab.setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // user supplies the ids embedded in every request URL and POST body. The fetch methods
        // dereference it, so it must be set before any fetch runs.
        user = AppController.getInstance().getPrefManager().getUser();

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        btnEmail = (Button) findViewById(R.id.btn_send_email);
        btnSms = (Button) findViewById(R.id.btn_send_sms);
        btnWhatsApp = (Button) findViewById(R.id.btn_send_whatsapp_message);
        btnEmail.setOnClickListener(BirthdayActivity.this);
        btnSms.setOnClickListener(BirthdayActivity.this);
        btnWhatsApp.setOnClickListener(BirthdayActivity.this);

        // Must run before any template response arrives, because parseJsonTemplateList notifies
        // the spinnerTemplateAdapter created here.
        initSpinner();

        //call adapter
        clientsList = new ArrayList<>();
        mRecyckeView = (RecyclerView) findViewById(R.id.recycle_view);
        clientsBirthdayItemAdapter = new ClientsBirthdayItemAdapter(BirthdayActivity.this, clientsList);
        mRecyckeView.setAdapter(clientsBirthdayItemAdapter);
        mLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        mRecyckeView.setLayoutManager(mLayoutManager);

        clientsBirthdayItemAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {

            @Override
            public void onRecyclerViewItemClicked(final int position, final int ActionType) {
                // A tap flips the client's selected flag. All clients arrive selected, so a tap
                // removes that client from the next send. notifyDataSetChanged redraws every row,
                // not just the tapped one.
                clientsList.get(position).setSelected(!clientsList.get(position).getSelected());
                clientsBirthdayItemAdapter.notifyDataSetChanged();
            }
        });

        layout_send_message = (LinearLayout) findViewById(R.id.layout_send_message);
        tv_infoClients = (TextView) findViewById(R.id.infoClients);
        // Stays hidden until a client fetch returns an empty results array.
        tv_infoClients.setVisibility(View.INVISIBLE);

        // super.onCreate runs only after all views, adapters and fields above are bound.
        super.onCreate(savedInstanceState);
    }

    //------------------------------------------------------------------------------------------------
    private void initSpinner() {
        // The adapter is built over templateList_string. Later clear and add calls on that list,
        // followed by notifyDataSetChanged, change the entries shown.
        spnTemplate = (Spinner) findViewById(R.id.spn_template);
        spinnerTemplateAdapter = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_item, templateList_string);
        spinnerTemplateAdapter.setDropDownViewResource(R.layout.row_spinner_item);
        spnTemplate.setAdapter(spinnerTemplateAdapter);
        spnTemplate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //if placeholder item is not selected
                if (position != 0) {
                    // Position 0 is the placeholder and leaves selectedTemplate as it was.
                    // Otherwise the label is mapped back to its Template by name; picking a label
                    // "X" yields the first Template named "X".
                    selectedTemplateName = (String) spnTemplate.getSelectedItem();
                    selectedTemplate = templateListObj.get(getTemplatePosbyName(templateListObj, selectedTemplateName));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    //------------------------------------------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // SMS_PERMISSION_REQUEST_CODE is only logged. The result does not change any behaviour here.
        if (requestCode == SmsPermissions.SMS_PERMISSION_REQUEST_CODE) {
            // Received permission result for SMS permission.
            Log.i(TAG, "Received response for SMS permissions request.");
        }
    }

    // ################################## VOLLEY : fetch templates refactoring method #########################
    private void fetchTemplates() {
        /* to check the connectivity */
        if (ConnectivityReceiver.isConnectedToInternet(this)) {
            pbLoading.setVisibility(View.VISIBLE);
            // Appends "id_bnb=%1$s&id_utente=%2$s&" to the base URL. With bnb id 7 and user id 3,
            // the suffix becomes "id_bnb=7&id_utente=3&". When offline, no request is made and the
            // spinner keeps its current entries.
            url_get_templates = String.format(AppConstant.URL_GET_TEMPLATES + "id_bnb=%1$s&id_utente=%2$s&", user.getIdBnB(), user.getId());
            Log.d(TAG, url_get_templates);
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                    url_get_templates, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());
                            pbLoading.setVisibility(View.INVISIBLE);
                            parseJsonTemplateList(response);
                            // Clients are fetched only after the templates parse. A template error
                            // therefore leaves the client list unloaded.
                            fetchBirthdayClients();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                    // On failure the spinner stays as it was, and no client fetch follows.
                    pbLoading.setVisibility(View.INVISIBLE);
                }
            });

            // Adding request to request queue
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(2500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Each attempt times out after 2500 ms, with Volley's default retry count and backoff.
            // The TAG tag lets the queue cancel these requests by tag.
            AppController.getInstance().addToRequestQueue(jsonReq, TAG);
        }
    }

    /**
     * Parsing json reponse and passing the data to template list
     */
    private void parseJsonTemplateList(JSONObject response) {
        // A missing "results" array or a missing key throws JSONException. That aborts the parse
        // partway and shows a generic server-error toast; entries already added stay in the lists.
        try {
            /* Obtain template list as a JSONArray */
            JSONArray jsonArray = response.getJSONArray("results");

            // A fetch after a reconnect replaces the lists built by the earlier one.
            templateListObj.clear();
            templateList_string.clear();
            /* SE il numero de template è > 0 */
            if (jsonArray.length() > 0) {
                // The placeholder is added just before the first name, or alone when the array is
                // empty. In both branches it ends up at index 0.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    Template template = new Template();
                    template.setId(obj.getString("id"));
                    template.setName(obj.getString("nome"));
                    template.setHeader(obj.getString("header"));
                    template.setFooter(obj.getString("footer"));
                    templateListObj.add(template);
                    String templateNameString = obj.getString("nome");
                    // Adding placeholder spinner element to first element position
                    if (i == 0) {
                        templateList_string.add(getResources().getString(R.string.placeholder_select_template));
                    }
                    // Adding template string
                    templateList_string.add(templateNameString);
                }
            }
            /* else it means that current b&b has no template */
            else {
                // Adding placeholder spinner element to first element position
                templateList_string.add(getResources().getString(R.string.placeholder_select_template));
            }
            // Only the label list is refreshed here. selectedTemplate is not touched, so it keeps
            // whatever object the last spinner pick set.
            spinnerTemplateAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
            Toast.makeText(mActivity, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the Back handling, and returning true marks the event as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {

        // Detects the placeholder by comparing its text, not its position. A template whose name
        // equals the placeholder string would be treated as no selection. An empty spinner (no
        // templates loaded yet) counts as no selection too.
        if (spnTemplate.getSelectedItem() == null || spnTemplate.getSelectedItem().equals(getResources().getString(R.string.placeholder_select_template))) {
            // No send action starts without a real template, because getMessageBody needs
            // selectedTemplate.
            Toast.makeText(mActivity, getResources().getString(R.string.bookingSelectionTemplateInfo), Toast.LENGTH_SHORT).show();
        } else {
            // Each button id maps to one send action. Any other view id matches no case and does
            // nothing.
            switch (v.getId()) {
                case R.id.btn_send_sms:
                    sendSms();
                    break;
                case R.id.btn_send_email:
                    sendEmail();
                    break;
                case R.id.btn_send_whatsapp_message:
                    sendWhatsAppMessage();
                    break;
            }
        }
    }

    // ################################## VOLLEY : fetch birthday clients refactoring method #########################
    private void fetchBirthdayClients() {
        /* to check the connectivity */
        if (ConnectivityReceiver.isConnectedToInternet(this)) {
            pbLoading.setVisibility(View.VISIBLE);
            // Same pattern as the template URL, but with the parameters in the opposite order.
            // User id 3 and bnb id 7 give "id_utente=3&id_bnb=7".
            url_get_birthday_clients = String.format(AppConstant.URL_GET_BIRTHDAY_CLIENTS + "id_utente=%1$s&id_bnb=%2$s", user.getId(), user.getIdBnB());
            Log.d(TAG, url_get_birthday_clients);
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
                    url_get_birthday_clients, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            VolleyLog.d(TAG, "Response: " + response.toString());
                            pbLoading.setVisibility(View.INVISIBLE);
                            // This request runs after the templates load and again after each
                            // successful greeting post, so the list refreshes after a send.
                            parseJsonBirthdayClients(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                    pbLoading.setVisibility(View.INVISIBLE);
                }
            });

            // Adding request to request queue
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(2500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Uses the same 2500 ms timeout policy and the same queue tag as the template fetch.
            AppController.getInstance().addToRequestQueue(jsonReq, TAG);
        }
    }

    /**
     * Parsing json reponse and passing the data to clients birthday list
     */
    private void parseJsonBirthdayClients(JSONObject response) {
        JSONObject obj;
        try {
            /* Obtain birthday clients list as a JSONArray */
            JSONArray jsonArray = response.getJSONArray("results");

            /* SE il numero di clienti è > 0 */
            if (jsonArray.length() > 0) {
                // A non-empty result rebuilds the list from scratch. Earlier toggles are lost, and
                // every client comes back selected.
                tv_infoClients.setVisibility(View.INVISIBLE);
                clientsList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    obj = (JSONObject) jsonArray.get(i);
                    Client client = new Client();
                    client.setId(obj.getString("id"));
                    client.setName(obj.getString("nome"));
                    client.setSurname(obj.getString("cognome"));
                    client.setEmail(obj.getString("email"));
                    client.setPhone(obj.getString("telefono"));
                    client.setDob(obj.getString("data_nascita"));
                    // Stored exactly as the id_auguri_inviati string arrives; any interpretation
                    // is left to Client and the adapter.
                    client.setMessageSent(obj.getString("id_auguri_inviati"));
                    client.setSelected(true);
                    clientsList.add(client);
                }
                clientsBirthdayItemAdapter.notifyDataSetChanged();
            } else {

                // An empty result shows the info text and calls setEnabled(false) on the
                // send-message layout.
                clientsBirthdayItemAdapter.notifyDataSetChanged();
                tv_infoClients.setVisibility(View.VISIBLE);
                layout_send_message.setEnabled(false);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            e.getMessage();
            Toast.makeText(mActivity, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the comma-terminated id list, e.g. "12,15,", with the user and bnb ids as form fields.
     * Status "ok" triggers fetchBirthdayClients so the list reflects the sent greetings. Status
     * "error" and unparseable replies are only logged. When offline, nothing is sent and the ids
     * are not kept.
     */
    private void setBirthdayMessage(final String id_clients) {
        // HIGH priority lets Volley dispatch this request ahead of normal-priority requests
        // waiting in the queue, such as the two fetches.
        Request.Priority priority = Request.Priority.HIGH;
        if (ConnectivityReceiver.isConnectedToInternet(this)) {
            pbLoading.setVisibility(View.VISIBLE);

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    AppConstant.URL_SET_AUGURI, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    VolleyLog.d(TAG, "Response: " + response.toString());
                    pbLoading.setVisibility(View.INVISIBLE);
                    JSONObject jObj = null;

                    try {
                        jObj = new JSONObject(response);
                        String status = jObj.getString("status");
                        String message = jObj.getString("message");

                        if (status.equals("ok")) {
                            Log.d(TAG, "Email birthday message of clients with id"+id_clients+"sent to server");
                            // update list of birthday clients
                            fetchBirthdayClients();
                        } else if (status.equals("error")) {
                            // status error -> log the failure
                            Log.d(TAG, "Something wrong with sending email birthday message of client with id"+id_clients+"to server");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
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
                    // Volley calls this when building the POST body and sends the three entries as
                    // form-encoded fields.
                    Map<String, String> params = new HashMap<>();
                    params.put("id_utente", user.getId());
                    params.put("id_bnb", user.getIdBnB());
                    params.put("id_clienti", id_clients);
                    Log.d(TAG, "params: " + params.toString());
                    return params;
                }

                @Override
                public Priority getPriority() {
                    return priority;
                }
            };
            // Uses a 5000 ms timeout and two retries, against 2500 ms and the default count in the
            // fetches.
            strReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(strReq, TAG);
        }
    }

    /**
     * Helper method to get the position of a custom object in a collection,
     * regarding its name variable
     */
    private int getTemplatePosbyName(List<Template> templateList, String nameToFind) {
        // iterate over the collection
        for (int i = 0; i < templateList.size(); i++) {
            // looking for a match
            if (templateList.get(i).getName().equals(nameToFind)) {
                // Returns the first Template whose name equals the label exactly.
                return i;
            }
        }
        // -1 means no Template carries that name.
        return -1;
    }


    // EMAIL
    public void sendEmail() {
        // The message/rfc822 type makes the chooser offer apps that handle mail.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE, Uri.parse("mailto:"));
        intent.setType("message/rfc822");

        List<Client> emailClientsList = new ArrayList<>();
        // Clears the shared id list so it holds only this batch.
        id_clients.setLength(0);

        for (int i = 0; i < clientsList.size(); i++)
        {
            Client clientfinal =  clientsList.get(i);
            // Only selected clients with a non-empty email join the batch and id_clients. Clients
            // without an email are never reported as greeted.
            if (clientfinal.getSelected() && !TextUtils.isEmpty(clientfinal.getEmail())) {
                emailClientsList.add(clientfinal);
                id_clients.append(clientsList.get(i).getId()+",");
            }
        }

        // Recipients go in BCC, so each client does not see the other addresses.
        String[] emailsinBCC = new String[emailClientsList.size()];
        for (int i = 0; i < emailClientsList.size(); i++) {
            emailsinBCC[i]=emailClientsList.get(i).getEmail();
        }

        intent.putExtra(Intent.EXTRA_BCC, emailsinBCC);
        // The subject is the selected spinner label, which is the template name.
        intent.putExtra(Intent.EXTRA_SUBJECT, spnTemplate.getSelectedItem().toString());
        intent.putExtra(Intent.EXTRA_TEXT, getMessageBody("Email").toString());

        // With no eligible client nothing is launched, and id_clients is left as an empty string.
        if (emailClientsList.size() > 0) {
        // Try to catch ActivityNotFoundException if there is no app which can handle email sending
        try {
            // EMAIL_SENT_RESULT is the request code that onActivityResult checks before reporting the batch.
            startActivityForResult(Intent.createChooser(intent, "Choose an email client from..."), AppConstant.EMAIL_SENT_RESULT);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(BirthdayActivity.this, "No email client installed.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(BirthdayActivity.this, res.getString(R.string.please_select_client_with_email_address), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the welcome_messages format with the kind and client strings, then appends the header,
     * a blank line, the footer and another blank line. Only the type "WhatsApp" returns the text
     * URL-encoded as UTF-8 for a query string, where spaces become "+" and newlines "%0A". Any
     * other type returns the raw text.
     */
    private String getMessageBody(final String type) {
        String messageBody = "";
        StringBuilder sb = new StringBuilder();

        sb.append(String.format(res.getString(R.string.welcome_messages), res.getString(R.string.kind), res.getString(R.string.client)));
        sb.append(selectedTemplate.getHeader());
        sb.append("\n\n");
        sb.append(selectedTemplate.getFooter()+"\n\n");

        if (type.equals("WhatsApp")) {
            try {
                // If encoding throws, the initial empty string is returned.
                messageBody = URLEncoder.encode(sb.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            messageBody = sb.toString();
        }
        return messageBody;
    }

    // SMS
    private void sendSms() {
        // The whole SMS flow is wrapped, so any exception is logged instead of crashing the
        // screen. That includes finding no app for the intent.
        try {
            final Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("vnd.android-dir/mms-sms");
            List<Client> smsClientsList = new ArrayList<>();
            final String systemCompanyString = Build.MANUFACTURER;
            final String samsungCompanyString = "samsung";
            StringBuilder  sb_phones = new StringBuilder();

            String separator;

            // Both branches pick "; " as the separator. A manufacturer matching "samsung" in any
            // letter case also gets a toast showing it.
            if (systemCompanyString.equalsIgnoreCase(samsungCompanyString)) {
                separator = "; "; // SAMSUNG SEPARATOR

                Toast.makeText(this, "SAMSUNG SMARTPHONE - separator: " + separator, Toast.LENGTH_SHORT).show();

            } else {
                separator = "; ";

            }

            id_clients.setLength(0);
            for (int i = 0; i < clientsList.size(); i++)
            {
                Client clientfinal =  clientsList.get(i);
                if (clientfinal.getSelected() && !TextUtils.isEmpty(clientfinal.getPhone())) {
                    smsClientsList.add(clientfinal);
                    id_clients.append(clientsList.get(i).getId()+",");
                    // Every number is followed by the separator, e.g. "111; 222; ".
                    sb_phones.append(clientsList.get(i).getPhone() + separator);
                }
            }

            if (smsClientsList.size() > 0) {
                // substring drops the last two characters, the trailing "; ", so "111; 222; "
                // becomes "111; 222". This relies on the separator being exactly two characters
                // long.
                intent.setData(Uri.parse("sms:" + sb_phones.toString().substring(0,sb_phones.length()-2)));
                // The "sms_body" extra carries the template text without URL encoding.
                intent.putExtra("sms_body", getMessageBody("SMS").toString()); //chiamata metodo per definire il body del messaggio

                // No server post follows an SMS send, so SMS greetings never reach
                // setBirthdayMessage.
                startActivity(intent);
            } else {
                Toast.makeText(BirthdayActivity.this, res.getString(R.string.please_select_client_with_phone_number), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            Log.d(TAG,e.getMessage().toString());
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The server is updated whenever the email chooser returns: mail apps answer with a
        // cancelled result and no data even after sending, so the result code tells nothing.
        if (requestCode == AppConstant.EMAIL_SENT_RESULT) {
            Log.d(TAG, "EMAIL SENT");
            Toast.makeText(BirthdayActivity.this, getResources().getString(R.string.email_sent_successfully_message), Toast.LENGTH_SHORT).show();

            // Posts whatever id_clients held when sendEmail launched the chooser.
            setBirthdayMessage(id_clients.toString());
        }
    }

    // verificare che App WhatsApp sia installato
    private boolean whatsappInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when no package by that name is
            // installed. That is the only path that returns false.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    // WhatsApp opens one chat at a time: the first selected client with a phone number
    private void sendWhatsAppMessage() {
        if (!whatsappInstalledOrNot("com.whatsapp")) {
            Toast.makeText(BirthdayActivity.this, "WhatsApp non installato.", Toast.LENGTH_LONG).show();
            return;
        }
        for (Client client : clientsList) {
            if (client.getSelected() && !TextUtils.isEmpty(client.getPhone())) {
                // Builds the click-to-chat URL by inserting the stored phone string as is,
                // followed by the body from getMessageBody.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone="
                        + client.getPhone() + "&text=" + getMessageBody(AppConstant.WHATSAPP)));
                intent.setPackage("com.whatsapp");
                startActivity(intent);
                // The id is posted as soon as the chat opens, whether or not the message is sent.
                // The trailing comma matches the list format used for email batches.
                setBirthdayMessage(client.getId() + ",");
                return;
            }
        }
        // Reached only when no selected client has a phone number.
        Toast.makeText(BirthdayActivity.this, res.getString(R.string.please_select_client_with_phone_number), Toast.LENGTH_LONG).show();
    }
}

/*
 * Shows a booking's details as rows the user can tick, fetches the client's e-mail and phone from
 * the server, and sends the ticked rows as a message through an e-mail, SMS or WhatsApp app.
 * onCreate reads the booking and its services from the intent. buildInfoBody turns them into rows
 * through addRow, which drops empty values; amount formats the prices and displayDate the dates.
 * fetchClientDetails fills clientEmail and clientPhone when onConnectionRestablished runs; until a
 * reply arrives, onClick finds no contact and only shows a toast. getMessageBody puts the ticked
 * rows under a greeting that uses the clientName set by buildInfoBody.
 */
package com.app.pocketbnb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.pocketbnb.adapter.InfoBodyMessageItemAdapter;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Booking;
import com.app.pocketbnb.data_model.InfoBody;
import com.app.pocketbnb.data_model.Service;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A booking's details as rows to tick; the ticked rows make up a message sent to the client by
 * e-mail, SMS or WhatsApp.
 */
public class BookingAddedSummaryActivity extends AbsBaseActivity implements View.OnClickListener {

    private static final String TAG = BookingAddedSummaryActivity.class.getSimpleName();
    private Booking booking;
    /**
     * buildInfoBody sets clientName; clientEmail and clientPhone stay null until
     * fetchClientDetails gets a reply that holds both.
     */
    private String clientName, clientEmail, clientPhone;
    /**
     * The list shows these rows and getMessageBody reads them; each row's checked flag decides
     * whether it goes into the message.
     */
    private List<InfoBody> infoBodyItems = new ArrayList<>();
    private InfoBodyMessageItemAdapter infoBodyAdapter;
    private ProgressBar pbLoading;
    private User user;

    @Override
    public void onConnectionRestablished() {
        fetchClientDetails();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_booking_added_summary);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.summary_title);
        user = AppController.getInstance().getPrefManager().getUser();
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        // The booking extra is used without a null check, so the caller must put a Booking under
        // AppConstant.BOOKINGS.
        booking = getIntent().getParcelableExtra(AppConstant.BOOKINGS);
        ArrayList<Service> services = getIntent().getParcelableArrayListExtra(AppConstant.SERVICES);
        // Services are optional: a missing list gives no service rows rather than an error.
        buildInfoBody(services != null ? services : new ArrayList<Service>());

        ListView listView = (ListView) findViewById(R.id.listview);
        infoBodyAdapter = new InfoBodyMessageItemAdapter(this, infoBodyItems);
        listView.setAdapter(infoBodyAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InfoBody item = infoBodyItems.get(position);
                // Tapping a row flips its tick, and the adapter is told to redraw so the check
                // mark matches the item.
                item.setChecked(!item.isChecked());
                infoBodyAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.btn_send_email).setOnClickListener(this);
        findViewById(R.id.btn_send_sms).setOnClickListener(this);
        findViewById(R.id.btn_send_whatsapp_message).setOnClickListener(this);
        super.onCreate(savedInstanceState);
    }

    private void buildInfoBody(List<Service> services) {
        // With a surname, the name reads surname first, e.g. "Rossi Anna"; without one, it is the
        // first name alone.
        clientName = TextUtils.isEmpty(booking.getClient_surname()) ? booking.getClient_name()
                : booking.getClient_surname() + " " + booking.getClient_name();
        addRow(R.string.summary_client, clientName);
        addRow(R.string.summary_room, booking.getRoom_name());
        addRow(R.string.checkin_label, displayDate(booking.getStart_date()));
        addRow(R.string.checkout_label, displayDate(booking.getEnd_date()));
        addRow(R.string.info_number_night, String.valueOf(booking.getNumberNights()));
        addRow(R.string.info_number_person, String.valueOf(booking.getNumberPersons()));
        addRow(R.string.summary_tariff, booking.getTariff_name());
        // Only the services ticked in the wizard get a row, one row per service.
        for (Service service : services) {
            if (service.isChecked())
                addRow(R.string.summary_service, service.getName());
        }
        addRow(R.string.summary_total, amount(booking.getTotalPrice()));
        addRow(R.string.summary_discount, amount(booking.getDiscountPrice()));
        addRow(R.string.summary_total_final, amount(booking.getTotalFinalPrice()));
        addRow(R.string.summary_advance, amount(booking.getAdvancePrice()));
        addRow(R.string.summary_pay_off, amount(booking.getPayOffPrice()));
        // Only an option (not yet confirmed) has an expiry
        if (String.valueOf(AppConstant.BOOKING_TO_CONFIR).equals(booking.getState_id()))
            addRow(R.string.summary_option_expiration, displayDate(booking.getOptionExpirationDate()));
        // An empty note is stored as "0"
        addRow(R.string.summary_note, "0".equals(booking.getNote()) ? null : booking.getNote());
    }

    /**
     * Each row starts ticked, so the whole summary is sent unless the user unticks rows. An empty
     * value or the AppConstant.NULL text adds no row, which is how the null results of amount and
     * displayDate are dropped.
     */
    private void addRow(int labelId, String value) {
        if (!TextUtils.isEmpty(value) && !value.equals(AppConstant.NULL))
            infoBodyItems.add(new InfoBody(getString(labelId) + " " + value, true));
    }

    /**
     * A price with two decimals, or null when it is not a positive number (e.g. no discount).
     */
    private String amount(String price) {
        try {
            // A comma decimal is accepted: "12,5" parses as 12.5 and comes back as "12.50"
            // (String.format uses the default locale, so an Italian device shows "12,50"). "0" or
            // a negative value gives null, and the row is left out.
            double value = Double.parseDouble(price.replace(",", "."));
            return value > 0 ? String.format("%.2f", value) : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    private String displayDate(String date) {
        // Dates arrive in the server's request format. They are shown in the Italian format on an
        // Italian-language device and in the English format otherwise.
        return Utils.parseDateFromToCustomFormat(date, AppConstant.EN_DATE_FORMAT_SERVER_REQUEST,
                Locale.getDefault().getLanguage().equals("it") ? AppConstant.IT_DATE_FORMAT : AppConstant.EN_DATE_FORMAT);
    }

    /**
     * Fetches the client's e-mail and phone, where the message goes.
     */
    private void fetchClientDetails() {
        // With no connection or no client id, nothing is requested and the send buttons keep
        // finding no contact.
        if (ConnectivityReceiver.isConnectedToInternet(this) && booking.getClient_id() != null) {
            pbLoading.setVisibility(View.VISIBLE);
            String url = String.format(AppConstant.URL_GET_CLIENT_DETAILS + "id_cliente=%1$s&id_bnb=%2$s",
                    booking.getClient_id(), user.getIdBnB());
            Log.d(TAG, url);
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            pbLoading.setVisibility(View.INVISIBLE);
                            try {
                                // A missing client, e-mail or phone key throws JSONException; a
                                // field read before the failure stays set and the rest keep their
                                // old values.
                                JSONObject client = response.getJSONObject(AppConstant.CLIENT);
                                clientEmail = client.getString(AppConstant.USER_EMAIL);
                                clientPhone = client.getString(AppConstant.PHONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(BookingAddedSummaryActivity.this, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure is only logged; the user sees no toast here, and a send
                    // button later reports the missing contact.
                    Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + error.networkResponse);
                    pbLoading.setVisibility(View.INVISIBLE);
                }
            });
            // The timeout is 2.5 seconds, with Volley's default retry count and backoff
            // multiplier.
            req.setRetryPolicy(new DefaultRetryPolicy(2500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(req, TAG);
        }
    }

    private String getMessageBody() {
        // The greeting is the welcome_messages format filled with the "kind" string and
        // clientName; each ticked row follows on its own line.
        StringBuilder sb = new StringBuilder(String.format(getString(R.string.welcome_messages),
                getString(R.string.kind), clientName));
        for (InfoBody item : infoBodyItems) {
            if (item.isChecked())
                sb.append(item.getName()).append("\n");
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        // Only the e-mail button uses clientEmail; SMS and WhatsApp both go to clientPhone.
        String contact = v.getId() == R.id.btn_send_email ? clientEmail : clientPhone;
        // The contact is checked before any intent is built, so an absent contact gives a specific
        // toast instead of opening an app with no recipient.
        if (TextUtils.isEmpty(contact) || contact.equals(AppConstant.NULL)) {
            Toast.makeText(this, v.getId() == R.id.btn_send_email ? R.string.summary_no_email
                    : R.string.summary_no_phone, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_send_email:
                // ACTION_SENDTO with a mailto URI limits the choice to e-mail apps; the subject
                // and body go as extras.
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + contact));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.summary_title));
                intent.putExtra(Intent.EXTRA_TEXT, getMessageBody());
                break;
            case R.id.btn_send_sms:
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:" + contact));
                // "sms_body" is the extra that messaging apps read for the prefilled text.
                intent.putExtra("sms_body", getMessageBody());
                break;
            default:
                // Any other clicked view falls here. The body is URI-encoded because it goes into
                // the query string, where spaces, newlines or "&" would otherwise break the text
                // parameter.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?phone=" + contact
                        + "&text=" + Uri.encode(getMessageBody())));
                break;
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.summary_no_app, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts as back and returns to the screen that opened the summary.
        onBackPressed();
        return true;
    }
}

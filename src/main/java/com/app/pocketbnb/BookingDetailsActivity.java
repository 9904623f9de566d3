/*
 * Shows one booking loaded from the server and lets the user open edit screens for it, confirm it
 * or delete it. onCreate binds the views, reads the booking id from the "id" extra and keeps the
 * content hidden. fetchBookingDetails sends a GET, and parseJsonBookingDetails turns the reply
 * into the booking field, the service list and the displayed text. It runs from
 * onConnectionRestablished and again whenever an edit screen reports a refresh. The click handlers
 * pass that booking to the edit screens or to setBooking, which posts a confirm or delete and then
 * closes with a refresh result. CALENDAR_NEED_UPDATE records that an edit happened, so leaving by
 * back returns the same result.
 */
package com.app.pocketbnb;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.app.pocketbnb.adapter.BookingServicesItemAdapter;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Booking;
import com.app.pocketbnb.data_model.Service;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingDetailsActivity extends AbsBaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag and as the request-queue tag for both the details fetch and the confirm
     * or delete request.
     */
    private static final String TAG = BookingDetailsActivity.class
            .getSimpleName();

	private String url_get_booking_details, url_set_booking, locale;
    /**
     * Set in onCreate to the instance being created. It is the context for the adapter, dialogs,
     * toasts and connectivity checks, and being static it is shared by every instance of this
     * screen.
     */
    private static Activity mActivity;

	/**
	 * Null until a details response has been parsed. It is rebuilt from scratch on every parse and
	 * read by the click handlers and by the request parameters in setBooking.
	 */
	private Booking booking = null;
	private User user;

	/**
	 * Booking id taken from the launching intent's "id" extra; it stays null when the intent has
	 * no extras.
	 */
	private String bookingId;
	/**
	 * Backing list of the services adapter. It is cleared and refilled on each parse, so the
	 * adapter must be notified after every change.
	 */
	private ArrayList<Service> serviceItems = new ArrayList<Service>();

    private ListView listViewServices;
	private TextView tvStartDate, tvEndDate, tvNumberPerson, tvNumberNight,
			tvLabelTariff, tvRoomName, tvClientName, tvTariff, tvRoomPrice,
			tvTotalFinalRoomPrice, tvAdvancePrice, tvToPayOff, tvBookingState,
			tvNotetv, tvDiscountEuro;
	private Button btnChangeRoomClientPerson, btnChangeDate,
			btnChangeTariffExtra, btnChangeEconomicConditions, btnBookingDelete,
			btnBookingConfirm, btnClientMessage;
    private ProgressBar pbLoading;
    private ScrollView scrollview_layout;

    private BookingServicesItemAdapter bookingServicesItemAdapter;

    /**
     * Becomes true once an edit screen returns a refresh request and stays true, so leaving this
     * screen tells the caller to reload.
     */
    private boolean CALENDAR_NEED_UPDATE = false;

	@Override
	public void onConnectionRestablished() {
		// Reloads the details whenever connectivity returns, because the fetch itself sends
		// nothing while offline.
		fetchBookingDetails();

	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_booking_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActivity = this;

        // Only the language code is kept; it chooses the date display pattern in
        // parseJsonBookingDetails.
        locale = Locale.getDefault().getLanguage();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Snackbar.make(view, "Replace with your own action",
						Snackbar.LENGTH_LONG).setAction("Action", null).show();
			}
		});
		fab.setVisibility(View.GONE);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

		tvRoomName = (TextView) findViewById(R.id.tv_room_name);
		tvClientName = (TextView) findViewById(R.id.tv_client_name);

		tvStartDate = (TextView) findViewById(R.id.tv_checkin);
		tvEndDate = (TextView) findViewById(R.id.tv_checkout);

		tvNumberPerson = (TextView) findViewById(R.id.tv_number_person);
		tvLabelTariff = (TextView) findViewById(R.id.tv_label_tariff);
		tvTariff = (TextView) findViewById(R.id.tv_tariff);
		tvRoomPrice = (TextView) findViewById(R.id.tv_total_price);
		tvDiscountEuro = (TextView) findViewById(R.id.et_total_euro_discount);
		tvTotalFinalRoomPrice = (TextView) findViewById(R.id.tv_total_final_price);
		tvAdvancePrice = (TextView) findViewById(R.id.tv_advance_price);
		tvToPayOff = (TextView) findViewById(R.id.tv_to_pay_off);
		tvNotetv = (TextView) findViewById(R.id.tv_note);

		tvBookingState = (TextView) findViewById(R.id.tv_booking_state);

		tvNumberNight = (TextView) findViewById(R.id.tv_number_night);

		btnChangeRoomClientPerson = (Button) findViewById(R.id.btn_change_room_client_person);
		btnChangeDate = (Button) findViewById(R.id.btn_change_date);
		btnChangeTariffExtra = (Button) findViewById(R.id.btn_change_tariff_extra);
		btnChangeEconomicConditions = (Button) findViewById(R.id.btn_change_economic_conditions);
		btnBookingDelete = (Button) findViewById(R.id.btn_delete_booking);
		btnBookingConfirm = (Button) findViewById(R.id.btn_confirm_booking);

		btnChangeRoomClientPerson.setOnClickListener(this);
		btnChangeDate.setOnClickListener(this);
		btnChangeTariffExtra.setOnClickListener(this);
		btnChangeEconomicConditions.setOnClickListener(this);
		btnBookingDelete.setOnClickListener(this);
		btnBookingConfirm.setOnClickListener(this);

        btnClientMessage = (Button) findViewById(R.id.btn_client_message);
        btnClientMessage.setOnClickListener(this);

        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        // The signed-in user supplies the user id for the details query and the bnb and user ids
        // for the confirm and delete requests.
        user = AppController.getInstance().getPrefManager().getUser();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			bookingId = extras.getString("id");
		}

        scrollview_layout = (ScrollView) findViewById(R.id.content_layout);
        // Kept invisible until a details response has been parsed to its end, so partly filled
        // views are not shown.
        scrollview_layout.setVisibility(View.INVISIBLE);

        /**
         * Service List
         */
        listViewServices = (ListView) findViewById(R.id.listview);

        listViewServices.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listViewServices.setFocusable(false);
        // The adapter holds the same list object that parsing refills, so notifyDataSetChanged is
        // enough to show new services.
        bookingServicesItemAdapter = new BookingServicesItemAdapter(mActivity,
                serviceItems);
        listViewServices.setAdapter(bookingServicesItemAdapter);

        // Confirm is hidden until the booking loads as one to confirm (state 2).
        btnBookingConfirm.setVisibility(View.GONE);

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like back, so it also returns the refresh result when an edit
        // happened.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // After a successful edit, back returns RESULT_OK with refresh set so the calling screen
        // reloads; otherwise the default back handling runs.
        if (CALENDAR_NEED_UPDATE) {
            Intent intent = new Intent();
            intent.putExtra("refresh", true);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

	@Override
	public void onClick(View btnview) {
		switch (btnview.getId()) {
		case R.id.btn_change_room_client_person:
			Intent modifyClientRoom = new Intent(this,
					ModifyClientRoomBookingActivity.class);
			// Each edit screen gets the current booking under the "prenotazioni" key and is
			// started with ACTION_MODIFY_BOOKING, the request code onActivityResult uses to decide
			// on a reload.
			modifyClientRoom.putExtra("prenotazioni", booking);
            startActivityForResult(modifyClientRoom, AppConstant.ACTION_MODIFY_BOOKING);
			break;
		case R.id.btn_change_date:
			Intent modifyDate = new Intent(this,
					ModifyDateBookingActivity.class);
			modifyDate.putExtra("prenotazioni", booking);
            startActivityForResult(modifyDate, AppConstant.ACTION_MODIFY_BOOKING);
			break;
		case R.id.btn_change_tariff_extra:
			Intent modifyTariff = new Intent(this,
					ModifyTariffExtraBookingActivity.class);
			modifyTariff.putExtra("prenotazioni", booking);
            startActivityForResult(modifyTariff, AppConstant.ACTION_MODIFY_BOOKING);
			break;
		case R.id.btn_change_economic_conditions:
			Intent modifyEconomicConditions = new Intent(this,
					ModifyEconomicConditionsBookingActivity.class);
			modifyEconomicConditions.putExtra("prenotazioni", booking);
            startActivityForResult(modifyEconomicConditions, AppConstant.ACTION_MODIFY_BOOKING);
			break;
		case R.id.btn_delete_booking:
            // The delete request is sent only from the positive button of this dialog, which
            // cannot be dismissed by tapping outside it; choosing no just closes it.
            new AlertDialog.Builder(mActivity).setCancelable(false)
                    .setTitle(getResources().getString(R.string.attention))
                    .setMessage(getResources().getString(R.string.confirm_delete_request))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setBooking(AppConstant.ACTION_DELETE_BOOKING);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
			break;
		case R.id.btn_confirm_booking:
			// Skips the request when the booking is already confirmed, comparing the state id as a
			// string against the constant's decimal form.
			if (!booking.getState_id().equals(String.valueOf(AppConstant.BOOKING_CONFIRMED))) {
				setBooking(AppConstant.ACTION_CONFIRM_BOOKING);
			}
			break;

        case R.id.btn_client_message:
            Intent clientMessage = new Intent(mActivity,
                    BookingAddedSummaryActivity.class);
            clientMessage.putExtra("prenotazioni", booking);
            // The summary screen receives both the booking and the current service list.
            clientMessage.putExtra("servizi", serviceItems);
            startActivity(clientMessage);

            break;

		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the edit screens are handled here. A reload happens just when the edit
        // screen returns RESULT_OK with refresh set to true, and that also marks the calendar for
        // update.
        if (requestCode == AppConstant.ACTION_MODIFY_BOOKING) {
            if (resultCode == Activity.RESULT_OK) {
                Boolean refresh = data.getBooleanExtra("refresh", false);
                if (refresh) {
                    fetchBookingDetails();
                    CALENDAR_NEED_UPDATE = true;
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

	/**
	 * Method to fetch the booking details
	 */
	private void fetchBookingDetails() {
		// While offline nothing is sent and no message is shown; onConnectionRestablished fetches
		// later.
		if (ConnectivityReceiver.isConnectedToInternet(mActivity)) {
			// making fresh volley request and getting json
            pbLoading.setVisibility(View.VISIBLE);
			// Appends the user id and booking id as query parameters to the base details URL.
			url_get_booking_details = String
					.format(AppConstant.URL_GET_BOOKING_DETAILS + "id_utente=%1$s&id_prenotazione=%2$s",
							user.getId(), bookingId);

			Log.d(TAG, url_get_booking_details);

			JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET,
					url_get_booking_details, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							VolleyLog.d(TAG, "Response: " + response.toString());
                            pbLoading.setVisibility(View.INVISIBLE);
                            parseJsonBookingDetails(response);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
                            NetworkResponse response = error.networkResponse;
                            // On failure only the spinner is hidden; the content stays invisible
                            // and no message is shown.
                            Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + response);
							pbLoading.setVisibility(View.INVISIBLE);
						}
					});

            // Volley waits 2500 ms per attempt and retries once, and the backoff multiplier of 1.0
            // keeps the timeout from growing.
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(
                    2500,
                    1,
                    1.0f));
			// Adding request to request queue
			AppController.getInstance().addToRequestQueue(jsonReq, TAG);
		}
	}

	/**
	 * Method to parse the booking details json
	 * 
	 * @param response
	 */
	private void parseJsonBookingDetails(JSONObject response) {

		try {

            // Every key read with getString or getInt must be present. Otherwise a JSONException
            // ends the parse, shows the generic error toast and leaves the content hidden.
            JSONObject booking_details = response.getJSONObject("prenotazione");
			booking = new Booking();
            booking.setBooking_id(booking_details.getString("id"));
            booking.setStart_date(booking_details.getString("data_inizio"));
            booking.setEnd_date(booking_details.getString("data_fine"));
            booking.setBooking_date(booking_details.getString("data_opzione"));
            booking.setClient_id(booking_details.getString("id_cliente"));
            booking.setClient_name(booking_details.getString("nome_cliente"));
            booking.setClient_surname(booking_details.getString("cognome_cliente"));
            booking.setType_id(booking_details.getString("id_tipo"));
            booking.setState_id(booking_details.getString("id_stato"));
            booking.setRoom_id(booking_details.getString("id_camera"));
            booking.setRoom_name(booking_details.getString("nome_camera"));
            booking.setTotalFinalPrice(booking_details.getString("totale_finale"));
            booking.setDiscountPrice(booking_details.getString("sconto"));
            // The server sends the final total and the discount, and the price before discount is
            // their sum; for example, 180 final and 20 discount give "200.0".
            booking.setTotalPrice(String.valueOf(Double.parseDouble(
                    booking.getTotalFinalPrice()) + Double.parseDouble(booking.getDiscountPrice())));
            booking.setAdvancePrice(booking_details.getString("anticipo"));
            // The balance still to pay is the final total minus the advance; for example, 180
            // final and 50 advance give "130.0".
            booking.setPayOffPrice(String.valueOf(
                    Double.parseDouble(booking.getTotalFinalPrice()) - Double.parseDouble(booking.getAdvancePrice())));
            booking.setNote(booking_details.getString("note"));
            booking.setTariff_price(booking_details.getString("prezzo"));

            // numero_persone is read as an int, while the other fields stay strings and are parsed
            // as numbers where needed.
            booking.setNumberPersons(booking_details.getInt("numero_persone"));

            // A ParseException here skips to the outer catch, which only prints the trace, so the
            // content stays hidden.
            Date optionDate = AppConstant.myFormat.parse(booking
                    .getBooking_date());
            // Today goes through the same formatter as the option date, so both compare at that
            // formatter's precision. Because after() is strict, an option date equal to today is
            // not expired.
            Date today = AppConstant.myFormat.parse(AppConstant.myFormat.format(Calendar.getInstance().getTime()));

            // Expired once today (without the time) is past the option date, as in the lists.
            if (today.after(optionDate))
                booking.setBooking_expired(true);
            else
                booking.setBooking_expired(false);

            booking.setOptionExpirationDate(booking_details.getString("data_opzione"));

			tvRoomName.setText(booking.getRoom_name());
			// Shown as surname, then name.
			tvClientName.setText(booking.getClient_surname() + " "
					+ booking.getClient_name());

            // Italian devices see day/month/year, and every other language, not just English, sees
            // year/month/day. The stored dates stay in yyyy-MM-dd and only the displayed text
            // changes.
            switch (locale) {
                case "it":
                    tvStartDate.setText(getResources().getString(R.string.checkin_label)
                            + " " + Utils.parseDateFromToCustomFormat(booking.getStart_date(), "yyyy-MM-dd", "dd/MM/yyyy"));

                    tvEndDate.setText(getResources().getString(R.string.checkout_label)
                            + " " + Utils.parseDateFromToCustomFormat(booking.getEnd_date(), "yyyy-MM-dd", "dd/MM/yyyy"));
                    break;
                case "en":
                default:
                    tvStartDate.setText(getResources().getString(R.string.checkin_label)
                            + " " + Utils.parseDateFromToCustomFormat(booking.getStart_date(), "yyyy-MM-dd", "yyyy/MM/dd"));

                    tvEndDate.setText(getResources().getString(R.string.checkout_label)
                            + " " + Utils.parseDateFromToCustomFormat(booking.getEnd_date(), "yyyy-MM-dd", "yyyy/MM/dd"));
                    break;
            }

			tvNumberPerson.setText(getResources().getString(
					R.string.info_number_person)
					+ " " + booking.getNumberPersons());

			// differenza nei giorni
			try {
				// A parse failure here only skips the night count; the rest of the screen is still
				// filled.
				long startDate = AppConstant.myFormat.parse(booking.getStart_date()).getTime();
				long endDate = AppConstant.myFormat.parse(booking.getEnd_date()).getTime();

				long diff = endDate - startDate;
				// Whole days between check-in and check-out, rounded so that a daylight-saving
				// shift between the two dates (one hour more or less) keeps the night count.
				int datediff = (int) Math.round(diff / (24 * 60 * 60 * 1000.0));

				// For example, a two-night stay across a spring-forward shift spans 47 hours;
				// 47/24 is about 1.96, which rounds to 2.
				booking.setNumberNights(datediff);
				tvNumberNight.setText(getResources().getString(
						R.string.info_number_night)
						+ " " + booking.getNumberNights());

			} catch (ParseException e) {
				e.printStackTrace();
			}

            // Amounts are shown with two decimals and the default locale's decimal separator, so
            // 130.0 shows as 130.00 or 130,00.
            tvTariff.setText(String.format("%.2f", Double.parseDouble(booking.getTariff_price())));
			tvRoomPrice.setText(String.format("%.2f", Double.parseDouble(booking.getTotalPrice())));
			tvDiscountEuro.setText(String.format("%.2f",Double.parseDouble(booking.getDiscountPrice())));
			tvTotalFinalRoomPrice.setText(String.format("%.2f",Double.parseDouble(booking.getTotalFinalPrice())));
			tvAdvancePrice.setText(String.format("%.2f",Double.parseDouble(booking.getAdvancePrice())));
			tvToPayOff.setText(String.format("%.2f",Double.parseDouble(booking.getPayOffPrice())));
			tvNotetv.setText(booking.getNote());

			// States other than the three handled neither set the state text nor reveal the
			// confirm button; only the to-confirm state makes it visible.
			switch (Integer.parseInt(booking.getState_id())) {
			case AppConstant.BOOKING_CONFIRMED: // Confermata
				tvBookingState.setText(getResources().getString(
						R.string.booking_state_confirmed_info));
				break;
			case AppConstant.BOOKING_TO_CONFIR: // Da confermare
				tvBookingState.setText(getResources().getString(
						R.string.booking_state_toconfirm_info));
				btnBookingConfirm.setVisibility(View.VISIBLE);
				break;
			case AppConstant.BOOKING_EXTERN: // esterna
				tvBookingState.setText(getResources().getString(
						R.string.booking_state_external_info));
				break;
			}

            /**
             * Servizi della prenotazione
             * */
            serviceItems.clear();

            // The list was cleared just above, so a reload after an edit replaces services rather
            // than duplicating them. A missing "servizi" array throws JSONException after the
            // booking views are already filled.
            JSONArray services = response.getJSONArray("servizi");
            int number_services = services.length();

            if (number_services > 0) {

                // looping through all services
                for (int i = 0; i < number_services; i++) {

                    Service service = new Service();
                    JSONObject services_details = services.getJSONObject(i);

                    service.setId(services_details.getString("id"));
                    service.setName(services_details.getString("nome"));
                    service.setPrice((services_details.getString("prezzo")));
                    service.setType((services_details.getString("tipo_servizio")));
                    // Every service returned belongs to this booking, so each is marked checked.
                    service.setChecked(true);

                    serviceItems.add(service);

                }

                bookingServicesItemAdapter.notifyDataSetChanged();
                Utils.setListViewHeightBasedOnChildren(listViewServices);

                // Builds a comma-separated id list with a trailing comma, so ids 4 and 9 give
                // "4,9,". With no services, the booking's services id is not set here.
                String serviceIds = "";
                for (int y = 0; y < serviceItems.size(); y++)
                    serviceIds = serviceIds + serviceItems.get(y).getId() + ",";
                booking.setServices_id(serviceIds);

            } else {

                // The adapter is still notified with no services, so rows from an earlier load
                // disappear.
                bookingServicesItemAdapter.notifyDataSetChanged();
                Utils.setListViewHeightBasedOnChildren(listViewServices);

            }

			scrollview_layout.setVisibility(View.VISIBLE);

		} catch (JSONException e) {
			e.printStackTrace();
			e.getMessage();
			Toast.makeText(mActivity, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

    /**
     * Sends a confirm (ACTION_CONFIRM_BOOKING) or delete (ACTION_DELETE_BOOKING) request for the current booking at HIGH priority.
     * Offline it does nothing. Any other action leaves url_set_booking with its previous value or
     * null.
     */
    private void setBooking(final int action) {
        // Returned to Volley by the overridden getPriority, so the queue dispatches this request
        // ahead of lower-priority ones.
        Request.Priority priority = Request.Priority.HIGH; // <-- Force
        // custom
        // priority

        if (ConnectivityReceiver.isConnectedToInternet(mActivity)) {
            // making fresh volley request and getting json
            pbLoading.setVisibility(View.VISIBLE);

            switch (action) {
                case AppConstant.ACTION_CONFIRM_BOOKING:
                    url_set_booking = AppConstant.URL_CONFIRM_BOOKING;
                    break;

                case AppConstant.ACTION_DELETE_BOOKING:
                    url_set_booking = AppConstant.URL_DELETE_BOOKING;
                    break;
            }

            // POST with form parameters from getParams; the reply is read as text and then parsed
            // as JSON below.
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url_set_booking, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    VolleyLog.d(TAG, "Response: " + response.toString());
                    pbLoading.setVisibility(View.INVISIBLE);
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // Both "status" and "message" must be present. A missing one throws
                        // JSONException, which is only printed, so the screen stays open with the
                        // spinner hidden.
                        String status = jObj.getString("status");
                        jObj.getString("message");

                        // Only "ok" and "error" show a toast, and the generic message appears only
                        // for an action other than confirm or delete.
                        if (status.equals("ok")) {
                            switch (action) {
                                case AppConstant.ACTION_CONFIRM_BOOKING:
                                    Toast.makeText(mActivity,
                                            getResources().getString(R.string.booking_confirm_ok),
                                            Toast.LENGTH_SHORT).show();
                                    break;

                                case AppConstant.ACTION_DELETE_BOOKING:
                                    Toast.makeText(mActivity,
                                            getResources().getString(R.string.booking_delete_ok),
                                            Toast.LENGTH_SHORT).show();
                                    break;
                            }

                        } else if (status.equals("error")) {
                            switch (action) {
                                case AppConstant.ACTION_CONFIRM_BOOKING:
                                    Toast.makeText(mActivity,
                                            getResources().getString(R.string.booking_confirm_ko),
                                            Toast.LENGTH_SHORT).show();
                                    break;

                                case AppConstant.ACTION_DELETE_BOOKING:
                                    Toast.makeText(mActivity,
                                            getResources().getString(R.string.booking_delete_ko),
                                            Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(mActivity,
                                            getResources().getString(R.string.errorServerGeneric),
                                            Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                        // Whatever the status, once the JSON parses the screen closes with a
                        // refresh result so the caller reloads its data.
                        Intent intent = new Intent();
                        intent.putExtra("refresh", true);
                        setResult(RESULT_OK, intent);
                        finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure shows the generic error, hides the spinner and
                    // keeps the screen open.
                    try {
                        NetworkResponse response = error.networkResponse;
                        Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + response);
                        Toast.makeText(mActivity, getResources()
                                .getString(R.string.errorServerGeneric), Toast.LENGTH_LONG)
                                .show();
                        pbLoading.setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }) {

                /**
                 * Passing the request parameters
                 */
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // Volley calls this when it builds the request body, so the ids are read from
                    // the user and booking fields at send time.
                    params.put("id_bnb", user.getIdBnB());
                    params.put("id_utente", user.getId());
                    params.put("id_prenotazione", booking.getBooking_id());
                    Log.d(TAG, "params: " + params.toString());

                    return params;
                }

                @Override
                public Request.Priority getPriority() {
                    return priority;
                }

            };
            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    5000,
                    2,
                    1.0f));
            // Before queuing, the retry policy gives each attempt 5000 ms and allows up to two
            // retries at a constant timeout.
            AppController.getInstance().addToRequestQueue(strReq, TAG);

        }
    }
}

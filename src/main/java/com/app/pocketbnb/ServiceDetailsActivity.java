/*
 * Screen for adding or editing one service of the user's B&B: its name, price and type. When the
 * connection is re-established, the intent extras choose the mode. If an "id_servizio" is present,
 * it switches to edit mode and loads that service with a GET request that fills the form.
 * Otherwise it uses id "0" and keeps the order id for a new service. Saving checks that every
 * field is filled, then posts the form with action "modifica" or "aggiungi". On status "ok" it
 * returns RESULT_OK with a "refresh" extra and closes.
 */
package com.app.pocketbnb;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Service;
import com.app.pocketbnb.data_model.User;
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

public class ServiceDetailsActivity extends
		AbsBaseActivity {
	private static final String TAG = ServiceDetailsActivity.class.getSimpleName();
	private RelativeLayout root_layout;
	private EditText etName, etPrice;
	private EditText etStart, etEnd;
	private CheckBox cbUnaTantum;
	private SimpleDateFormat dateFormatter;
	private Calendar mCalendar, startDate, endDate;
	private DatePickerDialog startPickerDialog, endPickerDialog;
	private Spinner spnType;
	private ProgressBar pbLoading;
	private ArrayAdapter<String> spinnerAdapter;
	private TextView saveButton;
	private Activity mActivity;
	private String service_Id;
	private User user;
	/**
	 * True only in edit mode; it picks the save action and which success or failure toast is
	 * shown.
	 */
	private Boolean serviceExits = false;
	private String url_get_service_details;
	/**
	 * Set only in add mode, from the "id_ordine" extra, and sent as "id_ordine" on save.
	 */
	private Integer itemOrderId;
	private List<String> types = new ArrayList<String>();

	@Override
	public void onConnectionRestablished() {
		Bundle bundle = this.getIntent().getExtras();
		// A present "id_servizio" extra means an existing service is being edited, so its details
		// are fetched to fill the form.
		if (bundle.getString("id_servizio") != null) {
			serviceExits = true;
			service_Id = bundle.getString("id_servizio");
			fetchServiceDetails();
		} else {
			// "0" is the id sent for a service that does not exist yet.
			service_Id = "0";
			itemOrderId = bundle.getInt("id_ordine");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_service_details);

		// Set a toolbar to replace the action bar.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		mActivity = this;
		root_layout = (RelativeLayout) findViewById(R.id.content_layout);
		// Tapping the background hides the keyboard and normalizes the price the same way the
		// enter key does.
		root_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Utils.hideKeyboard(mActivity);
				// "0" or an empty field becomes empty; anything else is reformatted with two
				// decimals, e.g. "12,5" becomes "12.5", which parses to 12.5 and shows as "12.50".
				// A comma-decimal locale shows "12,50" instead.
				if (etPrice.length() > 0 && ! etPrice.getText().toString().equals("0")) {
					try {
						etPrice.setText(String.format("%.2f", Double.parseDouble(etPrice.getText().toString().replace(",","."))));
					} catch (NumberFormatException e) {
						// not a number, such as a lone separator: cleared like an empty field
						etPrice.setText("");
					}
				}else {
					etPrice.setText("");
				}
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
		// The floating button is wired but hidden, so its placeholder snackbar never shows.
		fab.setVisibility(View.GONE);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The stored user supplies the B&B id sent with both the fetch and the save requests.
		user = AppController.getInstance().getPrefManager().getUser();
		pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		etName = (EditText) findViewById(R.id.et_service_name);
		etPrice = (EditText) findViewById(R.id.et_service_price);
		// Returning true consumes the enter key so it doesn't reach the field; every other key
		// passes through. Enter fires on both key down and key up, so the formatting runs twice,
		// the second time on already formatted text.
		etPrice.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On the "enter" key, format the price and hide the keyboard
				if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
					if (etPrice.length() > 0 && ! etPrice.getText().toString().equals("0")) {
						try {
							etPrice.setText(String.format("%.2f", Double.parseDouble(etPrice.getText().toString().replace(",","."))));
						} catch (NumberFormatException e) {
							// not a number, such as a lone separator: cleared like an empty field
							etPrice.setText("");
						}
					}else {
						etPrice.setText("");
					}
					Utils.hideKeyboard(mActivity);
					return true;
				}
				return false;
			}
		});
		spnType = (Spinner) findViewById(R.id.spn_type);
		initSpinner();

		saveButton = (TextView) findViewById(R.id.toolbar_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an ArrayAdapter the item id equals the position, so position 0 of the type
				// list counts as no type chosen.
				if (etName.length() > 0 && etPrice.length() > 0 && spnType.getSelectedItemId() > 0) {
					Utils.hideKeyboard(mActivity);
					if (serviceExits) {
						setService("modifica");
					} else {
						setService("aggiungi");
					}

				}else{
					Toast.makeText(mActivity,getResources().getString(R.string.all_fields_are_required),Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The base class's onCreate runs only after the views and the user are bound.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Fills the spinner from the extra_type array. Each position is also the type id: it is sent
	 * as "id_tipo" on save and passed to setSelection on load.
	 */
	private void initSpinner() {
		types.clear();
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this,R.array.extra_type, R.layout.row_spinner_item );
		spinnerAdapter.setDropDownViewResource(R.layout.row_spinner_item);
		spnType.setAdapter(spinnerAdapter);
	}

	private void fetchServiceDetails() {
		// When offline nothing is requested and no message is shown, so the form stays empty.
		if (ConnectivityReceiver.isConnectedToInternet(this)) {
			pbLoading.setVisibility(View.VISIBLE);

			// The query string is appended to the base URL, and the positional placeholders take
			// the service id first and then the B&B id.
			url_get_service_details = String.format(AppConstant.URL_GET_SERVICE_DETAILS + "id_servizio=%1$s&id_bnb=%2$s",service_Id,user.getIdBnB());

			Log.d(TAG,url_get_service_details);

			JsonObjectRequest jsonReq = new JsonObjectRequest(
					Request.Method.GET,
					url_get_service_details,
					null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							VolleyLog.d(TAG,"Response: " + response.toString());
							pbLoading.setVisibility(View.INVISIBLE);
							parseJsonServiceDetails(response);

						}
					}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					NetworkResponse networkResponse = error.networkResponse;
					Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
					pbLoading.setVisibility(View.INVISIBLE);

				}
			});
			// 2.5s timeout, one retry
			jsonReq.setRetryPolicy(new DefaultRetryPolicy(2500 , 1, 1.0f));
			// Adding request to volley request queue
			AppController.getInstance().addToRequestQueue(jsonReq, TAG);
		}

	}

	/**
	 * Expects a "servizio" object with "nome", "prezzo" and "id_tipo". Only a JSONException is
	 * turned into the generic error toast.
	 */
	private void parseJsonServiceDetails(JSONObject response) {
		try {
			JSONObject obj = response.getJSONObject("servizio");

			Service s = new Service();
			s.setId(obj.getString("id"));
			s.setId_bnb(obj.getString("id_bnb"));
			s.setName(obj.getString("nome"));
			s.setPrice(obj.getString("prezzo"));
			s.setType(obj.getString("id_tipo"));

			etName.setText( s.getName().length() > 0 ? s.getName() : "" );
			// A price such as "7.5" is shown as "7.50"; an empty price leaves the field blank.
			etPrice.setText(s.getPrice().length() > 0 ? String.format("%.2f",Double.parseDouble(s.getPrice())) : "");
			// Uses the type id directly as the spinner position, matching how the type is sent on
			// save.
			spnType.setSelection(Integer.parseInt(s.getType()));

		}catch (JSONException e) {
			e.printStackTrace();
			e.getMessage();
			Toast.makeText(this, R.string.errorServerGeneric, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The action is "aggiungi" or "modifica" and goes to the server unchanged as the "action"
	 * parameter.
	 */
	private void setService(final String action) {
		final Request.Priority priority = Request.Priority.HIGH;
		if (ConnectivityReceiver.isConnectedToInternet(this)) {
			pbLoading.setVisibility(View.VISIBLE);

			StringRequest strReq = new StringRequest(Request.Method.POST,
					AppConstant.URL_SET_SERVICE,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							VolleyLog.d(TAG, "Response: " + response.toString());
							pbLoading.setVisibility(View.INVISIBLE);
							try {
								JSONObject obj = new JSONObject(response);
								String status = obj.getString("status");
								obj.getString("message");
								Intent mIntent ;
								// On success the caller is told to refresh its list before this
								// screen closes.
								if (status.equals("ok")) {
									if (serviceExits) {
										Toast.makeText(mActivity, getResources().getString(R.string.service_modify_ok),Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(mActivity, getResources().getString(R.string.service_add_ok),Toast.LENGTH_SHORT).show();
									}
									mIntent = new Intent();
									mIntent.putExtra("refresh",true);
									setResult(Activity.RESULT_OK, mIntent);
									finish();
								}else {
									// A status other than "ok" or "error" shows nothing and leaves
									// the screen open.
									if (status.equals("error")) {
										// The save button derives the action from serviceExits, so
										// these two branches cover its calls. The generic error
										// toast is reached only if the action and the mode
										// disagree.
										if ((serviceExits) & (action.equals("modifica"))) {
											Toast.makeText(mActivity, getResources().getString(R.string.service_modify_ko),Toast.LENGTH_SHORT).show();
										} else if (( ! serviceExits) & (action.equals("aggiungi"))) {
											Toast.makeText(mActivity, getResources().getString(R.string.service_add_ko),Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(mActivity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
										}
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
						NetworkResponse networkResponse = error.networkResponse;
						Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
						// The spinner is hidden even when the failure has no network response; no
						// message is shown to the user.
						pbLoading.setVisibility(View.INVISIBLE);
					}catch (Exception e){
						e.printStackTrace();
					}

				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					// Volley calls this when it builds the POST body, so the fields are read at
					// send time, not when save is tapped.
					Map<String, String> params = new HashMap<String, String>();
					params.put("action", action);
					params.put("id_servizio", service_Id);
					params.put("id_bnb", user.getIdBnB());
					params.put("nome", etName.getText().toString());
					// The comma is swapped back to a dot because the two-decimal formatting may
					// produce a comma under the device locale.
					params.put("prezzo", etPrice.getText().toString().replace(",","."));
					// Sends the spinner position as the type id; validation has already rejected
					// position 0.
					params.put("id_tipo", String.valueOf(spnType.getSelectedItemId()));
					params.put("id_ordine", String.valueOf(itemOrderId));
					Log.d(TAG,"params: "+ params.toString());

					return params;
				}

				@Override
				public Priority getPriority() {
					return priority;
				}

			};
			// 5s timeout, no retries: an add resent would create the service twice
			strReq.setRetryPolicy(new DefaultRetryPolicy(5000 , 0, 1.0f));
			// Adding request to volley request queue
			AppController.getInstance().addToRequestQueue(strReq, TAG);
		}
	}

	/**
	 * The up arrow behaves like back, so no result is set and the caller gets RESULT_CANCELED.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
}

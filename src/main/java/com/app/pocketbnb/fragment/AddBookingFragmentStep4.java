/*
 * Shows the summary of a booking built in earlier wizard steps, lets the user set a discount, an
 * advance, a note and an option expiry date, then posts the booking to the server through Volley.
 * newInstance packs the booking and chosen values into the arguments, and onCreate unpacks them
 * into fields. onCreateView fills the views and rewrites the stored check-in and check-out strings
 * into a display format chosen by the device language; getParams later parses that display format
 * back, so both switches must agree. The three price update methods keep the euro discount,
 * percentage, final price and balance fields consistent. A successful server reply hands the form
 * values to the host activity through OnSelectedPriceListener, which the host must implement or
 * onAttach throws.
 */
package com.app.pocketbnb.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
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
import com.android.volley.toolbox.StringRequest;
import com.app.pocketbnb.BookingWizard;
import com.app.pocketbnb.R;
import com.app.pocketbnb.adapter.BookingServicesItemAdapter;
import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Booking;
import com.app.pocketbnb.data_model.Service;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fourth step in the wizard , this Fragment show booking summary then sends booking information to the server
 */
public class AddBookingFragmentStep4 extends Fragment implements BookingWizard {
   /**
    * Used both as the log tag and as the request-queue tag that onDestroyView cancels by.
    */
   private static final String TAG = AddBookingFragmentStep4.class.getSimpleName();
   /**
    * Set in onAttach and used as the Context for the adapter, toasts, the date picker and keyboard
    * hiding.
    */
   private Activity mActivity;
   private TextView tvRoomName, tvClientName, tvStartDate, tvEndDate, tvNumberPerson, tvLabelTariff, tvTariff, tvTotalRoomPrice, tvTotalFinalRoomPrice, tvToPayOff;
   /**
    * mStartDate and mEndDate hold yyyy-MM-dd after onCreate but the display format after
    * onCreateView, which is the format getParams parses. mBookingState is overwritten in getParams
    * from the advance field.
    */
   private String mRoomName, mClientName, mStartDate, mEndDate, mRoomId, mRoomTariffId, mClientId, mBookingState, mSelectedTariff, mSelectedTariffPrice, mTotalRoomPrice, mRoomTypeId;
   private int mNumberPersons;
   /**
    * etDiscountPercentage and etDiscountEuro mirror each other: editing either one recomputes the
    * other against the room total.
    */
   private EditText etDiscountPercentage, etAdvancePrice, etNote, etDiscountEuro, etOptionExpiration;
   private Button btnBook;
   private ProgressBar pbLoading;
   private User user;
   /**
    * The initial empty list stays only when the fragment has no arguments; otherwise onCreate
    * replaces it with the list passed to newInstance.
    */
   private ArrayList<Service> mServiceList = new ArrayList<Service>();
   private RelativeLayout rootLayout;
   private BookingServicesItemAdapter bookingServicesItemAdapter;
   private OnSelectedPriceListener onSelectedPriceListener;
   private Booking mBookingToAdd;
   private ListView listViewServices;
   /**
    * Language code read in onCreateView. "it" selects dd/MM/yyyy and every other language
    * yyyy/MM/dd, both for display and for parsing back in getParams.
    */
   private String locale;
   /**
    * Formats the picked date as yyyy-MM-dd, which is then reformatted into the display format for
    * the expiry field.
    */
   private SimpleDateFormat dateFormatter;
   private Calendar mCalendar;
   private DatePickerDialog optionExpirationPickerDialog;
   private CheckBox cbConfirmsInAdvance;

   /**
    * The bundle keys written here must match the ones onCreate reads back.
    */
   public static AddBookingFragmentStep4 newInstance(Booking booking, String tariffa, String prezzoTariffa, ArrayList<Service> servizi, String prezzoTotaleCamera) {
      AddBookingFragmentStep4 f = new AddBookingFragmentStep4();
      Bundle args = new Bundle();
      args.putParcelable("prenotazioni", booking);
      args.putString("tariffa", tariffa);
      args.putString("prezzo_tariffa", prezzoTariffa);
      args.putParcelableArrayList("servizi", servizi);
      args.putString("prezzo_totale_camera", prezzoTotaleCamera);
      f.setArguments(args);
      return f;
   }

   /**
    * Does nothing, so forward navigation in the wizard sends nothing; the booking is sent only
    * from the book button.
    */
   @Override
   public void doForward() {
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Without arguments every string field stays null and the services list stays empty.
      if (getArguments() != null) {
         mBookingToAdd = getArguments().getParcelable("prenotazioni");
         mSelectedTariff = getArguments().getString("tariffa");
         mSelectedTariffPrice = getArguments().getString("prezzo_tariffa");
         mServiceList = getArguments().getParcelableArrayList("servizi");
         mTotalRoomPrice = getArguments().getString("prezzo_totale_camera");
         // Copies the booking fields one by one so the rest of the fragment works on plain strings
         // rather than on the Booking object.
         mRoomName = mBookingToAdd.getRoom_name();
         mClientName = mBookingToAdd.getClient_name();
         mStartDate = mBookingToAdd.getStart_date();
         mEndDate = mBookingToAdd.getEnd_date();
         mNumberPersons = mBookingToAdd.getNumberPersons();
         mRoomId = mBookingToAdd.getRoom_id();
         mRoomTariffId = mBookingToAdd.getTariff_id();
         mClientId = mBookingToAdd.getClient_id();
         mBookingState = mBookingToAdd.getState_id();
         mRoomTypeId = mBookingToAdd.getType_id();
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_add_booking_step4, container, false);
      locale = Locale.getDefault().getLanguage();
      findViewById(rootView);
      listViewServices = (ListView) rootView.findViewById(R.id.listview);
      // The services list is for reading only: no choice mode and no focus, so taps and focus go
      // to the price fields.
      listViewServices.setChoiceMode(ListView.CHOICE_MODE_NONE);
      listViewServices.setFocusable(false);
      bookingServicesItemAdapter = new BookingServicesItemAdapter(mActivity, mServiceList);
      listViewServices.setAdapter(bookingServicesItemAdapter);
      bookingServicesItemAdapter.notifyDataSetChanged();
      Utils.setListViewHeightBasedOnChildren(listViewServices);
      tvRoomName.setText(mRoomName);
      tvClientName.setText(mClientName);
      // Converts the stored server dates into the display format. From here on mStartDate and
      // mEndDate hold display text, which getParams turns back into yyyy-MM-dd.
      switch (locale) {
         case "it":
            mStartDate = Utils.parseDateFromToCustomFormat(mStartDate, "yyyy-MM-dd", "dd/MM/yyyy");
            mEndDate = Utils.parseDateFromToCustomFormat(mEndDate, "yyyy-MM-dd", "dd/MM/yyyy");
            break;
         case "en":
         default:
            mStartDate = Utils.parseDateFromToCustomFormat(mStartDate, "yyyy-MM-dd", "yyyy/MM/dd");
            mEndDate = Utils.parseDateFromToCustomFormat(mEndDate, "yyyy-MM-dd", "yyyy/MM/dd");
            break;
      }
      tvStartDate.setText(getResources().getString(R.string.checkin_label) + " " + mStartDate);
      tvEndDate.setText(getResources().getString(R.string.checkout_label) + " " + mEndDate);
      tvNumberPerson.setText(getResources().getString(R.string.info_number_person) + " " + mNumberPersons);
      tvLabelTariff.setText(mSelectedTariff);
      tvTariff.setText(mSelectedTariffPrice);
      // All three totals start at the room total; the price update methods later change only the
      // final price and the balance to pay.
      tvTotalRoomPrice.setText(mTotalRoomPrice);
      tvTotalFinalRoomPrice.setText(mTotalRoomPrice);
      tvToPayOff.setText(mTotalRoomPrice);
      // The stored user supplies the id_bnb and id_utente parameters in getParams.
      user = AppController.getInstance().getPrefManager().getUser();

      rootLayout = (RelativeLayout) rootView.findViewById(R.id.content_layout);
      rootLayout.setVisibility(View.VISIBLE);
      // Tapping the background commits whichever price field has focus, because edits are
      // otherwise applied only on Enter or when booking.
      rootLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Utils.hideKeyboard(mActivity);
            if (etDiscountPercentage.isFocused()) {
               updateOtherPriceFromPercentageDiscount();
               Log.d(TAG, "etDiscountPercentage focused");
            } else if (etDiscountEuro.isFocused()) {
               updateOtherPriceFromEuroDiscount();
               Log.d(TAG, "etDiscountEuro focused");
            } else if (etAdvancePrice.isFocused()) {
               updateOtherPriceFromAdvance();
               Log.d(TAG, "etAdvancePrice focused");
            }
         }
      });

      dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
      etOptionExpiration = (EditText) rootView.findViewById(R.id.et_option_expiration);
      // TYPE_NULL keeps the soft keyboard from typing into the field, so the expiry date can only
      // come from the picker.
      etOptionExpiration.setInputType(InputType.TYPE_NULL);
      mCalendar = Calendar.getInstance();
      // The dialog opens on the current date, taken from mCalendar just before.
      optionExpirationPickerDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {

         public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // A fresh calendar is set to the picked day; only the date part reaches the field,
            // because dateFormatter drops the time.
            mCalendar = Calendar.getInstance();
            mCalendar.set(year, monthOfYear, dayOfMonth);
            switch (locale) {
               case "it":
                  etOptionExpiration.setText(Utils.parseDateFromToCustomFormat(dateFormatter.format(mCalendar.getTime()), "yyyy-MM-dd", "dd/MM/yyyy"));
                  break;
               case "en":
               default:
                  etOptionExpiration.setText(Utils.parseDateFromToCustomFormat(dateFormatter.format(mCalendar.getTime()), "yyyy-MM-dd", "yyyy/MM/dd"));
                  break;
            }
         }

      }, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
      optionExpirationPickerDialog.setTitle(getResources().getString(R.string.hint_option_expiration));
      etOptionExpiration.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            optionExpirationPickerDialog.show();
         }
      });
      return rootView;
   }

   /**
    * Binds the views and sets their listeners. onCreateView calls it before anything reads these
    * fields.
    */
   private void findViewById(View v) {
      tvRoomName = (TextView) v.findViewById(R.id.tv_room_name);
      tvClientName = (TextView) v.findViewById(R.id.tv_client_name);
      tvStartDate = (TextView) v.findViewById(R.id.tv_checkin);
      tvEndDate = (TextView) v.findViewById(R.id.tv_checkout);
      tvNumberPerson = (TextView) v.findViewById(R.id.tv_number_person);
      tvLabelTariff = (TextView) v.findViewById(R.id.tv_label_tariff);
      tvTariff = (TextView) v.findViewById(R.id.tv_tariff);
      tvTotalRoomPrice = (TextView) v.findViewById(R.id.tv_total_price);
      tvTotalFinalRoomPrice = (TextView) v.findViewById(R.id.tv_total_final_price);
      tvToPayOff = (TextView) v.findViewById(R.id.tv_to_pay_off);
      etDiscountPercentage = (EditText) v.findViewById(R.id.et_total_percentage_discount);
      // Enter commits the percentage; returning true consumes the key so it is not also handled by
      // the field itself.
      etDiscountPercentage.setOnKeyListener(new View.OnKeyListener() {
         public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
               updateOtherPriceFromPercentageDiscount();
               return true;
            }
            return false;
         }
      });
      etDiscountEuro = (EditText) v.findViewById(R.id.et_total_euro_discount);
      // Enter commits the euro discount and recomputes the percentage from it.
      etDiscountEuro.setOnKeyListener(new View.OnKeyListener() {
         public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
               updateOtherPriceFromEuroDiscount();
               return true;
            }
            return false;
         }
      });
      etAdvancePrice = (EditText) v.findViewById(R.id.et_advance_price);
      // Enter reformats the advance and recomputes the balance to pay.
      etAdvancePrice.setOnKeyListener(new View.OnKeyListener() {
         public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
               updateOtherPriceFromAdvance();
               return true;
            }
            return false;
         }
      });
      etNote = (EditText) v.findViewById(R.id.et_note);
      btnBook = (Button) v.findViewById(R.id.btn_book);
      btnBook.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // A booking needs either an option expiry date or an advance payment. Without an
            // expiry, an advance that makes it an option (empty or zero, as in getParams) sends nothing.
            if (etOptionExpiration.getText().length() == 0 && noAdvance()) {
               Toast.makeText(mActivity, getResources().getString(R.string.info_expiredDateOrAdvancePriceNeeded), Toast.LENGTH_SHORT).show();
            } else {
               // Euro runs before percentage, so the euro value decides. Example: total 200 and
               // euro 30 give 15.00 %, then the percentage pass turns 15.00 back into 30.00,
               // leaving a final price of 170.00.
               if (etDiscountEuro.getText().length() > 0)
                  updateOtherPriceFromEuroDiscount();
               if (etDiscountPercentage.getText().length() > 0)
                  updateOtherPriceFromPercentageDiscount();
               setBooking();
            }
         }
      });
      pbLoading = (ProgressBar) v.findViewById(R.id.pbLoading);
   }

   /**
    * Posts the booking only when connected; offline it returns without a request or a message.
    */
   private void setBooking() {
      Request.Priority mPriority = Request.Priority.HIGH;
      if (ConnectivityReceiver.isConnectedToInternet(mActivity)) {
         // The progress bar is hidden again in both the success and the error callback.
         pbLoading.setVisibility(View.VISIBLE);
         final String url = AppConstant.URL_SET_BOOKING;
         final StringRequest setBookingReq = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
               @Override
               public void onResponse(String response) {
                  VolleyLog.d(TAG, "Response: " + response.toString());
                  pbLoading.setVisibility(View.INVISIBLE);
                  try {
                     // getString throws when a key is missing, including id_prenotazione on a
                     // non-ok reply. The exception is only printed, so no toast appears and the
                     // progress bar stays hidden.
                     JSONObject obj = new JSONObject(response);
                     String status = obj.getString("status");
                     String message = obj.getString("message");
                     final String idBooking = obj.getString("id_prenotazione");
                     if (status.equals("ok")) {
                        Toast.makeText(mActivity, getResources().getString(R.string.booking_add_ok), Toast.LENGTH_SHORT).show();
                        // Hands the form values as they are at reply time to the host activity,
                        // which handles what follows the booking.
                        if (onSelectedPriceListener != null)
                           onSelectedPriceListener.onSelectedPrice(etDiscountEuro.getText().toString(), etAdvancePrice.getText().toString(), tvToPayOff.getText().toString(), etNote.getText().toString(), idBooking, mBookingState, etOptionExpiration.getText().toString(), tvTotalRoomPrice.getText().toString(), tvTotalFinalRoomPrice.getText().toString(), mServiceList);
                     } else if (status.equals("error"))
                        Toast.makeText(mActivity, getResources().getString(R.string.booking_add_ko), Toast.LENGTH_SHORT).show();
                     else
                        Toast.makeText(mActivity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                  } catch (JSONException e) {
                     e.printStackTrace();
                  }
               }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               try {
                  // Volley leaves networkResponse null when no response arrived, for example on a
                  // timeout; string concatenation prints it as null.
                  NetworkResponse networkResponse = error.networkResponse;
                  Log.e(TAG, "Volley error: " + error.getMessage() + ", code: " + networkResponse);
                  Toast.makeText(mActivity, getResources().getString(R.string.errorServerGeneric), Toast.LENGTH_LONG).show();
                  pbLoading.setVisibility(View.INVISIBLE);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
         }) {
            // Volley calls this when it builds the request body, so the views are read at send
            // time rather than when setBooking ran.
            @Override
            protected Map<String, String> getParams() {
               Map<String, String> params = new HashMap<String, String>();
               params.put("id_bnb", user.getIdBnB());
               params.put("id_utente", user.getId());
               params.put("id_camera", mRoomId);
               params.put("id_tariffa", "0"); // always 0
               // Decimal commas become dots for the server, since prices may be shown with a
               // comma.
               params.put("prezzo", mSelectedTariffPrice.replace(",", "."));
               params.put("id_cliente", mClientId);
               // The state is derived from the advance at send time. An empty advance or a zero,
               // also as "0.00" written by updateOtherPriceFromAdvance, gives 2, and any other text
               // gives 1.
               if (noAdvance())
                  mBookingState = String.valueOf(AppConstant.BOOKING_TO_CONFIR);
               else
                  mBookingState = String.valueOf(AppConstant.BOOKING_CONFIRMED);
               params.put("id_stato", mBookingState); //1: Prenotazione, 2: Opzione
               params.put("id_tipo", mRoomTypeId);
               // Parses the display dates back into yyyy-MM-dd. The patterns must match the ones
               // onCreateView wrote for the same language.
               switch (locale) {
                  case "it":
                     params.put("data_inizio", Utils.parseDateFromToCustomFormat(mStartDate, "dd/MM/yyyy", "yyyy-MM-dd"));
                     params.put("data_fine", Utils.parseDateFromToCustomFormat(mEndDate, "dd/MM/yyyy", "yyyy-MM-dd"));
                     break;
                  case "en":
                  default:
                     params.put("data_inizio", Utils.parseDateFromToCustomFormat(mStartDate, "yyyy/MM/dd", "yyyy-MM-dd"));
                     params.put("data_fine", Utils.parseDateFromToCustomFormat(mEndDate, "yyyy/MM/dd", "yyyy-MM-dd"));
               }
               // The final total is recomputed from the euro discount rather than read from the
               // final price view. Example: total 200 and discount 30 send "170.0", because
               // String.valueOf of a double keeps one decimal.
               if (etDiscountEuro.getText().length() > 0) {
                  double discountEuro = Double.parseDouble(etDiscountEuro.getText().toString().replace(",", "."));
                  double totalRoomPrice = Double.parseDouble(tvTotalRoomPrice.getText().toString().replace(",", "."));
                  double totalFinalRoomPrice = totalRoomPrice - discountEuro;
                  params.put("totale_finale", String.valueOf(totalFinalRoomPrice));
               } else {
                  params.put("totale_finale", tvTotalRoomPrice.getText().toString().replace(",", "."));
               }
               // Empty advance, discount and note fields are all sent as "0".
               params.put("anticipo", etAdvancePrice.getText().length() > 0 ? etAdvancePrice.getText().toString().replace(",", ".") : "0");
               params.put("sconto", etDiscountEuro.getText().length() > 0 ? etDiscountEuro.getText().toString().replace(",", ".") : "0");
               params.put("note", etNote.getText().length() > 0 ? etNote.getText().toString() : "0");
               params.put("numero_persone", String.valueOf(mNumberPersons));

               // Joins the ids of the checked services with a trailing comma: ids 3 and 7 give
               // "3,7," and no checked service gives an empty string.
               String idServiziToStore = "";
               for (int i=0; i<mServiceList.size(); i++){
                  if (mServiceList.get(i).isChecked())
                     idServiziToStore += mServiceList.get(i).getId() + ",";
               }
               params.put("servizi", idServiziToStore);
               // The expiry date is converted back from display format; with no date, "0" is sent.
               if (etOptionExpiration.getText().length() > 0) {
                  switch (locale) {
                     case "it":
                        params.put("data_opzione", Utils.parseDateFromToCustomFormat(etOptionExpiration.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd"));
                        break;
                     case "en":
                     default:
                        params.put("data_opzione", Utils.parseDateFromToCustomFormat(etOptionExpiration.getText().toString(), "yyyy/MM/dd", "yyyy-MM-dd"));
                        break;
                  }
               } else
                  params.put("data_opzione", "0");
               Log.d(TAG, "params: " + params.toString());
               return params;
            }

            // Reports the HIGH priority chosen at the start of setBooking to the request queue.
            @Override
            public Request.Priority getPriority() {
               return mPriority;
            }
         };
         // Adding request to request queue
         setBookingReq.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1));
         // The TAG lets onDestroyView cancel this request.
         AppController.getInstance().addToRequestQueue(setBookingReq, TAG);
      }
   }

   /**
    * Keeps the host as the Activity and listener. A host that does not implement
    * OnSelectedPriceListener fails here, at attach time.
    */
   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      mActivity = (Activity) context;
      if (context instanceof OnSelectedPriceListener) {
         onSelectedPriceListener = (OnSelectedPriceListener) context;
      } else {
         throw new RuntimeException(context.toString() + " must implement OnSelectedPriceListener");
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // A reply after the user left the step would reach views no longer shown
      AppController.getInstance().cancelPendingRequests(TAG);
   }

   /**
    * Clearing the listener keeps a late reply from reaching a detached host; onResponse checks it
    * for null.
    */
   @Override
   public void onDetach() {
      super.onDetach();
      onSelectedPriceListener = null;
   }

   /**
    * Receives the booking values after the server accepts them: the discount, advance, balance,
    * note, new booking id, state, expiry and both totals as displayed text, plus the services
    * list.
    */
   public interface OnSelectedPriceListener {
      public void onSelectedPrice(String priceDiscount, String advancePrice, String finalPrice, String note, String idBooking, String stateId, String optionExpiration, String roomTariffPrice, String roomFinalPrice, ArrayList<Service> serviceList);
   }

   /**
    * Derives the euro discount, final price and balance from the percentage. Example: total 200
    * and 10 % give 20.00 off and a final price of 180.00; an advance of 50 then leaves 130.00 to
    * pay.
    */
   private void updateOtherPriceFromPercentageDiscount() {
      try {
         if (etDiscountPercentage.length() > 0) {
            String discountPercentage = etDiscountPercentage.getText().toString().replace(",", ".");
            double discountEuro = (Double.parseDouble(tvTotalRoomPrice.getText().toString().replace(",", ".")) * Double.parseDouble(discountPercentage) / 100.0);
            etDiscountEuro.setText(String.format("%.2f", discountEuro));
            // Parses back the euro text just written, so the rounded two-decimal value is what
            // gets subtracted. The %.2f output follows the default locale and may use a comma,
            // which the replace handles.
            double finalRoomPrice = Double.parseDouble(tvTotalRoomPrice.getText().toString().replace(",", ".")) - Double.parseDouble(etDiscountEuro.getText().toString().replace(",", "."));
            tvTotalFinalRoomPrice.setText(String.format("%.2f", finalRoomPrice));

         } else {
            // An empty percentage resets both discount fields to the euro and percentage strings
            // from resources.
            etDiscountEuro.setText(getResources().getString(R.string.euro));
            etDiscountPercentage.setText(getResources().getString(R.string.percentage));
         }
         // The balance is always final price minus advance, or the final price itself when there
         // is no advance.
         if (etAdvancePrice.length() > 0) {
            String advancePrice = etAdvancePrice.getText().toString().replace(",", ".");
            double toPayOff = Double.parseDouble(tvTotalFinalRoomPrice.getText().toString().replace(",", ".")) - Double.parseDouble(advancePrice);
            tvToPayOff.setText(String.format("%.2f", toPayOff));
         } else
            tvToPayOff.setText(tvTotalFinalRoomPrice.getText().toString());
      } catch (NumberFormatException e) {
         e.printStackTrace();
      } catch (Resources.NotFoundException e) {
         e.printStackTrace();
      } finally {
         Utils.hideKeyboard(mActivity);
      }
   }

   /**
    * Derives the percentage, final price and balance from the euro discount. Example: total 200
    * and 30 off give 15.00 % and a final price of 170.00.
    */
   private void updateOtherPriceFromEuroDiscount() {
      try {
         if (etDiscountEuro.length() > 0) {
            String discountEuro = etDiscountEuro.getText().toString().replace(",", ".");
            // The percentage is the discount divided by the room total shown in tvTotalRoomPrice,
            // not by the final price.
            double discountPercentage = (Double.parseDouble(discountEuro) * 100.0 / Double.parseDouble(tvTotalRoomPrice.getText().toString().replace(",", ".")));
            etDiscountPercentage.setText(String.format("%.2f", discountPercentage));
            double finalRoomPrice = Double.parseDouble(tvTotalRoomPrice.getText().toString().replace(",", ".")) - Double.parseDouble(etDiscountEuro.getText().toString().replace(",", "."));
            tvTotalFinalRoomPrice.setText(String.format("%.2f", finalRoomPrice));

         } else {
            etDiscountEuro.setText(getResources().getString(R.string.euro));
            etDiscountPercentage.setText(getResources().getString(R.string.percentage));
         }
         // Recomputes the balance from the final price written just above, so the discount and the
         // advance combine.
         if (etAdvancePrice.length() > 0) {
            String advancePriceStr = etAdvancePrice.getText().toString().replace(",", ".");
            double toPayOff = Double.parseDouble(tvTotalFinalRoomPrice.getText().toString().replace(",", ".")) - Double.parseDouble(advancePriceStr);
            tvToPayOff.setText(String.format("%.2f", toPayOff));
         } else
            tvToPayOff.setText(tvTotalFinalRoomPrice.getText().toString());
      } catch (NumberFormatException e) {
         e.printStackTrace();
      } catch (Resources.NotFoundException e) {
         e.printStackTrace();
      } finally {
         Utils.hideKeyboard(mActivity);
      }
   }

   /** An empty advance or a zero, also written with decimals such as "0.00", is no advance. */
   private boolean noAdvance() {
      // Matches "0", "00", "0.", "0.00" and "0,00", but not "0.5". This same test decides both the
      // booking state in getParams and whether the book button requires an expiry date.
      return etAdvancePrice.getText().length() == 0 || etAdvancePrice.getText().toString().matches("0+([.,]0*)?");
   }

   /**
    * Rewrites the advance with two decimals and recomputes the balance. Example: "50" becomes
    * "50.00", and a final price of 170 leaves 120.00. As in the discount methods, non-numeric
    * input leaves the fields as they are.
    */
   private void updateOtherPriceFromAdvance(){
      try {
         if (etAdvancePrice.length() > 0) {
            String advancePriceStr = etAdvancePrice.getText().toString().replace(",", ".");
            // The advance is rewritten with two decimals, but the subtraction below parses the
            // original string, so the balance is computed from the unrounded value.
            etAdvancePrice.setText(String.format("%.2f", Double.parseDouble(advancePriceStr)));
            double toPayOff = Double.parseDouble(tvTotalFinalRoomPrice.getText().toString().replace(",", ".")) - Double.parseDouble(advancePriceStr);
            tvToPayOff.setText(String.format("%.2f", toPayOff));
         } else
            tvToPayOff.setText(tvTotalFinalRoomPrice.getText().toString());
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }
      // Runs outside the try, after any caught NumberFormatException; a Resources exception is not
      // caught here, unlike in the discount methods.
      Utils.hideKeyboard(mActivity);
   }
}

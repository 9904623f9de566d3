/*
 * Hosts the home screen: a bottom bar swaps five top-level fragments into content_layout, and the
 * add-booking wizard stacks its later steps over its first one on the back stack. Each step
 * reports its choices to a listener method here (onSelectedDate, onSelectedCamera,
 * onSelectedTariff, onSelectedPrice), which copies them into mBooking and shows the next step; the
 * last one opens BookingAddedSummaryActivity with the finished booking. A fragment lifecycle
 * callback calls updateToolbar whenever a fragment's view is created, so the toolbar shows only
 * the controls of the current fragment, and onClick forwards those controls to that fragment by
 * cast. mBooking survives recreation through the saved instance state.
 */
package com.app.pocketbnb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.data_model.Booking;
import com.app.pocketbnb.data_model.Service;
import com.app.pocketbnb.fragment.AddBookingFragment;
import com.app.pocketbnb.fragment.AddBookingFragmentStep2;
import com.app.pocketbnb.fragment.AddBookingFragmentStep3;
import com.app.pocketbnb.fragment.AddBookingFragmentStep4;
import com.app.pocketbnb.fragment.CalendarFragment;
import com.app.pocketbnb.fragment.ClientsFragment;
import com.app.pocketbnb.fragment.OtherFragment;
import com.app.pocketbnb.fragment.SearchBookingFragment;
import com.app.pocketbnb.helper.Utils;
import com.app.pocketbnb.permission.PhonePermission;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Home screen: a bottom bar switches between calendar, booking search, add-booking wizard,
 * clients and the "other" menu; the toolbar holds the title and the current part's controls.
 */
public class MainActivity extends AbsBaseActivity implements View.OnClickListener,
        AddBookingFragment.OnSelectedDateListener, AddBookingFragmentStep2.OnSelectedCameraListener,
        AddBookingFragmentStep3.OnSelectedTariffListener, AddBookingFragmentStep4.OnSelectedPriceListener,
        CalendarFragment.OnCalendarFragmentListener, OnBookingExpiredListener,
        OtherFragment.OnItemOtherSelectedListener {

    /**
     * These are the toolbar controls. Every one except toolbarTitle and tvExpired gets this
     * activity as its click listener through bind.
     */
    private TextView toolbarTitle, tvPrevious, tvNext, tvRefresh, tvAddClient, tvBack, tvForward, tvExpired;
    // The booking the wizard is building, filled in step by step
    private Booking mBooking;

    @Override
    public void onConnectionRestablished() {
        Fragment current = getCurrentFragment();
        // Only the calendar reloads data here. The view check skips a calendar fragment whose view
        // has not been created yet or is already destroyed.
        if (current instanceof CalendarFragment && current.getView() != null)
            ((CalendarFragment) current).refreshCalendar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        tvPrevious = bind(R.id.toolbar_previous);
        tvNext = bind(R.id.toolbar_next);
        tvRefresh = bind(R.id.toolbar_refresh);
        tvAddClient = bind(R.id.toolbar_add_client);
        tvBack = bind(R.id.toolbar_back);
        tvForward = bind(R.id.toolbar_forward);
        tvExpired = (TextView) findViewById(R.id.tv_expired_bookings);
        // The five bottom-bar buttons only need the click listener, so bind's return value is
        // dropped.
        for (int id : new int[]{R.id.btn_calendar, R.id.btn_search, R.id.btn_add_booking, R.id.btn_clients, R.id.btn_other})
            bind(id);

        // The parts hide the action bar while they build their view; it comes back here with the
        // controls of the part shown (the calendar brings it back once loaded).
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // The false flag below limits the callback to fragments of this manager, so
                // fragments nested inside a part do not reset the toolbar.
                updateToolbar(f);
            }
        }, false);
        super.onCreate(savedInstanceState);
        // The permission check runs on every creation, including a recreation after rotation.
        new PhonePermission(this).checkAndRequestPermission();

        // After recreation the FragmentManager restores the shown fragment and its back stack on
        // its own, so only mBooking needs restoring; adding the calendar again would replace the
        // restored fragment.
        if (savedInstanceState == null)
            showPart(CalendarFragment.newInstance(null, null), R.id.btn_calendar);
        else
            mBooking = savedInstanceState.getParcelable(AppConstant.BOOKINGS);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mBooking is null until the first wizard step completes; a null parcelable is stored and
        // read back as null.
        outState.putParcelable(AppConstant.BOOKINGS, mBooking);
    }

    private TextView bind(int id) {
        TextView view = (TextView) findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    /**
     * Shows one of the five parts, leaving any wizard steps behind.
     */
    private void showPart(Fragment fragment, int buttonId) {
        // Pops every back-stack entry, so wizard steps left behind cannot come back through the
        // back key.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment).commit();
        // at once, so that no reply to the part left behind comes in between
        getSupportFragmentManager().executePendingTransactions();
        // The title is the text of the pressed bottom-bar button, so buttonId must belong to a
        // Button.
        toolbarTitle.setText(((Button) findViewById(buttonId)).getText());
    }

    /**
     * Shows the next wizard step; back returns to the previous one as it was left.
     */
    private void showWizardStep(Fragment step) {
        // The replaced step stays on the back stack with its state, so the toolbar back or the
        // system back brings it back as it was.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, step)
                .addToBackStack(null).commit();
    }

    private void updateToolbar(Fragment f) {
        // Any BookingWizard other than AddBookingFragment shows back, and any other than
        // AddBookingFragmentStep4 shows forward, so a middle step shows both. The calendar shows
        // previous, next and refresh.
        boolean calendar = f instanceof CalendarFragment;
        setVisible(tvPrevious, calendar);
        setVisible(tvNext, calendar);
        setVisible(tvRefresh, calendar);
        setVisible(tvAddClient, f instanceof ClientsFragment);
        setVisible(tvBack, f instanceof BookingWizard && !(f instanceof AddBookingFragment));
        // The last step sends the booking with its own button
        setVisible(tvForward, f instanceof BookingWizard && !(f instanceof AddBookingFragmentStep4));
        if (!calendar)
            getSupportActionBar().show();
    }

    private void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The casts below are reached only through controls that updateToolbar shows for the
        // matching fragment type, so current is of that type when they run.
        Fragment current = getCurrentFragment();
        switch (v.getId()) {
            case R.id.btn_calendar:
                showPart(CalendarFragment.newInstance(null, null), v.getId());
                break;
            case R.id.btn_search:
                showPart(SearchBookingFragment.newInstance(null, null), v.getId());
                break;
            case R.id.btn_add_booking:
                showPart(AddBookingFragment.newInstance(null, null), v.getId());
                break;
            case R.id.btn_clients:
                showPart(ClientsFragment.newInstance(null, null), v.getId());
                break;
            case R.id.btn_other:
                showPart(OtherFragment.newInstance(), v.getId());
                break;
            case R.id.toolbar_previous:
                ((CalendarFragment) current).goToPreviousSixMonth();
                break;
            case R.id.toolbar_next:
                ((CalendarFragment) current).goToNextSixMonth();
                break;
            case R.id.toolbar_refresh:
                ((CalendarFragment) current).refreshCalendar();
                break;
            case R.id.toolbar_add_client:
                ((ClientsFragment) current).openAddClientActivity();
                break;
            case R.id.toolbar_back:
                // Pops one wizard step. The step shown again has its view created anew, so the
                // lifecycle callback refreshes the toolbar for it.
                getSupportFragmentManager().popBackStack();
                break;
            case R.id.toolbar_forward:
                ((BookingWizard) current).doForward();
                break;
        }
    }

    @Override
    public void onCalendarFragmentLoaded() {
        getSupportActionBar().show();
    }

    @Override
    public void onBookingExpired(int expired) {
        tvExpired.setText(String.valueOf(expired));
        // A count of zero or less hides the badge.
        setVisible(tvExpired, expired > 0);
    }

    @Override
    public void onItemOtherSelected(String title) {
        // Same order as R.array.other_list_title
        Class<?>[] screens = {RoomsActivity.class, ServicesActivity.class, TemplatesActivity.class,
                BirthdayActivity.class, AccountActivity.class, VideoTutorialActivity.class};
        // The tapped title's index in other_list_title picks the screen, e.g. the third title
        // opens TemplatesActivity. A title not in the array (-1) or past the sixth opens nothing.
        int position = Arrays.asList(getResources().getStringArray(R.array.other_list_title)).indexOf(title);
        if (position >= 0 && position < screens.length)
            startActivity(new Intent(this, screens[position]));
    }

    @Override
    public void onSelectedDate(String from, String to) {
        // A fresh Booking drops anything left from an earlier run of the wizard.
        mBooking = new Booking();
        mBooking.setStart_date(from);
        mBooking.setEnd_date(to);
        showWizardStep(AddBookingFragmentStep2.newInstance(from, to));
    }

    @Override
    public void onSelectedCamera(String selectedClientId, String selectedRoomId, String selectedRoomTypeId,
                                 String numberPerson, String selectedRoomName, String selectedClientName) {
        mBooking.setClient_id(selectedClientId);
        mBooking.setClient_name(selectedClientName);
        mBooking.setRoom_id(selectedRoomId);
        mBooking.setRoom_name(selectedRoomName);
        mBooking.setType_id(selectedRoomTypeId);
        // numberPerson must be a decimal integer string.
        mBooking.setNumberPersons(Integer.parseInt(numberPerson));
        try {
            // The nights are the days between the two dates parsed with AppConstant.myFormat. If
            // either date fails to parse, setNumberNights is skipped and step 3 gets whatever the
            // booking already holds.
            mBooking.setNumberNights((int) CalendarFragment.daysBetween(
                    AppConstant.myFormat.parse(mBooking.getStart_date()),
                    AppConstant.myFormat.parse(mBooking.getEnd_date())));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        showWizardStep(AddBookingFragmentStep3.newInstance(selectedRoomId, mBooking.getStart_date(),
                mBooking.getEnd_date(), numberPerson, selectedRoomName, mBooking.getNumberNights()));
    }

    @Override
    public void onSelectedTariff(String id_tariff, String tariff_name, String tariff_price, String id_services,
                                 String room_total_price, ArrayList<Service> selectedServiceItems) {
        mBooking.setTariff_id(id_tariff);
        mBooking.setTariff_name(tariff_name);
        mBooking.setTariff_price(tariff_price);
        mBooking.setServices_id(id_services);
        // This is step 3's room total; onSelectedPrice later overwrites it with step 4's room
        // tariff price.
        mBooking.setTotalPrice(room_total_price);
        showWizardStep(AddBookingFragmentStep4.newInstance(mBooking, tariff_name, tariff_price,
                selectedServiceItems, room_total_price));
    }

    @Override
    public void onSelectedPrice(String priceDiscount, String advancePrice, String finalPrice, String note,
                                String idBooking, String stateId, String optionExpiration, String roomTariffPrice,
                                String roomFinalPrice, ArrayList<Service> serviceList) {
        mBooking.setBooking_id(idBooking);
        mBooking.setState_id(stateId);
        mBooking.setDiscountPrice(priceDiscount);
        mBooking.setAdvancePrice(advancePrice);
        // finalPrice is stored as the amount still to pay; the booking's final total comes from
        // roomFinalPrice below.
        mBooking.setPayOffPrice(finalPrice);
        mBooking.setNote(note);
        mBooking.setTotalPrice(roomTariffPrice);
        mBooking.setTotalFinalPrice(roomFinalPrice);
        // Step 4 shows the option expiry in the display format; the booking keeps the server's
        mBooking.setOptionExpirationDate(Utils.parseDateFromToCustomFormat(optionExpiration,
                Locale.getDefault().getLanguage().equals("it") ? AppConstant.IT_DATE_FORMAT : AppConstant.EN_DATE_FORMAT,
                AppConstant.EN_DATE_FORMAT_SERVER_REQUEST));

        // The calendar shows the new booking when the user comes back from the summary
        showPart(CalendarFragment.newInstance(null, null), R.id.btn_calendar);
        // The summary is started after showPart, so it opens above the calendar with the wizard
        // steps already gone from the back stack.
        Intent summary = new Intent(this, BookingAddedSummaryActivity.class);
        summary.putExtra(AppConstant.BOOKINGS, mBooking);
        // The service list travels separately so the summary can list the services ticked in the
        // wizard.
        summary.putParcelableArrayListExtra(AppConstant.SERVICES, serviceList);
        startActivity(summary);
    }
}

/*
 * Robolectric tests of the four-step add-booking wizard inside MainActivity, run against the
 * WebService test server. setUp seeds a new owner with a double room, an 80 tariff, one client and
 * any given services, then opens the wizard. The helpers pick dates, spinner items and services,
 * press forward and assert which step fragment is current. book() confirms the booking and returns
 * the Booking passed to the summary screen. The tests cover price arithmetic, option bookings with
 * an expiry, the summary's e-mail and SMS, and the wizard's refusals, including late server
 * replies that arrive after the user has moved on.
 */
package com.app.pocketbnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.data_model.Booking;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.fragment.AddBookingFragment;
import com.app.pocketbnb.fragment.AddBookingFragmentStep2;
import com.app.pocketbnb.fragment.AddBookingFragmentStep3;
import com.app.pocketbnb.fragment.AddBookingFragmentStep4;
import com.squareup.timessquare.CalendarPickerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.webservice.WebService;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddBookingTest extends AppTestCase {

    /**
     * Formats days as the server stores them in fields such as data_opzione. The wizard's own
     * expiry field shows yyyy/MM/dd instead.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The owner, room, client and activity are set by setUp, which each test calls first.
     */
    private User owner;
    private String roomId, clientId;
    private MainActivity main;

    @Test
    public void addOptionThroughWizardToSummaryAndClientMessage() throws Exception {
        // A single service: Colazione, price 4, type 4.
        setUp(new String[]{"Colazione", "4", "4"});
        toStep3(20, 23, "2");
        service(0);
        // Three nights (days 20 to 23) at 80 make 240. Colazione adds 4 × 2 persons × 3 nights =
        // 24, giving 264.
        assertEquals("264.00", shown(R.id.tv_room_total_price));
        forward(AddBookingFragmentStep4.class);
        assertEquals("Verdi Luca", shown(R.id.tv_client_name));

        // The expiry is picked through the DatePickerDialog the field opens, not by typing into
        // it.
        main.findViewById(R.id.et_option_expiration).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar expiry = day(10);
        picker.updateDate(expiry.get(Calendar.YEAR), expiry.get(Calendar.MONTH), expiry.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The field shows slashes, while the server stores the same day with dashes (see the
        // data_opzione check below).
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(expiry.getTime()), shown(R.id.et_option_expiration));
        enter(R.id.et_advance_price, "0"); // shown as 0.00, still no advance
        Booking booking = book();

        JSONObject stored = post("GetPrenotazione", "id_bnb", owner.getIdBnB(), "id_prenotazione",
                booking.getBooking_id()).getJSONObject("prenotazione");
        // State 2 is stored for a booking with an expiry and no advance. The test with an advance
        // of 70 expects state 1.
        assertEquals("2", stored.getString("id_stato"));
        assertEquals(DAY.format(expiry.getTime()), stored.getString("data_opzione"));
        assertEquals("264.00", stored.getString("totale_finale"));

        // book() only peeked at this intent, so it is still queued here.
        Intent toSummary = shadowOf(main).getNextStartedActivity();
        final BookingAddedSummaryActivity summary = Robolectric.buildActivity(BookingAddedSummaryActivity.class, toSummary).setup().get();
        waitUntil(() -> summary.findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE);
        ListView rows = (ListView) summary.findViewById(R.id.listview);
        // Row 1, not row 0, holds the room line.
        assertEquals("Camera: Camera Blu", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        rows.getChildAt(1).performClick();

        summary.findViewById(R.id.btn_send_email).performClick();
        Intent email = shadowOf(summary).getNextStartedActivity();
        assertEquals("mailto:luca@example.com", email.getDataString());
        String body = email.getStringExtra(Intent.EXTRA_TEXT);
        // The name appears twice: once in the greeting and once as the client line.
        assertTrue(body, body.startsWith("Gentile Verdi Luca,\n\nCliente: Verdi Luca\nArrivo: "));
        assertFalse(body.contains("Camera Blu"));
        // Nights 3 comes from days 20 to 23, and the tariff line joins the tariff's name and
        // price.
        assertTrue(body.contains("Notti: 3\nPersone: 2\nTariffa: Alta - 80\nServizio: Colazione\nTotale camera (€): 264.00\n"));
        assertTrue(body.contains("Scadenza opzione: " + new SimpleDateFormat("yyyy/MM/dd").format(expiry.getTime())));
        summary.findViewById(R.id.btn_send_sms).performClick();
        Intent sms = shadowOf(summary).getNextStartedActivity();
        assertEquals("sms:3331234567", sms.getDataString());
        // The SMS carries exactly the same text as the e-mail.
        assertEquals(body, sms.getStringExtra("sms_body"));
    }

    @Test
    public void wizardTotalsWithServicesDiscountsAndAdvance() throws Exception {
        // Each array holds name, price and type. The four types are charged differently, which the
        // totals below pin down.
        setUp(new String[]{"Navetta", "10", "1"}, new String[]{"Asciugamani", "4", "2"},
                new String[]{"Parcheggio", "6", "3"}, new String[]{"Colazione", "4", "4"});
        // Days 5 to 8 give 3 nights at 80 for 2 persons, so 240 before services.
        toStep3(5, 8, "2");
        assertEquals("Notti: 3", shown(R.id.tv_number_night));
        assertEquals("240.00", shown(R.id.tv_room_total_price));
        for (int i = 0; i < 4; i++) service(i);
        // The expected 300 means type 1 is charged once, type 2 per person, type 3 per night and
        // type 4 per person per night: 10 + 4×2 + 6×3 + 4×2×3 = 60 on top of 240.
        assertEquals("300.00", shown(R.id.tv_room_total_price));
        // Clicking a selected service removes it: 300 − 24 for Colazione gives 276. The next click
        // adds it back.
        service(3);
        assertEquals("276.00", shown(R.id.tv_room_total_price));
        service(3);
        forward(AddBookingFragmentStep4.class);

        assertEquals("300.00", shown(R.id.tv_total_price));
        // A 15% discount on 300 fills the euro field with 45.00 and leaves 255.00.
        enter(R.id.et_total_percentage_discount, "15");
        assertEquals("45.00", shown(R.id.et_total_euro_discount));
        assertEquals("255.00", shown(R.id.tv_total_final_price));
        // Entering 30 euros instead recomputes the percentage as 30 / 300 = 10.00% and leaves
        // 270.00.
        enter(R.id.et_total_euro_discount, "30");
        assertEquals("10.00", shown(R.id.et_total_percentage_discount));
        assertEquals("270.00", shown(R.id.tv_total_final_price));
        // A lone dot must not break the step before a real amount is entered.
        enter(R.id.et_advance_price, ".");
        enter(R.id.et_advance_price, "70");
        // 270 final minus an advance of 70 leaves 200 to pay.
        assertEquals("200.00", shown(R.id.tv_to_pay_off));
        Booking booking = book();

        assertEquals("200.00", booking.getPayOffPrice());
        JSONObject stored = post("GetPrenotazione", "id_bnb", owner.getIdBnB(), "id_prenotazione",
                booking.getBooking_id()).getJSONObject("prenotazione");
        assertEquals("1", stored.getString("id_stato"));
        assertEquals("30.00", stored.getString("sconto"));
        // Compared as a number with a tolerance rather than as text, unlike the string checks of
        // the other fields.
        assertEquals(270.0, stored.getDouble("totale_finale"), 0.001);
        assertEquals("70.00", stored.getString("anticipo"));
        // All four service ids are stored in one comma-separated field.
        assertEquals(4, stored.getString("servizi").split(",").length);
    }

    @Test
    public void wizardRefusesMissingFieldsAndTellsServerRefusal() throws Exception {
        // No services, which these checks do not need.
        setUp();
        // With no dates picked, forward stays on the first step and shows the date prompt.
        forward(AddBookingFragment.class);
        assertEquals(main.getString(R.string.bookingSelectionDateInfo), ShadowToast.getTextOfLatestToast());

        dates(30, 32);
        // Step 2 is reached even while the server is down. Its data load fails with the no-network
        // toast, and the helper then steps back to step 1.
        forwardWithServerDown(AddBookingFragmentStep2.class);
        forward(AddBookingFragmentStep2.class);
        // More than one item means loaded rooms are present beside the first entry.
        waitUntil(() -> spinner(R.id.spn_room).getCount() > 1);
        forward(AddBookingFragmentStep2.class);
        assertEquals(main.getString(R.string.bookingSelectionCameraInfo), ShadowToast.getTextOfLatestToast());
        // "0" persons is refused like a missing count.
        chooseRoomAndClient("0");
        forward(AddBookingFragmentStep2.class);
        assertEquals(main.getString(R.string.bookingSelectionNumberPersonInfo), ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.et_number_person)).setText("1");
        // Now step 3's tariff load fails the same way, and the helper returns to step 2.
        forwardWithServerDown(AddBookingFragmentStep3.class);
        // back before the tariffs arrive: their late reply must not break in
        main.findViewById(R.id.toolbar_forward).performClick();
        main.findViewById(R.id.toolbar_back).performClick();
        // Runs the work queued on the main thread by the back press before the next forward.
        idle();
        forward(AddBookingFragmentStep3.class);
        waitUntil(() -> spinner(R.id.spn_tariff).getCount() > 1);
        forward(AddBookingFragmentStep3.class);
        assertEquals(main.getString(R.string.bookingSelectionTariffInfo), ShadowToast.getTextOfLatestToast());
        choose(R.id.spn_tariff, "Alta - 80");
        forward(AddBookingFragmentStep4.class);

        // Neither an option expiry nor an advance ("0" makes it an option too): nothing is sent
        for (String advance : new String[]{"", "0"}) {
            ((EditText) main.findViewById(R.id.et_advance_price)).setText(advance);
            // The reset means each loop pass checks the toast of its own click.
            ShadowToast.reset();
            main.findViewById(R.id.btn_book).performClick();
            // No waitUntil is used, so this refusal must be shown at once, during the click,
            // without a request.
            assertEquals(main.getString(R.string.info_expiredDateOrAdvancePriceNeeded), ShadowToast.getTextOfLatestToast());
        }
        // Meanwhile the room is booked for those nights elsewhere: the stand-in refuses it
        post("SetPrenotazione", "id_bnb", owner.getIdBnB(), "id_utente", owner.getId(), "id_camera", roomId,
                "id_cliente", clientId, "prezzo", "80", "id_stato", "1", "id_tipo", "2", "data_inizio",
                DAY.format(day(31).getTime()), "data_fine", DAY.format(day(33).getTime()), "totale_finale", "160",
                "anticipo", "10", "sconto", "0", "numero_persone", "1");
        // The other booking takes nights from day 31, which overlap the wizard's days 30 to 32.
        // With an advance of 20 the request passes the screen's checks, but the server refuses it.
        enter(R.id.et_advance_price, "20");
        main.findViewById(R.id.btn_book).performClick();
        waitUntil(() -> main.getString(R.string.booking_add_ko).equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the wizard stays on step 4 and opens no summary.
        assertTrue(current() instanceof AddBookingFragmentStep4);
        assertNull(shadowOf(main).getNextStartedActivity());

        // left before the reply: it must not break in
        main.findViewById(R.id.btn_book).performClick();
        HomeScreenTest.tap(main, R.id.btn_calendar);
        // The calendar's title starting with the from-label shows that the switch finished despite
        // the pending booking reply.
        waitUntil(() -> HomeScreenTest.title(main).startsWith(main.getString(R.string.info_body_from)));
    }

    /** A fresh owner with a double room, its tariff at 80, a client and the services (name, price, type). */
    private void setUp(String[]... services) throws Exception {
        owner = loggedInOwner();
        String bnb = owner.getIdBnB();
        roomId = post("SetCamera", "action", "aggiungi", "id_bnb", bnb, "nome", "Camera Blu", "doppia", "1").getString("id_camera");
        // The tariff runs from yesterday to 90 days ahead, which covers every day the tests pick
        // (up to day 33).
        post("SetTariffa", "action", "aggiungi", "id_bnb", bnb, "id_camera", roomId, "nome", "Alta", "prezzo", "80",
                "data_inizio", DAY.format(day(-1).getTime()), "data_fine", DAY.format(day(90).getTime()));
        clientId = post("SetCliente", "action", "aggiungi", "id_cliente", "0", "id_utente", owner.getId(), "id_bnb", bnb,
                "cognome", "Verdi", "nome", "Luca", "email", "luca@example.com", "telefono", "3331234567",
                "data_nascita", "0").getString("id_cliente");
        for (String[] s : services)
            post("SetServizio", "action", "aggiungi", "id_bnb", bnb, "nome", s[0], "prezzo", s[1], "id_tipo", s[2]);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clearNextStartedActivities(); // the home screen's permission request
        main.findViewById(R.id.btn_add_booking).performClick();
        // Lets the click that opens the wizard take effect before any step is checked.
        idle();
    }

    private void toStep3(int from, int to, String persons) throws Exception {
        dates(from, to);
        forward(AddBookingFragmentStep2.class);
        chooseRoomAndClient(persons);
        forward(AddBookingFragmentStep3.class);
        choose(R.id.spn_tariff, "Alta - 80");
        // The chosen tariff is shown with two decimals.
        assertEquals("80.00", shown(R.id.et_total_tariff_price));
    }

    private void dates(int from, int to) {
        CalendarPickerView calendar = (CalendarPickerView) main.findViewById(R.id.calendar_view);
        // Two selections in turn mark the first and the last day of the stay.
        calendar.selectDate(day(from).getTime());
        calendar.selectDate(day(to).getTime());
    }

    private void chooseRoomAndClient(String persons) throws Exception {
        choose(R.id.spn_room, "Camera Blu");
        choose(R.id.spn_room_type, "Doppia");
        choose(R.id.spn_client, "Verdi Luca");
        ((EditText) main.findViewById(R.id.et_number_person)).setText(persons);
    }

    private void choose(int spinnerId, String item) throws Exception {
        final Spinner spinner = spinner(spinnerId);
        // Waits for the async load, because only the first entry is there before the reply.
        waitUntil(() -> spinner.getCount() > 1);
        // Every match is selected in turn, so with duplicates the last one wins. With no match,
        // the assertion below fails.
        for (int i = 0; i < spinner.getCount(); i++)
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        idle();
        assertEquals(item, spinner.getSelectedItem());
    }

    /**
     * Clicks the row at that child position. A second click on the same row removes the service
     * again.
     */
    private void service(int position) {
        ((ListView) main.findViewById(R.id.listview)).getChildAt(position).performClick();
    }

    /** Forward with the server unreachable: the step tells it and goes no further; then back. */
    private void forwardWithServerDown(Class<? extends Fragment> step) throws Exception {
        // The reset means the no-network toast awaited below must come from this attempt.
        ShadowToast.reset();
        WebService.stop();
        try {
            forward(step);
            waitUntil(() -> main.getString(R.string.errorNoNetworkConnection).equals(ShadowToast.getTextOfLatestToast()));
            // A second forward after the failed load must leave the wizard on the same step.
            forward(step);
        } finally {
            // In finally, so the server restarts on AppTestRunner's port even when an assertion
            // fails, and later tests still have it.
            WebService.start(Integer.getInteger("webservice.port", 8088));
        }
        main.findViewById(R.id.toolbar_back).performClick();
        idle();
    }

    private void forward(Class<? extends Fragment> expected) throws Exception {
        main.findViewById(R.id.toolbar_forward).performClick();
        idle();
        assertEquals(expected, current().getClass());
    }

    /** Sends the booking from Step 4 and returns the booking the summary is opened with. */
    private Booking book() throws Exception {
        main.findViewById(R.id.btn_book).performClick();
        // The step only changes once the server's reply arrives, so this waits for the reply.
        waitUntil(() -> !(current() instanceof AddBookingFragmentStep4));
        assertEquals(main.getString(R.string.booking_add_ok), ShadowToast.getTextOfLatestToast());
        // peek leaves the intent queued for the caller, which in the first test reads it again to
        // open the summary.
        Intent summary = shadowOf(main).peekNextStartedActivity();
        assertEquals(BookingAddedSummaryActivity.class.getName(), summary.getComponent().getClassName());
        // The booking travels as a Parcelable under AppConstant.BOOKINGS.
        return summary.getParcelableExtra(AppConstant.BOOKINGS);
    }

    private void enter(int id, String value) {
        EditText field = (EditText) main.findViewById(id);
        field.setText(value);
        // An Enter key-down follows the text. The totals checks rely on this key to get their
        // recalculated values.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private Fragment current() {
        // The current wizard step is whichever fragment occupies content_layout.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    private Spinner spinner(int id) {
        return (Spinner) main.findViewById(id);
    }

    private String shown(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static Calendar day(int fromToday) {
        Calendar c = Calendar.getInstance();
        // Negative offsets go back in time (−1 is yesterday), and month and year roll over as
        // needed.
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        return c;
    }

    private static void idle() throws Exception {
        // An always-true condition makes waitUntil run exactly one idle pass of the main looper
        // and return without sleeping.
        waitUntil(() -> true);
    }
}

/*
 * Drives the booking details screen and the four screens it opens for changes, using fixtures that
 * owner creates through post before each test. A test posts a booking with booking, opens it with
 * open, starts a change screen with child, edits and saves there, and then calls back to hand the
 * result to the details screen so its refreshed labels can be checked. child and back share the
 * request field, so each back call must follow the child call whose screen it closes. Besides
 * labels, the tests check what the server stored through get and stored, which ask for the booking
 * again by id.
 */
package com.app.pocketbnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.Booking;
import com.app.pocketbnb.data_model.User;
import com.squareup.timessquare.CalendarPickerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.zone.ZoneOffsetTransition;
import java.util.TimeZone;

public class BookingDetailsTest extends AppTestCase {

    /**
     * Owner logged in by the setup; its BnB id, and for bookings its user id, go into every
     * request.
     */
    private User user;
    private String room, room2, client, client2, breakfast, parking;
    /**
     * Intent of the screen that child started last, kept so that back can deliver that screen's
     * result to the details screen against the same request.
     */
    private Intent request;

    /**
     * Runs before each test and keeps the new ids in the fields: two rooms, a tariff of 50 for
     * Rosa valid from 30 days ago to 400 days ahead, two clients and two services priced 5 and 3.
     */
    @Before
    public void owner() throws Exception {
        user = loggedInOwner();
        room = set("SetCamera", "id_camera", "nome", "Rosa", "doppia", "1");
        room2 = set("SetCamera", "id_camera", "nome", "Viola", "singola", "1", "matrimoniale", "1");
        set("SetTariffa", "id_tariffa", "id_camera", room, "nome", "Base", "prezzo", "50",
                "data_inizio", day(-30), "data_fine", day(400));
        client = set("SetCliente", "id_cliente", "nome", "Mario", "cognome", "Bianchi", "email", "m@example.com",
                "telefono", "333", "data_nascita", "0");
        // The second client has an empty email and phone; it is the one picked at spinner index 2
        // in changeDatesClientAndRoom.
        client2 = set("SetCliente", "id_cliente", "nome", "Luca", "cognome", "Verdi", "email", "", "telefono", "", "data_nascita", "0");
        breakfast = set("SetServizio", "id_servizio", "nome", "Colazione", "prezzo", "5", "id_tipo", "2");
        parking = set("SetServizio", "id_servizio", "nome", "Parcheggio", "prezzo", "3", "id_tipo", "3");
    }

    @Test
    public void confirmMessageAndDelete() throws Exception {
        // State "2" with an option five days ahead. Three nights at 50 store a final total of 150.
        // The screen adds the 10 of breakfast for two persons to show a total of 160, and 150 less
        // the advance of 40 leaves 110 to pay.
        String id = booking(10, 13, "2", day(5));
        BookingDetailsActivity details = open(id);
        assertEquals("Rosa", text(details, R.id.tv_room_name));
        assertEquals("Bianchi Mario", text(details, R.id.tv_client_name));
        assertEquals("Notti: 3", text(details, R.id.tv_number_night));
        assertEquals("Da confermare", text(details, R.id.tv_booking_state));
        assertEquals("160.00", text(details, R.id.tv_total_price));
        assertEquals("110.00", text(details, R.id.tv_to_pay_off));
        // Only the booked breakfast is listed.
        assertEquals(1, ((ListView) details.findViewById(R.id.listview)).getAdapter().getCount());

        // The message button starts the summary screen with the booking as the "prenotazioni"
        // parcelable, and building that screen from the intent checks that it starts with that
        // extra.
        details.findViewById(R.id.btn_client_message).performClick();
        Intent message = shadowOf(details).getNextStartedActivity();
        assertEquals(BookingAddedSummaryActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(id, ((Booking) message.getParcelableExtra("prenotazioni")).getBooking_id());
        Robolectric.buildActivity(BookingAddedSummaryActivity.class, message).setup();

        // The confirm button shows for this booking in state "2". Confirming finishes the screen
        // and stores state "1", which reads "Confermata" once the booking is reopened.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_confirm_booking).getVisibility());
        details.findViewById(R.id.btn_confirm_booking).performClick();
        waitUntil(details::isFinishing);
        assertEquals(details.getString(R.string.booking_confirm_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("1", stored(id).getString("id_stato"));

        BookingDetailsActivity again = open(id);
        assertEquals("Confermata", text(again, R.id.tv_booking_state));
        // Deleting asks first. The dialog's positive button sends the delete, the screen finishes
        // with RESULT_OK, and asking the server for the booking then yields status "error".
        again.findViewById(R.id.btn_delete_booking).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals("error", get(id).getString("status"));
    }

    @Test
    public void changeDatesClientAndRoom() throws Exception {
        // State "1" and option "0": a confirmed booking with no option date.
        String id = booking(10, 13, "1", "0");
        BookingDetailsActivity details = open(id);

        ModifyDateBookingActivity dates = child(details, R.id.btn_change_date, ModifyDateBookingActivity.class);
        CalendarPickerView calendar = dates.findViewById(R.id.calendar_view);
        // Two selections make the new range, days 20 to 24. Four nights at 50 give a final 200,
        // and the 10 of breakfast brings the total to 210.
        calendar.selectDate(date(20));
        calendar.selectDate(date(24));
        dates.findViewById(R.id.toolbar_save).performClick();
        back(details, dates);
        assertEquals("Notti: 4", text(details, R.id.tv_number_night));
        // Labels show dates with slashes where the ISO dates built by day have dashes.
        assertEquals("Arrivo: " + day(20).replace('-', '/'), text(details, R.id.tv_checkin));
        assertEquals("200.00", text(details, R.id.tv_total_final_price));
        assertEquals("210.00", text(details, R.id.tv_total_price));

        ModifyClientRoomBookingActivity clientRoom =
                child(details, R.id.btn_change_room_client_person, ModifyClientRoomBookingActivity.class);
        Spinner clients = clientRoom.findViewById(R.id.spn_client), rooms = clientRoom.findViewById(R.id.spn_room),
                types = clientRoom.findViewById(R.id.spn_room_type);
        assertEquals("Bianchi Mario", clients.getSelectedItem());
        assertEquals("Rosa", rooms.getSelectedItem());
        // Index 2 is Verdi Luca and index 1 is Viola, as the asserts below confirm. The room's
        // types load only after the room changes, so the test waits for three of them before
        // choosing the third, which is stored as type "3".
        clients.setSelection(2);
        rooms.setSelection(1);
        waitUntil(() -> types.getCount() == 3);
        types.setSelection(2);
        ((EditText) clientRoom.findViewById(R.id.et_number_person)).setText("1");
        clientRoom.findViewById(R.id.toolbar_save).performClick();
        back(details, clientRoom);
        assertEquals("Viola", text(details, R.id.tv_room_name));
        assertEquals("Verdi Luca", text(details, R.id.tv_client_name));
        assertEquals("Persone: 1", text(details, R.id.tv_number_person));
        assertEquals("3", stored(id).getString("id_tipo"));
    }

    @Test
    public void changeTariffExtrasAndEconomicConditions() throws Exception {
        String id = booking(10, 13, "1", "0");
        BookingDetailsActivity details = open(id);

        ModifyTariffExtraBookingActivity tariff =
                child(details, R.id.btn_change_tariff_extra, ModifyTariffExtraBookingActivity.class);
        ListView services = tariff.findViewById(R.id.listview);
        // Two rows, one for each service of the BnB.
        assertEquals(2, services.getCount());
        // Back online: the tariffs and services fetched again replace the lists
        Spinner tariffs = tariff.findViewById(R.id.spn_tariff);
        // Counting before and after the refetch makes entries appended to the old lists fail the
        // test.
        int tariffCount = tariffs.getCount();
        tariff.onConnectionRestablished();
        waitUntil(() -> tariff.findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE);
        assertEquals(2, services.getCount());
        assertEquals(tariffCount, tariffs.getCount());
        // Clicking row 1 adds 9 to the earlier 160 (150 for three nights plus 10 of breakfast), so
        // the room total reads 169.
        services.performItemClick(null, 1, 1);
        assertEquals("169.00", text(tariff, R.id.tv_room_total_price));
        ((EditText) tariff.findViewById(R.id.et_total_tariff_price)).setText("60");
        // With a nightly price of 60, three nights give 180; the 19 of services make a total of
        // 199, and taking off the discount of 10 leaves a final 189.
        tariff.findViewById(R.id.toolbar_save).performClick();
        back(details, tariff);
        assertEquals("60.00", text(details, R.id.tv_tariff));
        assertEquals("199.00", text(details, R.id.tv_total_price));
        assertEquals("189.00", text(details, R.id.tv_total_final_price));
        // The details screen now lists both services.
        assertEquals(2, ((ListView) details.findViewById(R.id.listview)).getAdapter().getCount());

        ModifyEconomicConditionsBookingActivity economic =
                child(details, R.id.btn_change_economic_conditions, ModifyEconomicConditionsBookingActivity.class);
        assertEquals("", text(economic, R.id.et_option_expiration));
        // A discount of 25 replaces the 10: 199 less 25 gives 174, and 174 less the advance of 40
        // leaves 134. An advance of 74 then leaves exactly 100.
        enter(economic, R.id.et_total_euro_discount, "25");
        assertEquals("174.00", text(economic, R.id.tv_total_final_price));
        assertEquals("134.00", text(economic, R.id.tv_to_pay_off));
        enter(economic, R.id.et_advance_price, "74");
        assertEquals("100.00", text(economic, R.id.tv_to_pay_off));
        economic.findViewById(R.id.toolbar_save).performClick();
        back(details, economic);
        assertEquals("25.00", text(details, R.id.et_total_euro_discount));
        assertEquals("174.00", text(details, R.id.tv_total_final_price));
        assertEquals("100.00", text(details, R.id.tv_to_pay_off));
        assertEquals("199.00", text(details, R.id.tv_total_price));
        // The booking was posted with option "0" and none was typed, so the server holds
        // 0000-00-00.
        assertEquals("0000-00-00", stored(id).getString("data_opzione"));
    }

    @Test
    public void optionExpiry() throws Exception {
        // Option -1 is yesterday and option 0 is today. The start moves by 5 days per option, so
        // the two bookings (days 15 to 17 and days 20 to 22) do not overlap. Only the past option
        // is flagged as expired, and the economic screen shows the option date with slashes.
        for (int option : new int[]{-1, 0}) {
            BookingDetailsActivity details = open(booking(20 + option * 5, 22 + option * 5, "2", day(option)));
            details.findViewById(R.id.btn_client_message).performClick();
            Booking sent = shadowOf(details).getNextStartedActivity().getParcelableExtra("prenotazioni");
            assertEquals(option < 0, sent.getBooking_expired());
            ModifyEconomicConditionsBookingActivity economic =
                    child(details, R.id.btn_change_economic_conditions, ModifyEconomicConditionsBookingActivity.class);
            assertEquals(day(option).replace('-', '/'), text(economic, R.id.et_option_expiration));
        }
    }

    @Test
    public void emptyFieldsAndServerErrorsTold() throws Exception {
        // The first booking, on days 30 to 33, is what the later date change collides with.
        booking(30, 33, "1", "0");
        String id = booking(10, 13, "2", day(5));
        BookingDetailsActivity details = open(id);

        ModifyDateBookingActivity dates = child(details, R.id.btn_change_date, ModifyDateBookingActivity.class);
        CalendarPickerView calendar = dates.findViewById(R.id.calendar_view);
        // A single date is no range, so saving is refused with the date info toast.
        calendar.selectDate(date(31));
        dates.findViewById(R.id.toolbar_save).performClick();
        assertEquals(dates.getString(R.string.bookingSelectionDateInfo), ShadowToast.getTextOfLatestToast());
        // Adding 34 completes the range 31 to 34, which overlaps days 30 to 33. The server refuses
        // it, the screen stays open, and the stored start is still day 10.
        calendar.selectDate(date(34));
        dates.findViewById(R.id.toolbar_save).performClick();
        waitUntil(() -> dates.getString(R.string.dates_modify_ko).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dates.isFinishing());
        assertEquals(day(10), stored(id).getString("data_inizio"));

        ModifyClientRoomBookingActivity clientRoom =
                child(details, R.id.btn_change_room_client_person, ModifyClientRoomBookingActivity.class);
        ((Spinner) clientRoom.findViewById(R.id.spn_room_type)).setSelection(1);
        // With type index 1 chosen, an empty person count and a count of zero each get the
        // person-number toast.
        for (String persons : new String[]{"", "0"}) {
            ((EditText) clientRoom.findViewById(R.id.et_number_person)).setText(persons);
            clientRoom.findViewById(R.id.toolbar_save).performClick();
            assertEquals(clientRoom.getString(R.string.bookingSelectionNumberPersonInfo), ShadowToast.getTextOfLatestToast());
        }

        ModifyTariffExtraBookingActivity tariff =
                child(details, R.id.btn_change_tariff_extra, ModifyTariffExtraBookingActivity.class);
        ((EditText) tariff.findViewById(R.id.et_total_tariff_price)).setText("");
        // An empty tariff price is refused, and the screen stays open.
        tariff.findViewById(R.id.toolbar_save).performClick();
        assertEquals(tariff.getString(R.string.bookingSelectionTariffInfo), ShadowToast.getTextOfLatestToast());
        assertFalse(tariff.isFinishing());

        // A lone separator as advance is no number; a cleared discount is saved as none
        ModifyEconomicConditionsBookingActivity cleared =
                child(details, R.id.btn_change_economic_conditions, ModifyEconomicConditionsBookingActivity.class);
        // After "." the amount to pay stays 110: the final 150 less the advance of 40 the booking
        // already had.
        enter(cleared, R.id.et_advance_price, ".");
        assertEquals("110.00", text(cleared, R.id.tv_to_pay_off));
        ((EditText) cleared.findViewById(R.id.et_advance_price)).setText("40");
        ((EditText) cleared.findViewById(R.id.et_total_euro_discount)).setText("");
        // With the discount field empty, 0 is stored, and the final total is the full 160.
        cleared.findViewById(R.id.toolbar_save).performClick();
        waitUntil(cleared::isFinishing);
        assertEquals("0", stored(id).getString("sconto"));
        assertEquals("160.0", stored(id).getString("totale_finale"));

        // The booking is deleted while the screens are still open, so both saving the economic
        // conditions and confirming fail on the server and show their failure toasts.
        post("DeletePrenotazione", "id_bnb", user.getIdBnB(), "id_prenotazione", id);
        ModifyEconomicConditionsBookingActivity economic =
                child(details, R.id.btn_change_economic_conditions, ModifyEconomicConditionsBookingActivity.class);
        economic.findViewById(R.id.toolbar_save).performClick();
        waitUntil(() -> economic.getString(R.string.economic_condition_modify_ko).equals(ShadowToast.getTextOfLatestToast()));
        details.findViewById(R.id.btn_confirm_booking).performClick();
        waitUntil(() -> details.getString(R.string.booking_confirm_ko).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void clientRoomListsAfterFailedTypesAndReconnect() throws Exception {
        set("SetCamera", "id_camera", "nome", "Grigia");
        BookingDetailsActivity details = open(booking(10, 13, "1", "0"));
        details.findViewById(R.id.btn_change_room_client_person).performClick();
        Intent change = shadowOf(details).getNextStartedActivity();
        // A room that the server no longer knows: loading its types fails
        Booking booking = change.getParcelableExtra("prenotazioni");
        booking.setRoom_id("0");
        change.putExtra("prenotazioni", booking);
        ModifyClientRoomBookingActivity clientRoom =
                Robolectric.buildActivity(ModifyClientRoomBookingActivity.class, change).setup().get();
        Spinner rooms = clientRoom.findViewById(R.id.spn_room), types = clientRoom.findViewById(R.id.spn_room_type);
        waitUntil(() -> clientRoom.getString(R.string.errorServerGeneric).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, rooms.getCount());

        // Another room still loads its types: none for Grigia, so nothing can be saved
        rooms.setSelection(2);
        waitUntil(() -> types.getCount() == 1);
        ((EditText) clientRoom.findViewById(R.id.et_number_person)).setText("1");
        clientRoom.findViewById(R.id.toolbar_save).performClick();
        assertEquals(clientRoom.getString(R.string.bookingSelectionCameraInfo), ShadowToast.getTextOfLatestToast());
        rooms.setSelection(1);
        waitUntil(() -> types.getCount() == 3);
        // Back to the room whose types fail: with no type shown, nothing can be saved
        rooms.setSelection(3);
        waitUntil(() -> clientRoom.getString(R.string.errorServerGeneric).equals(ShadowToast.getTextOfLatestToast()));
        clientRoom.findViewById(R.id.toolbar_save).performClick();
        assertEquals(clientRoom.getString(R.string.bookingSelectionCameraInfo), ShadowToast.getTextOfLatestToast());

        // Back online: the rooms fetched again replace the list
        clientRoom.onConnectionRestablished();
        waitUntil(() -> clientRoom.findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE);
        assertEquals(4, rooms.getCount());
    }

    @Test
    public void nightsAcrossDaylightSavingChange() throws Exception {
        // Finds the next time the clocks go forward in Rome: if the next transition is not a gap,
        // the one after it is taken. from is the day before that change, so a booking from from to
        // from + 2 spans the short night. For example, a change 40 days ahead gives a booking from
        // day 39 to day 41.
        ZoneId rome = ZoneId.of("Europe/Rome");
        ZoneOffsetTransition change = rome.getRules().nextTransition(Instant.now());
        if (!change.isGap()) change = rome.getRules().nextTransition(change.getInstant());
        int from = (int) ChronoUnit.DAYS.between(LocalDate.now(), change.getDateTimeBefore().toLocalDate()) - 1;
        // The app's shared date format is switched to Rome and restored in finally, so later tests
        // see the zone they started with.
        TimeZone zone = AppConstant.myFormat.getTimeZone();
        AppConstant.myFormat.setTimeZone(TimeZone.getTimeZone(rome));
        try {
            // The night the clocks go forward is one hour short, still one night
            assertEquals("Notti: 2", text(open(booking(from, from + 2, "1", "0")), R.id.tv_number_night));
        } finally {
            AppConstant.myFormat.setTimeZone(zone);
        }
    }

    /**
     * Puts id_bnb with the owner's BnB id and action "aggiungi" in front of the pairs, posts them
     * to script and returns the reply's idKey field. For example, 8 kv strings become a 12-string
     * array with the four fixed ones first.
     */
    private String set(String script, String idKey, String... kv) throws Exception {
        String[] all = new String[kv.length + 4];
        all[0] = "id_bnb";
        all[1] = user.getIdBnB();
        all[2] = "action";
        all[3] = "aggiungi";
        System.arraycopy(kv, 0, all, 4, kv.length);
        return post(script, all).getString(idKey);
    }

    /** Two persons in Rosa at 50 a night with breakfast (5 a person), 10 off, 40 in advance. */
    private String booking(int from, int to, String state, String option) throws Exception {
        // The final total sent is just nights times 50; days 10 to 13, for example, send 150. The
        // tariff id is "0", the option goes in as given, and the services field is the breakfast
        // id followed by a comma.
        int nights = to - from;
        return post("SetPrenotazione", "id_bnb", user.getIdBnB(), "id_utente", user.getId(), "id_camera", room,
                "id_tariffa", "0", "prezzo", "50", "id_cliente", client, "id_stato", state, "id_tipo", "2",
                "data_inizio", day(from), "data_fine", day(to), "totale_finale", String.valueOf(nights * 50),
                "anticipo", "40", "sconto", "10", "note", "Arrivo tardi", "numero_persone", "2",
                "servizi", breakfast + ",", "data_opzione", option).getString("id_prenotazione");
    }

    private BookingDetailsActivity open(String id) throws Exception {
        // The booking id goes in the "id" extra, and the screen counts as loaded once
        // content_layout is visible.
        Intent tap = new Intent(AppController.getInstance(), BookingDetailsActivity.class).putExtra("id", id);
        BookingDetailsActivity details = Robolectric.buildActivity(BookingDetailsActivity.class, tap).setup().get();
        waitUntil(() -> details.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        return details;
    }

    /** Taps the details' button and starts the screen it asks for, once its data has arrived. */
    private <T extends Activity> T child(BookingDetailsActivity details, int button, Class<T> type) throws Exception {
        // Fails at once if the button started a screen other than type. It then waits until the
        // child's loading indicator is hidden and its content is shown.
        details.findViewById(button).performClick();
        request = shadowOf(details).getNextStartedActivity();
        assertEquals(type.getName(), request.getComponent().getClassName());
        T child = Robolectric.buildActivity(type, request).setup().get();
        waitUntil(() -> child.findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE
                && child.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        return child;
    }

    /** Waits for the child to save and close, then hands its result back to the details. */
    private void back(BookingDetailsActivity details, Activity child) throws Exception {
        // After the child closes, the final price label is emptied so that the last wait ends only
        // once the details screen redraws from the result. Without this, the old text would end
        // the wait at once.
        waitUntil(child::isFinishing);
        ((TextView) details.findViewById(R.id.tv_total_final_price)).setText("");
        shadowOf(details).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitUntil(() -> text(details, R.id.tv_total_final_price).length() > 0);
    }

    /**
     * Whole reply, whose "status" shows whether the booking still exists; stored takes its
     * "prenotazione" object.
     */
    private JSONObject get(String id) throws Exception {
        return post("GetPrenotazione", "id_utente", user.getId(), "id_prenotazione", id);
    }

    private JSONObject stored(String id) throws Exception {
        return get(id).getJSONObject("prenotazione");
    }

    /**
     * Adds an Enter key press after the text; the tests use it where recomputed totals are read
     * right after typing.
     */
    static void enter(Activity activity, int id, String value) {
        EditText field = activity.findViewById(id);
        field.setText(value);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * ISO yyyy-MM-dd for today plus fromToday days; negative values give past days.
     */
    private static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).toString();
    }

    /**
     * The same day as a Date at midnight in the default zone, for CalendarPickerView.selectDate.
     */
    private static java.util.Date date(int fromToday) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(day(fromToday));
    }
}

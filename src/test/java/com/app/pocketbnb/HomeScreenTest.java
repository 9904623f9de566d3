/*
 * Drives the home screen through Robolectric against the web-service stub. Each test seeds rooms,
 * clients and bookings by posting to the stub, then opens the home screen the way the login screen
 * would. It then taps the toolbar and tab controls and checks titles, list rows, toasts and
 * started intents. The helpers keep no state of their own: they read views from the activity
 * passed in and from the main looper. So every view read must come after an idle or a waitUntil
 * that lets pending replies be applied.
 */
package com.app.pocketbnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.pocketbnb.adapter.calendar.MyBodyBasicCellViewGroup;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.User;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stub.webservice.WebService;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class HomeScreenTest extends AppTestCase {

    @Test
    public void calendarShowsBookingPagesSixMonthsAndOpensIt() throws Exception {
        User u = loggedInOwner();
        // Day offsets 0 and 2 put the booking between today and two days ahead, so it falls inside
        // the first calendar page.
        String id = book(u, room(u, "Blu"), client(u, "Bianchi", "Mario"), 0, 2, "1", "0");
        final MainActivity main = home();
        // The first page runs from yesterday to six months later, and range builds the title the
        // toolbar is expected to show for that window.
        final LocalDate from = LocalDate.now().minusDays(1), to = from.plusMonths(6);
        // The title and the cell are checked together because the table fills in after the title
        // changes.
        waitUntil(() -> range(main, from, to).equals(title(main)) && cell(main, "Bianchi Mario") != null);

        main.findViewById(R.id.toolbar_next).performClick();
        final TableFixHeaders table = (TableFixHeaders) main.findViewById(R.id.tablefixheaders);
        // Requiring children before the assertNull below means the table has been laid out for the
        // new window, so an empty table cannot make the assertion pass.
        waitUntil(() -> range(main, to, to.plusMonths(6)).equals(title(main)) && table.getChildCount() > 0);
        assertNull(cell(main, "Bianchi Mario"));

        main.findViewById(R.id.toolbar_previous).performClick();
        // The expected start is derived from to, not reused from from, because month arithmetic
        // clamps at month ends: to.minusMonths(6) can differ from from.
        waitUntil(() -> range(main, to.minusMonths(6), to).equals(title(main)) && cell(main, "Bianchi Mario") != null);
        cell(main, "Bianchi Mario").performClick();
        // Clicking the cell starts the details screen, with the booking id carried in the "id"
        // extra.
        Intent toDetails = shadowOf(main).getNextStartedActivity();
        assertEquals(id, toDetails.getStringExtra("id"));
        // The details screen is built from that very intent, as the system would launch it.
        final BookingDetailsActivity details = Robolectric.buildActivity(BookingDetailsActivity.class, toDetails).setup().get();
        waitUntil(() -> "Bianchi Mario".equals(text(details, R.id.tv_client_name)));
    }

    @Test
    public void calendarPagingStopsThreeStepsForwardAndTwoBack() throws Exception {
        User u = loggedInOwner();
        room(u, "Blu");
        MainActivity main = home();
        // The title starting with the info_body_from text shows the first range has loaded, so
        // paging starts from the initial window.
        waitUntil(() -> title(main).startsWith(main.getString(R.string.info_body_from)));
        // Three forward steps succeed and the fourth is refused; going back, five steps take the
        // window from page +3 to page -2, and the sixth is refused.
        page(main, R.id.toolbar_next, 3, R.string.max_next_date_available);
        page(main, R.id.toolbar_previous, 5, R.string.max_previous_date_available);
    }

    @Test
    public void searchListsBookingsAndHomeCountsExpiredOptions() throws Exception {
        User u = loggedInOwner();
        String room = room(u, "Blu");
        book(u, room, client(u, "Bianchi", "Mario"), 0, 2, "1", "0");
        // Of the three bookings, only this one (state "2" with an option date of yesterday) is
        // counted by the badge and coloured as expired. The one with a future option date and the
        // one with option "0" are not.
        String expired = book(u, room, client(u, "Rossi", "Anna"), 3, 5, "2", day(-1));
        book(u, room, client(u, "Verdi", "Luca"), 6, 8, "2", day(1));
        MainActivity main = home();
        TextView badge = (TextView) main.findViewById(R.id.tv_expired_bookings);
        // The badge becomes visible only once the count has arrived, so its text is read after
        // this wait.
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        // left while the calendar still loads the next months: its late reply must not break in
        main.findViewById(R.id.toolbar_next).performClick();
        tap(main, R.id.btn_search);
        final RecyclerView list = list(main, R.id.listview);
        // One row is expected per seeded booking.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(main.getString(R.string.main_tab_search), title(main));

        for (int i = 0; i < 3; i++) {
            // row lays the list out first, so the holder for position i exists.
            View row = row(list, i);
            String client = ((TextView) row.findViewById(R.id.tv_client_name)).getText().toString();
            View bar = row.findViewById(R.id.view_side_bunner_booking_state);
            // A positive height shows the side bar was actually laid out, not collapsed, before
            // its colour is read.
            assertTrue(bar.getHeight() > 0);
            int color = ((ColorDrawable) bar.getBackground()).getColor();
            // The client name is the assertion message, so a failure names the row; the expected
            // colour depends only on whether this is the past-option booking.
            assertEquals(client, ContextCompat.getColor(main, client.equals("Rossi Anna")
                    ? R.color.body_booking_expired : R.color.body_booking_confirmed), color);
            if (client.equals("Rossi Anna")) {
                row.findViewById(R.id.parent_item).performClick();
                assertEquals(expired, shadowOf(main).getNextStartedActivity().getStringExtra("id"));
            }
        }
    }

    @Test
    public void clientsListAndOtherMenuOpenTheirScreens() throws Exception {
        User u = loggedInOwner();
        client(u, "Verdi", "Luca");
        client(u, "Bianchi", "Sara");
        MainActivity main = home();
        tap(main, R.id.btn_clients);
        // list reads the fragment now in content_layout, so after the tap this is the clients
        // fragment's list.
        final RecyclerView clients = list(main, R.id.recycle_view);
        waitUntil(() -> clients.getAdapter().getItemCount() == 2);
        // Rows come in surname order, not in the order the clients were added.
        assertEquals("Bianchi Sara", ((TextView) row(clients, 0).findViewById(R.id.name)).getText().toString());
        assertEquals("Verdi Luca", ((TextView) row(clients, 1).findViewById(R.id.name)).getText().toString());

        tap(main, R.id.btn_other);
        // Same view id as before, but looked up in the fragment that replaced the clients one.
        RecyclerView other = list(main, R.id.recycle_view);
        Class<?>[] screens = {RoomsActivity.class, ServicesActivity.class, TemplatesActivity.class,
                BirthdayActivity.class, AccountActivity.class, VideoTutorialActivity.class};
        assertEquals(screens.length, other.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            row(other, i).findViewById(R.id.parent_item).performClick();
            // getNextStartedActivity consumes each intent, so every pass checks only the intent
            // from its own click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void serverErrorReplyAndNoConnectionAreTold() throws Exception {
        // an owner the server does not know: each part gets an error reply
        AppController.getInstance().getPrefManager().storeUser(new User("999999", "999999", "Anna", "Rossi", "a@example.com",
                "a@example.com", "", "", "", "", "", "", "0", "1"));
        AppController.getInstance().getPrefManager().setLoggedIn(true);
        final MainActivity main = home();
        final String error = main.getString(R.string.errorServerGeneric);
        // The first error toast comes from the calendar loading as the screen opens.
        waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        eachPartTells(main, error, R.id.btn_search, R.id.btn_clients);

        // the server unreachable: each part tells it
        WebService.stop();
        try {
            eachPartTells(main, main.getString(R.string.errorNoNetworkConnection), R.id.btn_calendar, R.id.btn_search, R.id.btn_clients);
        } finally {
            // Restarting in finally keeps a server for later steps and tests even if an assertion
            // above fails; the port comes from the webservice.port system property, default 8088.
            WebService.start(Integer.getInteger("webservice.port", 8088));
        }

        // no connection: the banner says so and nothing is asked of the server
        ShadowToast.reset();
        User u = loggedInOwner();
        room(u, "Blu");
        offline();
        MainActivity offline = home();
        // Idling three seconds gives any delayed work the chance to run, so a missing toast proves
        // no request failed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, offline.findViewById(R.id.labelUserInfo).getVisibility());
        assertEquals(offline.getString(R.string.please_connect_to_internet), text(offline, R.id.labelUserInfo));
        assertEquals(offline.getString(R.string.main_tab_calendar), title(offline));
        // No toast at all: nothing reached the server error or no-network paths while offline.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * Before each tap, the toasts are cleared so the wait cannot be met by the same message left
     * by the previous part.
     */
    private static void eachPartTells(MainActivity main, String message, int... parts) throws Exception {
        for (int part : parts) {
            ShadowToast.reset();
            tap(main, part);
            waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /**
     * Clicks the control steps times, each time waiting for the title to change, so a step that
     * fails to page makes the wait fail. It then clicks once more and expects the limit toast with
     * the title left as it was.
     */
    private static void page(MainActivity main, int control, int steps, int limitMessage) throws Exception {
        for (int i = 0; i < steps; i++) {
            final String before = title(main);
            main.findViewById(control).performClick();
            waitUntil(() -> !before.equals(title(main)));
        }
        String last = title(main);
        main.findViewById(control).performClick();
        // The limit toast is checked with no wait, so it must be shown in the click itself, with
        // no server round trip.
        assertEquals(main.getString(limitMessage), ShadowToast.getTextOfLatestToast());
        // Idling a second lets any load started by the refused click finish, so an unchanged title
        // really means no paging.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(last, title(main));
    }

    /** The home screen as the login screen opens it for a logged-in owner. */
    static MainActivity home() {
        // With a logged-in user stored, setting up the login screen starts the home screen; its
        // intent is reused so the home screen gets the same extras.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        Intent toHome = shadowOf(login.get()).getNextStartedActivity();
        // The login activity is taken through its full lifecycle so it does not stay alive
        // alongside the home screen.
        login.pause().stop().destroy();
        return Robolectric.buildActivity(MainActivity.class, toHome).setup().get();
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a disconnected Wi-Fi network as the active one, so the app's connectivity check
        // sees no connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }

    static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idling runs the work the click posted to the main thread, such as fragment changes,
        // before the caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(MainActivity main) {
        return text(main, R.id.toolbar_title);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String range(MainActivity main, LocalDate from, LocalDate to) {
        // Two-digit day, two-digit month and two-digit year, separated by slashes, as the toolbar
        // shows them.
        DateTimeFormatter f = DateTimeFormatter.ofPattern("dd/MM/yy");
        return main.getString(R.string.info_body_from) + " " + from.format(f) + " "
                + main.getString(R.string.info_body_to) + " " + to.format(f);
    }

    /** The calendar cell showing the text, among those laid out. */
    static MyBodyBasicCellViewGroup cell(MainActivity main, String text) {
        // Only children the table has laid out are scanned, so a booked cell outside the visible
        // area yields null as well.
        TableFixHeaders table = (TableFixHeaders) main.findViewById(R.id.tablefixheaders);
        for (int i = 0; i < table.getChildCount(); i++) {
            View v = table.getChildAt(i);
            if (v instanceof MyBodyBasicCellViewGroup && ((MyBodyBasicCellViewGroup) v).textView.getText().toString().equals(text))
                return (MyBodyBasicCellViewGroup) v;
        }
        return null;
    }

    private static RecyclerView list(MainActivity main, int id) {
        return (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.content_layout).getView().findViewById(id);
    }

    private static View row(RecyclerView rv, int position) {
        // An exact 1080 by 4000 measure and layout makes the RecyclerView bind holders; without
        // it, findViewHolderForAdapterPosition finds none, and positions past the laid-out height
        // still give null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String day(int fromToday) {
        // LocalDate.toString gives the ISO year-month-day form used in the posted fields.
        return LocalDate.now().plusDays(fromToday).toString();
    }

    static String room(User u, String name) throws Exception {
        // Posts SetCamera to the stub and returns the new room's id_camera.
        return post("SetCamera", "action", "aggiungi", "id_bnb", u.getIdBnB(), "nome", name, "doppia", "1").getString("id_camera");
    }

    static String client(User u, String surname, String name) throws Exception {
        // Email and phone are sent empty; the reply's id_cliente is returned.
        return post("SetCliente", "action", "aggiungi", "id_bnb", u.getIdBnB(), "cognome", surname, "nome", name,
                "email", "", "telefono", "").getString("id_cliente");
    }

    /** A booking as the wizard's last step sends it (AddBookingFragmentStep4). */
    static String book(User u, String room, String client, int from, int to, String state, String option) throws Exception {
        // The from and to offsets count days from today. Price and total stay fixed, and option
        // goes into data_opzione as given.
        return post("SetPrenotazione", "id_bnb", u.getIdBnB(), "id_utente", u.getId(), "id_camera", room, "id_tariffa", "0",
                "prezzo", "80", "id_cliente", client, "id_stato", state, "id_tipo", "2", "data_inizio", day(from),
                "data_fine", day(to), "totale_finale", "160", "anticipo", "0", "sconto", "0", "note", "0",
                "numero_persone", "2", "servizi", "", "data_opzione", option).getString("id_prenotazione");
    }
}

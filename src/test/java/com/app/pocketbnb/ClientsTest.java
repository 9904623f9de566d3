/*
 * Tests the clients list on the home screen, the client details screen and the previous bookings
 * adapter against the server reached through post. The first test takes a client list through add,
 * open, modify and swipe-delete, and checks rows, toasts and what the server holds. The second
 * checks date-of-birth formats under an Italian locale, a required surname and a server error on
 * save. Row holders come from row, which lays the list out first, and waitForRows waits until the
 * adapter reaches a count; book, confirm and row are static and package-visible.
 */
package com.app.pocketbnb;

import static com.app.pocketbnb.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.app.pocketbnb.adapter.PreviousBookingsItemAdapter;
import com.app.pocketbnb.data_model.Booking;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.fragment.ClientsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ClientsTest extends AppTestCase {

    @Test
    public void listAddModifyDeleteClientsWithPreviousBookings() throws Exception {
        User u = loggedInOwner();
        String verdi = post("SetCliente", "action", "aggiungi", "id_bnb", u.getIdBnB(), "cognome", "Verdi", "nome", "Luca",
                "email", "luca@example.com").getString("id_cliente");
        String room = post("SetCamera", "action", "aggiungi", "id_bnb", u.getIdBnB(), "nome", "Blu", "doppia", "1").getString("id_camera");
        // Verdi gets a booking here, which is why his delete is refused later.
        book(u, room, verdi);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_clients).performClick();
        // The list loads asynchronously, and waitForRows returns it once it has one row.
        final RecyclerView list = waitForRows(main, 1);
        assertEquals("Verdi Luca", ((TextView) row(list, 0).itemView.findViewById(R.id.name)).getText().toString());

        // add through the toolbar control; the list reloads when the screen returns
        main.findViewById(R.id.toolbar_add_client).performClick();
        // The started intent builds the add screen, and its result is passed back by hand so the
        // list reloads with two rows.
        Intent toAdd = shadowOf(main).getNextStartedActivity();
        ClientDetailsActivity add = Robolectric.buildActivity(ClientDetailsActivity.class, toAdd).setup().get();
        text(add, R.id.et_client_surname, "Bianchi");
        text(add, R.id.et_client_name, "Sara");
        add.findViewById(R.id.toolbar_save).performClick();
        waitUntil(add::isFinishing);
        assertEquals(add.getString(R.string.client_add_ok), ShadowToast.getTextOfLatestToast());
        shadowOf(main).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitForRows(main, 2);
        // The new client, Bianchi Sara, takes row 0 and pushes Verdi to row 1.
        assertEquals("Bianchi Sara", ((TextView) row(list, 0).itemView.findViewById(R.id.name)).getText().toString());

        // tap a client: details with the previous booking, then modify
        row(list, 1).itemView.findViewById(R.id.surfaceView).performClick();
        Intent toDetails = shadowOf(main).getNextStartedActivity();
        final ClientDetailsActivity details = Robolectric.buildActivity(ClientDetailsActivity.class, toDetails).setup().get();
        final RecyclerView previous = (RecyclerView) details.findViewById(R.id.recycle_view);
        // Verdi's one booking fills the previous bookings list, so the no-bookings label is gone.
        waitUntil(() -> previous.getAdapter().getItemCount() == 1);
        assertEquals("Luca", ((EditText) details.findViewById(R.id.et_client_name)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.tv_noBookingsAvailable).getVisibility());
        assertEquals("Blu", ((TextView) row(previous, 0).itemView.findViewById(R.id.tv_room_name)).getText().toString());
        // a row that showed a booking of unknown type shows the room type icon of the next one
        Booking unknown = new Booking(), valid = new Booking();
        unknown.setType_id("0");
        valid.setType_id("2");
        valid.setState_id("1");
        PreviousBookingsItemAdapter adapter = new PreviousBookingsItemAdapter(details, Arrays.asList(unknown, valid));
        // The same holder is bound to the unknown type and then to the valid one, and the assert
        // checks that the icon is shown again after the first bind.
        PreviousBookingsItemAdapter.ItemViewHolder holder = (PreviousBookingsItemAdapter.ItemViewHolder) row(previous, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.iv_room_type).getVisibility());
        // The new name is saved and then read back from the server.
        text(details, R.id.et_client_name, "Luigi");
        details.findViewById(R.id.toolbar_save).performClick();
        waitUntil(details::isFinishing);
        assertEquals(details.getString(R.string.client_modify_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("Luigi", post("GetCliente", "id_bnb", u.getIdBnB(), "id_cliente", verdi).getJSONObject("cliente").getString("nome"));

        // delete: a client with bookings is refused and put back, one without is removed
        ClientsFragment fragment = (ClientsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        // Dismissing removes the row at once, before the dialog is answered. The refusal puts
        // Verdi back, so the count goes 2, 1, 2.
        fragment.onItemDismiss(row(list, 1), 1);
        assertEquals(1, list.getAdapter().getItemCount());
        confirm();
        waitUntil(() -> main.getString(R.string.client_delete_ko_booking).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 0 is Bianchi Sara, who has no bookings. After her delete the server lists only
        // Verdi, and the home screen's autocomplete of client names drops her too.
        fragment.onItemDismiss(row(list, 0), 0);
        confirm();
        waitUntil(() -> main.getString(R.string.client_delete_ok).equals(ShadowToast.getTextOfLatestToast()));
        JSONArray left = post("GetClienti", "id_bnb", u.getIdBnB()).getJSONArray("results");
        assertEquals(1, left.length());
        assertEquals(verdi, left.getJSONObject(0).getString("id"));
        assertEquals(1, list.getAdapter().getItemCount());
        ListAdapter names = ((AutoCompleteTextView) main.findViewById(R.id.client_list)).getAdapter();
        assertEquals(1, names.getCount());
        assertEquals("Verdi Luca", names.getItem(0));
        // the row that moved up opens its own client
        row(list, 0).itemView.findViewById(R.id.surfaceView).performClick();
        assertEquals(verdi, shadowOf(main).getNextStartedActivity().getStringExtra("id_cliente"));

        // left while a delete is pending: its late reply must not break in
        fragment.onItemDismiss(row(list, 0), 0);
        // idle runs what the dismiss queued, so the dialog exists to confirm. runOneTask then runs
        // only the click, so the delete is sent but its reply is still pending when the calendar
        // is opened.
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the confirm click, which sends the delete
        HomeScreenTest.tap(main, R.id.btn_calendar);
        // The test passes only if the calendar title appears even though the delete's reply
        // arrives late.
        waitUntil(() -> HomeScreenTest.title(main).startsWith(main.getString(R.string.info_body_from)));
    }

    /**
     * Italian locale, so the screen shows dates as dd/MM/yyyy.
     */
    @Test
    @Config(qualifiers = "it")
    public void clientRulesAndDateOfBirthFormats() throws Exception {
        User u = loggedInOwner();
        // Stored as 1980-04-25 and expected on screen as 25/04/1980.
        String id = post("SetCliente", "action", "aggiungi", "id_bnb", u.getIdBnB(), "cognome", "Neri", "nome", "Ada",
                "data_nascita", "1980-04-25").getString("id_cliente");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ClientDetailsActivity.class)
                .putExtra("id_cliente", id).putExtra("id_bnb", u.getIdBnB());
        final ClientDetailsActivity details = Robolectric.buildActivity(ClientDetailsActivity.class, open).setup().get();
        final EditText dob = (EditText) details.findViewById(R.id.et_client_dob);
        waitUntil(() -> dob.length() > 0);
        assertEquals("25/04/1980", dob.getText().toString());

        // the picker writes the Italian format, the server gets yyyy-MM-dd
        dob.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero here, so 1981, 0, 2 is 2 January 1981. It shows as 02/01/1981 and
        // is stored as 1981-01-02.
        picker.updateDate(1981, 0, 2);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("02/01/1981", dob.getText().toString());

        // an empty surname is refused before any request
        text(details, R.id.et_client_surname, "");
        details.findViewById(R.id.toolbar_save).performClick();
        assertEquals(details.getString(R.string.all_fields_are_required), ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());

        // With the surname back, the save goes through and stores the picked birth date.
        text(details, R.id.et_client_surname, "Neri");
        details.findViewById(R.id.toolbar_save).performClick();
        waitUntil(details::isFinishing);
        JSONObject stored = post("GetCliente", "id_bnb", u.getIdBnB(), "id_cliente", id).getJSONObject("cliente");
        assertEquals("1981-01-02", stored.getString("data_nascita"));

        // a server error reply (the client is gone) is told to the user
        final ClientDetailsActivity again = Robolectric.buildActivity(ClientDetailsActivity.class, open).setup().get();
        final EditText name = (EditText) again.findViewById(R.id.et_client_name);
        waitUntil(() -> name.length() > 0);
        post("SetCliente", "action", "elimina", "id_bnb", u.getIdBnB(), "id_cliente", id);
        again.findViewById(R.id.toolbar_save).performClick();
        waitUntil(() -> again.getString(R.string.client_modify_ko).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        assertNull(shadowOf(again).getResultIntent());
    }

    /**
     * Two nights at 80, 160 in total, with no advance or discount; enough to tie the client to a
     * booking.
     */
    static void book(User u, String room, String client) throws Exception {
        post("SetPrenotazione", "id_bnb", u.getIdBnB(), "id_camera", room, "id_cliente", client, "prezzo", "80", "id_stato", "1",
                "id_tipo", "2", "data_inizio", "2030-05-01", "data_fine", "2030-05-03", "totale_finale", "160", "anticipo", "0",
                "sconto", "0", "numero_persone", "2", "data_opzione", "2030-04-01");
    }

    /** Confirms the delete dialog that a swipe opens. */
    static void confirm() {
        // Clicks the positive button of the latest AlertDialog, which must be the delete dialog
        // that the swipe opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static RecyclerView waitForRows(Activity main, int count) throws Exception {
        // The view is looked up on every check because the clients screen may not be in place yet;
        // null counts as not ready.
        waitUntil(() -> {
            RecyclerView rv = (RecyclerView) main.findViewById(R.id.recycle_view);
            return rv != null && rv.getAdapter().getItemCount() == count;
        });
        return (RecyclerView) main.findViewById(R.id.recycle_view);
    }

    static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        // Measures and lays out at a fixed 1080 by 1920 so the RecyclerView binds holders for the
        // positions on screen. Without a layout pass, findViewHolderForAdapterPosition finds none,
        // and it still returns null for positions off screen.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position);
    }
}

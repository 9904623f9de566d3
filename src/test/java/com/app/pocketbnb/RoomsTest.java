/*
 * Covers the rooms and tariffs screens against the web-service stub. It drag-reorders,
 * swipe-deletes and renames rooms; adds a room and a tariff, clones, modifies and deletes tariffs;
 * and checks Italian-locale formatting, required fields and a server error. Data is seeded and
 * checked by posting to the stub. book, confirm and row come from ClientsTest, where row returns a
 * ViewHolder, and text comes from LoginTest. Results of child screens are delivered by hand with
 * receiveResult, which triggers the list reloads the test waits for.
 */
package com.app.pocketbnb;

import static com.app.pocketbnb.ClientsTest.book;
import static com.app.pocketbnb.ClientsTest.confirm;
import static com.app.pocketbnb.ClientsTest.row;
import static com.app.pocketbnb.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.drag_swipe_recycleview.SimpleItemTouchHelperCallback;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RoomsTest extends AppTestCase {

    @Test
    public void roomsListReorderDeleteAndModify() throws Exception {
        User u = loggedInOwner();
        String a = room(u, "Alfa"), b = room(u, "Beta"), c = room(u, "Gamma");
        String client = post("SetCliente", "action", "aggiungi", "id_bnb", u.getIdBnB(), "cognome", "Verdi").getString("id_cliente");
        // Room Alfa gets a booking, so deleting it is refused further down.
        book(u, a, client);

        // home screen, "other" menu, first item
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_other).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first entry of the other menu opens the rooms screen.
        row((RecyclerView) main.findViewById(R.id.recycle_view), 0).itemView.findViewById(R.id.parent_item).performClick();
        Intent toRooms = shadowOf(main).getNextStartedActivity();
        final RoomsActivity rooms = Robolectric.buildActivity(RoomsActivity.class, toRooms).setup().get();
        final RecyclerView list = (RecyclerView) rooms.findViewById(R.id.recycle_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Alfa", name(list, 0));

        // drag Alfa below Beta, drop, save the order
        SimpleItemTouchHelperCallback drag = new SimpleItemTouchHelperCallback(rooms, true, true);
        RecyclerView.ViewHolder first = row(list, 0);
        drag.onMove(list, first, row(list, 1));
        drag.clearView(list, first);
        // Once the order changes, the save control is shown; after saving, the add-room control
        // comes back.
        assertEquals(View.VISIBLE, rooms.findViewById(R.id.toolbar_save).getVisibility());
        rooms.findViewById(R.id.toolbar_save).performClick();
        waitUntil(() -> rooms.getString(R.string.order_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, rooms.findViewById(R.id.toolbar_add_room).getVisibility());
        // The stub now returns the rooms in the saved order.
        assertEquals(b + "," + a + "," + c, ids(post("GetCamere", "id_bnb", u.getIdBnB()).getJSONArray("results")));

        // delete: a booked room is refused and put back, a free one is removed
        rooms.onItemDismiss(row(list, 1), 1);
        confirm();
        waitUntil(() -> rooms.getString(R.string.room_delete_ko_booking).equals(ShadowToast.getTextOfLatestToast()));
        // The refused row is put back at the same position.
        assertEquals("Alfa", name(list, 1));
        // Position 2 holds Gamma, which has no booking.
        rooms.onItemDismiss(row(list, 2), 2);
        confirm();
        waitUntil(() -> rooms.getString(R.string.delete_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(b + "," + a, ids(post("GetCamere", "id_bnb", u.getIdBnB()).getJSONArray("results")));

        // tap a room, rename it; the list reloads
        row(list, 0).itemView.findViewById(R.id.surfaceView).performClick();
        Intent toDetails = shadowOf(rooms).getNextStartedActivity();
        final RoomDetailsActivity details = Robolectric.buildActivity(RoomDetailsActivity.class, toDetails).setup().get();
        final EditText roomName = (EditText) details.findViewById(R.id.et_room_name);
        // The name field fills in after the room is loaded, so it is read after this wait.
        waitUntil(() -> roomName.length() > 0);
        assertEquals("Beta", roomName.getText().toString());
        text(details, R.id.et_room_name, "Beta Blu");
        details.findViewById(R.id.toolbar_save).performClick();
        waitUntil(details::isFinishing);
        assertEquals(details.getString(R.string.modify_ok), ShadowToast.getTextOfLatestToast());
        // The details result is delivered to the rooms screen by hand; that delivery is what makes
        // the list reload.
        shadowOf(rooms).receiveResult(toDetails, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && "Beta Blu".equals(name(list, 0)));
    }

    @Test
    public void addRoomWithTariffThenModifyAndCloneTariff() throws Exception {
        User u = loggedInOwner();
        String verde = room(u, "Verde");
        final RoomsActivity rooms = Robolectric.buildActivity(RoomsActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) rooms.findViewById(R.id.recycle_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);

        rooms.findViewById(R.id.toolbar_add_room).performClick();
        Intent toAdd = shadowOf(rooms).getNextStartedActivity();
        final RoomDetailsActivity room = Robolectric.buildActivity(RoomDetailsActivity.class, toAdd).setup().get();
        // A new room screen has no fab, and its tariffs bar stays invisible until the room is
        // saved.
        assertNull(room.findViewById(R.id.fab));
        final View tariffsBar = room.findViewById(R.id.layout_toolbar_tariffs);
        assertEquals(View.INVISIBLE, tariffsBar.getVisibility());
        text(room, R.id.et_room_name, "Rossa");
        ((CheckBox) room.findViewById(R.id.cb_double)).setChecked(true);
        room.findViewById(R.id.toolbar_save).performClick();
        // Saving a new room reveals the tariffs bar and keeps the screen open, unlike a modify,
        // which finishes.
        waitUntil(() -> tariffsBar.getVisibility() == View.VISIBLE);
        assertEquals(room.getString(R.string.add_ok), ShadowToast.getTextOfLatestToast());
        assertFalse(room.isFinishing());
        // Index 1 because Verde was added first and the stub returns rooms in order.
        JSONObject rossa = post("GetCamere", "id_bnb", u.getIdBnB()).getJSONArray("results").getJSONObject(1);
        assertEquals("Rossa", rossa.getString("nome"));
        assertEquals("1", rossa.getString("doppia"));

        // a new tariff for the room just added
        room.findViewById(R.id.toolbar_add_tariff).performClick();
        Intent toTariff = shadowOf(room).getNextStartedActivity();
        TariffDetailsActivity tariff = Robolectric.buildActivity(TariffDetailsActivity.class, toTariff).setup().get();
        // The clone button is gone for a tariff that does not exist yet.
        assertEquals(View.GONE, tariff.findViewById(R.id.btn_clone_tariff).getVisibility());
        text(tariff, R.id.et_tariff_name, "Estate");
        text(tariff, R.id.et_tariff_price, "70");
        text(tariff, R.id.et_tariff_start, "2030/06/01");
        text(tariff, R.id.et_tariff_end, "2030/08/31");
        tariff.findViewById(R.id.toolbar_save).performClick();
        waitUntil(tariff::isFinishing);
        assertEquals(tariff.getString(R.string.tariff_add_ok), ShadowToast.getTextOfLatestToast());
        shadowOf(room).receiveResult(toTariff, shadowOf(tariff).getResultCode(), shadowOf(tariff).getResultIntent());
        final RecyclerView tariffs = (RecyclerView) room.findViewById(R.id.recycle_view);
        waitUntil(() -> tariffs.getAdapter().getItemCount() == 1);
        View tariffRow = row(tariffs, 0).itemView;
        assertEquals("Estate", ((TextView) tariffRow.findViewById(R.id.name)).getText().toString());
        // String.format uses the same default locale as the list, so the two-decimal text matches
        // whatever the locale.
        assertEquals(String.format("%.2f", 70.0), ((TextView) tariffRow.findViewById(R.id.price)).getText().toString());

        // open it, clone it to the other room, then modify its price
        tariffRow.findViewById(R.id.surfaceView).performClick();
        Intent toOpen = shadowOf(room).getNextStartedActivity();
        final TariffDetailsActivity open = Robolectric.buildActivity(TariffDetailsActivity.class, toOpen).setup().get();
        final EditText price = (EditText) open.findViewById(R.id.et_tariff_price);
        waitUntil(() -> price.length() > 0);
        assertEquals("2030/06/01", ((EditText) open.findViewById(R.id.et_tariff_start)).getText().toString());
        assertEquals(View.VISIBLE, open.findViewById(R.id.btn_clone_tariff).getVisibility());

        open.findViewById(R.id.btn_clone_tariff).performClick();
        Intent toClone = shadowOf(open).getNextStartedActivity();
        final CloneTariffActivity clone = Robolectric.buildActivity(CloneTariffActivity.class, toClone).setup().get();
        final Spinner target = (Spinner) clone.findViewById(R.id.spn_room);
        // The target spinner has three entries, and index 1 holds Verde.
        waitUntil(() -> target.getCount() == 3);
        // a lone separator is no price: a tap beside the fields clears it
        EditText clonePrice = clone.findViewById(R.id.et_tariff_price);
        // The cloned price is kept so it can be put back after the separator check.
        String clonedPrice = clonePrice.getText().toString();
        clonePrice.setText(".");
        clone.findViewById(R.id.content_layout).performClick();
        assertEquals("", clonePrice.getText().toString());
        clonePrice.setText(clonedPrice);
        assertEquals("Estate", ((EditText) clone.findViewById(R.id.et_tariff_name)).getText().toString());
        target.setSelection(1);
        assertEquals("Verde", target.getSelectedItem());
        clone.findViewById(R.id.toolbar_save).performClick();
        waitUntil(clone::isFinishing);
        assertEquals(clone.getString(R.string.tariff_add_ok), ShadowToast.getTextOfLatestToast());
        // The clone is read from Verde's tariffs on the stub, with the end date in ISO form.
        JSONObject cloned = post("GetCamera", "id_bnb", u.getIdBnB(), "id_camera", verde).getJSONArray("tariffe").getJSONObject(0);
        assertEquals("Estate", cloned.getString("nome"));
        assertEquals("2030-08-31", cloned.getString("data_fine"));
        shadowOf(open).receiveResult(toClone, shadowOf(clone).getResultCode(), shadowOf(clone).getResultIntent());

        // A comma decimal typed here is stored by the stub as "75.5".
        price.setText("75,5");
        open.findViewById(R.id.toolbar_save).performClick();
        waitUntil(open::isFinishing);
        assertEquals(open.getString(R.string.tariff_modify_ok), ShadowToast.getTextOfLatestToast());
        JSONObject modified = post("GetCamera", "id_bnb", u.getIdBnB(), "id_camera", rossa.getString("id"))
                .getJSONArray("tariffe").getJSONObject(0);
        assertEquals("75.5", modified.getString("prezzo"));
        assertEquals("2030-06-01", modified.getString("data_inizio"));

        // a second tariff; the list reloads when the tariff screen returns
        String inverno = post("SetTariffa", "action", "aggiungi", "id_bnb", u.getIdBnB(), "id_camera", rossa.getString("id"),
                "nome", "Inverno", "prezzo", "60", "data_inizio", "2030-12-01", "data_fine", "2031-02-28").getString("id_tariffa");
        // Delivering the open tariff's result makes the room screen reload, and it now also shows
        // the tariff added on the stub.
        shadowOf(room).receiveResult(toOpen, shadowOf(open).getResultCode(), shadowOf(open).getResultIntent());
        waitUntil(() -> tariffs.getAdapter().getItemCount() == 2);

        // swipe the first tariff away and confirm; the row that moved up opens its own tariff
        room.onItemDismiss(row(tariffs, 0), 0);
        confirm();
        waitUntil(() -> room.getString(R.string.tariff_delete_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, tariffs.getAdapter().getItemCount());
        JSONArray left = post("GetCamera", "id_bnb", u.getIdBnB(), "id_camera", rossa.getString("id")).getJSONArray("tariffe");
        assertEquals(1, left.length());
        assertEquals(inverno, left.getJSONObject(0).getString("id"));
        row(tariffs, 0).itemView.findViewById(R.id.surfaceView).performClick();
        assertEquals(inverno, shadowOf(room).getNextStartedActivity().getStringExtra("id_tariffa"));

        // leaving the room screen reloads the rooms list
        shadowOf(rooms).receiveResult(toAdd, shadowOf(room).getResultCode(), shadowOf(room).getResultIntent());
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // Rossa follows Verde, the room added before it.
        assertEquals("Rossa", name(list, 1));
    }

    @Test
    @Config(qualifiers = "it")
    public void requiredFieldsItalianTariffDatesAndServerError() throws Exception {
        User u = loggedInOwner();
        // Only id_ordine is passed, so the screen opens for a new room.
        Intent newRoom = new Intent(RuntimeEnvironment.getApplication(), RoomDetailsActivity.class).putExtra("id_ordine", 0);
        RoomDetailsActivity room = Robolectric.buildActivity(RoomDetailsActivity.class, newRoom).setup().get();
        room.findViewById(R.id.toolbar_save).performClick();
        // An empty name is refused within the click, with no wait.
        assertEquals(room.getString(R.string.room_name_is_required), ShadowToast.getTextOfLatestToast());

        String id = room(u, "Rossa");
        String tariffId = post("SetTariffa", "action", "aggiungi", "id_bnb", u.getIdBnB(), "id_camera", id, "nome", "Estate",
                "prezzo", "70", "data_inizio", "2030-06-01", "data_fine", "2030-08-31").getString("id_tariffa");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TariffDetailsActivity.class)
                .putExtra("id_tariffa", tariffId).putExtra("id_camera", id);
        final TariffDetailsActivity tariff = Robolectric.buildActivity(TariffDetailsActivity.class, open).setup().get();
        final EditText end = (EditText) tariff.findViewById(R.id.et_tariff_end);
        waitUntil(() -> end.length() > 0);
        // In the Italian locale, dates from the stub show day first and the price uses a comma
        // with two decimals.
        assertEquals("01/06/2030", ((EditText) tariff.findViewById(R.id.et_tariff_start)).getText().toString());
        assertEquals("31/08/2030", end.getText().toString());
        assertEquals("70,00", ((EditText) tariff.findViewById(R.id.et_tariff_price)).getText().toString());

        // price and dates are required; a lone separator is no price, cleared by a tap beside the fields
        text(tariff, R.id.et_tariff_price, ".");
        tariff.findViewById(R.id.content_layout).performClick();
        assertEquals("", ((EditText) tariff.findViewById(R.id.et_tariff_price)).getText().toString());
        // An empty price is refused with the all-fields toast.
        tariff.findViewById(R.id.toolbar_save).performClick();
        assertEquals(tariff.getString(R.string.all_fields_are_required), ShadowToast.getTextOfLatestToast());
        text(tariff, R.id.et_tariff_price, "70,00");
        String shown = end.getText().toString();
        // An empty end date is refused the same way, and the screen stays open.
        end.setText("");
        tariff.findViewById(R.id.toolbar_save).performClick();
        assertEquals(tariff.getString(R.string.all_fields_are_required), ShadowToast.getTextOfLatestToast());
        assertFalse(tariff.isFinishing());
        end.setText(shown);

        // an end date before the start: the server's error reply is told, the screen stays
        end.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 4, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15/05/2030", end.getText().toString());
        // An end date before the start gets the stub's error reply, shown as tariff_modify_ko.
        tariff.findViewById(R.id.toolbar_save).performClick();
        waitUntil(() -> tariff.getString(R.string.tariff_modify_ko).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(tariff.isFinishing());

        // The same dialog is reused; month 8 is September, read back below as 2030-09-15.
        picker.updateDate(2030, 8, 15);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tariff.findViewById(R.id.toolbar_save).performClick();
        waitUntil(tariff::isFinishing);
        JSONObject stored = post("GetTariffa", "id_tariffa", tariffId, "id_camera", id).getJSONObject("tariffa");
        assertEquals("2030-09-15", stored.getString("data_fine"));
        // The price typed with a comma is stored with a dot.
        assertEquals("70.00", stored.getString("prezzo"));
    }

    private static String room(User u, String name) throws Exception {
        return post("SetCamera", "action", "aggiungi", "id_bnb", u.getIdBnB(), "nome", name, "doppia", "1").getString("id_camera");
    }

    /**
     * Reads the item_description text of the row at that position, laying the list out through
     * row.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).itemView.findViewById(R.id.item_description)).getText().toString();
    }

    private static String ids(JSONArray rows) throws Exception {
        StringBuilder s = new StringBuilder();
        // Joins the ids in array order with commas; an empty array gives an empty string.
        for (int i = 0; i < rows.length(); i++) s.append(i > 0 ? "," : "").append(rows.getJSONObject(i).getString("id"));
        return s.toString();
    }
}

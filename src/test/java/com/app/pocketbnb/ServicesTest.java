/*
 * Drives the services screens end to end under Robolectric and checks each step both on screen and
 * against what the GetServizi action returns. The list is reached through the home screen's other
 * menu. Rows are added and edited through the details screen, dragged into a new order and swiped
 * away. Server state is seeded and read back through post calls with key/value pairs, and
 * waitUntil is used wherever a load, save or toast happens after the click. The details screen is
 * built as its own activity, so saveDetails hands its result back to the list by hand. row lays
 * out the RecyclerView so its holders exist, and fromOtherMenu, row and rowText are shared with
 * the other screen tests.
 */
package com.app.pocketbnb;

import static com.app.pocketbnb.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.drag_swipe_recycleview.ItemTouchHelperViewHolder;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ServicesTest extends AppTestCase {

    @Test
    public void listAddModifyReorderDelete() throws Exception {
        // Seeds one service before the list opens, so the first wait expects exactly one row;
        // id_tipo 2 is passed as the raw type id.
        User owner = loggedInOwner();
        post("SetServizio", "action", "aggiungi", "id_bnb", owner.getIdBnB(), "nome", "Colazione", "prezzo", "5", "id_tipo", "2");
        // Position 1 of the other menu must open ServicesActivity; the assert below pins that
        // mapping.
        Intent open = fromOtherMenu(1);
        assertEquals(ServicesActivity.class.getName(), open.getComponent().getClassName());
        final ServicesActivity list = Robolectric.buildActivity(ServicesActivity.class, open).setup().get();
        final RecyclerView rv = list.findViewById(R.id.recycle_view);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);

        // The add button starts the details without a service id, so saveDetails does not wait for
        // a load, and the new row lands at position 1, after the seeded one.
        list.findViewById(R.id.toolbar_add_service).performClick();
        saveDetails(list, "Parcheggio", "10", 3, R.string.service_add_ok);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("Parcheggio", rowText(rv, 1, R.id.name));
        // Selecting spinner position 3 in the details must give the row the type label "A notte".
        assertEquals("A notte", rowText(rv, 1, R.id.type));

        // Tapping the surface view of row 0 opens the seeded service with its id, so saveDetails
        // first waits for the stored name to appear.
        row(rv, 0).itemView.findViewById(R.id.surfaceView).performClick();
        // The price is typed with a comma: "7,5" is accepted as 7.5, shown on the row as "7.50"
        // and stored as "7.5", as the later asserts check.
        saveDetails(list, "Colazione in camera", "7,5", 2, R.string.service_modify_ok);
        // The count alone is already 2 and would pass at once; the name check waits for the list
        // to show the edited row.
        waitUntil(() -> rv.getAdapter().getItemCount() == 2 && "Colazione in camera".equals(rowText(rv, 0, R.id.name)));
        assertEquals("7.50", rowText(rv, 0, R.id.price));

        // A drag of the second row above the first, as the touch helper reports it
        list.onItemMove(1, 0);
        ((ItemTouchHelperViewHolder) row(rv, 0)).onItemClear(true);
        // The drag must reveal the save button; its click, the order_ok toast and the button going
        // hidden again then mark the order as saved.
        assertEquals(View.VISIBLE, list.findViewById(R.id.toolbar_save).getVisibility());
        list.findViewById(R.id.toolbar_save).performClick();
        waitUntil(() -> list.getString(R.string.order_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, list.findViewById(R.id.toolbar_save).getVisibility());
        // After the move, the stored order puts Parcheggio first and the edited breakfast second,
        // with the comma price kept as 7.5.
        JSONArray stored = post("GetServizi", "id_bnb", owner.getIdBnB()).getJSONArray("results");
        assertEquals("Parcheggio", stored.getJSONObject(0).getString("nome"));
        assertEquals("7.5", stored.getJSONObject(1).getString("prezzo"));

        // Swiping row 0, which is now Parcheggio, asks for confirmation; only the dialog's
        // positive button deletes it, leaving the edited breakfast as the single stored service.
        list.onItemDismiss(row(rv, 0), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getString(R.string.service_delete_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rv.getAdapter().getItemCount());
        stored = post("GetServizi", "id_bnb", owner.getIdBnB()).getJSONArray("results");
        assertEquals(1, stored.length());
        assertEquals("Colazione in camera", stored.getJSONObject(0).getString("nome"));
    }

    @Test
    public void requiredFieldsAndServerRefusal() throws Exception {
        User owner = loggedInOwner();
        // An id_ordine extra without id_servizio opens the details with no service to load, as in
        // add mode.
        final ServiceDetailsActivity add = Robolectric.buildActivity(ServiceDetailsActivity.class,
                new Intent().putExtra("id_ordine", 0)).setup().get();
        // Only the name is filled, so the first save is refused with the required-fields toast.
        text(add, R.id.et_service_name, "Navetta");
        add.findViewById(R.id.toolbar_save).performClick();
        assertEquals(add.getString(R.string.all_fields_are_required), ShadowToast.getTextOfLatestToast());
        // a lone separator is no price: Enter or a tap beside the fields clears it
        BookingDetailsTest.enter(add, R.id.et_service_price, ".");
        assertEquals("", ((TextView) add.findViewById(R.id.et_service_price)).getText().toString());
        text(add, R.id.et_service_price, ".");
        add.findViewById(R.id.content_layout).performClick();
        assertEquals("", ((TextView) add.findViewById(R.id.et_service_price)).getText().toString());
        // Name and price are now filled, but the type spinner is left at its initial selection, so
        // saving is still refused and the server holds no services.
        text(add, R.id.et_service_price, "20");
        add.findViewById(R.id.toolbar_save).performClick();
        assertEquals(add.getString(R.string.all_fields_are_required), ShadowToast.getTextOfLatestToast());
        assertEquals(0, post("GetServizi", "id_bnb", owner.getIdBnB()).getJSONArray("results").length());

        // A service deleted elsewhere while its details are open: the server refuses the change
        String id = post("SetServizio", "action", "aggiungi", "id_bnb", owner.getIdBnB(), "nome", "Navetta",
                "prezzo", "20", "id_tipo", "1").getString("id_servizio");
        // The id returned by the add call opens the details in modify mode; the wait makes sure
        // the stored name has loaded before the service is deleted behind the open screen.
        final ServiceDetailsActivity modify = Robolectric.buildActivity(ServiceDetailsActivity.class,
                new Intent().putExtra("id_servizio", id)).setup().get();
        waitUntil(() -> "Navetta".equals(((TextView) modify.findViewById(R.id.et_service_name)).getText().toString()));
        post("SetServizio", "action", "elimina", "id_bnb", owner.getIdBnB(), "id_servizio", id);
        modify.findViewById(R.id.toolbar_save).performClick();
        waitUntil(() -> modify.getString(R.string.service_modify_ko).equals(ShadowToast.getTextOfLatestToast()));
        // A refused change must not finish the activity, unlike the successful saves in
        // saveDetails, which wait for isFinishing.
        assertEquals(false, modify.isFinishing());
    }

    /** Opens the details from the list's last started Intent, saves them and hands the result back. */
    private static void saveDetails(Activity list, String name, String price, int type, int toast) throws Exception {
        // The list started the details activity, but Robolectric does not run it; its Intent is
        // taken from the list's shadow and used to build it here.
        Intent open = shadowOf(list).getNextStartedActivity();
        final ServiceDetailsActivity details = Robolectric.buildActivity(ServiceDetailsActivity.class, open).setup().get();
        // An id_servizio extra means modify mode: the typing must wait until the stored values
        // have loaded, or they could replace the text typed afterwards.
        if (open.hasExtra("id_servizio"))
            waitUntil(() -> ((TextView) details.findViewById(R.id.et_service_name)).length() > 0);
        text(details, R.id.et_service_name, name);
        text(details, R.id.et_service_price, price);
        ((Spinner) details.findViewById(R.id.spn_type)).setSelection(type);
        details.findViewById(R.id.toolbar_save).performClick();
        // A successful save finishes the details activity, and the toast is checked only after
        // that.
        waitUntil(details::isFinishing);
        assertEquals(details.getString(toast), ShadowToast.getTextOfLatestToast());
        // Robolectric does not route the result between these two separately built activities, so
        // it is handed to the list by hand; the callers then wait for the list to show the change.
        shadowOf(list).receiveResult(open, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
    }

    /** The Intent that the home screen's "other" menu sends for its item at position. */
    static Intent fromOtherMenu(int position) {
        // A fresh home screen is built on each call; each caller logs the owner in first with
        // loggedInOwner.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_other).performClick();
        // Idling the main looper runs the work the click posted, so the menu rows exist before one
        // is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        row((RecyclerView) main.findViewById(R.id.recycle_view), position).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        // Robolectric does not lay views out by itself, so the list is measured and laid out at
        // 1080 by 1920 pixels; without this, findViewHolderForAdapterPosition finds no holder. A
        // row that falls below 1920 pixels still gives null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position);
    }

    static String rowText(RecyclerView rv, int position, int id) {
        // Throws NullPointerException when row finds no holder at that position, for example a
        // position past the adapter's count.
        return ((TextView) row(rv, position).itemView.findViewById(id)).getText().toString();
    }
}

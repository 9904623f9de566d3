/*
 * Runs the templates screens through the same steps as the services tests, checking each step on
 * screen and against the GetTemplates action. The first test opens the list from the home screen's
 * other menu, adds and edits through TemplateDetailsActivity, saves a dragged order and deletes
 * with confirmation. The second test covers three cases: a missing name, a deletion the server
 * refuses because the template was removed elsewhere, and a details screen opened with no extras.
 * saveDetails mirrors the services helper for the three template fields, always with the same
 * footer, and passes the details result back to the list.
 */
package com.app.pocketbnb;

import static com.app.pocketbnb.LoginTest.text;
import static com.app.pocketbnb.ServicesTest.fromOtherMenu;
import static com.app.pocketbnb.ServicesTest.row;
import static com.app.pocketbnb.ServicesTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.helper.drag_swipe_recycleview.ItemTouchHelperViewHolder;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TemplatesTest extends AppTestCase {

    @Test
    public void listAddModifyReorderDelete() throws Exception {
        User owner = loggedInOwner();
        // One template is stored before the list opens, so the first wait expects a single row.
        post("SetTemplate", "action", "aggiungi", "id_bnb", owner.getIdBnB(), "nome", "Benvenuto",
                "header", "Gentile ospite,", "footer", "A presto");
        // Position 2 of the other menu opens the templates list.
        Intent open = fromOtherMenu(2);
        assertEquals(TemplatesActivity.class.getName(), open.getComponent().getClassName());
        final TemplatesActivity list = Robolectric.buildActivity(TemplatesActivity.class, open).setup().get();
        final RecyclerView rv = list.findViewById(R.id.recycle_view);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);

        list.findViewById(R.id.toolbar_add_template).performClick();
        saveDetails(list, "Conferma", "Le confermiamo", R.string.template_add_ok);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        // The new template shows its name in the row's description view and, added last, sits at
        // position 1.
        assertEquals("Conferma", rowText(rv, 1, R.id.item_description));

        // Tapping row 0 opens the seeded template with its id, so saveDetails waits for its name
        // before replacing it.
        row(rv, 0).itemView.findViewById(R.id.surfaceView).performClick();
        saveDetails(list, "Benvenuti", "Gentili ospiti,", R.string.template_modify_ok);
        // The count is already 2, so the wait also needs the renamed description to know the list
        // has refreshed.
        waitUntil(() -> rv.getAdapter().getItemCount() == 2 && "Benvenuti".equals(rowText(rv, 0, R.id.item_description)));

        // The touch helper's move and clear calls are made directly; afterwards the stored order
        // puts Conferma first.
        list.onItemMove(1, 0);
        ((ItemTouchHelperViewHolder) row(rv, 0)).onItemClear(true);
        list.findViewById(R.id.toolbar_save).performClick();
        waitUntil(() -> list.getString(R.string.order_ok).equals(ShadowToast.getTextOfLatestToast()));
        // After the order is saved, the add button is visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.toolbar_add_template).getVisibility());
        JSONArray stored = post("GetTemplates", "id_bnb", owner.getIdBnB()).getJSONArray("results");
        assertEquals("Conferma", stored.getJSONObject(0).getString("nome"));
        // The second stored template keeps the edited header, so both the edit and the move
        // reached the server.
        assertEquals("Gentili ospiti,", stored.getJSONObject(1).getString("header"));

        // Row 0 is now Conferma; once the deletion is confirmed, only Benvenuti remains stored.
        list.onItemDismiss(row(rv, 0), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getString(R.string.template_delete_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rv.getAdapter().getItemCount());
        stored = post("GetTemplates", "id_bnb", owner.getIdBnB()).getJSONArray("results");
        assertEquals(1, stored.length());
        assertEquals("Benvenuti", stored.getJSONObject(0).getString("nome"));
    }

    @Test
    public void requiredFieldsAndServerRefusal() throws Exception {
        User owner = loggedInOwner();
        // An id_ordine extra without id_template opens an empty form; with header and footer
        // filled but no name, saving is refused and nothing is stored.
        TemplateDetailsActivity add = Robolectric.buildActivity(TemplateDetailsActivity.class,
                new Intent().putExtra("id_ordine", 0)).setup().get();
        text(add, R.id.et_template_header, "Gentile ospite,");
        text(add, R.id.et_template_footer, "A presto");
        add.findViewById(R.id.toolbar_save).performClick();
        assertEquals(add.getString(R.string.all_fields_are_required), ShadowToast.getTextOfLatestToast());
        assertEquals(0, post("GetTemplates", "id_bnb", owner.getIdBnB()).getJSONArray("results").length());

        // A template deleted elsewhere: its deletion here is refused and the row comes back
        String id = post("SetTemplate", "action", "aggiungi", "id_bnb", owner.getIdBnB(), "nome", "Saluti",
                "header", "Ciao", "footer", "A presto").getString("id_template");
        // Built with no Intent extras, the list loads the single Saluti template.
        final TemplatesActivity list = Robolectric.buildActivity(TemplatesActivity.class).setup().get();
        final RecyclerView rv = list.findViewById(R.id.recycle_view);
        waitUntil(() -> rv.getAdapter().getItemCount() == 1);
        // The template is deleted through the action before the swipe, so the screen still holds
        // it.
        post("SetTemplate", "action", "elimina", "id_bnb", owner.getIdBnB(), "id_template", id);
        list.onItemDismiss(row(rv, 0), 0);
        // The swipe removes the row at once, before the dialog is answered.
        assertEquals(0, rv.getAdapter().getItemCount());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> list.getString(R.string.template_delete_ko).equals(ShadowToast.getTextOfLatestToast()));
        // When the server refuses the deletion, the swiped row is put back at position 0.
        assertEquals("Saluti", rowText(rv, 0, R.id.item_description));

        // Opened with no extras at all: saved as a new template
        TemplateDetailsActivity bare = Robolectric.buildActivity(TemplateDetailsActivity.class).setup().get();
        // With all three fields filled, the save finishes the activity; since Saluti was deleted,
        // Arrivo is the first and only stored template.
        text(bare, R.id.et_template_name, "Arrivo");
        text(bare, R.id.et_template_header, "Gentile ospite,");
        text(bare, R.id.et_template_footer, "A presto");
        bare.findViewById(R.id.toolbar_save).performClick();
        waitUntil(bare::isFinishing);
        assertEquals("Arrivo", post("GetTemplates", "id_bnb", owner.getIdBnB()).getJSONArray("results").getJSONObject(0).getString("nome"));
    }

    private static void saveDetails(TemplatesActivity list, String name, String header, int toast) throws Exception {
        Intent open = shadowOf(list).getNextStartedActivity();
        final TemplateDetailsActivity details = Robolectric.buildActivity(TemplateDetailsActivity.class, open).setup().get();
        // An id_template extra means the details load the stored template; typing waits until its
        // name appears, so the load cannot replace the new text.
        if (open.hasExtra("id_template"))
            waitUntil(() -> ((TextView) details.findViewById(R.id.et_template_name)).length() > 0);
        text(details, R.id.et_template_name, name);
        text(details, R.id.et_template_header, header);
        // The footer is always set to the same text, so only the name and header differ between
        // calls.
        text(details, R.id.et_template_footer, "Cordiali saluti");
        details.findViewById(R.id.toolbar_save).performClick();
        waitUntil(details::isFinishing);
        assertEquals(details.getString(toast), ShadowToast.getTextOfLatestToast());
        // Hands the details result to the list by hand, since Robolectric does not deliver it
        // between these separately built activities.
        shadowOf(list).receiveResult(open, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
    }
}

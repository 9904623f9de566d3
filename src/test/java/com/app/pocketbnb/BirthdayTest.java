/*
 * Robolectric tests of the birthday-greetings screen, run against the WebService test server. The
 * first test seeds one template and three clients, two of them born on today's date. It then
 * checks the list, template choice, the SMS, e-mail chooser and WhatsApp intents, how ticking
 * clients changes the recipients, and, through greeted, that each sent greeting is recorded on the
 * server. The second test checks that with the server stopped, and so no template loaded, sending
 * asks for a template.
 */
package com.app.pocketbnb;

import static com.app.pocketbnb.ServicesTest.fromOtherMenu;
import static com.app.pocketbnb.ServicesTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.app.pocketbnb.data_model.User;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.webservice.WebService;

import java.time.LocalDate;
import java.util.Arrays;

public class BirthdayTest extends AppTestCase {

    @Test
    public void greetingsBySmsEmailAndWhatsApp() throws Exception {
        final User owner = loggedInOwner();
        post("SetTemplate", "action", "aggiungi", "id_bnb", owner.getIdBnB(), "nome", "Auguri",
                "header", "Tanti auguri!", "footer", "Lo staff");
        // Luca and Sara have their birthday today. Sara has no e-mail address.
        client(owner, "Luca", "Bianchi", "luca@example.com", "3331112222", LocalDate.now().minusYears(40));
        client(owner, "Sara", "Verdi", "", "3334445555", LocalDate.now().minusYears(32));
        // Born 40 years and one day ago, Paolo's birthday was yesterday, so he is left out of the
        // list of two.
        client(owner, "Paolo", "Neri", "paolo@example.com", "3337778888", LocalDate.now().minusYears(40).minusDays(1));
        Intent open = fromOtherMenu(3);
        assertEquals(BirthdayActivity.class.getName(), open.getComponent().getClassName());
        final BirthdayActivity screen = Robolectric.buildActivity(BirthdayActivity.class, open).setup().get();
        final RecyclerView rv = screen.findViewById(R.id.recycle_view);
        waitUntil(() -> rv.getAdapter().getItemCount() == 2);
        // Back online: the templates fetched again replace the list, placeholder first
        screen.onConnectionRestablished();
        waitUntil(() -> screen.findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE);
        // The placeholder plus the single "Auguri" template make a count of 2.
        assertEquals(2, ((Spinner) screen.findViewById(R.id.spn_template)).getCount());

        screen.findViewById(R.id.btn_send_sms).performClick();
        // With only the placeholder selected, sending is refused.
        assertEquals(screen.getString(R.string.bookingSelectionTemplateInfo), ShadowToast.getTextOfLatestToast());
        ((Spinner) screen.findViewById(R.id.spn_template)).setSelection(1);
        // Runs the main looper so the spinner selection is applied before sending.
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.btn_send_sms).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Both ticked clients' phones are joined with "; " into one SMS address.
        assertEquals("sms:3331112222; 3334445555", sms.getDataString());
        // The body is the greeting, the template's header and then its footer, each followed by a
        // blank line.
        assertEquals("Gentile cliente,\n\nTanti auguri!\n\nLo staff\n\n", sms.getStringExtra("sms_body"));

        // Sara (no e-mail) unticked: the e-mail goes to Luca alone, and the reloaded list ticks her again
        final CheckBox sara = row(rv, 1).itemView.findViewById(R.id.cb_client);
        sara.performClick();
        assertFalse(sara.isChecked());
        screen.findViewById(R.id.btn_send_email).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        // The mail intent is wrapped inside a chooser, under EXTRA_INTENT. Recipients go in BCC,
        // so they do not see each other.
        Intent email = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"luca@example.com"}, email.getStringArrayExtra(Intent.EXTRA_BCC));
        assertEquals("Auguri", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Mail apps answer the chooser with a cancelled result and no data, even after sending
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // The cancelled result with no data still counts as sent.
        assertEquals(screen.getString(R.string.email_sent_successfully_message), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> ((CheckBox) row(rv, 1).itemView.findViewById(R.id.cb_client)).isChecked());
        // In list order, Luca is recorded as greeted and Sara is not.
        assertEquals("[true, false]", greeted(owner));

        // WhatsApp opens one chat: the first ticked client with a phone, Sara once Luca is unticked
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a package with this name lets the screen find WhatsApp.
        shadowOf(screen.getPackageManager()).installPackage(whatsApp);
        // Unticking Luca (row 0) leaves Sara as the first ticked client with a phone.
        row(rv, 0).itemView.findViewById(R.id.cb_client).performClick();
        screen.findViewById(R.id.btn_send_whatsapp_message).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        // The message travels form-encoded in the text parameter: spaces as plus signs, the comma,
        // exclamation mark and newlines percent-encoded.
        assertEquals("https://api.whatsapp.com/send?phone=3334445555&text="
                + "Gentile+cliente%2C%0A%0ATanti+auguri%21%0A%0ALo+staff%0A%0A", chat.getDataString());
        waitUntil(() -> greeted(owner).equals("[true, true]"));
    }

    @Test
    public void sendWithNoTemplateLoadedAsksForOne() throws Exception {
        loggedInOwner();
        // With the server stopped, the template load fails and the spinner never gets a template.
        WebService.stop();
        try {
            final BirthdayActivity screen = Robolectric.buildActivity(BirthdayActivity.class).setup().get();
            // Waits for the failed load to finish before clicking.
            waitUntil(() -> screen.findViewById(R.id.pbLoading).getVisibility() != View.VISIBLE);
            screen.findViewById(R.id.btn_send_email).performClick();
            assertEquals(screen.getString(R.string.bookingSelectionTemplateInfo), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarted in finally, on the same port property as AppTestRunner, so later tests
            // still reach a running server.
            WebService.start(Integer.getInteger("webservice.port", 8088));
        }
    }

    private static void client(User owner, String name, String surname, String email, String phone, LocalDate dob) throws Exception {
        post("SetCliente", "action", "aggiungi", "id_bnb", owner.getIdBnB(), "nome", name, "cognome", surname,
                "email", email, "telefono", phone, "data_nascita", dob.toString());
    }

    /** Whether the stand-in holds today's greeting for each of today's birthdays, in list order. */
    private static String greeted(User owner) throws Exception {
        // GetCompleanni returns today's birthdays. An id_auguri_inviati of "0" means no greeting
        // was recorded.
        JSONArray list = post("GetCompleanni", "id_bnb", owner.getIdBnB()).getJSONArray("results");
        boolean[] sent = new boolean[list.length()];
        for (int i = 0; i < sent.length; i++) sent[i] = !list.getJSONObject(i).getString("id_auguri_inviati").equals("0");
        // Arrays.toString gives the "[true, false]" form the assertions compare against.
        return Arrays.toString(sent);
    }
}

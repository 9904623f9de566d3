/*
 * Robolectric tests of the account screen, run against the WebService test server. They cover
 * loading and editing an owner's profile, the subscription expiry label and its renewal link, and
 * the save button's refusals, both for empty required fields and for an account the server
 * rejects. Each test first registers and logs in a new owner through loggedInOwner, then pumps the
 * main looper with waitUntil until the server's replies have been applied.
 */
package com.app.pocketbnb;

import static com.app.pocketbnb.LoginTest.text;
import static com.app.pocketbnb.ServicesTest.fromOtherMenu;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stub.webservice.WebService;

/**
 * The Italian resource qualifier is what the literal expected labels such as the expiry prefix
 * depend on.
 */
@Config(qualifiers = "it")
public class AccountTest extends AppTestCase {

    @Test
    public void viewModifyAndSubscription() throws Exception {
        User owner = loggedInOwner();
        // This is the intent ServicesTest.fromOtherMenu builds for index 4. The test asserts that
        // it targets the account screen before building that screen from it.
        Intent open = fromOtherMenu(4);
        assertEquals(AccountActivity.class.getName(), open.getComponent().getClassName());
        final AccountActivity account = Robolectric.buildActivity(AccountActivity.class, open).setup().get();
        // Waiting for the content layout to become visible keeps the field reads below from
        // running before the profile has loaded.
        waitUntil(() -> account.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        // loggedInOwner registered this owner with the business name "Casa Anna".
        assertEquals("Casa Anna", value(account, R.id.et_business_name));
        assertEquals(owner.getEmail(), value(account, R.id.et_email));
        // The stand-in answers unpaid: expired yesterday, with the link to renew
        assertEquals("Scadenza abbonamento: " + shown(LocalDate.now().minusDays(1)), value(account, R.id.tv_subscription_expiration));
        assertEquals(View.VISIBLE, account.findViewById(R.id.tv_subscription_expired).getVisibility());
        account.findViewById(R.id.tv_subscription_expired).performClick();
        // getNextStartedActivity removes the intent it returns, so it has to be the very next
        // activity the click started.
        assertEquals(AppConstant.URL_SUBSCRIPTION_RENEW, shadowOf(account).getNextStartedActivity().getDataString());

        text(account, R.id.et_bnb_name, "B&B Anna");
        text(account, R.id.et_bnb_address, "Via Verdi 3, Lucca");
        text(account, R.id.et_piva, "01234567890");
        account.findViewById(R.id.toolbar_save).performClick();
        waitUntil(() -> account.getString(R.string.profile_modify_ok).equals(ShadowToast.getTextOfLatestToast()));
        // The saved values are read back from the server with a direct GetProfilo post, so the
        // success toast alone cannot make the test pass.
        JSONObject profile = post("GetProfilo", "id_utente", owner.getId(), "id_bnb", owner.getIdBnB()).getJSONObject("profilo");
        assertEquals("B&B Anna", profile.getString("nome_bnb"));
        assertEquals("01234567890", profile.getString("partita_iva"));

        // Six months ahead makes the subscription current. setSubscriptionExpiry changes the
        // server's state directly, which works because AppTestRunner keeps the WebService classes
        // shared between the test and the server.
        LocalDate paid = LocalDate.now().plusMonths(6);
        WebService.setSubscriptionExpiry(owner.getId(), paid.toString());
        // A second screen built from the same intent loads the profile again, which shows that the
        // address edited above was stored.
        final AccountActivity again = Robolectric.buildActivity(AccountActivity.class, open).setup().get();
        waitUntil(() -> again.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        assertEquals("Via Verdi 3, Lucca", value(again, R.id.et_bnb_address));
        assertEquals("Scadenza abbonamento: " + shown(paid), value(again, R.id.tv_subscription_expiration));
        // With a future expiry the renewal notice must be GONE, not just INVISIBLE.
        assertEquals(View.GONE, again.findViewById(R.id.tv_subscription_expired).getVisibility());
    }

    @Test
    public void requiredFieldsAndServerError() throws Exception {
        loggedInOwner();
        // Built without an intent, unlike the first test, so the screen also has to load when
        // opened directly.
        final AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        waitUntil(() -> account.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        // Each refusal is cleared by filling that field, which exposes the next required-field
        // check: BnB name, then BnB address, then surname.
        saveRefused(account, R.string.info_bnb_name_request);
        text(account, R.id.et_bnb_name, "B&B Anna");
        saveRefused(account, R.string.info_bnb_address_request);
        text(account, R.id.et_bnb_address, "Via Verdi 3");
        // The surname was "Rossi" from registration, so it has to be cleared to trigger its check.
        text(account, R.id.et_surname, "");
        saveRefused(account, R.string.info_surname_request);

        // An account the server no longer knows: its profile and its changes are refused
        AppController.getInstance().getPrefManager().storeUser(
                new User("999999", "999999", "", "", "", "", "", "", "", "", "", "", "", ""));
        // With ids the server does not know, loading the profile ends in the generic server-error
        // toast instead of a filled form.
        final AccountActivity unknown = Robolectric.buildActivity(AccountActivity.class).setup().get();
        waitUntil(() -> unknown.getString(R.string.errorServerGeneric).equals(ShadowToast.getTextOfLatestToast()));
        // Every field found required above is filled, so the save passes the screen's own checks
        // and reaches the server, whose refusal shows the modify-failed toast.
        for (int id : new int[]{R.id.et_name, R.id.et_surname, R.id.et_business_name, R.id.et_bnb_name, R.id.et_bnb_address})
            text(unknown, id, "Anna");
        unknown.findViewById(R.id.toolbar_save).performClick();
        waitUntil(() -> unknown.getString(R.string.profile_modify_ko).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void saveRefused(AccountActivity account, int toast) throws Exception {
        // The reset means the assertion sees only the toast from this click, not one left over
        // from an earlier step.
        ShadowToast.reset();
        account.findViewById(R.id.toolbar_save).performClick();
        // No waitUntil is used, so these refusals must be shown at once, during the click, before
        // any request is sent.
        assertEquals(account.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    private static String value(AccountActivity account, int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    private static String shown(LocalDate date) {
        // Two-digit day and month, then the four-digit year. The fifth of March, for example,
        // becomes 05/03 followed by the year.
        return date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }
}

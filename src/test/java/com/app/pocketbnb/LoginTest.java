/*
 * Runs the login flow against the web-service stub: registering a new owner through the register
 * screen, a refused and then an accepted login, logging out from the account screen, and the
 * no-network toast when the stub is stopped.
 */
package com.app.pocketbnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.app.pocketbnb.application.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stub.webservice.WebService;

public class LoginTest extends AppTestCase {

    @Test
    public void registerThenLogInAndOut() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLinkToRegisterScreen).performClick();
        // The link to the register screen only starts an activity, so its intent is read back to
        // build the register screen.
        Intent toRegister = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), toRegister.getComponent().getClassName());

        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
        // System.nanoTime keeps the email different on every run, so registration does not clash
        // with an owner the stub already holds.
        String email = "owner" + System.nanoTime() + "@example.com";
        text(register, R.id.et_username, email);
        text(register, R.id.et_repeat_username, email);
        text(register, R.id.et_password, "segreta");
        text(register, R.id.et_repeat_password, "segreta");
        text(register, R.id.et_name, "Anna");
        text(register, R.id.et_surname, "Rossi");
        text(register, R.id.et_business_name, "Casa Anna");
        text(register, R.id.et_business_address, "Via Roma 1");
        register.findViewById(R.id.cb_privacy).performClick();
        register.findViewById(R.id.btnRegister).performClick();
        // The register screen finishes itself once registration succeeds, which is what this waits
        // for.
        waitUntil(register::isFinishing);

        // A fresh login screen is built rather than reusing the first one, which already started
        // an activity.
        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        text(again, R.id.et_username, email);
        text(again, R.id.et_password, "sbagliata");
        again.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> again.getString(R.string.login_ko).equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong password the logged-in flag stays false.
        assertFalse(AppController.getInstance().getPrefManager().isLoggedIn());

        text(again, R.id.et_password, "segreta");
        again.findViewById(R.id.btnLogin).performClick();
        waitUntil(again::isFinishing);
        // On success the login screen starts the home screen and finishes.
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The stored user's first name shows that the login reply was saved.
        assertEquals("Anna", AppController.getInstance().getPrefManager().getUser().getFirst_name());

        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.layout_user_logout).performClick();
        // Logout is checked with no wait, so it clears the flag within the click.
        assertFalse(AppController.getInstance().getPrefManager().isLoggedIn());
        // The login intent is started from the application context, so it is read from
        // AppController's shadow; FLAG_ACTIVITY_CLEAR_TASK is asserted so the back stack is
        // cleared.
        Intent back = shadowOf(AppController.getInstance()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void unreachableServerIsTold() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        text(login, R.id.et_username, "owner@example.com");
        text(login, R.id.et_password, "segreta");
        // The stub is stopped only after the fields are filled, and restarted in finally on the
        // webservice.port system property (default 8088).
        WebService.stop();
        try {
            login.findViewById(R.id.btnLogin).performClick();
            waitUntil(() -> login.getString(R.string.errorNoNetworkConnection).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            WebService.start(Integer.getInteger("webservice.port", 8088));
        }
        // A network failure leaves the login screen open.
        assertFalse(login.isFinishing());
    }

    /**
     * Sets the field's text directly, with no typing events.
     */
    static void text(android.app.Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }
}

package com.app.pocketbnb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.pocketbnb.application.AppConstant;
import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.User;

import org.json.JSONObject;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** Base of the app's tests: the app under Robolectric, talking to the web service's stand-in. */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {

    /** Runs the main looper until Volley's replies make the condition true. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Ten seconds in all, after which the test fails instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Replies are delivered on the main looper, so it is drained before each check; the
            // sleep gives the network threads time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /** Posts a form to a script of the stand-in, as test set-up, and returns its JSON reply. */
    protected static JSONObject post(String script, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        // Arguments come in key/value pairs; an odd count throws on the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8")).append('&');
        }
        // Each script is reached as HOST + script + ".php".
        HttpURLConnection c = (HttpURLConnection) new URL(AppConstant.HOST + script + ".php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a refused set-up call fails the test.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers a new owner with the stand-in and stores it logged in, as the login screen does. */
    protected static User loggedInOwner() throws Exception {
        // nanoTime makes every e-mail unique, so repeated registrations on the shared server never
        // clash.
        String email = "owner" + System.nanoTime() + "@example.com";
        post("SetRegistrazione", "email", email, "password", "segreta", "nome", "Anna", "cognome", "Rossi",
                "ragione_sociale", "Casa Anna", "indirizzo_fatturazione", "Via Roma 1");
        JSONObject u = post("GetLogin", "email", email, "password", "segreta").getJSONObject(AppConstant.USER);
        // optString gives "" for missing fields, so the User never holds null for them.
        User user = new User(u.getString("id"), u.getString("id_bnb"), u.optString("nome"), u.optString("cognome"),
                u.optString("username"), u.optString("email"), u.optString("ragione_sociale"), u.optString("indirizzo"),
                u.optString("indirizzo_fatturazione"), u.optString("codice_fiscale"), u.optString("partita_iva"),
                u.optString("token"), u.optString("amministratore"), u.optString("abilitato"));
        AppController.getInstance().getPrefManager().storeUser(user);
        AppController.getInstance().getPrefManager().setLoggedIn(true);
        return user;
    }
}

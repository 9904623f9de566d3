/*
 * Wraps the app's private SharedPreferences file "PocketBnB" to save and load the signed-in user's
 * profile plus several flags and strings. The constructor opens the file and creates one Editor
 * that every setter reuses, and each setter commits synchronously before returning. storeUser
 * writes each User field under its own key, and getUser rebuilds a User from those keys only when
 * a non-empty id is stored. clear wipes every key in the file at once.
 */
package com.app.pocketbnb.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.app.pocketbnb.data_model.User;

public class MyPreferenceManager {

    /**
     * Prefix for the debug messages that every setter writes.
     */
    private static String TAG = MyPreferenceManager.class.getSimpleName();

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "PocketBnB";

    // All Shared Preferences Keys
    public static final String KEY_GCM_REGISTRATION_ID = "reg_id";
    /**
     * Key strings are used as they stand; changing one makes values saved under the old name
     * unreadable.
     */
    public static final String KEY_PLAY_SERVICES_EVAILABLE = "play_services_available";
    public static final String KEY_USER_REGISTRATION_NONCE = "reg_nonce";
    public static final String KEY_USER_LOGGEDIN = "isLoggedIn";
    public static final String KEY_INCOMING_PHONE_NUMBER = "incoming_phone_number";
    public static final String KEY_USER_ANSWERD_THE_CALL = "user_has_answered_the_call";

    // Constructor
    public MyPreferenceManager(Context context) {
        this._context = context;
        // Mode 0 matches Context.MODE_PRIVATE, so the file is readable only by this app.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // A single editor is kept for the object's lifetime; every put goes through it and is
        // flushed by the commit that follows.
        editor = pref.edit();
    }

    /**
     * Store user details to shared preferences
     */
    public void storeUser(User user) {

        // Each key written here must match the key read in getUser, or that field comes back as
        // the default.
        editor.putString("id", user.getId());
        editor.putString("id_bnb", user.getIdBnB());
        editor.putString("nome", user.getFirst_name());
        editor.putString("cognome", user.getLast_name());
        editor.putString("username", user.getUsername());
        editor.putString("email", user.getEmail());
        editor.putString("ragione_sociale", user.getBusiness_name());
        editor.putString("indirizzo", user.getAddress());
        editor.putString("indirizzo_fatturazione", user.getBilling_address());
        editor.putString("codice_fiscale", user.getCf());
        editor.putString("partita_iva", user.getP_iva());
        editor.putString("token", user.getToken());
        editor.putString("amministratore", user.getAdministrator());
        editor.putString("abilitato", user.getEnabled());

        // commit changes
        editor.commit();

        // Logs the whole user via toString, including whatever that method prints.
        Log.d(TAG, "User stored in shared preferences. " + user.toString());
    }

    public User getUser() {
        // The stored id decides whether a user exists: with no id saved, or an id of length zero,
        // getUser returns null.
        if (pref.getString("id", "").length() > 0) {
            String id = pref.getString("id", "");
            String id_bnb = pref.getString("id_bnb", "");
            String first_name = pref.getString("nome", "");
            String last_name = pref.getString("cognome", "");
            String username = pref.getString("username", "");
            String email = pref.getString("email", "");
            String business_name = pref.getString("ragione_sociale", "");
            String address = pref.getString("indirizzo", "");
            String billing_address = pref.getString("indirizzo_fatturazione", "");
            String cf = pref.getString("codice_fiscale", "");
            String p_iva = pref.getString("partita_iva", "");
            String token = pref.getString("token", "");
            String administrator = pref.getString("amministratore", "");
            String enabled = pref.getString("abilitato", "");

            // Arguments follow the User constructor's parameter order; swapping two string fields
            // here would not be caught by the compiler.
            User user = new User(id, id_bnb, first_name, last_name, username,
                    email, business_name, address, billing_address, cf, p_iva, token,
                    administrator, enabled);
            return user;
        }
        return null;
    }

    /**
     * Saving GCM registration ID
     */
    public void setGCMRegID(String regId) {
        // Overwrites any earlier registration id; the getter returns the default when none was
        // ever saved.
        editor.putString(KEY_GCM_REGISTRATION_ID, regId);
        editor.commit();

        Log.d(TAG, "regId saved in shared preferences!");
    }

    public String getGCMRegID() {
        return pref.getString(KEY_GCM_REGISTRATION_ID, "");
    }


    /**
     * Save Play Services status
     */
    public void setPlayServicesAvailable(Boolean isAvailable) {
        // isAvailable is unboxed for putBoolean, so passing null throws NullPointerException.
        editor.putBoolean(KEY_PLAY_SERVICES_EVAILABLE, isAvailable);
        editor.commit();

        Log.d(TAG, "PLAY_SERVICES_EVAILABLE - " + isAvailable + " - saved in shared preferences!");
    }

    public Boolean getPlayServicesAvailable() {
        // Reads false until a value has been saved.
        return pref.getBoolean(KEY_PLAY_SERVICES_EVAILABLE, false);
    }

    /**
     * Saving user's nonce number
     */
    public void setRegNonce(String regNonce) {
        editor.putString(KEY_USER_REGISTRATION_NONCE, regNonce);
        editor.commit();

        Log.d(TAG, "regNonce saved in shared preferences!");
    }

    public String getRegNonce() {
        // Returns the default when no nonce was saved, and logs the value it read.
        String regNonce = pref.getString(KEY_USER_REGISTRATION_NONCE, "");

        Log.d(TAG, "regNonce loaded in shared preferences: " + regNonce);

        return regNonce;
    }

    /**
     * Save user login session
     */
    public void setLoggedIn(boolean isLoggedIn) {
        editor.putBoolean(KEY_USER_LOGGEDIN, isLoggedIn);
        editor.commit();

        Log.d(TAG, "User login session modified!");
    }

    public boolean isLoggedIn() {
        // A fresh install, or a file after clear, reads as logged out.
        return pref.getBoolean(KEY_USER_LOGGEDIN, false);
    }

    public void setIncomingPhoneNumber(String phone) {
        editor.putString(KEY_INCOMING_PHONE_NUMBER, phone);
        editor.commit();

        Log.d(TAG, "Incoming Phone Number saved in shared preferences!");
    }

    public String getIncomingPhoneNumber() {
        // The number is read and logged in plain text.
        String phone = pref.getString(KEY_INCOMING_PHONE_NUMBER, "");

        Log.d(TAG, "Incoming Phone Number loaded in shared preferences: " + phone);

        return phone;
    }

    public void setUserHasAnsweredTheLastCall(boolean answered) {
        editor.putBoolean(KEY_USER_ANSWERD_THE_CALL, answered);
        editor.commit();

        Log.d(TAG, "User has answered the call: " + answered);
    }

    public boolean isUserHasAnsweredTheLastCall() {
        // Reads false until setUserHasAnsweredTheLastCall has been called.
        return pref.getBoolean(KEY_USER_ANSWERD_THE_CALL, false);
    }

    public void clear() {
        // Removes every key in the file, so the user, login flag, registration id and call data
        // are all lost together.
        editor.clear();
        editor.commit();
    }

}

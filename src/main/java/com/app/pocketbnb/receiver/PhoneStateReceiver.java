/*
 * Copies the call state into the app's preferences: a ringing broadcast stores the caller's
 * number, and an idle broadcast clears it to an empty string.
 */
package com.app.pocketbnb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.app.pocketbnb.application.AppController;

public class PhoneStateReceiver extends BroadcastReceiver {
    private static String phoneNumber;

private static boolean flag;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            // Off-hook broadcasts match neither branch, so the number saved while ringing stays
            // stored through the call. A missing state extra makes equals throw, and the catch
            // below absorbs it.
            if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                AppController.getInstance().getPrefManager().setIncomingPhoneNumber(phoneNumber);
            }
            if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                AppController.getInstance().getPrefManager().setIncomingPhoneNumber("");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

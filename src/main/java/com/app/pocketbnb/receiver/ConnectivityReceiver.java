/*
 * Broadcast receiver that, for each broadcast it gets, works out whether the active network is
 * connected or connecting and passes that boolean to one static listener, if one is set. The
 * static check can also be called on its own with any Context.
 */
package com.app.pocketbnb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the listener registered through AppController.setConnectivityListener whenever the
 * connectivity changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Static, so every instance shares one listener. While it is null, broadcasts are still
     * received but nobody is told.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    public ConnectivityReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnectedToInternet(context));
        }
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network (null) counts as offline. A network that is still connecting already
        // counts as online.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}

/*
 * Application subclass that holds the app's shared services. onCreate stores the instance in a
 * static field, so any code can reach it through getInstance. The request queue, preference
 * manager and error helper are each built on first request and reused afterwards. Requests are
 * tagged as they enter the queue and can be cancelled by that tag. logout wipes the preferences
 * and restarts the app at the login screen.
 */
package com.app.pocketbnb.application;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.app.pocketbnb.LoginActivity;
import com.app.pocketbnb.helper.MyPreferenceManager;
import com.app.pocketbnb.helper.VolleyErrorHelper;
import com.app.pocketbnb.receiver.ConnectivityReceiver;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private MyPreferenceManager pref;
    private VolleyErrorHelper volleyErrorHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Responses are cached on disk under the app cache's "volley" folder, and requests are
            // sent through HurlStack.
            mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            // Starting the queue launches its dispatchers; without it, added requests would wait
            // forever.
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    public MyPreferenceManager getPrefManager() {
        if (pref == null) {
            pref = new MyPreferenceManager(this);
        }
        return pref;
    }

    public VolleyErrorHelper getVolleyErrorHelper() {
        if (volleyErrorHelper == null) {
            volleyErrorHelper = new VolleyErrorHelper();
        }
        return volleyErrorHelper;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Checked directly rather than through getRequestQueue(), so cancelling never creates or
        // starts a queue just to empty it.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // A static field holds a single listener, so each call replaces the one set before.
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }

    /**
     * Clears the stored user and session, then brings back the login screen as a new task.
     */
    public void logout() {
        // Cleared before the login screen starts, so it finds no stored user or session.
        getPrefManager().clear();
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is needed to start an activity from the Application context; CLEAR_TASK removes
        // the existing screens, so Back cannot return to them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}

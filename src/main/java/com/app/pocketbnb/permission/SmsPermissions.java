package com.app.pocketbnb.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.app.pocketbnb.R;
import com.app.pocketbnb.helper.Utils;

/**
 * Checks and requests READ_SMS; results come back under request code 300.
 */
public class SmsPermissions {

    private static String[] PERMISSIONS_SMS = {
            Manifest.permission.READ_SMS
    };

    private static final String TAG = "SmsPermissions";

    /**
     * Static, so the last activity passed to any instance is the one every instance uses.
     */
    private static Activity activity;
    // Constructor
    public SmsPermissions(Activity ac)
    {
        activity=ac;
    }
    /**
     * Permission code
     */
    public static final int SMS_PERMISSION_REQUEST_CODE = 300;

    /**
     * Check for permission. If the app hasn't permission ask for it
     * @return true if I have permission, false otherwise
     */
    public Boolean checkAndRequestPermission()
    {
        // A false return leaves a prompt pending; the real answer comes through the activity.
        if(isSmsPermissionDisabled())
        {
            requestSmsPermission(activity);
            return false;
        }
        else
        {
            Log.i(TAG, "SMS permission has already been granted. Load avatar.");
            return true;
        }
    }

    /**
     * Check for permission at the app level
     * @return true if disabled, false if enable
     */
    public boolean isSmsPermissionDisabled(){
        Log.i(TAG, "Checking SMS permission.");

        return ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Ask permission for read sms
     * @param a Activity on currently which I must show info to user
     */
    public void requestSmsPermission(final Activity a)
    {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.permission.READ_SMS)) {

            // Provide additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't checked the "Never ask again" checkbox.
            Log.i(TAG, "Displaying sms permission rationale to provide additional information.");

            String appName = Utils.getAppLable(activity);
            // Compares references, not text, so an equal string built elsewhere will not match.
            if (appName == "null")
                appName = "Questa APP";

            // Dialog context comes from the parameter, but resources and the request use the
            // static activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(a);
            builder.setTitle(activity.getResources().getString(R.string.title_sms_permission));
            builder.setMessage(appName+" "+activity.getResources().getString(R.string.message_sms_permission));
            builder.setPositiveButton(activity.getResources().getString(R.string.action_permission_allow), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Request the permission. The result will be received in onRequestPermissionResult().
                    ActivityCompat.requestPermissions(activity,PERMISSIONS_SMS,SMS_PERMISSION_REQUEST_CODE);
                }
            });
            builder.setNegativeButton(activity.getResources().getString(R.string.action_permission_deny), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // No request is made on decline, so the caller receives no result.
                    Log.e(TAG, "Application was denied permission!");
                    dialog.cancel();
                }
            });

            builder.show();
        } else {
            // SMS permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(a, PERMISSIONS_SMS, SMS_PERMISSION_REQUEST_CODE);
        }
    }

    // return true is it was granted, otherwise false
    public boolean onRequestPermissionResult(int requestCode,
                                             String[] permissions, int[] grantResults) {
        // Check if the only required permission has been granted
        if (verifyPermissions(grantResults)) {
            // SMS permission has been granted.
            Log.i(TAG, "Application was granted permission!");
            return true;
        } else {
            // Permission request was denied.
            Log.e(TAG, "Application was denied permission!");
            return false;
        }
    }

    /**
     * Checks if given permissions are all granted by the system.
     *
     * @param grantResults Permission grantResults as received by
     *                     {@link android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback
     *                     #onRequestPermissionsResult(int, String[], int[])} method.
     * @return Returns true if all permissions have been granted.
     */
    private boolean verifyPermissions(int[] grantResults) {
        // At least one permission is required to be verified.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}

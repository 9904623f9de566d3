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
 * Checks READ_PHONE_STATE and requests it with READ_CALL_LOG; results come back under request code 400.
 */
public class PhonePermission {

	private static String[] PERMISSIONS_PHONE = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_CALL_LOG
	};
	
	private static final String TAG = "PhonePermissions";
	/**
	 * Shared by every instance; the newest constructor call wins.
	 */
	private static Activity activity;
	// Constructor
	public PhonePermission(Activity ac)
	{
		activity=ac;
	}
	/**
	 * Permission code
	 */
	public static final int PHONE_PERMISSION_REQUEST_CODE = 400;
	
	/**
	 * Check for permission. If the app hasn't permission ask for it
	 * @return true if I have permission, false otherwise
	 */
	public Boolean checkAndRequestPermission()
	{
		// A false return only means a request is under way; the result arrives later through the
		// activity.
		if(isPhonePermissionDisabled())
		{
			requestPhonePermission(activity);
			return false;
		}
		else
		{
			Log.i(TAG, "PHONE permission has already been granted.");
			return true;
		}
	}

	/**
	 * Check for permission at the app level
	 * @return true if disabled, false if enable
	 */
    public boolean isPhonePermissionDisabled(){
        Log.i(TAG, "Checking PHONE permission.");

        return ActivityCompat.checkSelfPermission(activity,
        	Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }	
    
	/**
	 * Ask permission for reading the phone state
	 * @param a Activity on currently which I must show info to user
	 */
    public void requestPhonePermission(final Activity a)
    {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.permission.READ_PHONE_STATE)) {

            // Provide additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't checked the "Never ask again" checkbox.
            Log.i(TAG, "Displaying phone permission rationale to provide additional information.");
            
    		String appName = Utils.getAppLable(activity);
    		// Reference comparison, so it only catches that same "null" string instance.
    		if (appName == "null")         
    			appName = "Questa APP";
                	
            // Built on the parameter, while the text and the follow-up request use the static
            // activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(a);
            builder.setTitle(activity.getResources().getString(R.string.title_phone_permission));
            builder.setMessage(appName+" "+activity.getResources().getString(R.string.message_phone_permission));
            builder.setPositiveButton(activity.getResources().getString(R.string.action_permission_allow), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Request the permission. The result will be received in onRequestPermissionResult().
                    ActivityCompat.requestPermissions(activity,PERMISSIONS_PHONE,PHONE_PERMISSION_REQUEST_CODE);
                }
            });
            builder.setNegativeButton(activity.getResources().getString(R.string.action_permission_deny), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Declining sends no request, so no result callback follows.
                    Log.e(TAG, "Application was denied permission!");
                    dialog.cancel();
                }
            });
            builder.show();
        } else {
            // Phone permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(a, PERMISSIONS_PHONE, PHONE_PERMISSION_REQUEST_CODE);
        }
    }
	
	// return true is it was granted, otherwise false
	public boolean onRequestPermissionResult(int requestCode,
            String[] permissions, int[] grantResults) {
    	// Check if the only required permission has been granted
        if (verifyPermissions(grantResults)) {
            // Phone permission has been granted.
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

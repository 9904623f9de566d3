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
 * Checks and requests the CAMERA runtime permission; the result comes back to the activity under
 * request code 200.
 */
public class CameraPermission {

	private static String[] PERMISSIONS_CAMERA = {
			Manifest.permission.CAMERA
	};
	
	private static final String TAG = "CameraPermissions";
		
	/**
	 * Static, so every instance shares the last activity passed in, and creating a new one
	 * replaces it for all callers.
	 */
	private static Activity activity;
	// Constructor
	public CameraPermission(Activity ac)
	{
		activity=ac;
	}
	/**
	 * Permission code
	 */
	public static final int CAMERA_PERMISSION_REQUEST_CODE = 200;
	
	/**
	 * Check for permission. If the app hasn't permission ask for it
	 * @return true if I have permission, false otherwise
	 */
	public Boolean checkAndRequestPermission()
	{
		// A false return means a request or a rationale dialog is now pending, not that the user
		// refused.
		if(isCameraPermissionDisabled())
		{
			requestCameraPermission(activity);
			return false;
		}
		else
		{
			Log.i(TAG, "CAMERA permission has already been granted.");
			return true;
		}
	}
	
	/**
	 * Check for permission at the app level
	 * @return true if disabled, false if enable
	 */
    public boolean isCameraPermissionDisabled(){
        Log.i(TAG, "Checking CAMERA permission.");

        // Anything other than PERMISSION_GRANTED counts as disabled.
        return ActivityCompat.checkSelfPermission(activity,
    		Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }	
    
	/**
	 * Ask permission for camera
	 * @param a Activity on currently which I must show info to user
	 */
    public void requestCameraPermission(final Activity a)
    {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.permission.CAMERA)) {

            // Provide additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't checked the "Never ask again" checkbox.
            Log.i(TAG, "Displaying camera permission rationale to provide additional information.");

    		// The "null" text check uses ==, so it only matches that exact string instance, not
    		// equal text.
    		String appName = Utils.getAppLable(activity);
    		if (appName == "null")         
    			appName = "Questa APP";
                	
            // The dialog is built on the parameter activity, but its strings and the later request
            // use the shared static activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(a);
            builder.setTitle(activity.getResources().getString(R.string.title_camera_permission));
            builder.setMessage(appName+" "+activity.getResources().getString(R.string.message_camera_permission));
            builder.setPositiveButton(activity.getResources().getString(R.string.action_permission_allow), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Request the permission. The result will be received in onRequestPermissionResult().
                    ActivityCompat.requestPermissions(activity,PERMISSIONS_CAMERA,CAMERA_PERMISSION_REQUEST_CODE);
                }
            });
            builder.setNegativeButton(activity.getResources().getString(R.string.action_permission_deny), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                	// Declining only closes the dialog; nothing is requested, so the caller gets
                	// no result callback.
                	Log.e(TAG, "Application was denied permission!");
                    dialog.cancel();
                }
            });
            
            // Shown only after an earlier refusal without "never ask again"; otherwise the system
            // dialog opens directly.
            builder.show();
        } else {
            // Camera permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(a, PERMISSIONS_CAMERA, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }
	
	// return true is it was granted, otherwise false
	public boolean onRequestPermissionResult(int requestCode,
            String[] permissions, int[] grantResults) {
    	// Check if the only required permission has been granted
        if (verifyPermissions(grantResults)) {
            // Camera permission has been granted.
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

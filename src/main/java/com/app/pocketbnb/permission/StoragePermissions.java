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
 * Requests read and write storage together under code 100; both have to be granted.
 */
public class StoragePermissions {

    private static String[] PERMISSIONS_STORAGE = {
    		Manifest.permission.READ_EXTERNAL_STORAGE,
    		Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    
    private static final String TAG = "StoragePermissions";
    /**
     * Shared across instances; each constructor call replaces it.
     */
    private static Activity activity;
	// Constructor
    public StoragePermissions(Activity ac)
 	{
 		activity=ac;
 	}
    /**
     * Permission code
     */
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 100;
    
	/**
	 * Check for permission. If the app hasn't permission ask for it
	 * @return true if I have permission, false otherwise
	 */
	public Boolean checkAndRequestPermission()
	{
		// True if either storage permission is missing, so a partial grant still triggers a
		// request for both.
		if(isStoragePermissionDisabled())
		{
			requestStoragePermission(activity);
			return false;
		}
		else
		{
			Log.i(TAG, "STORAGE permission has already been granted. Load avatar.");
			return true;
		}
	}
	
	/**
	 * Check for permission at the app level
	 * @return true if disabled, false if enable
	 */
    public boolean isStoragePermissionDisabled(){
        Log.i(TAG, "Checking STORAGE permission.");
        
        // Both are checked, because a grant of one does not imply the other.
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        		||
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }	
    
	/**
	 * Ask permission for read storage
	 * @param a Activity on currently which I must show info to user
	 */
    public void requestStoragePermission(final Activity a)
    {
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.permission.READ_EXTERNAL_STORAGE) || 
        	ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.permission.WRITE_EXTERNAL_STORAGE)	
        ) {

            // Provide additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't checked the "Never ask again" checkbox.
            Log.i(TAG, "Displaying storage permission rationale to provide additional information.");
            
    		String appName = Utils.getAppLable(activity);
    		// Reference equality, so only that same "null" instance is replaced.
    		if (appName == "null")         
    			appName = "Questa APP";
                	
            AlertDialog.Builder builder = new AlertDialog.Builder(a);
            builder.setTitle(activity.getResources().getString(R.string.title_storage_permission));
            builder.setMessage(appName+" "+activity.getResources().getString(R.string.message_storage_permission));
            builder.setPositiveButton(activity.getResources().getString(R.string.action_permission_allow), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Request the permission. The result will be received in onRequestPermissionResult().
                    ActivityCompat.requestPermissions(activity,PERMISSIONS_STORAGE,STORAGE_PERMISSION_REQUEST_CODE);
                }
            });
            builder.setNegativeButton(activity.getResources().getString(R.string.action_permission_deny), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Declining requests nothing, so no result callback comes back.
                    Log.e(TAG, "Application was denied permission!");
                    dialog.cancel();
                }
            });
            builder.show();
        } else {
            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(a, PERMISSIONS_STORAGE, STORAGE_PERMISSION_REQUEST_CODE);
        }
    }
	
	// return true is it was granted, otherwise false
	public boolean onRequestPermissionResult(int requestCode,
            String[] permissions, int[] grantResults) {
    	// Check if the required permissions have been granted
        if (verifyPermissions(grantResults)) {
            // Storage permissions have been granted.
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

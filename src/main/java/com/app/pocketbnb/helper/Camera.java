/*
 * Provides static helpers to check for a camera and to build the file where captured media is
 * saved, in a "PocketBnB" folder under the shared Pictures directory. getOutputMediaFileUri wraps
 * the File from getOutputMediaFile as a file Uri, and a null File passes through as a null Uri.
 */
package com.app.pocketbnb.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.app.pocketbnb.application.AppConstant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Camera {
    /**
     * Checking device has camera hardware or not
     * */
    public static boolean isDeviceSupportCamera(Context context) {
        // Asks the package manager whether the device declares the camera system feature.
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Creating file uri to store image/video
     */
    public static Uri getOutputMediaFileUri(int type) {
        File mediaFile = getOutputMediaFile(type);
        // Null comes back either when the folder cannot be created or when the type is neither
        // image nor video.
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * returning image / video
     */
    public static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "PocketBnB");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // mkdirs also creates missing parent folders; if it fails the method returns null
            // instead of a path inside a missing folder.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("PocketBnB", "Oops! Failed create "
                        + "PocketBnB" + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        // Only the path is built here; no file is created on disk.
        File mediaFile;
        if (type == AppConstant.MEDIA_TYPE_IMAGE) {
            // Images always use the same name, so each new image path points at the file a
            // previous capture wrote.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "ocrDocScan.jpg");
        } else if (type == AppConstant.MEDIA_TYPE_VIDEO) {
            // Videos get a timestamped name of the form VID_yyyyMMdd_HHmmss.mp4, so two recordings
            // in the same second get the same name.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "VID_" + timeStamp + ".mp4");
        } else {
            // Any other type value yields null rather than a file.
            return null;
        }

        return mediaFile;
    }

    public static void captureImage(Activity activity) {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void previewCapturedImage() {
    }

    private void recordVideo() {
    }

    private void previewVideo() {

    }
}

/*
 * Tests behaviour that system events drive: the connection banner on the home screen, the caller
 * number kept from phone-state broadcasts, the permission helper classes, and the phone permission
 * request made by the home screen. network and call stand in for the device by sending the
 * broadcast the system would send and then running the main looper until it is idle. Fixtures,
 * home-screen lookups and going offline come from HomeScreenTest.
 */
package com.app.pocketbnb;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.READ_SMS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.app.pocketbnb.application.AppController;
import com.app.pocketbnb.data_model.User;
import com.app.pocketbnb.permission.CameraPermission;
import com.app.pocketbnb.permission.PhonePermission;
import com.app.pocketbnb.permission.SmsPermissions;
import com.app.pocketbnb.permission.StoragePermissions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

public class DeviceTest extends AppTestCase {

    @Test
    public void connectionBannerWhenNetworkDropsAndComesBack() throws Exception {
        User u = loggedInOwner();
        String room = HomeScreenTest.room(u, "Blu");
        // Waits for the calendar title so the screen has loaded before the network drops.
        final MainActivity main = HomeScreenTest.home();
        waitUntil(() -> HomeScreenTest.title(main).startsWith(main.getString(R.string.info_body_from)));
        View label = main.findViewById(R.id.labelUserInfo), content = main.findViewById(R.id.content_layout);
        assertEquals(View.GONE, label.getVisibility());

        // Going offline shows the banner. One second of looper time lets its animation finish,
        // leaving the content pushed down by the banner height, within half a pixel.
        network(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(main.getString(R.string.please_connect_to_internet), HomeScreenTest.text(main, R.id.labelUserInfo));
        assertEquals(main.getResources().getDimension(R.dimen.animation_label_height), content.getTranslationY(), 0.5f);

        // booked elsewhere meanwhile: the calendar shows it once the connection is back
        HomeScreenTest.book(u, room, HomeScreenTest.client(u, "Bianchi", "Mario"), 0, 2, "1", "0");
        // The booking was made on the server while the app was offline. The reconnect message
        // shows at once; after two more seconds the banner hides, the content returns to 0, and
        // the calendar reloads to show the new client.
        network(true);
        assertEquals(main.getString(R.string.connected_to_internet), HomeScreenTest.text(main, R.id.labelUserInfo));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, label.getVisibility());
        assertEquals(0f, content.getTranslationY(), 0.5f);
        waitUntil(() -> HomeScreenTest.cell(main, "Bianchi Mario") != null);
    }

    @Test
    public void incomingCallNumberKeptWhileTheCallLasts() {
        // Ringing stores the number. An off-hook broadcast without a number and a broadcast
        // without a state both keep it, and only idle clears it to an empty string.
        call(TelephonyManager.EXTRA_STATE_RINGING, "+393331234567");
        assertEquals("+393331234567", AppController.getInstance().getPrefManager().getIncomingPhoneNumber());
        call(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        assertEquals("+393331234567", AppController.getInstance().getPrefManager().getIncomingPhoneNumber());
        call(null, null);
        assertEquals("+393331234567", AppController.getInstance().getPrefManager().getIncomingPhoneNumber());
        call(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals("", AppController.getInstance().getPrefManager().getIncomingPhoneNumber());
    }

    @Test
    public void permissionHelpersCheckAndAskWhatIsMissing() {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ShadowApplication app = shadowOf(a.getApplication());
        // All five permissions start denied, so each helper has something to ask for.
        app.denyPermissions(CAMERA, READ_PHONE_STATE, READ_SMS, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);

        CameraPermission camera = new CameraPermission(a);
        // With the permission missing, the check returns false and asks the system for CAMERA
        // alone under the camera request code.
        assertFalse(camera.checkAndRequestPermission());
        assertRequested(a, CameraPermission.CAMERA_PERMISSION_REQUEST_CODE, CAMERA);
        // The result handler gives true for a single grant and false for empty arrays; once the
        // app holds the permission, the check returns true.
        assertTrue(camera.onRequestPermissionResult(200, new String[]{CAMERA}, new int[]{PERMISSION_GRANTED}));
        assertFalse(camera.onRequestPermissionResult(200, new String[0], new int[0]));
        app.grantPermissions(CAMERA);
        assertTrue(camera.checkAndRequestPermission());

        assertFalse(new SmsPermissions(a).checkAndRequestPermission());
        assertRequested(a, SmsPermissions.SMS_PERMISSION_REQUEST_CODE, READ_SMS);

        // one of the two storage permissions is not enough: both are asked again
        app.grantPermissions(READ_EXTERNAL_STORAGE);
        StoragePermissions storage = new StoragePermissions(a);
        assertFalse(storage.checkAndRequestPermission());
        assertRequested(a, StoragePermissions.STORAGE_PERMISSION_REQUEST_CODE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // A result with one grant and one denial is still false.
        assertFalse(storage.onRequestPermissionResult(100, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                new int[]{PERMISSION_GRANTED, PERMISSION_DENIED}));

        // refused before: the reason is told first, and the system is asked only on "allow"
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        // With the rationale flag set, the helper shows its explanation first, so the last system
        // request is still the storage one. The dialog text is the app name, a space and the phone
        // message, and only its positive button leads to the request for phone state and call log
        // together.
        assertFalse(new PhonePermission(a).checkAndRequestPermission());
        assertRequested(a, StoragePermissions.STORAGE_PERMISSION_REQUEST_CODE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.app_name) + " " + a.getString(R.string.message_phone_permission),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertRequested(a, PhonePermission.PHONE_PERMISSION_REQUEST_CODE, READ_PHONE_STATE, READ_CALL_LOG);
    }

    @Test
    public void homeScreenAsksForTheCallersNumber() throws Exception {
        loggedInOwner();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting the home screen after login asks for phone state and call log under the phone
        // request code.
        assertRequested(main, PhonePermission.PHONE_PERMISSION_REQUEST_CODE, READ_PHONE_STATE, READ_CALL_LOG);
    }

    /**
     * Checks the latest system permission request: its code, and the exact permissions in order.
     */
    private static void assertRequested(Activity a, int code, String... permissions) {
        PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertArrayEquals(permissions, request.requestedPermissions);
    }

    /**
     * A null state or number leaves that extra out, as in a broadcast that lacks it. The looper is
     * run until idle so the receiver has acted before the caller asserts.
     */
    private static void call(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        if (state != null) intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The network drops or comes back, and the system tells the app so. */
    private static void network(boolean connected) {
        // Connected installs an active Wi-Fi network, and disconnected goes through
        // HomeScreenTest.offline. Either way, the connectivity broadcast is sent and handled
        // before returning.
        Context context = RuntimeEnvironment.getApplication();
        if (connected) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED));
        } else {
            HomeScreenTest.offline();
        }
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}

// Stand-in for org.jitsi.meet.sdk.JitsiMeetActivityDelegate of the Jitsi Meet SDK, which is not served
// here: passes permission requests and their results between the activity and the conference.
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

import com.facebook.react.modules.core.PermissionListener;

public class JitsiMeetActivityDelegate {

    private static PermissionListener permissionListener;

    /**
     * The SDK hands results to its JavaScript side; the stand-in has none, so nothing takes them.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * The SDK hands new intents to its JavaScript side; the stand-in has none, so nothing takes them.
     */
    public static void onNewIntent(Intent intent) {
    }

    /**
     * Asks the system for the permissions and keeps the listener until the result arrives.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode, PermissionListener listener) {
        permissionListener = listener;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Hands the result to the kept listener, which is dropped once it reports that it is done.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionListener != null
                && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
        }
    }
}

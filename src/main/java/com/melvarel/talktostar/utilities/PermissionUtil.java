package com.melvarel.talktostar.utilities;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission helper: {@code PermissionUtil.with(activity).has(permission)} checks one
 * permission, and {@code with(activity).request(permissions, onAllGranted).ask(requestCode)}
 * requests several. The activity must pass its onRequestPermissionsResult on to the returned
 * PermissionRequestObject, which runs onAllGranted once every permission is granted.
 */
public class PermissionUtil {
    private final Activity activity;

    private PermissionUtil(Activity activity) {
        this.activity = activity;
    }

    public static PermissionUtil with(Activity activity) {
        return new PermissionUtil(activity);
    }

    public boolean has(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public PermissionRequestObject request(String[] permissions, Runnable onAllGranted) {
        return new PermissionRequestObject(activity, permissions, onAllGranted);
    }

    public static class PermissionRequestObject {
        private final Activity activity;
        private final String[] permissions;
        private final Runnable onAllGranted;
        private int requestCode;

        private PermissionRequestObject(Activity activity, String[] permissions, Runnable onAllGranted) {
            this.activity = activity;
            this.permissions = permissions;
            this.onAllGranted = onAllGranted;
        }

        public PermissionRequestObject ask(int requestCode) {
            this.requestCode = requestCode;
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return this;
        }

        /**
         * Results for another request code, an empty result (the request was cancelled) or any
         * denial leave onAllGranted unrun.
         */
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != this.requestCode || grantResults.length == 0) {
                return;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            onAllGranted.run();
        }
    }
}

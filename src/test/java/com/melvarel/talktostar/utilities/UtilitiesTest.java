/*
 * Checks three helpers under Robolectric. PermissionUtil's callback runs only for its own request
 * code and only when all permissions are granted. NetworkStateReceiver reports available or
 * unavailable to its listeners from the active network. ProgressRequestBody writes the whole file,
 * ends its progress at 100 and reports its title and finish events.
 */
package com.melvarel.talktostar.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.melvarel.talktostar.activities.ANDTMBPActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

// The rules that the calls, the start and the uploads rest on.
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void permissionRequestRunsOnlyWhenEveryPermissionIsGranted() {
        // No permission is granted at first, as the check on CAMERA confirms.
        Activity activity = Robolectric.buildActivity(ANDTMBPActivity.class).setup().get();
        String[] wanted = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        assertFalse(PermissionUtil.with(activity).has(wanted[0]));
        List<String> ran = new ArrayList<>();

        // ask(9) requests the permissions with request code 9, as the shadow's last request shows.
        PermissionUtil.PermissionRequestObject request = PermissionUtil.with(activity).request(wanted, () -> ran.add("call")).ask(9);
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);
        int granted = PackageManager.PERMISSION_GRANTED;
        // One denial blocks the run, and so does the wrong code 8 even with all granted; only code
        // 9 with all granted runs the callback, exactly once.
        request.onRequestPermissionsResult(9, wanted, new int[]{granted, PackageManager.PERMISSION_DENIED});
        request.onRequestPermissionsResult(8, wanted, new int[]{granted, granted});
        assertTrue(ran.isEmpty());
        request.onRequestPermissionsResult(9, wanted, new int[]{granted, granted});
        assertEquals(1, ran.size());

        // has reads the current grant state, so a later grant is seen.
        shadowOf(activity).grantPermissions(wanted[0]);
        assertTrue(PermissionUtil.with(activity).has(wanted[0]));
    }

    @Test
    public void networkReceiverTellsItsListenersTheConnectionState() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<String> states = new ArrayList<>();
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        receiver.addListener(new NetworkStateReceiver.NetworkStateReceiverListener() {
            @Override
            public void networkAvailable() {
                states.add("available");
            }

            @Override
            public void networkUnavailable() {
                states.add("unavailable");
            }
        });
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The first call sees Robolectric's default active network and reports available.
        receiver.onReceive(context, change);
        // The active network is replaced with a disconnected Wi-Fi one, so the second call reports
        // unavailable.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        receiver.onReceive(context, change);
        assertEquals(List.of("available", "unavailable"), states);
    }

    @Test
    public void uploadBodyStreamsTheFileAndReportsProgressToTheEnd() throws Exception {
        File file = File.createTempFile("upload", ".bin");
        // The file holds 10,000 zero bytes.
        Files.write(file.toPath(), new byte[10_000]);
        List<Integer> progress = new ArrayList<>();
        List<String> events = new ArrayList<>();
        // The 1 passed in comes back through onProgressTitle as "files:1".
        ProgressRequestBody body = new ProgressRequestBody(1, file, new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percentage) {
                progress.add(percentage);
            }

            @Override
            public void onProgressTitle(int total) {
                events.add("files:" + total);
            }

            @Override
            public void onFinish() {
                events.add("finished");
            }
        });
        Buffer sent = new Buffer();
        body.writeTo(sent);
        // Idling lets any callbacks posted to the main looper run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        // All 10,000 bytes reach the sink, the last progress value is 100, and finish follows the
        // title event.
        assertEquals(10_000, sent.size());
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertEquals(List.of("files:1", "finished"), events);
    }
}

/*
 * Checks ANDTMBPActivity against a BpDevice on the local machine. The test queues one reading on
 * the device and types the device's address and port into the screen. It then taps OK, polls until
 * the reply text appears and parses that text as JSON.
 */
package com.melvarel.talktostar.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvarel.talktostar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.BpDevice;

@RunWith(RobolectricTestRunner.class)
public class ANDTMBPActivityTest {

    @Test
    public void okReadsTheDeviceAtTheTypedAddressAndShowsItsReply() throws Exception {
        BpDevice device = BpDevice.start(0);
        try {
            // The queued values 120, 80 and 72 must come back as systolic, diastolic and pulse,
            // which the last assertion joins as "120/80 72".
            device.take(120, 80, 72);
            ANDTMBPActivity activity = Robolectric.buildActivity(ANDTMBPActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.edit_IP)).setText("127.0.0.1");
            ((EditText) activity.findViewById(R.id.edit_port)).setText(String.valueOf(device.getPort()));
            activity.findViewById(R.id.btn_ok).performClick();

            TextView response = activity.findViewById(R.id.responseTextView);
            // Polls at most 200 times, 50 ms apart, for about ten seconds in all. Each pass idles
            // the main looper so that work posted to the main thread can fill the TextView. If the
            // text is still empty afterwards, the parse below fails.
            for (int i = 0; i < 200 && response.getText().length() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            JsonObject reading = JsonParser.parseString(response.getText().toString()).getAsJsonObject();
            assertEquals("120/80 72", reading.get("systolic").getAsInt() + "/" + reading.get("diastolic").getAsInt()
                    + " " + reading.get("pulse").getAsInt());
        } finally {
            // Stopped in finally, so the device is shut down even when an assertion fails.
            device.stop();
        }
    }
}

package com.melvarel.talktostar.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melvarel.talktostar.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ANDTMBPActivityTest {

    @Test
    public void okReadsTheDeviceAtTheTypedAddressAndShowsItsReply() throws Exception {
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread answer = new Thread(() -> {
                try (Socket s = device.accept()) {
                    assertEquals('y', s.getInputStream().read());
                    new PrintWriter(s.getOutputStream(), true).println("{\"systolic\":120}");
                    new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                } catch (Exception ignored) {
                }
            });
            answer.start();

            ANDTMBPActivity activity = Robolectric.buildActivity(ANDTMBPActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.edit_IP)).setText("127.0.0.1");
            ((EditText) activity.findViewById(R.id.edit_port)).setText(String.valueOf(device.getLocalPort()));
            activity.findViewById(R.id.btn_ok).performClick();

            TextView response = activity.findViewById(R.id.responseTextView);
            for (int i = 0; i < 400 && response.getText().length() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("{\"systolic\":120}", response.getText().toString());
        }
    }
}

/*
 * Checks the settings screen for a signed-in staff user, with the socket URL taken from
 * TestServer. The test waits for the socket to connect, then reads the location row, which shows
 * the not-entered text. It types a padded location into the dialog, and the value must come out
 * trimmed in Session, in the row and in the server's users table. The password row must open
 * PasswordChangeActivity for the same user. Rows are found by index among the toolbar parent's
 * children: 1 is location and 2 is password.
 */
package com.melvarel.talktostar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.TestServer;
import com.melvarel.talktostar.activities.starhealth.PasswordChangeActivity;
import com.melvarel.talktostar.start.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Session gets the socket URL and user id before the activity is built.
        Session.setSocketUrl(server.socketUrl());
        Session.setUserId("S3001"); // the kiosk staff, signed in
    }

    @After
    public void tearDown() {
        new SocketConnection().disconnect();
        server.stop();
    }

    @Test
    public void theCartLocationIsKeptAndSentAndThePasswordRowOpensPasswordChange() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Waits for the socket to connect, so the location sent below can reach the server.
        AppStart.idleUntil(SocketConnection::isConnected);
        ViewGroup rows = (ViewGroup) settings.findViewById(R.id.toolbar).getParent();
        TextView location = (TextView) rows.getChildAt(1);
        assertEquals(settings.getString(R.string.location, settings.getString(R.string.not_entered_tap_to_enter_newone)),
                location.getText().toString());

        rows.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_location)).setText(" Ward 5, bed 2 ");
        dialog.findViewById(R.id.buttonSend).performClick();
        // Send closes the dialog right away, without waiting for the server.
        assertFalse(dialog.isShowing());
        assertEquals("Ward 5, bed 2", Session.getLocation());
        assertEquals(settings.getString(R.string.location, "Ward 5, bed 2"), location.getText().toString());
        // The server update arrives later than the local one, so the test idles until users row 1
        // holds the trimmed location.
        AppStart.idleUntil(() -> "Ward 5, bed 2".equals(
                server.getStore().table("users").get(1).get("location").getAsString()));
        assertEquals("Ward 5, bed 2", server.getStore().table("users").get(1).get("location").getAsString());

        rows.getChildAt(2).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(PasswordChangeActivity.class.getName(), next.getComponent().getClassName());
        // The signed-in user id is passed on as user_id.
        assertEquals("S3001", next.getStringExtra("user_id"));
    }
}

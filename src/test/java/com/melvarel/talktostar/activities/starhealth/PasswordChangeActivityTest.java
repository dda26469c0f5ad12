/*
 * Checks PasswordChangeActivity, opened from login for one staff account, against a StubServer. An
 * empty new password and a wrong old password are both refused; the right old password stores the
 * new one and closes the screen. change() fills both fields, clicks and waits for one more toast
 * than before, so each step's result is the latest toast.
 */
package com.melvarel.talktostar.activities.starhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordChangeActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SignedInSession.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void change(PasswordChangeActivity screen, String old, String fresh) throws Exception {
        ((EditText) screen.findViewById(R.id.edtOldPassword)).setText(old);
        ((EditText) screen.findViewById(R.id.edtNewPassword)).setText(fresh);
        // Counting toasts before the click lets the wait work whether the reply is local, as with
        // the empty field, or comes from the server.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.btnChangePassword).performClick();
        SignedInSession.await(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void theStaffFromTheLoginsRequestSetsANewPasswordAfterTheChecks() throws Exception {
        // user_id selects the staff account and from_login marks the screen as opened from login.
        PasswordChangeActivity screen = Robolectric.buildActivity(PasswordChangeActivity.class,
                new Intent().putExtra("user_id", "S3002").putExtra("from_login", true)).setup().get();

        change(screen, "welcome1", "");
        assertEquals(screen.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());
        change(screen, "wrong", "fresh-pass");
        assertEquals("The old password is incorrect", ShadowToast.getTextOfLatestToast());
        // A wrong old password keeps the screen open for another try.
        assertFalse(screen.isFinishing());

        change(screen, "welcome1", "fresh-pass");
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Index 2 of the users table is the S3002 account, which must now hold the new password.
        assertEquals("fresh-pass", server.getStore().table("users").get(2).get("password").getAsString());
    }
}

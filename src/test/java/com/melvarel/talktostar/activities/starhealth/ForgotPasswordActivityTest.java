/*
 * Checks ForgotPasswordActivity against a StubServer: an empty email field is refused with a
 * toast, and a filled one gets a reset from the server, closes the screen and changes that user's
 * row in the server store.
 */
package com.melvarel.talktostar.activities.starhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
public class ForgotPasswordActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SignedInSession.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aResetIsAskedForTheStaffsEmailNotForAnEmptyField() throws Exception {
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        screen.findViewById(R.id.btnForgotPass).performClick();
        assertEquals(screen.getString(R.string.please_enter_email), ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.edtTextEmail)).setText(" kiosk.staff@example.com ");
        screen.findViewById(R.id.btnForgotPass).performClick();
        // Two toasts in all: the empty-field warning and then the server's reply.
        SignedInSession.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("A temporary password has been sent to kiosk.staff@example.com", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Index 1 of the users table is the account with this email; the reset must flag it to
        // change its password and replace the stored password with a new one.
        assertTrue(server.getStore().table("users").get(1).get("change_password").getAsBoolean());
        assertFalse("kiosk123".equals(server.getStore().table("users").get(1).get("password").getAsString()));
    }
}

/*
 * Signs in through OTPAuthenticationActivity with SignedInSession.signIn and checks each outcome
 * in Session and in the next started screen. A registered number gets a session and the dashboard.
 * A new number keeps a user id and goes to registration without a session. A wrong code shows the
 * server's message and stays on the screen.
 */
package com.melvarel.talktostar.activities.starhealth;

import static com.melvarel.talktostar.SignedInSession.signIn;
import static com.melvarel.talktostar.SignedInSession.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melvarel.talktostar.Sessions.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OTPAuthenticationActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRegisteredNumberSignsInAndOpensTheDashboard() throws Exception {
        OTPAuthenticationActivity activity = signIn(server, "9876543210", null);

        assertEquals("OTP sent to 9876543210", ShadowToast.getTextOfLatestToast()); // the resend's
        assertEquals("U1001", Session.getUserId());
        assertTrue(!Session.getSessionId().isEmpty());
        assertEquals("Asha Rao", Session.getSelectedMember().getFirstName());
        assertEquals(DashBoardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewNumberKeepsItsUserIdAndGoesToRegistration() throws Exception {
        OTPAuthenticationActivity activity = signIn(server, "9000000001", null);

        assertEquals(UserRegistrationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // An unregistered number gets no session id, although Session already holds a user id that
        // begins with U.
        assertEquals("", Session.getSessionId());
        assertTrue(Session.getUserId().startsWith("U"));
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndStays() throws Exception {
        String wrong = "12345";
        OTPAuthenticationActivity activity = signIn(server, "9876543210", wrong);

        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        // The screen stays open and the session id remains empty.
        assertTrue(!activity.isFinishing());
        assertEquals("", Session.getSessionId());
    }
}

package com.melvarel.talktostar.activities.starhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.TestServer;
import com.melvarel.talktostar.retrofit.DataManager;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OTPAuthenticationActivityTest {

    private StubServer server;

    /** The stand-in server, with DataManager pointed at it as the splash screen does from the app resources. */
    static StubServer startServer() throws Exception {
        StubServer server = TestServer.start();
        DataManager.getDataManager().setUrl("http://127.0.0.1:" + server.getPort() + "/api/");
        DataManager.getDataManager().init();
        return server;
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Asks for a code on the OTP screen (resend), enters it and returns the screen once it has gone on. */
    static OTPAuthenticationActivity signIn(StubServer server, String mobile, String code) throws Exception {
        OTPAuthenticationActivity activity = Robolectric.buildActivity(OTPAuthenticationActivity.class,
                new Intent().putExtra("phone_number", mobile)).setup().get();
        activity.findViewById(R.id.txtResend).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        ((EditText) activity.findViewById(R.id.edtOtp)).setText(code != null ? code : server.lastOtp(mobile));
        activity.findViewById(R.id.btnVerify).performClick();
        waitFor(() -> activity.isFinishing() || ShadowToast.shownToastCount() > 1);
        return activity;
    }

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
        assertEquals("", Session.getSessionId());
        assertTrue(Session.getUserId().startsWith("U"));
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndStays() throws Exception {
        String wrong = "12345";
        OTPAuthenticationActivity activity = signIn(server, "9876543210", wrong);

        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        assertEquals("", Session.getSessionId());
    }
}

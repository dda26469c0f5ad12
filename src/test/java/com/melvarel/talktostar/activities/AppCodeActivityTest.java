/*
 * Tests AppCodeActivity, which opens after eight taps on GenerateOTPActivity's logo, against the
 * server from TestServer.start. A known code must finish the screen, store the code and its
 * project type in Session, start SocketService and open LoginActivity. An unknown code must show a
 * toast, keep the screen open and leave Session's app code as TTCSHAPRO.
 */
package com.melvarel.talktostar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Services.SocketService;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.TestServer;
import com.melvarel.talktostar.activities.starhealth.GenerateOTPActivity;
import com.melvarel.talktostar.start.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppCodeActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Eight taps on GenerateOTP's logo open the app-code screen, where the code is typed and sent. */
    private static AppCodeActivity sendCode(String code) {
        GenerateOTPActivity otp = Robolectric.buildActivity(GenerateOTPActivity.class).setup().get();
        // The logo is taken as the first child of the phone field's parent, so this lookup depends
        // on that layout order.
        View logo = ((ViewGroup) otp.findViewById(R.id.edtPhoneNumber).getParent()).getChildAt(0);
        for (int i = 0; i < 8; i++) {
            logo.performClick();
        }
        // The app-code screen is built from the intent the eighth tap leaves queued on the OTP
        // screen.
        AppCodeActivity screen = Robolectric.buildActivity(AppCodeActivity.class, shadowOf(otp).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.edtTextData)).setText(code);
        screen.findViewById(R.id.btnContinue).performClick();
        return screen;
    }

    @Test
    public void aKnownCodeSwitchesTheServerSettingsAndGoesOn() throws Exception {
        AppCodeActivity screen = sendCode("TTCKIOSK");
        // The code is checked asynchronously, so the test idles until the next screen has been
        // started.
        AppStart.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), // the kiosk code's project type signs in staff
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("TTCKIOSK", Session.getAppCode());
        assertEquals("kiosk", Session.getProjectType());
        // The service start is read from the application's shadow, and it must be SocketService.
        assertEquals(SocketService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        AppCodeActivity screen = sendCode("NOSUCHCODE");
        // Waits for any toast to appear, then compares its text.
        AppStart.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please enter correct App code", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("TTCSHAPRO", Session.getAppCode());
    }
}

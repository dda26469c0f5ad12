/*
 * Tests where the splash screen leads without a notification extra: the OTP screen on a fresh
 * install, the dashboard with a stored session, and an update prompt when the server has a newer
 * version. Each test gets a running stub server from setUp, and tearDown stops it. launchAndFollow
 * builds the splash, waits for its first started activity, checks that the splash finished and
 * returns that activity's class name.
 */
package com.melvarel.talktostar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Services.SocketService;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.TestServer;
import com.melvarel.talktostar.activities.starhealth.DashBoardActivity;
import com.melvarel.talktostar.activities.starhealth.GenerateOTPActivity;
import com.melvarel.talktostar.start.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.startInstalled();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String launchAndFollow() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppStart.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The splash must finish after handing off, or back from the next screen would show it
        // again.
        assertTrue(splash.isFinishing());
        // This consumes the queued intent, so each call reads only what that splash started.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aFreshInstallFetchesTheServerUrlsAndReachesGenerateOtp() throws Exception {
        assertEquals(GenerateOTPActivity.class.getName(), launchAndFollow());
        // The expected URL is built from the stub server's own port and ends in /api/. This shows
        // that Session's base URL points at the running server.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/api/", Session.getBaseUrl());
        // The socket service is started on the application, not on the activity, so its intent is
        // read from the application's shadow.
        assertEquals(SocketService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aStoredSessionReachesTheDashboard() throws Exception {
        // This is the only difference from the fresh-install case, and it is enough to change the
        // target to the dashboard.
        Session.setSessionId("a-session");
        assertEquals(DashBoardActivity.class.getName(), launchAndFollow());
    }

    @Test
    public void anUpdateIsOfferedOkOpensTheStoreNoClosesTheApp() throws Exception {
        // app_codes[0] is the app's built-in code; its newer version makes the server offer an update
        server.getStore().table("app_codes").get(0).addProperty("latest_version", "2.0");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // An offered update ends in a dialog rather than an activity, so the wait is on the count
        // of shown dialogs.
        AppStart.idleUntil(() -> ShadowDialog.getShownDialogs().size() == 1);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.update_available), ((TextView) prompt.findViewById(R.id.txtHead)).getText());
        // Tapping OK should start a market intent for the app's package and leave both the prompt
        // and the splash open.
        prompt.findViewById(R.id.btnOk).performClick();
        assertEquals("market://details?id=com.melvarel.talktostar", shadowOf(splash).getNextStartedActivity().getDataString());
        assertFalse(prompt.isShowing() || splash.isFinishing());

        // ShadowDialog's list still holds the first prompt in the same test, so the second prompt
        // brings the count to 2, not 1.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppStart.idleUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
        // Cancel on the second prompt must finish the splash without starting any screen, as the
        // next two assertions check.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}

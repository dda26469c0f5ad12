/*
 * Robolectric test of the splash screen when a signed-in user opens it from a chat notification.
 * setUp starts the installed server and sets a session id before any launch. launch passes the
 * notification key as a boolean extra and waits until the splash has queued a started activity.
 * The test then reads the queued intents in the order the splash started them.
 */
package com.melvarel.talktostar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.TestServer;
import com.melvarel.talktostar.activities.starhealth.ChatActivity;
import com.melvarel.talktostar.activities.starhealth.ChatMainActivity;
import com.melvarel.talktostar.activities.starhealth.DashBoardActivity;
import com.melvarel.talktostar.start.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

// The splash screen opened from a chat notification of a signed-in user.
@RunWith(RobolectricTestRunner.class)
public class SplashActivityChatTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Kept in a field so tearDown can stop the server even after a failed assertion, since
        // @After runs either way.
        server = TestServer.startInstalled();
        // The session id must be set before setup() runs the splash; without it SplashActivityTest
        // shows the splash going to GenerateOTPActivity instead.
        Session.setSessionId("a-session");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SplashActivity launch(String extra) throws Exception {
        // setup() drives the splash through create, start and resume, with the extra key set to
        // true.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra(extra, true)).setup().get();
        // The splash starts its next screen later, not inside setup(), so the looper is idled
        // until an intent is queued; peek leaves that intent in place for the caller.
        AppStart.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    @Test
    public void anAcceptedChatOpensOverTheDashboardARequestOnTheRequestsTab() throws Exception {
        SplashActivity accepted = launch("fromChatAcceptData");
        // the top of the stack first
        assertEquals(ChatActivity.class.getName(), shadowOf(accepted).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes each intent it returns, so this second call reads the
        // splash's earlier start, fixing the order of the two screens.
        assertEquals(DashBoardActivity.class.getName(), shadowOf(accepted).getNextStartedActivity().getComponent().getClassName());
        assertTrue(accepted.isFinishing()); // back from the chat does not open the splash again

        // A new splash has its own shadow and its own intent queue, so the first launch's intents
        // cannot be read here.
        Intent tabs = shadowOf(launch("fromChatRequestData")).getNextStartedActivity();
        assertEquals(ChatMainActivity.class.getName(), tabs.getComponent().getClassName());
        // The request flag must be passed on to ChatMainActivity, which the test's name ties to
        // opening the requests tab.
        assertTrue(tabs.getBooleanExtra("fromChatRequestData", false));
    }
}

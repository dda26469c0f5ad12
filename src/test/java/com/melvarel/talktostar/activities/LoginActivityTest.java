/*
 * Exercises staff sign-in from a kiosk app code against a stub server. The splash routes to the
 * login, and the typed credentials lead to the dashboard, to the password-change screen or to a
 * refusal toast. Logging out from a kiosk screen clears the session. reachLogin must run before
 * signIn, because it stores the app code that the splash reads. signIn counts toasts before
 * clicking, so its wait can end on either a new screen or a new toast.
 */
package com.melvarel.talktostar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.TestServer;
import com.melvarel.talktostar.activities.starhealth.DashBoardActivity;
import com.melvarel.talktostar.activities.starhealth.GenerateOTPActivity;
import com.melvarel.talktostar.activities.starhealth.PasswordChangeActivity;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.start.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StubServer server;

    /**
     * Each test gets its own installed stub server, and tearDown stops it.
     */
    @Before
    public void setUp() throws Exception {
        server = TestServer.startInstalled();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The splash of the kiosk app code (the stand-in's second) sets up DataManager and opens the login. */
    private LoginActivity reachLogin() throws Exception {
        // The app code is stored in the session before the splash is built, because the splash's
        // routing is checked right after it starts.
        Session.setAppCode(server.getStore().table("app_codes").get(1).get("app_name").getAsString());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Splash navigation is asynchronous; peeking leaves the intent queued so the next line can
        // take it.
        AppStart.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Building the login from the splash's own intent carries over any extras the splash set.
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    private Intent signIn(LoginActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.edit_user_name)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        // Recording the toast count first lets the wait end on a new toast, which is how a refused
        // sign-in shows, instead of waiting only for a screen.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.btn_sign_in).performClick();
        AppStart.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        // Returns null when the attempt produced only a toast, which the wrong-password test
        // relies on.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void staffSignInWithUserIdAndPasswordFromTheKioskSplash() throws Exception {
        Intent next = signIn(reachLogin(), "S3001", "kiosk123");

        assertEquals(DashBoardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("S3001", Session.getUserId());
        assertTrue(!Session.getSessionId().isEmpty());

        // logout from the drawer of a kiosk screen
        HomeConfigurationActivity home = Robolectric.buildActivity(HomeConfigurationActivity.class).setup().get();
        // text_menu6 is the drawer's logout entry; it asks for confirmation in a dialog whose OK
        // button is clicked next.
        home.findViewById(R.id.text_menu6).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        AppStart.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(GenerateOTPActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // After logout the session id is reset to an empty string, not to null.
        assertEquals("", Session.getSessionId());
    }

    @Test
    public void aPasswordToChangeOpensPasswordChangeForThatUser() throws Exception {
        Intent next = signIn(reachLogin(), "new.staff", "welcome1");

        assertEquals(PasswordChangeActivity.class.getName(), next.getComponent().getClassName());
        // The password-change screen receives the user id S3002 that the server holds for login
        // name new.staff, not the typed name.
        assertEquals("S3002", next.getStringExtra("user_id"));
        assertTrue(next.getBooleanExtra("from_login", false));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        LoginActivity login = reachLogin();
        // Each refused attempt leaves its own toast: an empty user name and an empty password each
        // produce a different message.
        signIn(login, "", "x");
        assertEquals(login.getString(R.string.please_enter_user_name), ShadowToast.getTextOfLatestToast());
        signIn(login, "S3001", "");
        assertEquals(login.getString(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());
        // A wrong password starts no screen, so signIn returns null and no session id is stored.
        assertEquals(null, signIn(login, "S3001", "wrong"));
        assertEquals("Invalid user name or password", ShadowToast.getTextOfLatestToast());
        assertEquals("", Session.getSessionId());
    }

    @Test
    public void eightLogoTapsOpenTheAppCodeScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The logo is the first child of the sign-in button's parent, and eight taps open the
        // app-code screen. This login is built without the splash's intent.
        for (int i = 0; i < 8; i++) {
            ((ViewGroup) login.findViewById(R.id.btn_sign_in).getParent()).getChildAt(0).performClick();
        }
        assertEquals(AppCodeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}

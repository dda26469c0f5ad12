/*
 * Signs in through the OTP screen, builds NavigationMenuActivity, and taps its rows to check which
 * screen each one starts. tap() pops the next started intent after each click, so rows are checked
 * one at a time in order. The help and alert rows go further: their screens are built from the
 * started intents to check the version text and the single alert loaded from the server.
 */
package com.melvarel.talktostar.activities.starhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.activities.AppointmentListActivity;
import com.melvarel.talktostar.activities.DoctorsListActivity;
import com.melvarel.talktostar.activities.HomeConfigurationActivity;
import com.melvarel.talktostar.activities.LanguageActivity;
import com.melvarel.talktostar.activities.PatientSelectionActivity;
import com.melvarel.talktostar.activities.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

// The menu rows; the profile photo and log out are in NavigationMenuActivityTest.
@RunWith(RobolectricTestRunner.class)
public class NavigationMenuActivityRowsTest {

    private StubServer server;
    private NavigationMenuActivity menu;

    @Before
    public void signIn() throws Exception {
        server = SignedInSession.startThroughOtpScreen();
        menu = Robolectric.buildActivity(NavigationMenuActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Returns the intent that the click started, or null if none, and consumes it so the next tap
     * reads its own launch.
     */
    private Intent tap(int row) {
        menu.findViewById(row).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsScreen() {
        // rows and screens are parallel arrays: index i pairs a menu row with the class it opens,
        // and two rows, text_menu2 and text_menu4, both open PatientSelectionActivity.
        int[] rows = {R.id.text_menu1, R.id.text_menu2, R.id.text_menu3, R.id.text_menu4, R.id.text_menu5, R.id.text_menu7};
        Class<?>[] screens = {AppointmentListActivity.class, PatientSelectionActivity.class, SettingsActivity.class,
                PatientSelectionActivity.class, DoctorsListActivity.class, HomeConfigurationActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), tap(rows[i]).getComponent().getClassName());
        }
        Intent language = tap(R.id.text_menu8);
        assertEquals(LanguageActivity.class.getName(), language.getComponent().getClassName());
        // The language row's intent must also carry from_menu set to true.
        assertTrue(language.getBooleanExtra("from_menu", false));
    }

    @Test
    public void helpAndAlertRowsOpenTheHelpAndTheAlertMessages() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, tap(R.id.text_menu9)).setup().get();
        assertEquals("Version 1.0", ((TextView) help.findViewById(R.id.txtVersion)).getText().toString());

        AlertMessagesActivity alerts = Robolectric.buildActivity(AlertMessagesActivity.class, tap(R.id.text_menu10)).setup().get();
        RecyclerView list = alerts.findViewById(R.id.recyclerView);
        SignedInSession.await(() -> list.getAdapter().getItemCount() == 1); // the request names no user: the alert for all
        // awaitWithClock waits for the one row view to appear in the list after the adapter
        // already counts one item.
        SignedInSession.awaitWithClock(() -> list.getChildCount() == 1);
        // The expected string is the row's title, message and time with a space after each, as
        // texts() gathers them from the row.
        assertEquals("Clinic timings The clinic is closed on public holidays. 2025-01-01 09:00:00 ",
                SignedInSession.texts(list.getChildAt(0)));
    }
}

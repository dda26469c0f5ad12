/*
 * Checks the home screen setup and the drawer. Each of the three rows, once saved, opens its
 * screen and stores its 1-based position in Session, and four drawer rows each open their own
 * screen.
 */
package com.melvarel.talktostar.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeConfigurationActivityTest {

    /**
     * Takes the next started intent off the queue, so each call moves to the following launch.
     */
    private static String next(BaseActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachHomeScreenChoiceOpensItsScreenAndIsKept() {
        String[] screens = {AppointmentListActivity.class.getName(), EmergencyActivity.class.getName(),
                DoctorsListActivity.class.getName()};
        for (int row = 0; row < 3; row++) {
            HomeConfigurationActivity activity = Robolectric.buildActivity(HomeConfigurationActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.recycler_screen);
            // RecyclerView creates no children until it is measured and laid out, and getChildAt
            // below needs them; any size that fits three rows would do.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            // Row 0 is saved without a tap, so it is the choice already selected when the screen
            // opens; it maps to AppointmentListActivity and home screen "1".
            if (row > 0) {
                list.getChildAt(row).performClick();
            }
            activity.findViewById(R.id.btn_save).performClick();
            // A fresh activity is built on each pass, so the started-activity queue holds only
            // this save's launch.
            assertEquals(screens[row], next(activity));
            assertEquals(String.valueOf(row + 1), Session.getHomeScreen());
        }
    }

    @Test
    public void theDrawerRowsOpenTheKioskScreensAndLogOut() throws Exception {
        // rows[i] pairs with screens[i]; the last drawer row reopens this same configuration
        // screen.
        int[] rows = {R.id.text_menu1, R.id.text_menu3, R.id.text_menu5, R.id.text_menu7};
        Class<?>[] screens = {AppointmentListActivity.class, SettingsActivity.class, DoctorsListActivity.class,
                HomeConfigurationActivity.class};
        HomeConfigurationActivity activity = Robolectric.buildActivity(HomeConfigurationActivity.class).setup().get();
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next(activity));
        }

    }
}

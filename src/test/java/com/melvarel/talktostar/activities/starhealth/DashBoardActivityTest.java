/*
 * Signs in through the OTP screen against a StubServer, then drives DashBoardActivity: the family
 * grid and member switching, the overlay-permission prompt, and the bottom navigation. Overlay
 * permission is granted in setup, so only the test that revokes it sees the prompt. Intents the
 * dashboard starts are read back through Robolectric's shadow, one per click, so each assertion
 * consumes the launch caused by the click just before it.
 */
package com.melvarel.talktostar.activities.starhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DashBoardActivityTest {

    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedInSession.startThroughOtpScreen();
        // Granted by default so that the overlay prompt dialog only appears in the test that sets
        // this back to false.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Pops the next started intent, so two calls in a row read two different launches; if nothing
     * was started, getComponent() is called on null and throws.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The card at that position of the grid, laid out as the screen shows it. */
    private static View card(RecyclerView grid, int position, int id) {
        // Measuring and laying out the grid at 1080 by 1920 makes it bind view holders for its
        // visible positions; a position with no bound holder would make
        // findViewHolderForAdapterPosition return null and the next call throw.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void listsTheFamilySwitchesMemberAndOpensTheMemberScreens() throws Exception {
        DashBoardActivity activity = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerVwFamily);
        TextView name = activity.findViewById(R.id.textName);
        // Waits for the grid to be shown, which the test takes as the family list having loaded;
        // checking earlier could see an empty adapter.
        SignedInSession.await(() -> grid.getVisibility() == View.VISIBLE);

        // the account holder is selected; the grid holds the son and the "add" card
        assertEquals("Asha Rao", name.getText().toString());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Family Health Optima", ((TextView) activity.findViewById(R.id.txtProductName)).getText().toString());

        // Tapping the first card swaps the selection: the son becomes the selected member, with
        // his patient and user ids in Session, and the account holder moves into card 0, which
        // card() reads after laying the grid out again.
        card(grid, 0, R.id.layoutHead).performClick();
        assertEquals("Ravi Rao", name.getText().toString());
        assertEquals("P2002", Session.getSelectedPatientId());
        assertEquals("U1002", Session.getSelectedUserId());
        assertEquals("Asha Rao", ((TextView) card(grid, 0, R.id.txtName)).getText().toString());

        // Position 1 is the add card; it and the two text buttons each start one screen, read in
        // click order.
        card(grid, 1, R.id.layoutHead).performClick();
        assertEquals(AddNewFamilyMemberActivity.class.getName(), started(activity));
        activity.findViewById(R.id.txtNewTeleCall).performClick();
        assertEquals(TeleCallActivity.class.getName(), started(activity));
        activity.findViewById(R.id.txtViewHistory).performClick();
        assertEquals(PatientHistoryActivity.class.getName(), started(activity));
    }

    @Test
    public void withoutTheOverlayPermissionItsPromptOpensTheOverlaySettings() {
        // Revoked before the activity is built, so the prompt dialog is shown during setup.
        ShadowSettings.setCanDrawOverlays(false);
        DashBoardActivity activity = Robolectric.buildActivity(DashBoardActivity.class).setup().get();

        // The prompt's OK button must open the system overlay settings for this app, addressed
        // with a package: URI built from the package name.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void bottomNavigationOpensEachTabAndClosesTheScreen() {
        // tabs and screens are parallel arrays: index i pairs a bottom navigation item with the
        // activity it should start, and even the home tab starts a new DashBoardActivity.
        int[] tabs = {R.id.home, R.id.appointments, R.id.chat, R.id.menus};
        Class<?>[] screens = {DashBoardActivity.class, AppointmentsListActivity.class, ChatMainActivity.class,
                NavigationMenuActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            // A new activity for each tab, because each tap also finishes the activity it was made
            // on.
            DashBoardActivity activity = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
            activity.findViewById(R.id.bottomNavigationView).findViewById(tabs[i]).performClick();
            assertEquals(screens[i].getName(), started(activity));
            assertTrue(activity.isFinishing());
        }
    }
}

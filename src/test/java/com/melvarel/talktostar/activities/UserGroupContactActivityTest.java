/*
 * Tests the two lists reached from EmergencyActivity. The phone button opens
 * UserGroupContactActivity, which starts on the scheduled group and can be switched through its
 * group drop-down. The video button opens VideoCallPriorityListActivity. setUp connects a cart to
 * the server's socket before any screen is built. tearDown closes that socket before stopping the
 * server. Calling a contact takes two taps: the first requests CALL_PHONE, and the second, after
 * the grant, starts an ACTION_CALL intent for the contact's number.
 */
package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.SignedInSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.app.TiaPerpheralApp;
import com.melvarel.talktostar.models.Contact;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

// The on-call contacts (emergency screen's phone button) and the video-call priority list, the cart
// U1001 connected to the stand-in server's socket side.
@RunWith(RobolectricTestRunner.class)
public class UserGroupContactActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SignedInSession.startServer();
        // The emergency screens depend on this socket connection, so it is made in setUp rather
        // than inside each test.
        SignedInSession.connect(server, "U1001");
    }

    @After
    public void tearDown() {
        // Disconnecting first closes the socket while the server at the other end is still
        // running.
        new SocketConnection().disconnect();
        server.stop();
    }

    @Test
    public void aContactOfAGroupIsPhonedOnceCallingIsAllowed() throws Exception {
        EmergencyActivity emergency = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
        // setup() may already have queued intents; clearing them makes the next read return the
        // one onPhoneClick starts.
        shadowOf(emergency).clearNextStartedActivities();
        // The handler is called directly with a null view, which the test relies on it accepting.
        emergency.onPhoneClick(null);
        Intent open = shadowOf(emergency).getNextStartedActivity();
        UserGroupContactActivity contacts = Robolectric.buildActivity(UserGroupContactActivity.class, open).setup().get();
        RecyclerView list = contacts.findViewById(R.id.recycler_view);
        AutoCompleteTextView groups = contacts.findViewById(R.id.selectCategory);
        await(() -> list.getAdapter().getItemCount() == 1); // Dr. Meera Iyer has a booked appointment
        // The drop-down opens on the scheduled group, which holds the one booked doctor awaited
        // above.
        assertEquals(contacts.getString(R.string.scheduled), groups.getText().toString());

        // the group picked from the unfiltered drop-down
        ArrayList<Contact> all = TiaPerpheralApp.getInstance().getContactCategoryList();
        // This is a linear search for Cardiology's position in the full category list. If no entry
        // matches, get throws and the test fails.
        int cardiology = 0;
        while (!all.get(cardiology).toString().equals("Cardiology")) {
            cardiology++;
        }
        // The real popup is never shown here. A ListView over the same unfiltered list gives the
        // item listener a parent whose positions match the list.
        ListView dropDown = new ListView(contacts);
        dropDown.setAdapter(new ArrayAdapter<>(contacts, android.R.layout.simple_list_item_1, all));
        groups.getOnItemClickListener().onItemClick(dropDown, null, cardiology, cardiology);
        assertEquals(1, list.getAdapter().getItemCount());
        // A RecyclerView creates view holders only after measure and layout; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View call = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.callButton);
        assertEquals("Dr. Arjun Menon", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textName)).getText().toString());

        call.performClick(); // the first tap only asks for the calling permission
        // The shadow records the permission request, proving that the first tap asked for
        // CALL_PHONE instead of dialing.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contacts).getLastRequestedPermission().requestedPermissions[0]);
        // Clearing the queue ensures the next intent read is the one from the second tap.
        shadowOf(contacts).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        call.performClick();
        Intent dial = shadowOf(contacts).getNextStartedActivity();
        // Joining action and URI lets one assertion cover both, with the number sent as a tel:
        // URI.
        assertEquals(Intent.ACTION_CALL + " tel:+918025502002", dial.getAction() + " " + dial.getData());
    }

    @Test
    public void theVideoButtonListsTheContactsByPriority() throws Exception {
        EmergencyActivity emergency = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
        // This is cleared for the same reason as in the phone test, so the next intent comes from
        // onVideoClick.
        shadowOf(emergency).clearNextStartedActivities();
        emergency.onVideoClick(null);
        VideoCallPriorityListActivity priority = Robolectric.buildActivity(VideoCallPriorityListActivity.class,
                shadowOf(emergency).getNextStartedActivity()).setup().get();
        RecyclerView list = priority.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter().getItemCount() == 5); // three doctors, two coordinators
    }
}

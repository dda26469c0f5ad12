/*
 * Robolectric tests of ChatMainActivity's request and recent-chat tabs and the screens it hands
 * off to (UserAgreementActivity, ChatConfirmationActivity, ChatActivity), with U1001 signed in and
 * the socket connected. DoctorSide handles from the StubServer send chat requests and messages and
 * record the app's replies. tab finds a fragment's view by class, and row waits until a text shows
 * in that tab's list and returns the child row holding it. Tests check the Session chat fields
 * each hand-off leaves behind and the events the doctors receive.
 */
package com.melvarel.talktostar.activities.starhealth;

import static com.melvarel.talktostar.SignedInSession.await;
import static com.melvarel.talktostar.SignedInSession.signedInAndConnected;
import static com.melvarel.talktostar.activities.starhealth.ChatActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.fragments.ChatRecentThreadFragment;
import com.melvarel.talktostar.fragments.ChatRequestFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.DoctorSide;
import stubserver.StubServer;

// The chat tab of Asha Rao (U1001), whose family includes Ravi Rao (U1002); doctors played by the stand-in server.
@RunWith(RobolectricTestRunner.class)
public class ChatMainActivityTest {

    private StubServer server;
    /**
     * Set by each test before tab or row use it.
     */
    private ChatMainActivity main;

    @Before
    public void setUp() throws Exception {
        server = signedInAndConnected();
    }

    @After
    public void tearDown() {
        new SocketConnection().disconnect();
        server.stop();
    }

    /**
     * Looks the fragment up by class among those the activity's fragment manager holds.
     */
    private View tab(Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The row of the tab's list that shows the text. */
    private View row(View tab, String text) throws Exception {
        // Both tabs' lists use the id recyclerView.
        RecyclerView list = tab.findViewById(R.id.recyclerView);
        await(() -> texts(list).contains(text));
        // Only laid-out children are searched; texts has just laid the list out, so the matching
        // row is among them.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void aDoctorsRequestIsAcceptedAfterConsentAnotherRejected() throws Exception {
        main = Robolectric.buildActivity(ChatMainActivity.class, new Intent().putExtra("fromChatRequestData", true)).setup().get();
        View requests = tab(ChatRequestFragment.class);
        // DU102 sends a request for U1002; the returned broadcast id identifies it later.
        DoctorSide arjun = server.doctor("DU102");
        String id = arjun.sendChatRequest("U1002");

        // Accepting goes to the consent screen first, not straight to the chat.
        row(requests, "Ravi Rao").findViewById(R.id.btnAccept).performClick();
        Intent consent = shadowOf(main).getNextStartedActivity();
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, consent).setup().get();
        // Agreeing starts ChatActivity with from_chat_history set.
        agreement.findViewById(R.id.txtAgree).performClick();
        Intent chat = shadowOf(agreement).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getBooleanExtra("from_chat_history", false));
        // The four Session fields hold the broadcast id, the doctor's id, the doctor's name and
        // the family member U1002.
        assertEquals(id + " DU102 Dr. Arjun Menon U1002", Session.getChatBroadCastId() + " " + Session.getChatReceiverId()
                + " " + Session.getChatDoctorName() + " " + Session.getSelectedUserId());
        await(() -> arjun.lastReceived("chat_request_accepted") != null);

        DoctorSide meera = server.doctor("DU101");
        meera.sendChatRequest("U1001");
        row(requests, "Dr. Meera Iyer").findViewById(R.id.btnReject).performClick();
        // Rejecting needs a confirmation, after which the doctor gets "chat_request_rejected".
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        await(() -> meera.lastReceived("chat_request_rejected") != null);
        // With no request left, the tab shows its empty label.
        await(() -> requests.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
        assertEquals("No Chat Requests", ((TextView) requests.findViewById(R.id.txtNoData)).getText().toString());
    }

    @Test
    public void aRecentChatShowsItsLastMessageAndOpens() throws Exception {
        main = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
        View recent = tab(ChatRecentThreadFragment.class);
        // No recent chats exist before the request, so the empty label shows first.
        await(() -> recent.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);
        DoctorSide arjun = server.doctor("DU102");
        String id = arjun.sendChatRequest("U1002");
        // Accepts through SocketConnection with a JSON body naming the broadcast id, without the
        // consent screen.
        SocketConnection.acceptChatRequestFromDoctor("{\"broadcast_id\":\"" + id + "\"}");
        await(() -> arjun.lastReceived("chat_request_accepted") != null);
        arjun.sendMessage("Please drink plenty of water");

        // The row shows the doctor's last message; tapping it fills Session and starts
        // ChatActivity.
        row(recent, "Please drink plenty of water").findViewById(R.id.layoutChat).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id + " DU102 Dr. Arjun Menon U1002", Session.getChatBroadCastId() + " " + Session.getChatReceiverId()
                + " " + Session.getChatDoctorName() + " " + Session.getSelectedUserId());
    }

    @Test
    public void aChatAskedForNowOpensTheChatWaitingOnlyOnce() throws Exception {
        main = Robolectric.buildActivity(ChatMainActivity.class).setup().get();
        // The first menu item starts ChatConfirmationActivity.
        shadowOf(main).clickMenuItem(Menu.FIRST);
        Intent ask = shadowOf(main).getNextStartedActivity();
        ChatConfirmationActivity confirmation = Robolectric.buildActivity(ChatConfirmationActivity.class, ask).setup().get();
        // Start opens the chat and sends the request, which fills the broadcast id.
        confirmation.findViewById(R.id.txtStart).performClick();
        assertEquals(ChatActivity.class.getName(), shadowOf(confirmation).getNextStartedActivity().getComponent().getClassName());
        await(() -> !Session.getChatBroadCastId().isEmpty());

        // A second Start while that chat is open only shows a toast naming the member.
        confirmation.findViewById(R.id.txtStart).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("already open"));
        assertEquals("A chat for Asha Rao is already open.", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the app's SocketConnection against a StubServer and its DoctorSide doubles, and checks
 * that each server event reaches the app in one of three ways: a local broadcast with the expected
 * action and extras, a call on the WebRTC listener, or a change to Session and TiaPerpheralApp
 * state. Before each test, Session is pointed at the server and one receiver is registered for
 * every action in ACTIONS, appending to got. A listener that records into rtc is also installed,
 * then the socket connects. Tests trigger events from either side and take the matching intent
 * with await, which removes it from got. poll is the single waiting loop and idles the main looper
 * between checks.
 */
package com.melvarel.talktostar.Connectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Services.SocketService;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.TestServer;
import com.melvarel.talktostar.activities.starhealth.ChatActivity;
import com.melvarel.talktostar.Encryption.AESCrypt;
import com.melvarel.talktostar.activities.CallActivity;
import com.melvarel.talktostar.activities.SplashActivity;
import com.melvarel.talktostar.app.TiaPerpheralApp;
import com.melvarel.talktostar.constants.AppConstants;
import com.melvarel.talktostar.models.CallEvent;
import com.melvarel.talktostar.models.ChatMessage;
import com.melvarel.talktostar.models.ChatRecent;
import com.melvarel.talktostar.models.ChatRequest;
import com.melvarel.talktostar.models.MissCallUser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import io.socket.client.IO;
import io.socket.client.Socket;

import stubserver.DoctorSide;
import stubserver.StubServer;

// The app signed in as Asha Rao (U1001) against the stand-in server; what the server and its doctors'
// side send must reach the app's receivers as the actions, extras and state they wait for.
@RunWith(RobolectricTestRunner.class)
public class SocketConnectionTest {

    /**
     * Every action the receiver listens for. A broadcast whose action is absent here never lands
     * in got, so await on it fails with "timed out" once poll gives up.
     */
    private static final String[] ACTIONS = {SocketService.SOCKET_CONNECTED, SocketService.SOCKET_DISCONNECTED,
            SocketService.SOCKET_RECONNECTED, "10222", "10223", "10224", "10225", "10226", "10227", "10228", "10229",
            "1100", "11105", "10338", "10339", "10340", "100000", "100001", "100002", "100003", "100005", "100007",
            "100111", "100113", "10334", "10335", "10337", "122334", SocketService.CALL_ACCEPTED,
            SocketService.USER_DROPPED_CALL, SocketService.REMOTE_HANGUP, SocketService.NOTIFICATION_HANGUP,
            SocketService.NEW_MESSAGE};

    /**
     * The receiver appends here and await reads and removes. A copy-on-write list lets await
     * remove a match while it iterates, because iteration runs over a snapshot.
     */
    private final List<Intent> got = new CopyOnWriteArrayList<>();
    /** What the call screen's listener was told, as "event value". */
    private final List<String> rtc = new CopyOnWriteArrayList<>();
    private StubServer server;

    @Before
    public void signInAndConnect() throws Exception {
        server = SignedInSession.startServer(); // what SplashActivity takes from the app resources
        // Set before connect is called, as SignedInSession.connect also does.
        Session.setSocketUrl(server.socketUrl());
        // The user and the selected member start as the same id; one test later switches the
        // member with changeStarHealthMember.
        Session.setUserId("U1001");
        Session.setUserName("Asha Rao");
        Session.setSelectedUserId("U1001");
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from inside the app. onReceive runs
        // only when the main looper is idled, which is why poll idles it before every check.
        TiaPerpheralApp.getAppContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // Each of the five replies is stored as the event name, a space and the value. For
        // example, a ready status of 1 becomes "ready 1", the string the call tests poll for.
        SocketConnection.setOnWebRTCListeners(new SocketConnection.WebRTCEventListeners() {
            public void onReadyResponseReceived(String status) {
                rtc.add("ready " + status);
            }

            public void onAnswerResponseReceived(String sdp) {
                rtc.add("answer " + sdp);
            }

            public void onOfferResponseReceived(String sdp) {
                rtc.add("offer " + sdp);
            }

            public void onRemoteHangUpResponseReceived(String message) {
                rtc.add("hang_up " + message);
            }

            public void onCandidateResponseReceived(String candidate) {
                rtc.add("candidate " + candidate);
            }
        });
        SocketConnection.connect();
        // Blocks until the connection broadcast arrives, idling the looper between checks.
        await(SocketService.SOCKET_CONNECTED);
        // a first answer, so the server knows the user before the doctors' side turns to it
        SocketConnection.fetchRecentChats();
        // Taking this reply off got now means a test that later awaits the same action after its
        // own fetchRecentChats gets its own reply, not this one.
        await("10338");
    }

    @After
    public void disconnect() {
        // Disconnect before stopping the server so the next test's connect starts from a closed
        // socket; SignedInSession notes that a socket left open never announces a new connection.
        new SocketConnection().disconnect();
        server.stop();
    }

    @Test
    public void aMessageTypedInChatActivityReachesTheDoctorDecrypted() {
        SocketConnection.sendChatRequest();
        // The request must be acknowledged before the chat screen opens and the doctor accepts by
        // the id the app then holds.
        await("10223");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        DoctorSide doctor = server.doctor("DU101");
        // The doctor accepts by the broadcast id kept in Session, and the app answers with the
        // doctor's name as an extra.
        doctor.acceptChat(Session.getChatBroadCastId());
        assertEquals("Dr. Meera Iyer", await("10226").getStringExtra("doctor_name"));
        // in the background, a tap on the notification opens the chat over the dashboard (SplashActivityChatTest)
        Intent tap = shadowOf(shadowOf((NotificationManager) TiaPerpheralApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AppConstants.CHAT_ACCEPT_ID).contentIntent).getSavedIntent();
        // The notification's content intent opens SplashActivity with fromChatAcceptData set,
        // rather than ChatActivity directly.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fromChatAcceptData", false));

        ((EditText) chat.findViewById(R.id.editMessage)).setText("I have had a fever since Monday");
        // Sending from the real screen; the doctor's side keeps the last chat_message payload,
        // whose message field is compared as plain text.
        chat.findViewById(R.id.fabSend).performClick();
        await("10225");
        assertEquals("I have had a fever since Monday", doctor.lastReceived("chat_message").get("message").getAsString());
    }

    @Test
    public void chatEventsReachTheChatScreensReceivers() throws Exception {
        DoctorSide doctor = server.doctor("DU102");
        // The doctor opens a request for member U1002; the app hears of it first as a
        // notification, then from the fetched request list.
        String id = doctor.sendChatRequest("U1002");
        await("10339");
        assertNotNull(shadowOf((NotificationManager) TiaPerpheralApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(AppConstants.CHAT_REQUEST_ID));
        SocketConnection.fetchChatRequests();
        // Only the first request is read. The assertion joins broadcast id, member name and doctor
        // name with spaces so that one comparison checks all three.
        ChatRequest request = (ChatRequest) await("10340").getParcelableArrayListExtra("chat_requests").get(0);
        assertEquals(id + " Ravi Rao Dr. Arjun Menon", request.getBroadcastId() + " " + request.getMemberName() + " " + request.getDocName());
        // The accept takes a JSON string holding only the broadcast id; after it, the recent list
        // must show that chat first.
        SocketConnection.acceptChatRequestFromDoctor("{\"broadcast_id\":\"" + id + "\"}");
        SocketConnection.fetchRecentChats();
        assertEquals(id, ((ChatRecent) await("10338").getParcelableArrayListExtra("chat_recent").get(0)).getBroadcastId());

        // Typing start and stop each produce their own action, and each must be consumed in turn.
        doctor.startTyping();
        await("1100");
        doctor.stopTyping();
        await("11105");
        doctor.sendMessage("Please drink plenty of water");
        // The extra keeps the message encrypted, so AESCrypt.decrypt is needed to compare it with
        // the doctor's text. The same message also raises NEW_MESSAGE.
        ChatMessage message = await("10228").getParcelableExtra("chat_receive");
        await(SocketService.NEW_MESSAGE);
        assertEquals("Please drink plenty of water", new AESCrypt().decrypt(message.getMessage()));
        // Thread fetch with "0" and scroll true: the reply echoes scroll and reports status "1", a
        // total count of "1" and the same ciphertext as the message above.
        SocketConnection.fetchChatThread(id, "DU102", "0", true);
        Intent thread = await("10227");
        assertEquals("1 1 true", thread.getStringExtra("status") + " " + thread.getStringExtra("total_count") + " " + thread.getBooleanExtra("scroll", false));
        assertEquals(message.getMessage(), ((ChatMessage) thread.getParcelableArrayListExtra("chat_data").get(0)).getMessage());

        // With the member switched to U1002, whose chat is still open, a new request is refused
        // with a message instead of being acknowledged.
        SocketConnection.changeStarHealthMember("U1002");
        SocketConnection.sendChatRequest();
        assertEquals("A chat for Ravi Rao is already open.", await("10222").getStringExtra("message"));
        doctor.endChat();
        await("10229");
        // Once the doctor has ended the chat, the same thread fetch reports status "0".
        SocketConnection.fetchChatThread(id, "DU102", "0", false);
        assertEquals("0", await("10227").getStringExtra("status"));
    }

    @Test
    public void aCallToADoctorIsSetUpQueuedAndEnded() {
        DoctorSide doctor = server.doctor("DU101");
        // The acknowledgement carries the broadcast id, which is stored as the emergency id for
        // the signalling that follows.
        SocketConnection.connectToDoctor("U1001", "Asha Rao", "DU101", "P2001");
        Session.setEmergencyId(await("10334").getStringExtra("broadcast_id"));
        SocketConnection.fetchScheduledCallList("DU101");
        // Before the doctor answers, the caller shows in the doctor's scheduled list by sender
        // name.
        assertEquals("Asha Rao", ((MissCallUser) await("100113").getParcelableArrayListExtra("queued_list").get(0)).getSenderName());
        doctor.answerCall();
        // Answering reaches the listener as ready status 1 and leaves this doctor as Session's
        // receiver.
        poll(() -> rtc.contains("ready 1"));
        assertEquals("DU101", Session.getReceiverId());
        SocketConnection.sendOffer(new SessionDescription(SessionDescription.Type.OFFER, "v=0 app"));
        SocketConnection.sendCandidate(new IceCandidate("audio", 0, "candidate:app"));
        // Waits for the candidate, sent after the offer, before reading the offer the doctor's
        // side received.
        poll(() -> doctor.lastReceived("candidate"));
        assertEquals("v=0 app", doctor.lastReceived("offer").get("sdp").getAsString());
        doctor.sendAnswer("v=0 doctor");
        doctor.sendCandidate("audio", "0", "candidate:doctor");
        // The doctor's candidate reaches the listener as JSON with id, label and candidate fields,
        // the label as a string.
        poll(() -> rtc.contains("answer v=0 doctor") && rtc.contains("candidate {\"id\":\"audio\",\"label\":\"0\",\"candidate\":\"candidate:doctor\"}"));
        // Each cart status the doctor reports becomes its own action.
        doctor.cartStatus("not_available");
        await("100002");
        doctor.cartStatus("out_of_focus");
        await("100005");

        // a second call while the doctor is in this one waits in the queue
        SocketConnection.connectToDoctor("U1001", "Asha Rao", "DU101", "P2001");
        // A second request while the first call runs is still acknowledged, then reported as
        // queued at position 1.
        await("10334");
        assertEquals("Dr. Meera Iyer is in another call. You are number 1 in the queue.", await("100111").getStringExtra("message"));
        // The first hang-up ends the live call through the listener; the second comes back as a
        // decline broadcast with a message.
        doctor.hangUp();
        poll(() -> rtc.contains("hang_up Dr. Meera Iyer ended the call."));
        doctor.hangUp();
        assertEquals("Dr. Meera Iyer declined the call.", await("10337").getStringExtra("message"));
        doctor.disconnect();
        SocketConnection.connectToDoctor("U1001", "Asha Rao", "DU101", "P2001");
        // With the doctor disconnected, the acknowledgement itself carries broadcast id "0"
        // together with the reason, so both extras are joined into one comparison.
        Intent refused = await("10334");
        assertEquals("0 Dr. Meera Iyer is not available right now.", refused.getStringExtra("broadcast_id") + " " + refused.getStringExtra("message"));
    }

    @Test
    public void aDoctorsCallRingsCallActivityAndEndsOnEveryDevice() throws Exception {
        DoctorSide doctor = server.doctor("DU102");
        // An incoming call starts CallActivity; poll keeps asking for the next started activity,
        // which is null until one exists.
        String id = doctor.placeCall("U1001", "cart");
        Intent ring = poll(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(CallActivity.class.getName(), ring.getComponent().getClassName());
        CallEvent event = TiaPerpheralApp.getInstance().getCallEvent();
        // The call event and Session agree: the call id is both broadcast id and emergency id, and
        // the doctor is both sender and receiver.
        assertEquals(id + " DU102 " + id + " DU102", event.getBroadcastId() + " " + event.getSender() + " " + Session.getEmergencyId() + " " + Session.getReceiverId());
        // A call placed with kind "cart" sets all three of these flags.
        assertTrue(Session.getIsCartCall() && Session.isCallFromWebRR() && Session.getIsCalling());

        // the same user answers on another device first
        Socket phone = IO.socket(server.socketUrl()).connect();
        phone.emit("set_user", new JSONObject().put("user_id", "U1001"));
        phone.emit("accept_call_from_mobile", new JSONObject().put("broadcast_id", id));
        assertEquals(id, await("122334").getStringExtra("emergency_id"));
        // Accepting afterwards on this device is answered with CALL_ACCEPTED and a message, not
        // with a connected call.
        SocketConnection.acceptCallFromMobile(event);
        assertEquals("The call was answered on another device.", await(SocketService.CALL_ACCEPTED).getStringExtra("message"));
        doctor.sendOffer("v=0 doctor");
        // The doctor's offer still reaches this device's listener, and the doctor leaving then
        // raises USER_DROPPED_CALL.
        poll(() -> rtc.contains("offer v=0 doctor"));
        doctor.disconnect();
        await(SocketService.USER_DROPPED_CALL);
        phone.close();

        // rung off before an answer; rung and answered, then the doctor's cart goes offline
        DoctorSide other = server.doctor("DU101");
        String cancelled = other.placeCall("U1001", "normal");
        other.hangUp();
        // A call hung up before any answer clears its notification, and the broadcast names that
        // call's id.
        assertEquals(cancelled, await(SocketService.NOTIFICATION_HANGUP).getStringExtra("emergency_id"));
        String answered = other.placeCall("U1001", "callback");
        // Waits until the app's current call event is the new call, so the accept below answers
        // that call and not the cancelled one.
        poll(() -> answered.equals(TiaPerpheralApp.getInstance().getCallEvent().getBroadcastId()));
        SocketConnection.acceptCallFromMobile(TiaPerpheralApp.getInstance().getCallEvent());
        poll(() -> other.lastReceived("ready"));
        other.cartStatus("offline");
        // After an accepted call, the cart going offline arrives as its own action with a message.
        assertEquals("Dr. Meera Iyer's cart is offline.", await("100007").getStringExtra("message"));
    }

    @Test
    public void listsGroupInvitationsAndEmergencyCallsReachTheApp() throws Exception {
        TiaPerpheralApp app = TiaPerpheralApp.getInstance();
        // An empty search with flag true and "0" fills the app's patient list. The first entry
        // also carries the total count, 3 here.
        SocketConnection.fetchPatientList("", true, "0");
        await("100000");
        assertEquals("3 3", app.getPatientList().size() + " " + app.getPatientList().get(0).getTotalCount());
        // A non-empty search fills a separate list under a different action, here with two
        // matches.
        SocketConnection.fetchPatientList("rao", true, "0");
        await("100001");
        assertEquals(2, app.getPatientSearchList().size());
        SocketConnection.fetchContacts();
        await("100003");
        // Contacts and their categories land in two lists on the app; the second category is
        // checked.
        assertEquals("Dr. Meera Iyer General Medicine", app.getContactList().get(0).getDoctorName() + " " + app.getContactCategoryList().get(1));

        DoctorSide doctor = server.doctor("DU102");
        String group = doctor.sendGroupCallInvitation("U1001");
        // The invitation is noticed through Session's flag, and the group id is kept for the
        // accept that follows.
        poll(Session::isGroupCallInvitation);
        assertEquals(group, Session.getEmergencyGroupId());
        SocketConnection.acceptGroupCall();
        poll(() -> doctor.lastReceived("accept_group_call"));

        // an emergency rings the free doctor in the sent city first
        SocketConnection.sendRapidEmergencyRequestNew("Bengaluru", "Karnataka", "India");
        // The emergency acknowledgement gives the broadcast id that the answer and hang-up below
        // refer to.
        Session.setEmergencyId(await("10334").getStringExtra("broadcast_id"));
        doctor.answerCall();
        poll(() -> rtc.contains("ready 1"));
        doctor.hangUp();
        // A hang-up during an answered emergency raises REMOTE_HANGUP as a broadcast.
        await(SocketService.REMOTE_HANGUP);
        doctor.disconnect();
        server.doctor("DU101").disconnect();
        // With both doctors disconnected, the same request is answered with a different action
        // instead of an acknowledgement.
        SocketConnection.sendRapidEmergencyRequestNew("Bengaluru", "Karnataka", "India");
        await("10335");
    }

    @Test
    public void theServerGoingAndComingBackIsBroadcast() throws Exception {
        // Stopping the server must raise SOCKET_DISCONNECTED.
        server.stop();
        await(SocketService.SOCKET_DISCONNECTED);
        // The new server goes into the field so the @After stop closes it. The test never calls
        // connect again, so the SOCKET_RECONNECTED broadcast comes from the socket reconnecting by
        // itself.
        server = TestServer.start();
        await(SocketService.SOCKET_RECONNECTED);
    }

    /** The first broadcast of that action received (taken off the list), idling the main looper while waiting. */
    private Intent await(String action) {
        return poll(() -> {
            for (Intent intent : got) {
                // remove must succeed before the intent is returned, so each broadcast is handed
                // out once even if the same action arrived several times.
                if (action.equals(intent.getAction()) && got.remove(intent)) {
                    return intent;
                }
            }
            return null;
        });
    }

    /**
     * Tries up to 1500 times, 20 ms apart. A null result or Boolean.FALSE means "not yet"; any
     * other value is returned. One loop can therefore wait for an intent, an activity or a
     * condition.
     */
    private static <T> T poll(Supplier<T> result) {
        for (int i = 0; i < 1500; i++) {
            // Idling first lets queued broadcasts and posted callbacks run before each check.
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an unchecked error, so callers and their lambdas
                // declare nothing.
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }
}

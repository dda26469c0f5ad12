/*
 * Connects the signed-in user's socket to a StubServer, has the server's doctor side invite that
 * user to a group call, and follows the call screen through a rejoin after a timeout and a normal
 * end. Each JitsyVideoViewActivity is built from the intent that the previous screen started.
 * accepted() reads the events the doctor side received to count the accept_group_call messages, so
 * the rejoin can be checked to target the same group.
 */
package com.melvarel.talktostar.activities.starhealth;

import static com.melvarel.talktostar.SignedInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.SignedInSession;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.DoctorSide;
import stubserver.StubServer;

// Asha Rao (U1001) is invited by Dr. Arjun Menon (DU102) to a group call, which any screen opens.
@RunWith(RobolectricTestRunner.class)
public class JitsyVideoViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void connect() throws Exception {
        server = SignedInSession.startServer();
        Session.setUserName("Asha Rao");
        SignedInSession.connect(server, "U1001");
    }

    @After
    public void disconnect() {
        // The socket is disconnected before the server stops, so no connection outlives the test.
        new SocketConnection().disconnect();
        server.stop();
    }

    @Test
    public void anInvitationOpensTheGroupCallWhichRejoinsAfterATimeoutAndClosesWhenItEnds() throws Exception {
        DoctorSide doctor = server.doctor("DU102");
        // invited again until the server has taken the app's set_user
        await(() -> Session.isGroupCallInvitation() || doctor.sendGroupCallInvitation("U1001").isEmpty());
        // TeleCallActivity is one screen that reacts to the pending invitation; advancing the main
        // looper by two seconds runs tasks posted with a delay up to then, including the start of
        // the call screen.
        Robolectric.buildActivity(TeleCallActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The call screen is built from the intent started on the application, not on the
        // TeleCallActivity.
        JitsyVideoViewActivity call = Robolectric.buildActivity(JitsyVideoViewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // One accept_group_call reaching the doctor shows that the call screen joined.
        await(() -> accepted(doctor).size() == 1);

        // A termination carrying the error text "Error: timeout" must finish this screen and start
        // a new call screen, which accepts again; both accepted group ids must be equal.
        call.onConferenceTerminated(Collections.singletonMap("error", "Error: timeout"));
        assertTrue(call.isFinishing());
        JitsyVideoViewActivity again = Robolectric.buildActivity(JitsyVideoViewActivity.class,
                shadowOf(call).getNextStartedActivity()).setup().get();
        await(() -> accepted(doctor).size() == 2);
        assertEquals(accepted(doctor).get(0), accepted(doctor).get(1));

        // A termination with a url entry and no error only has to finish the screen.
        again.onConferenceTerminated(Collections.singletonMap("url", "ended"));
        assertTrue(again.isFinishing());
    }

    /** The group ids of the doctor's group calls that this user joined, oldest first. */
    private static List<String> accepted(DoctorSide doctor) {
        List<String> groups = new ArrayList<>();
        // Keeps the group id of each accept_group_call event in the order received; every event is
        // expected to carry an event field, or get() returns null and throws.
        for (JsonObject e : doctor.received()) {
            if (e.get("event").getAsString().equals("accept_group_call")) {
                groups.add(e.get("group_id").getAsString());
            }
        }
        return groups;
    }
}

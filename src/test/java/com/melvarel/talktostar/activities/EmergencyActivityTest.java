/*
 * Drives the emergency flow through Robolectric. The emergency screen asks
 * PatientSelectionActivity for a patient, and the test builds that screen from the captured
 * intent. It then hands the list's result back, fills the popup and follows the started intents to
 * CallConfirmationActivity and MeetingActivity. setUp starts a server through SignedInSession and
 * connects the socket for cart U1001 before each test. tearDown disconnects and then stops the
 * server. The second test takes the back path out of the patient list and checks that, with the
 * socket down, the skip only raises a toast.
 */
package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.SignedInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.models.Patient;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

// The kiosk's emergency screen, the cart U1001 connected to the stand-in server's socket side.
@RunWith(RobolectricTestRunner.class)
public class EmergencyActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test talks to its own server.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The server must exist first, because connect takes it as its argument.
        server = SignedInSession.startServer();
        Session.setUserName("Asha Rao");
        SignedInSession.connect(server, "U1001");
    }

    /** The tap on the emergency image, which asks the patient list for a result. */
    static Intent pickPatient(EmergencyActivity emergency) {
        shadowOf(emergency).clearNextStartedActivities(); // the location settings asked for on start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // single-click listeners ignore the first second
        // This click asks for the patient list; the assertion below checks that it is the started
        // intent.
        emergency.findViewById(R.id.image_emergency).performClick();
        Intent pick = shadowOf(emergency).getNextStartedActivity();
        // Returning the checked intent matters: it is the request that receiveResult later
        // answers.
        assertEquals(PatientSelectionActivity.class.getName(), pick.getComponent().getClassName());
        return pick;
    }

    @After
    public void tearDown() {
        // SocketConnection.isConnected is read statically, so connection state outlives any one
        // instance; disconnecting here keeps a live socket from leaking into the next test.
        new SocketConnection().disconnect();
        server.stop();
    }

    @Test
    public void anEmergencyWithAPatientMessageAndLocationReachesTheCall() throws Exception {
        EmergencyActivity emergency = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
        Intent pick = pickPatient(emergency);

        // Built from the captured intent, so the list sees what the emergency screen sent.
        var controller = Robolectric.buildActivity(PatientSelectionActivity.class, pick);
        // Set before setup runs the lifecycle, as a launch made for a result would be.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(emergency, EmergencyActivity.class));
        PatientSelectionActivity selection = controller.setup().get();
        RecyclerView list = selection.findViewById(R.id.recycler_view);
        // The list fills from the server, so the test waits for all three patients rather than
        // reading a half-loaded adapter.
        await(() -> list.getAdapter().getItemCount() == 3);
        list.scrollToPosition(0);
        // scrollToPosition alone does not bind a holder until a layout pass runs, so the test
        // waits until one exists.
        await(() -> list.findViewHolderForAdapterPosition(0) != null);
        ((View) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textPatientName).getParent()).performClick();
        // Tapping a row both finishes the list and sets its result.
        assertTrue(selection.isFinishing());
        // 20000 is the code returned for a chosen patient; the back path in the other test returns
        // 20001.
        assertEquals(20000, shadowOf(selection).getResultCode());
        Patient patient = shadowOf(selection).getResultIntent().getParcelableExtra("patient");

        // Replays the list's own result intent into the emergency screen, which then opens the
        // message popup.
        shadowOf(emergency).receiveResult(pick, 20000, shadowOf(selection).getResultIntent());
        Dialog popup = ShadowDialog.getLatestDialog();
        // The popup's patient field is prefilled with the chosen patient's MRN.
        assertEquals(patient.getMrn(), ((TextView) popup.findViewById(R.id.edit_patient)).getText().toString());
        ((EditText) popup.findViewById(R.id.edit_message)).setText("Fall in ward 3");
        ((EditText) popup.findViewById(R.id.edit_location)).setText("Bengaluru");
        popup.findViewById(R.id.buttonSend).performClick();
        // The null view is passed straight to the click handler, so the handler must not depend on
        // it.
        emergency.onEmergencySkipClick(null);

        Intent confirm = shadowOf(emergency).getNextStartedActivity();
        assertEquals(CallConfirmationActivity.class.getName(), confirm.getComponent().getClassName());
        // One assertion over the joined extras checks the patient id and the message together.
        assertEquals(patient.getId() + " Fall in ward 3", confirm.getStringExtra("patientId") + " " + confirm.getStringExtra("message"));
        // Granted before the confirmation screen is built, so its setup sees camera and microphone
        // already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CallConfirmationActivity confirmation = Robolectric.buildActivity(CallConfirmationActivity.class, confirm).setup().get();
        // Confirm is tapped only after the socket reports connected; the second test shows what
        // the emergency screen does when it is not.
        await(SocketConnection::isConnected);
        confirmation.findViewById(R.id.btnConfirm).performClick();
        Intent call = shadowOf(confirmation).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), call.getComponent().getClassName());
        // The city typed in the popup and the patient id both travel through the confirmation into
        // the call intent.
        assertEquals("Bengaluru " + patient.getId(), call.getStringExtra("city") + " " + call.getStringExtra("patientId"));
    }

    @Test
    public void backFromThePatientListOpensTheMessageWithoutAPatientAndNoSocketOnlyWarns() throws Exception {
        EmergencyActivity emergency = Robolectric.buildActivity(EmergencyActivity.class).setup().get();
        Intent pick = pickPatient(emergency);
        // No intent this time: the back path does not depend on what the list was sent.
        var controller = Robolectric.buildActivity(PatientSelectionActivity.class);
        shadowOf(controller.get()).setCallingActivity(new ComponentName(emergency, EmergencyActivity.class));
        PatientSelectionActivity selection = controller.setup().get();
        selection.onBackPressed();
        // Back sets 20001 instead of the 20000 a picked patient gives.
        assertEquals(20001, shadowOf(selection).getResultCode());

        // Null data matches a back press, which carries no patient.
        shadowOf(emergency).receiveResult(pick, 20001, null);
        Dialog popup = ShadowDialog.getLatestDialog();
        // With no patient, the popup hides the patient field entirely.
        assertEquals(View.GONE, popup.findViewById(R.id.edit_patient).getVisibility());
        popup.findViewById(R.id.buttonSend).performClick();
        // Disconnects and waits until the static flag reads false, so the skip click is sure to
        // find no socket.
        new SocketConnection().disconnect();
        await(() -> !SocketConnection.isConnected());
        emergency.onEmergencySkipClick(null);
        assertEquals(emergency.getString(R.string.connecting_to_server_failed), ShadowToast.getTextOfLatestToast());
        // On failure only a toast appears and nothing is started.
        assertEquals(null, shadowOf(emergency).getNextStartedActivity());
    }
}

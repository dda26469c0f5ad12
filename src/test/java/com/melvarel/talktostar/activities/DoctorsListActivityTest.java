/*
 * Tests DoctorsListActivity against a StubServer with a signed-in staff session, with Session's
 * socket URL pointed at that server before the activity is built. It covers paging through the
 * coordinator list, a coordinator's call queue, calling with or without a patient, and finishing
 * an assessment. The second test goes on into AppointmentListActivity through
 * AppointmentListActivityTest's helpers. There it checks that the finished appointment is marked
 * and that a later unverified walk-in is shown.
 */
package com.melvarel.talktostar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.models.Appointment;
import com.melvarel.talktostar.start.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DoctorsListActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SignedInSession.startStaff();
    }

    @After
    public void tearDown() {
        // Closes the socket connection opened during the test before the server it points to is
        // stopped.
        new SocketConnection().disconnect();
        server.stop();
    }

    /**
     * Waits until the adapter holds exactly rows items, settles any further loads and checks the
     * count again. It then lays the list out at 480 by 400 so that row views exist as children.
     */
    private static RecyclerView awaitRows(DoctorsListActivity activity, int rows) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        AppStart.idleUntil(() -> list.getAdapter().getItemCount() == rows);
        SignedInSession.settle();
        assertEquals(rows, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        return list;
    }

    @Test
    public void coordinatorsComeTenAPageWithoutRepeatsAndACallWithoutAPatientMayGoStraightOn() throws Exception {
        // Ten copies of the first coordinator get the ids C600 to C609. The test later expects
        // twelve in all and ten on the first page.
        for (int i = 0; i < 10; i++) {
            JsonObject c = server.getStore().table("coordinators").get(0).deepCopy();
            c.addProperty("coordinator_user_id", "C60" + i);
            c.addProperty("coordinator_name", "Coordinator " + i);
            server.getStore().table("coordinators").add(c);
        }
        // A ringing call to C501 gives that coordinator one entry in its queue. Gson's fromJson
        // accepts the unquoted names and values here.
        server.getStore().table("calls").add(new Gson().fromJson("{callee:C501,status:ringing,caller_name:'Asha Rao'}", JsonObject.class));
        Session.setSocketUrl(server.socketUrl());
        DoctorsListActivity activity = Robolectric.buildActivity(DoctorsListActivity.class).setup().get();
        RecyclerView list = awaitRows(activity, 10);
        // Scrolling far past the end loads the next page. The count must then reach twelve, not
        // more, so no coordinator appears twice.
        list.scrollBy(0, 100000);
        awaitRows(activity, 12);

        list.scrollToPosition(0);
        // After scrolling back, row 0 is coordinator C501, the callee of the ringing call.
        View row = awaitRows(activity, 12).getChildAt(0);
        AppStart.idleUntil(SocketConnection::isConnected);
        row.findViewById(R.id.imgArrowDown).performClick(); // the coordinator's queue
        RecyclerView queue = row.findViewById(R.id.recyclerView);
        // Waits until the opened queue lists the one ringing call.
        SignedInSession.await(() -> queue.getAdapter() != null && queue.getAdapter().getItemCount() == 1);
        // A call with no patient set first asks in a dialog. btnNo goes on to the confirmation,
        // and Session then records the call as one to a doctor.
        row.findViewById(R.id.imgCallOnline).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallConfirmationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C501", next.getStringExtra("doctorId"));
        assertEquals(true, Session.isCallToDoctor());
    }

    @Test
    public void forAPatientADoctorIsFoundCalledHisQueueShownAndTheAssessmentFinished() throws Exception {
        // Session gets the kiosk app code and patient P2001 before the activity is built. The
        // appointment extra ties the screen to booking B4001.
        Session.setAppCode("TTCKIOSK");
        Session.setSocketUrl(server.socketUrl());
        Session.setPatientId("P2001");
        Appointment appointment = new Gson().fromJson("{\"appointment_id\":\"B4001\",\"patient_id\":\"P2001\"}", Appointment.class);
        DoctorsListActivity activity = Robolectric.buildActivity(DoctorsListActivity.class,
                new Intent().putExtra("appointment", appointment)).setup().get();
        // Three doctors are listed. Each chip tap changes the filter in one tap, and typing a name
        // narrows the list to a single row.
        awaitRows(activity, 3);
        ViewGroup chips = activity.findViewById(R.id.chipGroupFilters);
        chips.getChildAt(1).performClick(); // speciality, then back to the name, one tap each
        chips.getChildAt(0).performClick();
        ((EditText) activity.findViewById(R.id.editSearch)).setText("Meera");
        View row = awaitRows(activity, 1).getChildAt(0);

        row.findViewById(R.id.imgCallOnline).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallConfirmationActivity.class.getName(), next.getComponent().getClassName());
        // With a patient set, the call goes straight to the confirmation, carrying the doctor's id
        // DU101 and the patient's id.
        assertEquals("DU101", next.getStringExtra("doctorId"));
        assertEquals("P2001", next.getStringExtra("patientId"));

        AppStart.idleUntil(SocketConnection::isConnected);
        row.findViewById(R.id.imgArrowDown).performClick();
        RecyclerView queue = row.findViewById(R.id.recyclerView);
        // Only the existence of the queue adapter is checked for this doctor.
        AppStart.idleUntil(() -> queue.getAdapter() != null);
        assertNotNull(queue.getAdapter());

        // Finish opens the appointment list. That intent is reused to build the list and search
        // January.
        activity.findViewById(R.id.btnFinish).performClick();
        AppStart.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppointmentListActivity.class.getName(), list.getComponent().getClassName());
        AppointmentListActivity appointments = AppointmentListActivityTest.january(list);
        TextView status = AppointmentListActivityTest.awaitList(appointments).getChildAt(0).findViewById(R.id.btnVerify);
        // The finished appointment's Verify button shows the finished text and can no longer be
        // tapped.
        assertEquals(activity.getString(R.string.finished), status.getText().toString());
        assertFalse(status.isEnabled());

        // a later walk-in that day, not verified, takes the finished row's place when the search is emptied
        JsonObject walkIn = server.getStore().table("appointments").get(0).deepCopy();
        // The copy gets patient P2003, a later time on 2025-01-10 and technician_status 1, the row
        // the list must show with an enabled Verify button.
        walkIn.addProperty("patient_id", "P2003");
        walkIn.addProperty("star_date", "2025-01-10 11:00:00");
        walkIn.addProperty("technician_status", "1");
        server.getStore().table("appointments").add(walkIn);
        ((ViewGroup) appointments.findViewById(R.id.chipGroup_filters)).getChildAt(0).performClick(); // name
        ((TextView) appointments.findViewById(R.id.txtViewDate)).setText("11-01-2025");
        // Returns to the day view of 10-01-2025 through the left arrow, with the name chip
        // checked.
        appointments.findViewById(R.id.imgDateLeft).performClick();
        AppointmentListActivityTest.awaitList(appointments);
        EditText search = appointments.findViewById(R.id.edit_search);
        search.setText("Asha");
        // The name search keeps only the finished appointment; clearing it brings back both rows,
        // with the walk-in as row 0.
        assertEquals(1, AppointmentListActivityTest.awaitList(appointments).getAdapter().getItemCount());
        search.setText("");
        RecyclerView rows = AppointmentListActivityTest.awaitList(appointments);
        assertEquals(2, rows.getAdapter().getItemCount());
        TextView verify = rows.getChildAt(0).findViewById(R.id.btnVerify);
        assertEquals(activity.getString(R.string.verify_details), verify.getText().toString());
        assertTrue(verify.isEnabled());
    }
}

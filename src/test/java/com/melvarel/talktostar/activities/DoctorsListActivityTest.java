package com.melvarel.talktostar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
        new SocketConnection().disconnect();
        server.stop();
    }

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
        for (int i = 0; i < 10; i++) {
            JsonObject c = server.getStore().table("coordinators").get(0).deepCopy();
            c.addProperty("coordinator_user_id", "C60" + i);
            c.addProperty("coordinator_name", "Coordinator " + i);
            server.getStore().table("coordinators").add(c);
        }
        server.getStore().table("calls").add(new Gson().fromJson("{callee:C501,status:ringing,caller_name:'Asha Rao'}", JsonObject.class));
        Session.setSocketUrl(server.socketUrl());
        DoctorsListActivity activity = Robolectric.buildActivity(DoctorsListActivity.class).setup().get();
        RecyclerView list = awaitRows(activity, 10);
        list.scrollBy(0, 100000);
        awaitRows(activity, 12);

        list.scrollToPosition(0);
        View row = awaitRows(activity, 12).getChildAt(0);
        AppStart.idleUntil(SocketConnection::isConnected);
        row.findViewById(R.id.imgArrowDown).performClick(); // the coordinator's queue
        RecyclerView queue = row.findViewById(R.id.recyclerView);
        SignedInSession.await(() -> queue.getAdapter() != null && queue.getAdapter().getItemCount() == 1);
        row.findViewById(R.id.imgCallOnline).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallConfirmationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C501", next.getStringExtra("doctorId"));
        assertEquals(true, Session.isCallToDoctor());
    }

    @Test
    public void forAPatientADoctorIsFoundCalledHisQueueShownAndTheAssessmentFinished() throws Exception {
        Session.setAppCode("TTCKIOSK");
        Session.setSocketUrl(server.socketUrl());
        Session.setPatientId("P2001");
        Appointment appointment = new Gson().fromJson("{\"appointment_id\":\"B4001\",\"patient_id\":\"P2001\"}", Appointment.class);
        DoctorsListActivity activity = Robolectric.buildActivity(DoctorsListActivity.class,
                new Intent().putExtra("appointment", appointment)).setup().get();
        awaitRows(activity, 3);
        ViewGroup chips = activity.findViewById(R.id.chipGroupFilters);
        chips.getChildAt(1).performClick(); // speciality, then back to the name, one tap each
        chips.getChildAt(0).performClick();
        ((EditText) activity.findViewById(R.id.editSearch)).setText("Meera");
        View row = awaitRows(activity, 1).getChildAt(0);

        row.findViewById(R.id.imgCallOnline).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallConfirmationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("DU101", next.getStringExtra("doctorId"));
        assertEquals("P2001", next.getStringExtra("patientId"));

        AppStart.idleUntil(SocketConnection::isConnected);
        row.findViewById(R.id.imgArrowDown).performClick();
        RecyclerView queue = row.findViewById(R.id.recyclerView);
        AppStart.idleUntil(() -> queue.getAdapter() != null);
        assertNotNull(queue.getAdapter());

        activity.findViewById(R.id.btnFinish).performClick();
        AppStart.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppointmentListActivity.class.getName(), list.getComponent().getClassName());
        TextView status = AppointmentListActivityTest.awaitList(AppointmentListActivityTest.january(list))
                .getChildAt(0).findViewById(R.id.btnVerify);
        assertEquals(activity.getString(R.string.finished), status.getText().toString());
        assertFalse(status.isEnabled());
    }
}

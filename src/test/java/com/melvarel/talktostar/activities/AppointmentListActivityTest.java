/*
 * Tests AppointmentListActivity against a StubServer with a signed-in staff session. It covers the
 * day view, the Date and UID filters, and row taps that open a patient's history, the intake form
 * or, in call mode, a call confirmation. It also covers the Verify button, which reads an ID card.
 * The server holds one appointment, for patient P2001, on 10-01-2025. awaitList and january are
 * package-visible so DoctorsListActivityTest can reach the same list.
 */
package com.melvarel.talktostar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.melvarel.talktostar.R;
import com.google.gson.JsonObject;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;
import com.melvarel.talktostar.start.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppointmentListActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SignedInSession.startStaff();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The list once the fetch shown by the spinner has answered. */
    static RecyclerView awaitList(AppointmentListActivity activity) throws Exception {
        // The progress bar shows while a fetch runs; once it is GONE, the answer has been applied
        // to the list.
        View progress = activity.findViewById(R.id.progressBar);
        AppStart.idleUntil(() -> progress.getVisibility() == View.GONE);
        SignedInSession.settle(); // a filter may have asked more than once
        assertEquals(View.GONE, progress.getVisibility());
        RecyclerView list = activity.findViewById(R.id.recycler_appointment_list);
        // The RecyclerView creates row views only after measure and layout, which these tests must
        // call themselves. The 480 by 1600 area gives room for the rows read with getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * Opens the list with intent, checks the fourth chip, sets the range 01-01-2025 to 31-01-2025
     * and taps search. It returns without waiting, so callers pass the activity to awaitList.
     */
    static AppointmentListActivity january(Intent intent) throws Exception {
        AppointmentListActivity activity = Robolectric.buildActivity(AppointmentListActivity.class, intent).setup().get();
        awaitList(activity);
        ((ChipGroup) activity.findViewById(R.id.chipGroup_filters)).check(
                ((ChipGroup) activity.findViewById(R.id.chipGroup_filters)).getChildAt(3).getId()); // Date
        ((TextView) activity.findViewById(R.id.edit_start_date)).setText("01-01-2025");
        ((TextView) activity.findViewById(R.id.edit_end_date)).setText("31-01-2025");
        activity.findViewById(R.id.image_search).performClick();
        return activity;
    }

    @Test
    public void theDaysListIsEmptyTheDateRangeFindsTheAppointmentAndARowOpensItsHistory() throws Exception {
        AppointmentListActivity activity = Robolectric.buildActivity(AppointmentListActivity.class).setup().get();
        awaitList(activity);
        // The day the list opens on has no appointment, so the no-data text shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoData).getVisibility());

        // A second activity is built for the January search, and later steps use it.
        activity = january(new Intent());
        RecyclerView list = awaitList(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Asha Rao", ((TextView) row.findViewById(R.id.text_patient_name)).getText().toString());
        // The UID column shows the patient's identification number.
        assertEquals("1100700000001", ((TextView) row.findViewById(R.id.text_uid)).getText().toString());

        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PatientHistoryActivity.class.getName(), next.getComponent().getClassName());
        // The history intent names the patient under patient_id, while the call confirmation in
        // the next test uses patientId.
        assertEquals("P2001", next.getStringExtra("patient_id"));
        // btnEdit takes its own click inside the row and opens IntakeFormActivity instead of the
        // history.
        row.findViewById(R.id.btnEdit).performClick();
        assertEquals(IntakeFormActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onTheAppointmentsDayTheUidFilterFindsThePatientAndInCallModeARowConfirmsTheCall() throws Exception {
        // callEmergency set to true, with a doctor id and name, puts the list in call mode. In
        // that mode a row tap starts CallConfirmationActivity for that doctor.
        AppointmentListActivity activity = Robolectric.buildActivity(AppointmentListActivity.class,
                new Intent().putExtra("callEmergency", true).putExtra("doctorId", "D101").putExtra("doctorName", "Dr"))
                .setup().get();
        awaitList(activity);
        ((TextView) activity.findViewById(R.id.txtViewDate)).setText("11-01-2025");
        // The arrow steps from the date txtViewDate shows, so that text is set first.
        activity.findViewById(R.id.imgDateLeft).performClick(); // the day before: the appointment's
        awaitList(activity);
        ChipGroup chips = activity.findViewById(R.id.chipGroup_filters);
        chips.getChildAt(1).performClick(); // UID
        awaitList(activity); // a chip loads the list again
        ((EditText) activity.findViewById(R.id.edit_search)).setText("9999");
        // Each edit of edit_search reloads the list. 9999 matches no UID, while 11007, part of the
        // appointment's 1100700000001, matches the one row.
        awaitList(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoData).getVisibility());
        ((EditText) activity.findViewById(R.id.edit_search)).setText("11007");
        RecyclerView list = awaitList(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        chips.getChildAt(0).performClick(); // back to the name: one tap
        // A single tap on the name chip must leave it checked.
        assertEquals(chips.getChildAt(0).getId(), chips.getCheckedChipId());

        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallConfirmationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P2001", next.getStringExtra("patientId"));
        assertEquals("D101", next.getStringExtra("doctorId"));
    }

    @Test
    public void theCardOfTheAppointmentsPatientVerifiesItAndUpdatesHimAnotherCardOnlyLeadsBackToTheList() throws Exception {
        AddNewPatientActivityTest.insertCard("1100700000001"); // Asha Rao's number
        AppointmentListActivity activity = january(new Intent());
        View verify = awaitList(activity).getChildAt(0).findViewById(R.id.btnVerify);
        verify.performClick();
        // The card's number matches the row's patient, so the card screen verifies that patient
        // instead of registering a new one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardReaderRegisterActivity.class.getName(), next.getComponent().getClassName());
        CardReaderRegisterActivity card = Robolectric.buildActivity(CardReaderRegisterActivity.class, next).setup().get();
        SignedInSession.settle();
        assertEquals("Online ID verification Success!!", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.btnSubmit).performClick();
        SignedInSession.await(() -> shadowOf(card).peekNextStartedActivity() != null);
        next = shadowOf(card).getNextStartedActivity();
        assertEquals(PatientHistoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("P2001", next.getStringExtra("patient_id"));
        // Row 0 of patients is P2001, the patient the card matched.
        JsonObject asha = server.getStore().table("patients").get(0);
        assertEquals("Dee", asha.get("last_name").getAsString()); // as the card has it
        assertEquals("1985-02-03", asha.get("dob").getAsString());
        assertEquals(1, server.getStore().table("appointments").size()); // verified, not booked again

        // A card with a different number now sits in the reader. The same Verify view from the row
        // is tapped again.
        AddNewPatientActivityTest.insertCard("3100600999991");
        verify.performClick();
        CardReaderRegisterActivity other = Robolectric.buildActivity(CardReaderRegisterActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        SignedInSession.settle();
        // A card that does not match the row's patient raises a dialog that cannot be cancelled;
        // its btnReturn starts the list again and finishes the card screen.
        AlertDialog mismatch = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(mismatch.isShowing());
        assertFalse(shadowOf(mismatch).isCancelable());
        mismatch.findViewById(R.id.btnReturn).performClick();
        assertEquals(AppointmentListActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }
}

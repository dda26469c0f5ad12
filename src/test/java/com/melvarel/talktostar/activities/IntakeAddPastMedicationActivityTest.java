/*
 * Tests the past-medication add screen through the intake form and on its own. The form's past
 * sub-tab starts the add screen, where the test searches a medicine with the search key, types a
 * route and picks start and end dates. After saving, it checks the listed row, then reopens the
 * entry and checks that the edit screen is prefilled. The standalone test shows that save needs
 * both dates before it asks for a medicine.
 */
package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.SignedInSession.awaitWithClock;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.medicationTab;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.pickDate;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.pickMedicine;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.row;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.saveAndReturn;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.startAdd;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.started;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IntakeAddPastMedicationActivityTest {

    /**
     * Started per test and stopped in stop.
     */
    private StubServer server;
    /**
     * The form whose past list receives results.
     */
    private IntakeFormActivity form;

    @Before
    public void open() throws Exception {
        server = SignedInSession.startWithPatient();
        form = IntakeFormActivityTest.openForm();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aPastMedicationIsAddedWithItsDatesAndListed() throws Exception {
        // Sub-tab 1 of the medication tab is the past list.
        View past = medicationTab(form, 1);
        // The past page reuses the active-medication list id.
        RecyclerView list = past.findViewById(R.id.recyclerViewIntakeActiveMedication);
        IntakeAddPastMedicationActivity add = startAdd(form, past, IntakeAddPastMedicationActivity.class);
        pickMedicine(add.findViewById(R.id.editMedicationName), "amoxicillin", true);
        ((EditText) add.findViewById(R.id.editRoute)).setText("By mouth");
        add.findViewById(R.id.txtStartDate).performClick();
        // Month 5 is June, so the row later shows "6-1-2023"; the end date a week on shows
        // "6-7-2023".
        pickDate(2023, 5, 1);
        add.findViewById(R.id.txtEndDate).performClick();
        pickDate(2023, 5, 7);
        saveAndReturn(form, add, R.id.imageDone);
        awaitWithClock(() -> "Amoxicillin 250 mg capsule".equals(text(row(list, 0), R.id.medicationName)));
        assertEquals("By mouth", text(row(list, 0), R.id.route));
        assertEquals("6-1-2023", text(row(list, 0), R.id.startDate));
        assertEquals("6-7-2023", text(row(list, 0), R.id.endDate));

        row(list, 0).findViewById(R.id.medicationLayout).performClick();
        // Tapping the row reopens the add screen for edit; the test checks its prefill and does
        // not save.
        IntakeAddPastMedicationActivity edit = started(form, IntakeAddPastMedicationActivity.class);
        assertEquals("Amoxicillin 250 mg capsule", text(edit.getWindow().getDecorView(), R.id.editMedicationName));
        assertEquals("6-7-2023", text(edit.getWindow().getDecorView(), R.id.txtEndDate));
    }

    @Test
    public void saveAsksForBothDatesAndThenAMedicine() throws Exception {
        IntakeAddPastMedicationActivity add = Robolectric.buildActivity(IntakeAddPastMedicationActivity.class).setup().get();
        add.findViewById(R.id.txtStartDate).performClick();
        pickDate(2023, 5, 1);
        add.findViewById(R.id.imageDone).performClick();
        // A start date alone still fails the date check, so both dates are required.
        assertEquals(add.getString(R.string.invalid_date_format), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.txtEndDate).performClick();
        pickDate(2023, 5, 7);
        add.findViewById(R.id.imageDone).performClick();
        assertEquals(add.getString(R.string.please_select_medicine), ShadowToast.getTextOfLatestToast());
    }
}

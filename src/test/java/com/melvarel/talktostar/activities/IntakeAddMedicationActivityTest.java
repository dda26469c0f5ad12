/*
 * Tests the active-medication add screen through the intake form and on its own. The form's active
 * sub-tab starts the add screen, where the test chooses an action and dose timing, searches a
 * medicine without the search key and picks a start date. After saving, it checks the listed row
 * and its Sig dialog. It then edits the quantity in place and deletes the entry. The standalone
 * test shows that save checks the start date before the medicine.
 */
package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.SignedInSession.awaitWithClock;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.deleteFirst;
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
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IntakeAddMedicationActivityTest {

    /**
     * Started per test and stopped in stop.
     */
    private StubServer server;
    /**
     * The form whose active list receives results.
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
    public void anActiveMedicationIsAddedWithItsSigThenEditedAndDeleted() throws Exception {
        // Sub-tab 0 of the medication tab is the active list.
        View active = medicationTab(form, 0);
        RecyclerView list = active.findViewById(R.id.recyclerViewIntakeActiveMedication);
        IntakeAddMedicationActivity add = startAdd(form, active, IntakeAddMedicationActivity.class);
        Spinner action = add.findViewById(R.id.spinnerAction);
        // The action spinner fills from the server, so the test waits for its four items before
        // selecting one.
        awaitWithClock(() -> action.getCount() == 4);
        action.setSelection(1);
        ((Spinner) add.findViewById(R.id.spinnerDoseTiming)).setSelection(2);
        // false: no search key, because this screen filters as the name is typed.
        pickMedicine(add.findViewById(R.id.editMedicationName), "metf", false);
        // After the pick, the name field holds the medicine's full name, not the typed "metf".
        assertEquals("Metformin 500 mg tablet", text(add.getWindow().getDecorView(), R.id.editMedicationName));
        ((EditText) add.findViewById(R.id.editQuantity)).setText("30");
        add.findViewById(R.id.txtStartDate).performClick();
        // Month 0 is January, and the row shows it unpadded as "1-15-2024".
        pickDate(2024, 0, 15);
        saveAndReturn(form, add, R.id.imageDone);
        awaitWithClock(() -> "Metformin 500 mg tablet".equals(text(row(list, 0), R.id.medicationName)));
        assertEquals("1-15-2024", text(row(list, 0), R.id.startDate));

        row(list, 0).findViewById(R.id.sigButton).performClick();
        // getRootView from the close button gives the Sig dialog's root, so the rows below are
        // read from that dialog.
        View sig = ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).getRootView();
        // Action position 1 shows here as "Take".
        assertEquals("Take", text(sig, R.id.txtViewAction));
        assertEquals("twice a day", text(sig, R.id.txtViewDoseTimimg));
        sig.findViewById(R.id.btnClose).performClick();

        // an edit opens with the Sig chosen before and replaces the entry
        row(list, 0).findViewById(R.id.medicationLayout).performClick();
        IntakeAddMedicationActivity edit = started(form, IntakeAddMedicationActivity.class);
        Spinner timing = edit.findViewById(R.id.spinnerDoseTiming);
        // The edit screen selects the saved dose timing again; the test waits for it before
        // changing anything.
        awaitWithClock(() -> timing.getSelectedItemPosition() == 2);
        ((EditText) edit.findViewById(R.id.editQuantity)).setText("60");
        saveAndReturn(form, edit, R.id.imageDone);
        awaitWithClock(() -> "60".equals(text(row(list, 0), R.id.quantity)));
        // One row, so the edit replaced the entry instead of adding one.
        assertEquals(1, list.getAdapter().getItemCount());

        deleteFirst(list, () -> active.findViewById(R.id.txtViewNoRecords).getVisibility() == View.VISIBLE, "Medication removed");
    }

    @Test
    public void saveAsksForAStartDateAndThenAMedicine() throws Exception {
        IntakeAddMedicationActivity add = Robolectric.buildActivity(IntakeAddMedicationActivity.class).setup().get();
        add.findViewById(R.id.imageDone).performClick();
        // With nothing filled in, the date is reported first, before the medicine.
        assertEquals(add.getString(R.string.invalid_date_format), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.txtStartDate).performClick();
        pickDate(2024, 0, 15);
        add.findViewById(R.id.imageDone).performClick();
        assertEquals(add.getString(R.string.please_select_medicine), ShadowToast.getTextOfLatestToast());
    }
}

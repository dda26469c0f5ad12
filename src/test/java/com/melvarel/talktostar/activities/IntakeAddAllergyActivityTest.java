/*
 * Tests the allergy add screen, both as the intake form opens it and on its own. Setup starts a
 * server with a signed-in patient and opens the form. The shared helpers from
 * IntakeFormActivityTest then select the allergies sub-tab, start the add screen, search a
 * medicine, save, hand the result back and delete the entry again.
 */
package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.SignedInSession.awaitWithClock;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.deleteFirst;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.medicationTab;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.pickMedicine;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.row;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.saveAndReturn;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.startAdd;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IntakeAddAllergyActivityTest {

    /**
     * Started per test and stopped in stop.
     */
    private StubServer server;
    /**
     * The form whose allergies page receives the add screen's result.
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
    public void anAllergyToAFoundMedicineIsAddedListedAndDeleted() throws Exception {
        // Sub-tab 2 of the medication tab is the allergies page.
        View allergies = medicationTab(form, 2);
        // The allergies page reuses the active-medication list id.
        RecyclerView list = allergies.findViewById(R.id.recyclerViewIntakeActiveMedication);
        IntakeAddAllergyActivity add = startAdd(form, allergies, IntakeAddAllergyActivity.class);
        // true presses the keyboard search key; this screen waits for it before filtering.
        pickMedicine(add.findViewById(R.id.editMedicationName), "cetirizine", true);
        ((EditText) add.findViewById(R.id.editReaction)).setText("Rash");
        ((Spinner) add.findViewById(R.id.spinnerStatus)).setSelection(1);
        saveAndReturn(form, add, R.id.imageDone);
        // The row appears only after the save reaches the server and the list reloads, so the test
        // waits for it.
        awaitWithClock(() -> "Cetirizine 10 mg tablet".equals(text(row(list, 0), R.id.medicationName)));
        assertEquals("Rash", text(row(list, 0), R.id.reaction));
        assertEquals("Active", text(row(list, 0), R.id.status));

        // The allergies page uses txtViewNoRecords; the insurance page uses textViewNoRecords.
        deleteFirst(list, () -> allergies.findViewById(R.id.txtViewNoRecords).getVisibility() == View.VISIBLE, "Allergy removed");
    }

    @Test
    public void saveAsksForAMedicineAlsoAfterTheFormIsReset() throws Exception {
        // Built alone, with no form behind it, since only the save checks are tested here.
        IntakeAddAllergyActivity add = Robolectric.buildActivity(IntakeAddAllergyActivity.class).setup().get();
        add.findViewById(R.id.imageDone).performClick();
        assertEquals(add.getString(R.string.please_select_medicine), ShadowToast.getTextOfLatestToast());

        pickMedicine(add.findViewById(R.id.editMedicationName), "cetirizine", true);
        // The refresh button clears the picked medicine, so the save must ask for one again.
        add.findViewById(R.id.imageRefresh).performClick();
        // Clears the earlier toast so the check below cannot pass on the first run's message.
        ShadowToast.reset();
        add.findViewById(R.id.imageDone).performClick();
        assertEquals(add.getString(R.string.please_select_medicine), ShadowToast.getTextOfLatestToast());
    }
}

package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.activities.IntakeAddMedicationActivityTest.pickMedicine;
import static com.melvarel.talktostar.activities.IntakeAddMedicationActivityTest.text;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.await;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.returnTo;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.row;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.started;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.tab;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.TestServer;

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

    private StubServer server;
    private IntakeFormActivity form;

    @Before
    public void open() throws Exception {
        server = TestServer.start();
        form = IntakeFormActivityTest.openForm(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void anAllergyToAFoundMedicineIsAddedListedAndDeleted() throws Exception {
        View allergies = tab(tab(form, 4), R.id.submedicationtabs, R.id.submedicationviewpager, 2);
        RecyclerView list = allergies.findViewById(R.id.recyclerViewIntakeActiveMedication);
        allergies.findViewById(R.id.fab_add).performClick();
        IntakeAddAllergyActivity add = started(form, IntakeAddAllergyActivity.class);
        pickMedicine(add.findViewById(R.id.editMedicationName), "cetirizine", true);
        ((EditText) add.findViewById(R.id.editReaction)).setText("Rash");
        ((Spinner) add.findViewById(R.id.spinnerStatus)).setSelection(1);
        add.findViewById(R.id.imageDone).performClick();
        await(add::isFinishing);
        returnTo(form, add);
        await(() -> "Cetirizine 10 mg tablet".equals(text(row(list, 0), R.id.medicationName)));
        assertEquals("Rash", text(row(list, 0), R.id.reaction));
        assertEquals("Active", text(row(list, 0), R.id.status));

        row(list, 0).findViewById(R.id.deleteButton).performClick();
        await(() -> allergies.findViewById(R.id.txtViewNoRecords).getVisibility() == View.VISIBLE);
        assertEquals("Allergy removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsksForAMedicine() {
        IntakeAddAllergyActivity add = Robolectric.buildActivity(IntakeAddAllergyActivity.class).setup().get();
        add.findViewById(R.id.imageDone).performClick();
        assertEquals(add.getString(R.string.please_select_medicine), ShadowToast.getTextOfLatestToast());
    }
}

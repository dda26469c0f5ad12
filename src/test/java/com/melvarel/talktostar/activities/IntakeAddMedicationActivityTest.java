package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.activities.IntakeFormActivityTest.await;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.inDialog;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.pickDate;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.returnTo;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.row;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.started;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.tab;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.type;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.TestServer;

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

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Opens the medicine search, types the name once the search has listed the medicines, presses
     * the keyboard's search key if the screen waits for it, and taps the one medicine found.
     */
    static void pickMedicine(View nameField, String name, boolean searchKey) throws Exception {
        nameField.performClick();
        TextView searchBar = inDialog(R.id.searchBar);
        ListView found = inDialog(R.id.list_view);
        await(() -> found.getAdapter().getCount() > 1);
        type(searchBar, name);
        if (searchKey) {
            searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        await(() -> found.getAdapter().getCount() == 1);
        found.getAdapter().getView(0, null, found).findViewById(R.id.layout_medicine).performClick();
    }

    @Test
    public void anActiveMedicationIsAddedWithItsSigThenEditedAndDeleted() throws Exception {
        View active = tab(tab(form, 4), R.id.submedicationtabs, R.id.submedicationviewpager, 0);
        RecyclerView list = active.findViewById(R.id.recyclerViewIntakeActiveMedication);
        active.findViewById(R.id.fab_add).performClick();
        IntakeAddMedicationActivity add = started(form, IntakeAddMedicationActivity.class);
        Spinner action = add.findViewById(R.id.spinnerAction);
        await(() -> action.getCount() == 4);
        action.setSelection(1);
        ((Spinner) add.findViewById(R.id.spinnerDoseTiming)).setSelection(2);
        pickMedicine(add.findViewById(R.id.editMedicationName), "metf", false);
        assertEquals("Metformin 500 mg tablet", text(add.getWindow().getDecorView(), R.id.editMedicationName));
        ((EditText) add.findViewById(R.id.editQuantity)).setText("30");
        add.findViewById(R.id.txtStartDate).performClick();
        pickDate(2024, 0, 15);
        add.findViewById(R.id.imageDone).performClick();
        await(add::isFinishing);
        returnTo(form, add);
        await(() -> "Metformin 500 mg tablet".equals(text(row(list, 0), R.id.medicationName)));
        assertEquals("1-15-2024", text(row(list, 0), R.id.startDate));

        row(list, 0).findViewById(R.id.sigButton).performClick();
        View sig = ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).getRootView();
        assertEquals("Take", text(sig, R.id.txtViewAction));
        assertEquals("twice a day", text(sig, R.id.txtViewDoseTimimg));
        sig.findViewById(R.id.btnClose).performClick();

        // an edit opens with the Sig chosen before and replaces the entry
        row(list, 0).findViewById(R.id.medicationLayout).performClick();
        IntakeAddMedicationActivity edit = started(form, IntakeAddMedicationActivity.class);
        Spinner timing = edit.findViewById(R.id.spinnerDoseTiming);
        await(() -> timing.getSelectedItemPosition() == 2);
        ((EditText) edit.findViewById(R.id.editQuantity)).setText("60");
        edit.findViewById(R.id.imageDone).performClick();
        await(edit::isFinishing);
        returnTo(form, edit);
        await(() -> "60".equals(text(row(list, 0), R.id.quantity)));
        assertEquals(1, list.getAdapter().getItemCount());

        row(list, 0).findViewById(R.id.deleteButton).performClick();
        await(() -> active.findViewById(R.id.txtViewNoRecords).getVisibility() == View.VISIBLE);
        assertEquals("Medication removed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveAsksForAStartDateAndThenAMedicine() throws Exception {
        IntakeAddMedicationActivity add = Robolectric.buildActivity(IntakeAddMedicationActivity.class).setup().get();
        add.findViewById(R.id.imageDone).performClick();
        assertEquals(add.getString(R.string.invalid_date_format), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.txtStartDate).performClick();
        pickDate(2024, 0, 15);
        add.findViewById(R.id.imageDone).performClick();
        assertEquals(add.getString(R.string.please_select_medicine), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the problem-search screen from the intake form's current-problem subtab against a stub
 * server. The test searches by keyword, ticks the single result, adds free "other" text, saves
 * back to the form and finally deletes the listed problem. Helpers imported from the intake form
 * test open the subtab, launch the add screen, save and read the saved rows.
 */
package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.SignedInSession.awaitWithClock;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.deleteFirst;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.row;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.saveAndReturn;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.startAdd;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.subTab;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IntakeProblemSearchActivityTest {

    private StubServer server;
    private IntakeFormActivity form;

    /**
     * Each test starts from a signed-in session with a patient on a fresh stub server, and the
     * server is started before the intake form is opened.
     */
    @Before
    public void open() throws Exception {
        server = SignedInSession.startWithPatient();
        form = IntakeFormActivityTest.openForm();
    }

    /**
     * Stopping the server after each test keeps one test's stub data out of the next.
     */
    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aFoundProblemIsTickedSavedWithTheOtherTextListedAndDeleted() throws Exception {
        // Subtab index 7 holds the current-problem list; the same view is read again later for the
        // other-problems text.
        View problems = subTab(form, 7);
        RecyclerView list = problems.findViewById(R.id.recyclerViewCurentProblem);
        IntakeProblemSearchActivity search = startAdd(form, problems, IntakeProblemSearchActivity.class);
        EditText key = search.findViewById(R.id.editSearch);
        key.setText("asthma");
        // The search runs on an Enter key-down in the field rather than on a button.
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView found = search.findViewById(R.id.listIMOCodes);
        // Results arrive asynchronously, so the test advances the clock until exactly one code is
        // listed.
        awaitWithClock(() -> found.getAdapter().getCount() == 1);
        // The row is built straight from the adapter, so clicking its checkbox acts on result 0,
        // the only match.
        View codeRow = found.getAdapter().getView(0, null, found);
        assertEquals("Asthma, unspecified", text(codeRow, R.id.text_title));
        codeRow.findViewById(R.id.check_invite).performClick();
        ((CheckBox) search.findViewById(R.id.othersCheckBox)).setChecked(true);
        ((EditText) search.findViewById(R.id.otherEditText)).setText("Seasonal allergy");
        saveAndReturn(form, search, R.id.saveButton);
        // Saving refills the list asynchronously; the wait ends once the first row shows the
        // ticked code's title.
        awaitWithClock(() -> "Asthma, unspecified".equals(text(row(list, 0), R.id.problemName)));
        assertEquals("Seasonal allergy", text(problems, R.id.otherText));

        // Removes the first row and waits until the list is empty, passing the text expected on
        // removal.
        deleteFirst(list, () -> list.getAdapter().getItemCount() == 0, "Problem removed");
    }
}

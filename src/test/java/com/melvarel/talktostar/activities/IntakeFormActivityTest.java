/*
 * Tests the intake form's tabs and supplies static helpers that the add-screen tests import. The
 * helpers cover tab and sub-tab navigation, finding views by their text or hint, reading dialogs,
 * picking dates, searching medicines and the start, save and return cycle of add screens. Setup
 * starts a server with a signed-in patient and opens a fresh form, and stop shuts the server down.
 * Waits use awaitWithClock wherever a server reply or a pager move must land before an assertion.
 * Several tests build a second form to check that saved answers come back from the server.
 */
package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.SignedInSession.awaitWithClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.Widgets.InstantAutoCompleteTextView;
import com.melvarel.talktostar.Widgets.QuestionView;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;
import com.melvarel.talktostar.adapters.CustomViewPagerAdapter;

import java.time.LocalDate;
import java.time.Period;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

// The intake form as the appointment list's edit button opens it for the seed's signed-in patient,
// against the stand-in server. The helpers serve the add screens' tests too.
@RunWith(RobolectricTestRunner.class)
public class IntakeFormActivityTest {

    /**
     * Started per test; surgicalHistoryKeepsItsAnswersAndItsOtherEntries also reads its store.
     */
    private StubServer server;
    /**
     * The form opened in setup, shared by the tests below.
     */
    private IntakeFormActivity activity;

    @Before
    public void open() throws Exception {
        server = SignedInSession.startWithPatient();
        activity = openForm();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the form for the signed-in patient, picked as the appointment list's edit button does. */
    static IntakeFormActivity openForm() {
        // No intent is passed, so the form relies on what startWithPatient set up.
        return Robolectric.buildActivity(IntakeFormActivity.class).setup().get();
    }

    /** Selects the tab as the user taps it and returns the page's view. */
    static View tab(View host, int tabs, int pager, int index) throws InterruptedException {
        ((TabLayout) host.findViewById(tabs)).getTabAt(index).select();
        // The fragment comes from the adapter for the same index, so its view can be waited on.
        ViewPager viewPager = host.findViewById(pager);
        Fragment page = ((CustomViewPagerAdapter) viewPager.getAdapter()).getItem(index);
        // Selecting a tab moves the pager and creates the page's view later, so the test waits for
        // both before returning the view.
        awaitWithClock(() -> page.getView() != null && viewPager.getCurrentItem() == index);
        return page.getView();
    }

    /**
     * Uses the form's top-level tab strip.
     */
    static View tab(Activity form, int index) throws InterruptedException {
        return tab(form.getWindow().getDecorView(), R.id.tabs, R.id.viewpager, index);
    }

    /**
     * Sub-tabs sit inside the first top-level page; for example, subTab(form, 4) selects tab 0 and
     * then sub-tab 4.
     */
    static View subTab(Activity form, int index) throws InterruptedException {
        return tab(tab(form, 0), R.id.subtabs, R.id.subviewpager, index);
    }

    /** The page of the medication tab's sub-tab (active, past, allergies). */
    static View medicationTab(Activity form, int index) throws InterruptedException {
        // The medication sub-tabs live in top-level tab 4.
        return tab(tab(form, 4), R.id.submedicationtabs, R.id.submedicationviewpager, index);
    }

    /** The first view under root that shows the text, as its text or its hint. */
    @SuppressWarnings("unchecked")
    static <T extends TextView> T shown(View root, String text) {
        // Matches either the text or the hint. contentEquals compares against any CharSequence,
        // and a null hint becomes the string "null", which matches only that literal text.
        if (root instanceof TextView && (text.contentEquals(((TextView) root).getText())
                || text.equals(String.valueOf(((TextView) root).getHint())))) {
            return (T) root;
        }
        // Depth-first, in child order; a view that is not a ViewGroup has no children, so the loop
        // is skipped and null comes back.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View row(View list, int position) {
        // The holder exists only for laid-out rows; asking for one off screen gives null and a
        // NullPointerException.
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * month counts from 0, as DatePicker does: pickDate(2024, 0, 15) sets 15 January.
     */
    static void pickDate(int year, int month, int day) {
        // The latest dialog must be the date picker, so this is called straight after the tap that
        // opened it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the date listener fills the field before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with that id in the last dialog shown that has one (a loading dialog may follow it). */
    static <T extends View> T inDialog(int id) {
        // Walks back from the newest dialog, so a later dialog without the id, such as a loading
        // dialog, is skipped.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            T view = dialogs.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    /** Types the text a key at a time, letting the screen answer each key. */
    static void type(TextView field, String text) throws InterruptedException {
        // Each key is appended, followed by a 100 ms real pause and an idle of the main looper, so
        // work posted by that key runs before the next one.
        for (char key : text.toCharArray()) {
            field.append(String.valueOf(key));
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Opens the medicine search, types the name once the search has listed the medicines, presses
     * the keyboard's search key if the screen waits for it, and taps the one medicine found.
     */
    static void pickMedicine(View nameField, String name, boolean searchKey) throws Exception {
        nameField.performClick();
        TextView searchBar = inDialog(R.id.searchBar);
        ListView found = inDialog(R.id.list_view);
        // More than one medicine listed means the full list has loaded, so the typed filter
        // narrows real data.
        awaitWithClock(() -> found.getAdapter().getCount() > 1);
        type(searchBar, name);
        if (searchKey) {
            searchBar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // Exactly one match must be left; the click below takes position 0.
        awaitWithClock(() -> found.getAdapter().getCount() == 1);
        // The row is built fresh from the adapter and its layout_medicine is tapped, so the click
        // listener the adapter sets there is the one that runs.
        found.getAdapter().getView(0, null, found).findViewById(R.id.layout_medicine).performClick();
    }

    /** Starts the add screen the form asked for, as the system would. */
    static <T extends Activity> T started(Activity form, Class<T> type) {
        // Peeks rather than takes, so saveAndReturn can later consume the same request to answer
        // it.
        Intent intent = shadowOf(form).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the page's add button and starts the add screen the form asked for. */
    static <T extends Activity> T startAdd(Activity form, View page, Class<T> type) {
        // Every page with an add button uses the id fab_add.
        page.findViewById(R.id.fab_add).performClick();
        return started(form, type);
    }

    /** Taps the add screen's save button and, once it has finished, hands its result back to the form. */
    static void saveAndReturn(Activity form, Activity added, int save) throws InterruptedException {
        // save is the add screen's button id; each of the add screens tested passes imageDone.
        added.findViewById(save).performClick();
        // Saving may wait on the server, so the test waits until the screen finishes before
        // reading its result.
        awaitWithClock(added::isFinishing);
        assertTrue(added.isFinishing());
        // Consumes the request that started only peeked at and answers it with the add screen's
        // code and data.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                shadowOf(added).getResultCode(), shadowOf(added).getResultIntent());
    }

    /** Deletes the list's first entry and, once the page shows it gone, checks the toast that says so. */
    static void deleteFirst(RecyclerView list, BooleanSupplier gone, String toast) throws InterruptedException {
        // Always deletes row 0; gone decides when the page has caught up.
        row(list, 0).findViewById(R.id.deleteButton).performClick();
        awaitWithClock(gone);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Consumes the next started intent, so repeated calls read successive launches.
     */
    private static String startedName(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theButtonsWalkTheSectionsAndLeaveForHistoryOrUploads() throws Exception {
        // Tab 2 is the family page; its save-and-next moves the pager to tab 3.
        View family = tab(activity, 2);
        family.findViewById(R.id.saveAndNextButton).performClick();
        awaitWithClock(() -> ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem() == 3);
        family.findViewById(R.id.saveAndContinueButton).performClick();
        // Continue opens uploads, and close opens the history screen.
        assertEquals(PatientUploadsActivity.class.getName(), startedName(activity));
        family.findViewById(R.id.saveAndCloseButton).performClick();
        assertEquals(PatientHistoryActivity.class.getName(), startedName(activity));

        View review = tab(activity, 5);
        awaitWithClock(() -> shown(review, "Cough") != null);
        View question = shown(review, "Cough");
        // Climbs from the matched text up to the QuestionView that holds it.
        while (!(question instanceof QuestionView)) {
            question = (View) question.getParent();
        }
        assertEquals(1, ((QuestionView) question).getChildCount()); // its layout shown once
        review.findViewById(R.id.saveAndNextButton).performClick();
        awaitWithClock(() -> "Saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Save-and-next on tab 5 leaves the pager where it is.
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void patientDetailsAreSavedWithTheirPlaceAndDateOfBirthAndFetchedAgain() throws Exception {
        View details = subTab(activity, 0);
        Spinner country = details.findViewById(R.id.spinnerCountry);
        Spinner state = details.findViewById(R.id.spinnerState);
        Spinner city = details.findViewById(R.id.spinnerCity);
        EditText dob = details.findViewById(R.id.edtTxtDob);
        // The saved city loads last, after its country and state, so waiting for it means the
        // whole address has arrived.
        awaitWithClock(() -> "Chennai".equals(city.getSelectedItem().toString()));
        assertEquals("Tamil Nadu", state.getSelectedItem().toString());
        assertEquals("12 Apr 1990", dob.getText().toString());

        country.setSelection(2);
        // Country position 2 is followed by a state list whose second entry is "Bangkok"; the city
        // list waits the same way.
        awaitWithClock(() -> "Bangkok".equals(state.getItemAtPosition(1).toString()));
        SignedInSession.settle(); // a country choice can load the states twice
        state.setSelection(1);
        awaitWithClock(() -> "Bangkok".equals(city.getItemAtPosition(1).toString()));
        SignedInSession.settle();
        city.setSelection(1);
        ((EditText) details.findViewById(R.id.edtTextAddress)).setText("7 Beach Road");
        dob.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // getMonth counts from 0, hence the + 1: the picker opens on 12 April 1990, the stored
        // date.
        assertEquals(LocalDate.of(1990, 4, 12), LocalDate.of(picker.getDatePicker().getYear(),
                picker.getDatePicker().getMonth() + 1, picker.getDatePicker().getDayOfMonth()));
        pickDate(1985, 4, 20);
        // The expected age follows the real clock, because the screen works it out from today's
        // date.
        String age = String.valueOf(Period.between(LocalDate.of(1985, 5, 20), LocalDate.now()).getYears());
        // pickDate(1985, 4, 20) is 20 May, shown as "5-20-1985" right after picking.
        assertEquals("5-20-1985", dob.getText().toString());
        assertEquals(age, ((EditText) details.findViewById(R.id.edtAge)).getText().toString());

        tab(activity, 0).findViewById(R.id.saveAndNextButton).performClick();
        // After the save and reload, the date comes back as "20 May 1985", together with the new
        // city.
        awaitWithClock(() -> "20 May 1985".equals(dob.getText().toString()) && "Bangkok".equals(city.getSelectedItem().toString()));
        assertEquals("Patient information saved", ShadowToast.getTextOfLatestToast());
        assertEquals("7 Beach Road", ((EditText) details.findViewById(R.id.edtTextAddress)).getText().toString());
        assertEquals(age, ((EditText) details.findViewById(R.id.edtAge)).getText().toString());
        // Saving the details sub-tab moves the sub-pager on to sub-tab 1.
        assertEquals(1, ((ViewPager) tab(activity, 0).findViewById(R.id.subviewpager)).getCurrentItem());
    }

    @Test
    public void theQuestionSubTabsSaveTheirAnswersAndShowThemOnTheNextVisit() throws Exception {
        // sub-tab, then a check box or radio button to tick, or a text field's hint and the text to type
        String[][] answers = {{"1", "Asian", null}, {"2", "Not Hispanic or Latino", null},
                {"3", "Employer name", "City Care Hospital"}, {"5", "No", null}, {"6", "Claim number", "WC-17"}};
        // The sub-pager is looked up once; the loop reads its current item after each save.
        ViewPager subPages = tab(activity, 0).findViewById(R.id.subviewpager);
        for (String[] answer : answers) {
            int index = Integer.parseInt(answer[0]);
            View page = subTab(activity, index);
            // answer[1] is matched as a label or a hint; for example, "Employer name" finds the
            // empty field by its hint.
            awaitWithClock(() -> shown(page, answer[1]) != null);
            if (answer[2] == null) {
                shown(page, answer[1]).performClick();
            } else {
                // Text fields are found by hint, and shown() returns a TextView, so setText
                // applies directly.
                shown(page, answer[1]).setText(answer[2]);
            }
            tab(activity, 0).findViewById(R.id.saveAndNextButton).performClick();
            // Each save moves one sub-tab on; for example, saving sub-tab 3 waits for 4.
            awaitWithClock(() -> subPages.getCurrentItem() == index + 1);
        }

        // A second form loads from the server, so the loop below reads saved answers, not what is
        // still on screen.
        IntakeFormActivity again = Robolectric.buildActivity(IntakeFormActivity.class).setup().get();
        for (String[] answer : answers) {
            View page = subTab(again, Integer.parseInt(answer[0]));
            // Choices are checked with isChecked; typed answers are compared as text.
            awaitWithClock(() -> answer[2] == null ? ((CompoundButton) shown(page, answer[1])).isChecked()
                    : answer[2].contentEquals(((TextView) shown(page, answer[1])).getText()));
        }
    }

    @Test
    public void surgicalHistoryKeepsItsAnswersAndItsOtherEntries() throws Exception {
        View surgical = tab(activity, 1);
        RecyclerView others = surgical.findViewById(R.id.otherSurgicalHistoryRecyclerView);
        // Later reads of stored show what the server kept for other history.
        List<JsonObject> stored = server.getStore().table("other_history");

        surgical.findViewById(R.id.fab_add).performClick();
        InstantAutoCompleteTextView editBox = inDialog(R.id.editBox);
        type(editBox, "cholec");
        // The drop-down is filtered to one suggestion before the test takes it.
        awaitWithClock(() -> editBox.getAdapter().getCount() == 1);
        // a tap on the suggestion, as the drop-down hands it on: the text, then the item listener
        editBox.setText(editBox.getAdapter().getItem(0).toString());
        // Null views are passed because only position 0 is used here.
        editBox.getOnItemClickListener().onItemClick(null, null, 0, 0);
        inDialog(R.id.buttonSave).performClick();
        awaitWithClock(() -> shown(others, "Cholecystectomy") != null);
        // A picked suggestion is saved with its list id, "2" here.
        assertEquals("2", stored.get(0).get("list_id").getAsString());

        // an edit typed without a suggestion does not keep the one picked before
        row(others, 0).findViewById(R.id.editButton).performClick();
        ((TextView) inDialog(R.id.editBox)).setText("Gallbladder removal");
        inDialog(R.id.buttonSave).performClick();
        awaitWithClock(() -> shown(others, "Gallbladder removal") != null);
        // Free text typed on edit is saved with an empty list id.
        assertEquals("", stored.get(0).get("list_id").getAsString());

        deleteFirst(others, () -> others.getAdapter().getItemCount() == 0, "Deleted successfully");

        shown(surgical, "Hernia repair").performClick();
        surgical.findViewById(R.id.saveAndContinueButton).performClick();
        // Continue starts uploads only after its save, so the test waits for the launch.
        awaitWithClock(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PatientUploadsActivity.class.getName(), startedName(activity));
        // The loading dialog is closed by the time the next screen starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A fresh form shows the ticked "Hernia repair" again, loaded from the server.
        View again = tab(Robolectric.buildActivity(IntakeFormActivity.class).setup().get(), 1);
        awaitWithClock(() -> ((CompoundButton) shown(again, "Hernia repair")).isChecked());
    }

    @Test
    public void aRelativesHistoryIsSavedFromItsPopupAndShownWhenItOpensAgain() throws Exception {
        RecyclerView relatives = tab(activity, 2).findViewById(R.id.recyclerView);
        // Row 1 of the family list is "Mother"; it fills from the server.
        awaitWithClock(() -> "Mother".contentEquals(((TextView) row(relatives, 1).findViewById(R.id.relation)).getText()));

        row(relatives, 1).findViewById(R.id.relationLayout).performClick();
        // The popup fills after opening, so the test waits for the "Diabetes" choice.
        awaitWithClock(() -> shown(inDialog(R.id.familyHistoryLayout), "Diabetes") != null);
        shown(inDialog(R.id.familyHistoryLayout), "Diabetes").performClick();
        inDialog(R.id.saveButton).performClick();
        awaitWithClock(() -> "Saved successfully".equals(ShadowToast.getTextOfLatestToast()));

        row(relatives, 1).findViewById(R.id.relationLayout).performClick();
        // Reopening the same row shows the saved choice ticked.
        awaitWithClock(() -> ((CompoundButton) shown(inDialog(R.id.familyHistoryLayout), "Diabetes")).isChecked());
    }

    @Test
    public void socialHistoryAndReviewOfSystemsAreSavedAndFetchedAgain() throws Exception {
        View social = tab(activity, 3);
        awaitWithClock(() -> shown(social, "Current") != null);
        shown(social, "Current").performClick();
        shown(social, "Yoga").performClick();
        // Save-and-next on tab 3 moves the pager to tab 4.
        social.findViewById(R.id.saveAndNextButton).performClick();
        awaitWithClock(() -> ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem() == 4);

        View review = tab(activity, 5);
        awaitWithClock(() -> shown(review, "Cough") != null);
        shown(review, "Cough").performClick();
        review.findViewById(R.id.saveAndCloseButton).performClick();
        awaitWithClock(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Close on the review page opens the history screen after saving.
        assertEquals(PatientHistoryActivity.class.getName(), startedName(activity));

        // A second form checks that both tabs come back ticked from the server.
        IntakeFormActivity again = Robolectric.buildActivity(IntakeFormActivity.class).setup().get();
        View socialAgain = tab(again, 3);
        awaitWithClock(() -> ((CompoundButton) shown(socialAgain, "Current")).isChecked());
        assertTrue(((CompoundButton) shown(socialAgain, "Yoga")).isChecked());
        View reviewAgain = tab(again, 5);
        awaitWithClock(() -> ((CompoundButton) shown(reviewAgain, "Cough")).isChecked());
    }
}

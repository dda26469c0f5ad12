package com.melvarel.talktostar.activities;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.TestServer;
import com.melvarel.talktostar.Widgets.InstantAutoCompleteTextView;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;
import com.melvarel.talktostar.adapters.CustomViewPagerAdapter;
import com.melvarel.talktostar.models.User;
import com.melvarel.talktostar.presenters.LoginPresenter;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.views.LoginView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.HashMap;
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

    private StubServer server;
    private IntakeFormActivity activity;

    @Before
    public void open() throws Exception {
        server = TestServer.start();
        activity = openForm(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Signs the seed's patient account in with the OTP the server sends, picks its patient as the
     * appointment list's edit button does and opens the form.
     */
    static IntakeFormActivity openForm(StubServer server) throws Exception {
        String base = "http://127.0.0.1:" + server.getPort() + "/";
        DataManager.getDataManager().setUrl(base + "api/");
        DataManager.getDataManager().setNodeUrl(base + "node/");
        DataManager.getDataManager().init();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", "9876543210");
        DataManager.getDataManager().generateOTP(params, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String status) {
            }

            @Override
            public void onError(String message) {
            }
        });
        await(() -> server.lastOtp("9876543210") != null);
        params.put("otp", server.lastOtp("9876543210"));
        User[] user = new User[1];
        new LoginPresenter(new LoginView() {
            @Override
            public void onSuccessLogin(User signedIn) {
                user[0] = signedIn;
            }

            @Override
            public void onError(String message) {
            }
        }).verifyOTP(params);
        await(() -> user[0] != null);
        new LoginPresenter(null).saveUserDetails(user[0]);
        Session.setPatientId(Session.getLoginPatientId());
        return Robolectric.buildActivity(IntakeFormActivity.class).setup().get();
    }

    /** Lets the main looper run while the server answers, until done holds (30 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !holds(done); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", holds(done));
    }

    private static boolean holds(BooleanSupplier done) {
        try {
            return done.getAsBoolean();
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    /** Selects the tab as the user taps it and returns the page's view. */
    static View tab(View host, int tabs, int pager, int index) throws InterruptedException {
        ((TabLayout) host.findViewById(tabs)).getTabAt(index).select();
        ViewPager viewPager = host.findViewById(pager);
        Fragment page = ((CustomViewPagerAdapter) viewPager.getAdapter()).getItem(index);
        await(() -> page.getView() != null && viewPager.getCurrentItem() == index);
        return page.getView();
    }

    static View tab(Activity form, int index) throws InterruptedException {
        return tab(form.getWindow().getDecorView(), R.id.tabs, R.id.viewpager, index);
    }

    static View subTab(Activity form, int index) throws InterruptedException {
        return tab(tab(form, 0), R.id.subtabs, R.id.subviewpager, index);
    }

    /** The first view under root that shows the text, as its text or its hint. */
    @SuppressWarnings("unchecked")
    static <T extends TextView> T shown(View root, String text) {
        if (root instanceof TextView && (text.contentEquals(((TextView) root).getText())
                || text.equals(String.valueOf(((TextView) root).getHint())))) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View row(View list, int position) {
        return ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView;
    }

    static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with that id in the last dialog shown that has one (a loading dialog may follow it). */
    static <T extends View> T inDialog(int id) {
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
        for (char key : text.toCharArray()) {
            field.append(String.valueOf(key));
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the add screen the form asked for, as the system would. */
    static <T extends Activity> T started(Activity form, Class<T> type) {
        Intent intent = shadowOf(form).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished add screen's result back to the form. */
    static void returnTo(Activity form, Activity added) {
        assertTrue(added.isFinishing());
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent,
                shadowOf(added).getResultCode(), shadowOf(added).getResultIntent());
    }

    private static String startedName(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theButtonsWalkTheSectionsAndLeaveForHistoryOrUploads() throws Exception {
        View family = tab(activity, 2);
        family.findViewById(R.id.saveAndNextButton).performClick();
        await(() -> ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem() == 3);
        family.findViewById(R.id.saveAndContinueButton).performClick();
        assertEquals(PatientUploadsActivity.class.getName(), startedName(activity));
        family.findViewById(R.id.saveAndCloseButton).performClick();
        assertEquals(PatientHistoryActivity.class.getName(), startedName(activity));

        View review = tab(activity, 5);
        await(() -> shown(review, "Cough") != null);
        review.findViewById(R.id.saveAndNextButton).performClick();
        await(() -> "Saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void patientDetailsAreSavedWithTheirPlaceAndDateOfBirthAndFetchedAgain() throws Exception {
        View details = subTab(activity, 0);
        Spinner country = details.findViewById(R.id.spinnerCountry);
        Spinner state = details.findViewById(R.id.spinnerState);
        Spinner city = details.findViewById(R.id.spinnerCity);
        EditText dob = details.findViewById(R.id.edtTxtDob);
        await(() -> "Chennai".equals(city.getSelectedItem().toString()));
        assertEquals("Tamil Nadu", state.getSelectedItem().toString());
        assertEquals("12 Apr 1990", dob.getText().toString());

        country.setSelection(2);
        await(() -> "Bangkok".equals(state.getItemAtPosition(1).toString()));
        SignedInSession.settle(); // a country choice can load the states twice
        state.setSelection(1);
        await(() -> "Bangkok".equals(city.getItemAtPosition(1).toString()));
        SignedInSession.settle();
        city.setSelection(1);
        ((EditText) details.findViewById(R.id.edtTextAddress)).setText("7 Beach Road");
        dob.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(LocalDate.of(1990, 4, 12), LocalDate.of(picker.getDatePicker().getYear(),
                picker.getDatePicker().getMonth() + 1, picker.getDatePicker().getDayOfMonth()));
        pickDate(1985, 4, 20);
        String age = String.valueOf(Period.between(LocalDate.of(1985, 5, 20), LocalDate.now()).getYears());
        assertEquals("5-20-1985", dob.getText().toString());
        assertEquals(age, ((EditText) details.findViewById(R.id.edtAge)).getText().toString());

        tab(activity, 0).findViewById(R.id.saveAndNextButton).performClick();
        await(() -> "20 May 1985".equals(dob.getText().toString()) && "Bangkok".equals(city.getSelectedItem().toString()));
        assertEquals("Patient information saved", ShadowToast.getTextOfLatestToast());
        assertEquals("7 Beach Road", ((EditText) details.findViewById(R.id.edtTextAddress)).getText().toString());
        assertEquals(age, ((EditText) details.findViewById(R.id.edtAge)).getText().toString());
        assertEquals(1, ((ViewPager) tab(activity, 0).findViewById(R.id.subviewpager)).getCurrentItem());
    }

    @Test
    public void theQuestionSubTabsSaveTheirAnswersAndShowThemOnTheNextVisit() throws Exception {
        // sub-tab, then a check box or radio button to tick, or a text field's hint and the text to type
        String[][] answers = {{"1", "Asian", null}, {"2", "Not Hispanic or Latino", null},
                {"3", "Employer name", "City Care Hospital"}, {"5", "No", null}, {"6", "Claim number", "WC-17"}};
        ViewPager subPages = tab(activity, 0).findViewById(R.id.subviewpager);
        for (String[] answer : answers) {
            int index = Integer.parseInt(answer[0]);
            View page = subTab(activity, index);
            await(() -> shown(page, answer[1]) != null);
            if (answer[2] == null) {
                shown(page, answer[1]).performClick();
            } else {
                shown(page, answer[1]).setText(answer[2]);
            }
            tab(activity, 0).findViewById(R.id.saveAndNextButton).performClick();
            await(() -> subPages.getCurrentItem() == index + 1);
        }

        IntakeFormActivity again = Robolectric.buildActivity(IntakeFormActivity.class).setup().get();
        for (String[] answer : answers) {
            View page = subTab(again, Integer.parseInt(answer[0]));
            await(() -> answer[2] == null ? ((CompoundButton) shown(page, answer[1])).isChecked()
                    : answer[2].contentEquals(((TextView) shown(page, answer[1])).getText()));
        }
    }

    @Test
    public void surgicalHistoryKeepsItsAnswersAndItsOtherEntries() throws Exception {
        View surgical = tab(activity, 1);
        RecyclerView others = surgical.findViewById(R.id.otherSurgicalHistoryRecyclerView);
        List<JsonObject> stored = server.getStore().table("other_history");

        surgical.findViewById(R.id.fab_add).performClick();
        InstantAutoCompleteTextView editBox = inDialog(R.id.editBox);
        type(editBox, "cholec");
        await(() -> editBox.getAdapter().getCount() == 1);
        // a tap on the suggestion, as the drop-down hands it on: the text, then the item listener
        editBox.setText(editBox.getAdapter().getItem(0).toString());
        editBox.getOnItemClickListener().onItemClick(null, null, 0, 0);
        inDialog(R.id.buttonSave).performClick();
        await(() -> shown(others, "Cholecystectomy") != null);
        assertEquals("2", stored.get(0).get("list_id").getAsString());

        // an edit typed without a suggestion does not keep the one picked before
        row(others, 0).findViewById(R.id.editButton).performClick();
        ((TextView) inDialog(R.id.editBox)).setText("Gallbladder removal");
        inDialog(R.id.buttonSave).performClick();
        await(() -> shown(others, "Gallbladder removal") != null);
        assertEquals("", stored.get(0).get("list_id").getAsString());

        row(others, 0).findViewById(R.id.deleteButton).performClick();
        await(() -> others.getAdapter().getItemCount() == 0);
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());

        shown(surgical, "Hernia repair").performClick();
        surgical.findViewById(R.id.saveAndContinueButton).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PatientUploadsActivity.class.getName(), startedName(activity));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        View again = tab(Robolectric.buildActivity(IntakeFormActivity.class).setup().get(), 1);
        await(() -> ((CompoundButton) shown(again, "Hernia repair")).isChecked());
    }

    @Test
    public void aRelativesHistoryIsSavedFromItsPopupAndShownWhenItOpensAgain() throws Exception {
        RecyclerView relatives = tab(activity, 2).findViewById(R.id.recyclerView);
        await(() -> "Mother".contentEquals(((TextView) row(relatives, 1).findViewById(R.id.relation)).getText()));

        row(relatives, 1).findViewById(R.id.relationLayout).performClick();
        await(() -> shown(inDialog(R.id.familyHistoryLayout), "Diabetes") != null);
        shown(inDialog(R.id.familyHistoryLayout), "Diabetes").performClick();
        inDialog(R.id.saveButton).performClick();
        await(() -> "Saved successfully".equals(ShadowToast.getTextOfLatestToast()));

        row(relatives, 1).findViewById(R.id.relationLayout).performClick();
        await(() -> ((CompoundButton) shown(inDialog(R.id.familyHistoryLayout), "Diabetes")).isChecked());
    }

    @Test
    public void socialHistoryAndReviewOfSystemsAreSavedAndFetchedAgain() throws Exception {
        View social = tab(activity, 3);
        await(() -> shown(social, "Current") != null);
        shown(social, "Current").performClick();
        shown(social, "Yoga").performClick();
        social.findViewById(R.id.saveAndNextButton).performClick();
        await(() -> ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem() == 4);

        View review = tab(activity, 5);
        await(() -> shown(review, "Cough") != null);
        shown(review, "Cough").performClick();
        review.findViewById(R.id.saveAndCloseButton).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PatientHistoryActivity.class.getName(), startedName(activity));

        IntakeFormActivity again = Robolectric.buildActivity(IntakeFormActivity.class).setup().get();
        View socialAgain = tab(again, 3);
        await(() -> ((CompoundButton) shown(socialAgain, "Current")).isChecked());
        assertTrue(((CompoundButton) shown(socialAgain, "Yoga")).isChecked());
        View reviewAgain = tab(again, 5);
        await(() -> ((CompoundButton) shown(reviewAgain, "Cough")).isChecked());
    }
}

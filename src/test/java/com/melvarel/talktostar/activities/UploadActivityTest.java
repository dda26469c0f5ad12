/*
 * Tests uploading a record from the patient records screen. openUpload selects a tab, taps the
 * upload button, builds UploadActivity from the intent that tap started and waits until its type
 * spinner has loaded. One test fills the form, supplies a file through the chooser and a faked
 * picker result, saves, and then finds the record on the records screen. The other checks that
 * done reports the first missing field each time and leaves the screen open. A signed-in server
 * with a patient is started before each test and stopped after.
 */
package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.SignedInSession.await;
import static com.melvarel.talktostar.SignedInSession.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class UploadActivityTest {

    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedInSession.startWithPatient();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The upload screen as the records tab's upload button opens it, with its document types loaded. */
    private UploadActivity openUpload(PatientRecordsActivity records, int tab) throws InterruptedException {
        ((TabLayout) records.findViewById(R.id.orderTabs)).getTabAt(tab).select();
        // Selecting a tab posts work to the main looper; idling runs it before the upload tap, so
        // the started intent reflects the chosen tab.
        shadowOf(Looper.getMainLooper()).idle();
        records.findViewById(R.id.fab_upload).performClick();
        // Building UploadActivity from the records screen's own intent gives it the same extras a
        // real tap would.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
        Spinner type = upload.findViewById(R.id.spinnerType);
        // The test returns only after more than one type is present.
        // aPhotoUploadedAsOtherRecordShowsInTheOthersTab relies on the preselected type coming
        // from the loaded list.
        await(() -> type.getAdapter().getCount() > 1);
        return upload;
    }

    @Test
    public void aPhotoUploadedAsOtherRecordShowsInTheOthersTab() throws Exception {
        ActivityController<PatientRecordsActivity> records = Robolectric.buildActivity(PatientRecordsActivity.class).setup();
        // Tab 4 is the one whose preselected type is "Other", as the next line checks.
        UploadActivity upload = openUpload(records.get(), 4);
        assertEquals("Other", ((Spinner) upload.findViewById(R.id.spinnerType)).getSelectedItem().toString());
        ((EditText) upload.findViewById(R.id.titleEditText)).setText("Vaccination card");
        ((EditText) upload.findViewById(R.id.doctorNameEditText)).setText("Dr. Meera Iyer");

        // The read permission is granted before tapping addFile, so the tap shows the chooser
        // dialog used below.
        shadowOf(upload.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        upload.findViewById(R.id.addFile).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        File photo = new File(upload.getCacheDir(), "card.jpg");
        // The file only has to exist with a few bytes, so the returned URI can be read.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // Robolectric runs no real picker, so the pending intent is answered with RESULT_OK and
        // the file's URI, as a picker would answer.
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));

        upload.findViewById(R.id.doneButton).performClick();
        // Done sends the upload; the screen finishes only once that completes, so the test polls
        // instead of asserting at once.
        await(upload::isFinishing);

        // Cycling the records screen through pause and resume is what brings the new record into
        // its list; the await then polls for the title.
        records.pause().resume();
        await(() -> texts(records.get().findViewById(R.id.recordRecyclerView)).contains("Vaccination card"));
        String shown = texts(records.get().findViewById(R.id.recordRecyclerView));
        // The row is expected to show the doctor with "(Self)" and the count " 1 "; passing shown
        // as the message prints the whole row text on failure.
        assertTrue(shown, shown.contains("Dr. Meera Iyer (Self)") && shown.contains(" 1 "));
    }

    @Test
    public void theFirstMissingFieldIsToldAndNothingIsSent() throws Exception {
        UploadActivity upload = openUpload(Robolectric.buildActivity(PatientRecordsActivity.class).setup().get(), 0);
        // With nothing filled in, the title is reported first; each later tap fixes one field and
        // expects the next message.
        upload.findViewById(R.id.doneButton).performClick();
        assertEquals("Please enter a title.", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.titleEditText)).setText("Pharmacy bill");
        upload.findViewById(R.id.doneButton).performClick();
        assertEquals("Please select a doctor.", ShadowToast.getTextOfLatestToast());
        ((EditText) upload.findViewById(R.id.doctorNameEditText)).setText("Dr. Meera Iyer");
        upload.findViewById(R.id.doneButton).performClick();
        assertEquals("Please choose a file to upload.", ShadowToast.getTextOfLatestToast());
        // No file was chosen, so nothing is sent and the screen stays open.
        assertTrue(!upload.isFinishing());
    }
}

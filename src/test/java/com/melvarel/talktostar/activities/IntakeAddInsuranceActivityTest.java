/*
 * Tests the insurance add screen, both through the intake form and on its own. The form's
 * insurance sub-tab starts the add screen, where the test fills the spinners and date and attaches
 * a card file returned from a faked gallery pick. After saving, the listed entry is checked, its
 * card download is asked for, and it is edited in place and deleted. The standalone test checks
 * the order of the save checks: type first, then date.
 */
package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.SignedInSession.awaitWithClock;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.deleteFirst;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.pickDate;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.row;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.saveAndReturn;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.startAdd;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.started;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.subTab;
import static com.melvarel.talktostar.activities.IntakeFormActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IntakeAddInsuranceActivityTest {

    /**
     * Started per test and stopped in stop.
     */
    private StubServer server;
    /**
     * The form whose insurance page receives the add screen's results.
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
    public void anInsuranceIsAddedWithItsCardThenListedEditedDownloadedAndDeleted() throws Exception {
        // Sub-tab 4 under the form's first tab holds the insurance list.
        View page = subTab(form, 4);
        RecyclerView list = page.findViewById(R.id.recyclerViewInsurance);
        IntakeAddInsuranceActivity add = startAdd(form, page, IntakeAddInsuranceActivity.class);
        Spinner payer = add.findViewById(R.id.spinnerPayerName);
        // The payer spinner fills from the server, so the test waits for all four entries before
        // selecting one.
        awaitWithClock(() -> payer.getCount() == 4);
        ((Spinner) add.findViewById(R.id.spinnerInsuranceType)).setSelection(1);
        ((EditText) add.findViewById(R.id.editPlanName)).setText("Family Floater");
        payer.setSelection(1);
        ((Spinner) add.findViewById(R.id.spinnerServiceType)).setSelection(2);
        ((EditText) add.findViewById(R.id.editContractNo)).setText("C-100");
        add.findViewById(R.id.txtDOB).performClick();
        // DatePicker months count from 0, so month 2 is March and the list later shows
        // "03-07-1990".
        pickDate(1990, 2, 7);

        // the card, picked from the gallery
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.findViewById(R.id.btnChooseFile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        File card = new File(add.getCacheDir(), "card.jpg");
        // Three bytes are enough for the screen to have a real file to read.
        Files.write(card.toPath(), new byte[]{1, 2, 3});
        // Answers the chooser's own request with the file's URI, as the gallery would.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(card)));
        // The file name appears with its leading slash.
        assertEquals("/card.jpg", ((TextView) add.findViewById(R.id.txtFileName)).getText().toString());
        saveAndReturn(form, add, R.id.imageDone);
        awaitWithClock(() -> "Family Floater".equals(text(row(list, 0), R.id.plan)));
        View saved = row(list, 0);
        assertEquals("Primary", text(saved, R.id.type));
        // Payer position 1 lists as "Star Health Insurance", and service type position 2 as
        // "Medical care".
        assertEquals("Star Health Insurance", text(saved, R.id.payerName));
        assertEquals("Medical care", text(saved, R.id.serviceTypeCode));
        assertEquals("03-07-1990", text(saved, R.id.dob));

        // the card comes down from where the server keeps it
        saved.findViewById(R.id.attachmentButton).performClick();
        // The attachment button queues exactly one DownloadManager request.
        DownloadManager downloads = (DownloadManager) form.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Uri file = shadowOf(shadowOf(downloads).getRequest(0)).getUri();
        // The card is fetched from the local server's host, with the stored name at the end of its
        // path.
        assertEquals("127.0.0.1", file.getHost());
        assertTrue(file.getLastPathSegment().endsWith("card.jpg"));

        // an edit opens on the entry and replaces it
        saved.findViewById(R.id.insuranceLayout).performClick();
        // Tapping the row starts the same add screen, now loaded with the entry.
        IntakeAddInsuranceActivity edit = started(form, IntakeAddInsuranceActivity.class);
        EditText plan = edit.findViewById(R.id.editPlanName);
        // The fields fill in after the entry loads, so the test waits for the plan name.
        awaitWithClock(() -> "Family Floater".equals(plan.getText().toString()));
        assertEquals("03-07-1990", ((TextView) edit.findViewById(R.id.txtDOB)).getText().toString());
        plan.setText("Family Floater Plus");
        saveAndReturn(form, edit, R.id.imageDone);
        awaitWithClock(() -> "Family Floater Plus".equals(text(row(list, 0), R.id.plan)));
        // Still one row: an edit replaces the entry instead of adding a second one.
        assertEquals(1, list.getAdapter().getItemCount());

        deleteFirst(list, () -> page.findViewById(R.id.textViewNoRecords).getVisibility() == View.VISIBLE, "Insurance removed");
        // The list is empty once the delete has finished.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void saveAsksForATypeAndThenADate() throws Exception {
        IntakeAddInsuranceActivity add = Robolectric.buildActivity(IntakeAddInsuranceActivity.class).setup().get();
        Spinner type = add.findViewById(R.id.spinnerInsuranceType);
        // Waits until the type spinner has its four options before tapping save.
        awaitWithClock(() -> type.getCount() == 4);
        add.findViewById(R.id.imageDone).performClick();
        assertEquals(add.getString(R.string.choose_insurance_type), ShadowToast.getTextOfLatestToast());
        // Once a type is chosen, the next missing value reported is the date.
        type.setSelection(2);
        add.findViewById(R.id.imageDone).performClick();
        assertEquals(add.getString(R.string.please_select_date), ShadowToast.getTextOfLatestToast());
    }
}

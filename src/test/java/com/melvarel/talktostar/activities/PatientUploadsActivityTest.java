/*
 * Covers the uploads screen for a signed-in patient. pick() taps the photo button, chooses item 1
 * of the chooser, writes the file into the cache directory and returns its Uri as the result. The
 * notes dialog then gives the upload a title, notes and a type. One test lists a PDF and opens it
 * in PdfDownloaderActivity, which saves it under downloads. Another edits the notes, then deletes
 * the upload. A third shows that uploads opened with lab-order extras are kept per service, and
 * that the upload button leads to the agreement screen. row() waits for the list to hold the given
 * count before handing back its first row.
 */
package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.SignedInSession.await;
import static com.melvarel.talktostar.SignedInSession.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.activities.starhealth.PdfDownloaderActivity;
import com.melvarel.talktostar.activities.starhealth.UserAgreementActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PatientUploadsActivityTest {

    /**
     * ISO_8859_1 maps each character to one byte and back, so the saved file can be compared with
     * this text exactly.
     */
    private static final String PDF = "%PDF-1.4\n1 0 obj\n<< /Type /Page /MediaBox [0 0 595 842] >>\nendobj\n%%EOF\n";

    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedInSession.startWithPatient();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the screen and lets its first loads finish. */
    private static PatientUploadsActivity open(Intent intent) throws InterruptedException {
        PatientUploadsActivity uploads = Robolectric.buildActivity(PatientUploadsActivity.class, intent).setup().get();
        // Settling here means the list's first load is done before a test reads it.
        SignedInSession.settle();
        return uploads;
    }

    /** Picks the file from the gallery through the screen's photo button. */
    private static void pick(PatientUploadsActivity uploads, String name, byte[] content) throws Exception {
        // Camera and storage permissions are granted before the photo button is tapped, so the
        // chooser and gallery pick go ahead.
        shadowOf(uploads.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        uploads.findViewById(R.id.layoutTakePicture).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        File file = new File(uploads.getCacheDir(), name);
        Files.write(file.toPath(), content);
        // The pick is answered through the next activity started for a result, with the cache
        // file's Uri as data.
        shadowOf(uploads).receiveResult(shadowOf(uploads).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    private static View row(PatientUploadsActivity uploads, int count) throws InterruptedException {
        RecyclerView list = uploads.findViewById(R.id.recyclerView);
        // Both the adapter count and the laid-out child count must match, so getChildAt(0) is a
        // real row. A count of 0 returns null and serves to wait for an empty list; the tall
        // screen lets every row be laid out.
        await(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return count == 0 ? null : list.getChildAt(0);
    }

    @Test
    public void aPdfUploadedWithItsNotesIsListedAndOpensInThePdfViewer() throws Exception {
        PatientUploadsActivity uploads = open(new Intent());
        // The patient starts with no uploads.
        row(uploads, 0);
        pick(uploads, "report.pdf", PDF.getBytes(StandardCharsets.ISO_8859_1));
        Dialog notes = ShadowDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.edtTitle)).setText("Blood report");
        ((EditText) notes.findViewById(R.id.ediText)).setText("From the city lab");
        notes.findViewById(R.id.btnSave).performClick();
        View uploaded = row(uploads, 1);
        // texts() ends each text with a space, hence the trailing space in the expected notes.
        assertEquals("From the city lab ", texts(uploaded.findViewById(R.id.text_notes)));

        uploaded.findViewById(R.id.cardView).performClick();
        Intent viewer = shadowOf(uploads).getNextStartedActivity();
        assertEquals(PdfDownloaderActivity.class.getName(), viewer.getComponent().getClassName());
        PdfDownloaderActivity pdf = Robolectric.buildActivity(PdfDownloaderActivity.class, viewer).setup().get();
        await(() -> pdf.findViewById(R.id.pdfView).getVisibility() == View.VISIBLE);
        // The PDF viewer saves into the app's external downloads directory, under the last path
        // segment of pdf_view_url.
        File saved = new File(pdf.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS),
                Uri.parse(viewer.getStringExtra("pdf_view_url")).getLastPathSegment());
        assertEquals(PDF, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void anUploadsNotesAreEditedThenItIsDeleted() throws Exception {
        PatientUploadsActivity uploads = open(new Intent());
        pick(uploads, "scan.pdf", PDF.getBytes(StandardCharsets.ISO_8859_1));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtTitle)).setText("Scan");
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinnerTypes)).setSelection(4); // Other
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();

        row(uploads, 1).findViewById(R.id.layoutEdit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("Scan", ((EditText) edit.findViewById(R.id.edtTitle)).getText().toString());
        ((EditText) edit.findViewById(R.id.ediText)).setText("Knee, side view");
        edit.findViewById(R.id.btnSave).performClick();
        await(() -> texts(uploads.findViewById(R.id.recyclerView)).contains("Knee, side view"));
        // Spinner position 4 is stored as document_type "5".
        assertEquals("5", server.getStore().table("uploads").get(0).get("document_type").getAsString());

        row(uploads, 1).findViewById(R.id.layoutDelete).performClick();
        // Deleting the only upload empties the list.
        row(uploads, 0);
    }

    @Test
    public void aLabOrdersUploadIsListedUnderItAndTheCallFollowsTheAgreement() throws Exception {
        PatientUploadsActivity uploads = open(new Intent()
                .putExtra("flag", false).putExtra("type", "0").putExtra("service_id", "R2").putExtra("investigationId", "E1"));
        pick(uploads, "cbc.pdf", PDF.getBytes(StandardCharsets.ISO_8859_1));
        // The upload made here is listed under service R2.
        row(uploads, 1);
        PatientUploadsActivity other = open(new Intent()
                .putExtra("flag", false).putExtra("type", "1").putExtra("service_id", "R4").putExtra("investigationId", "E1"));
        // The same investigation under service R4 with type "1" lists nothing, so the R2 upload is
        // not shown there.
        row(other, 0);

        uploads.findViewById(R.id.btn_upload).performClick();
        Intent agreement = shadowOf(uploads).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing fromScreen extra fails this check; the agreement
        // screen must get 11.
        assertEquals(11, agreement.getIntExtra("fromScreen", 0));
    }
}

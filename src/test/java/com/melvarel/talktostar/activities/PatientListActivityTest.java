/*
 * Covers the two ways a screen ends on the patient list. Readings entered on the vitals screen (a
 * blood pressure plus a gallery image on the EHR row) are saved, the list opens from the intent
 * that screen starts, and picking a patient by search writes those readings and the upload under
 * that patient. An intent flagged as an ECG reading instead returns the tapped patient to its
 * caller. Both tests share searchAndTapAsha, which filters, lays out and taps the single matching
 * row. rows() reads back only the P2001 rows, which is the id the ECG test shows that row carries.
 */
package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.SignedInSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.models.Patient;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

// Saving the readings of the kiosk's devices, and attaching an ECG, to a patient, against the stand-in server.
@RunWith(RobolectricTestRunner.class)
public class PatientListActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = SignedInSession.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Keeps the table's own order, so the concatenated vitals check below depends on insertion
     * order. A row with no patient_id fails here, because Gson's get returns null for a missing
     * member.
     */
    private List<JsonObject> rows(String table) {
        List<JsonObject> found = new ArrayList<>();
        server.getStore().table(table).stream().filter(r -> r.get("patient_id").getAsString().equals("P2001")).forEach(found::add);
        return found;
    }

    /** Searches the list for Asha and taps her row once it is the one found. */
    private static void searchAndTapAsha(PatientListActivity screen) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.edtSearch)).setText("Asha");
        RecyclerView list = screen.findViewById(R.id.recycler_patient);
        // Filtering happens after the text changes, so the helper waits until exactly one row is
        // left.
        await(() -> list.getAdapter().getItemCount() == 1);
        // The list is measured and laid out by hand so that it creates view holders; without this,
        // findViewHolderForAdapterPosition(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Asha Rao", ((TextView) row.findViewById(R.id.text_patient_name)).getText().toString());
        row.performClick();
    }

    @Test
    public void theDeviceReadingsAndTheEhrImageAreSavedToTheSearchedPatient() throws Exception {
        File image = File.createTempFile("ehr", ".png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The read permission is granted before the vitals screen is built, because the EHR image
        // is later read from a file Uri.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        VitalsActivity vitals = Robolectric.buildActivity(VitalsActivity.class).setup().get();
        // Lets the vitals screen's first loads finish before its device rows are used.
        SignedInSession.settle();
        // Rows are picked by adapter position in recycler_devices. enter() types "120/80", which
        // the save stores as separate systolic and diastolic values, as the assert further down
        // shows.
        VitalsActivityTest.row(vitals, R.id.recycler_devices, 2, R.id.addVitalButton).performClick(); // blood pressure
        VitalsActivityTest.enter("120/80");
        VitalsActivityTest.row(vitals, R.id.recycler_devices, 0, R.id.text_unit).performClick(); // EHR: photo chooser
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the chooser list is chosen. The started intent then gets a RESULT_OK carrying
        // the temp file's Uri.
        chooser.getListView().performItemClick(null, 1, 1); // gallery
        shadowOf(vitals).receiveResult(shadowOf(vitals).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        vitals.findViewById(R.id.btn_save).performClick();
        // The list screen is built from the intent the save started, so it receives whatever that
        // intent carries.
        PatientListActivity screen = Robolectric.buildActivity(PatientListActivity.class, shadowOf(vitals).getNextStartedActivity()).setup().get();

        // OK with no patient selected only shows the please_select_patient toast and leaves the
        // screen open.
        screen.findViewById(R.id.btn_ok).performClick(); // no patient yet
        assertEquals(screen.getString(R.string.please_select_patient), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        searchAndTapAsha(screen);
        screen.findViewById(R.id.btn_ok).performClick();
        await(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Each row becomes key, space, value, space. For example "systolic 120 " plus "diastolic
        // 80 " gives the expected string, in store order.
        assertEquals("systolic 120 diastolic 80 ", rows("vitals").stream()
                .map(r -> r.get("key").getAsString() + " " + r.get("value").getAsString() + " ").reduce("", String::concat));
        // The last upload row for P2001 is the one this test added; its document_type must be "5".
        assertEquals("5", rows("uploads").get(rows("uploads").size() - 1).get("document_type").getAsString());
    }

    @Test
    public void anEcgReadingIsAttachedToTheTappedPatient() throws Exception {
        // No OK tap follows in this flow: with isECGReading set, tapping the row alone is expected
        // to finish the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientListActivity.class)
                .putExtra("isECGReading", true).putExtra("beltSize", "M");
        PatientListActivity screen = Robolectric.buildActivity(PatientListActivity.class, intent).setup().get();
        searchAndTapAsha(screen);
        await(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result intent carries the chosen Patient as the "patient" parcelable.
        assertEquals("P2001", ((Patient) shadowOf(screen).getResultIntent().getParcelableExtra("patient")).getId());
    }
}

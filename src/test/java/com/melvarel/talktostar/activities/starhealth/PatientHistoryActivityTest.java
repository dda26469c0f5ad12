/*
 * Drives PatientHistoryActivity under Robolectric against a StubServer that is started before each
 * test and stopped after it. The tests check the visit list the activity loads, a visit summary's
 * download and its completion notification, the medication and lab-order dialogs, which patient's
 * history shows depending on how the screen is opened, and the extras it forwards to the records
 * and pain-scale screens. Each test builds the activity, waits in shownVisits until the list holds
 * the expected number of visits, then clicks views and idles the main looper so that posted work
 * has run before each assertion.
 */
package com.melvarel.talktostar.activities.starhealth;

import static com.melvarel.talktostar.SignedInSession.await;
import static com.melvarel.talktostar.SignedInSession.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.PainScaleHistoryActivity;
import com.melvarel.talktostar.activities.PatientUploadsActivity;
import com.melvarel.talktostar.activities.PatientRecordsActivity;
import com.melvarel.talktostar.models.Appointment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PatientHistoryActivityTest {

    /**
     * Set by signIn before each test and stopped by stop after it, so every test starts from the
     * store as startWithPatient leaves it, plus whatever the test itself adds.
     */
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedInSession.startWithPatient();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Waits until the adapter reports exactly count visits, then idles the main looper so that the
     * rows are laid out before callers ask for their view holders.
     */
    private static RecyclerView shownVisits(PatientHistoryActivity activity, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recyclerViewHistory);
        await(() -> list.getAdapter().getItemCount() == count);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /**
     * Reads the doctor-name text of the row at an adapter position. The row must already be laid
     * out, as it is after shownVisits; otherwise findViewHolderForAdapterPosition gives null and
     * this throws.
     */
    private static String doctorOf(RecyclerView list, int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.txtDoctorName)).getText().toString();
    }

    @Test
    public void theSelectedMembersVisitsShowAndAVisitSummaryDownloads() throws Exception {
        PatientHistoryActivity activity = Robolectric.buildActivity(PatientHistoryActivity.class).setup().get();
        RecyclerView list = shownVisits(activity, 2);
        assertEquals("Dr. Meera Iyer", doctorOf(list, 0));

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Expands the first visit. After the idle the row is looked up again, because the adapter
        // may have rebound that position to another view holder.
        row.findViewById(R.id.layoutDown).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.layoutDownload).performClick();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The summary download is enqueued asynchronously, so the test waits until the
        // DownloadManager holds exactly one request.
        await(() -> shadowOf(downloads).getRequestCount() == 1);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            // ISO-8859-1 maps each byte to one char, so the binary PDF survives intact and its
            // text markers can be searched as plain strings.
            String pdf = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            assertTrue(pdf.startsWith("%PDF") && pdf.contains("(Visit summary)") && pdf.contains("(Doctor: Dr. Meera Iyer)"));
        }

        // The request is marked successful before the completion broadcast below, which names
        // download id 0, is delivered.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Android hands a receiver the activity that registered it (Robolectric its base context).
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        // The first receiver registered for ACTION_DOWNLOAD_COMPLETE is called directly. The idle
        // that follows lets the notification it posts appear before it is read.
        shadowOf(activity.getApplication()).getReceiversForIntent(complete).get(0).onReceive(activity, complete);
        shadowOf(Looper.getMainLooper()).idle();
        Notification done = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Download Completed", shadowOf(done).getContentTitle());

        // The medication list belongs to the same expanded row. Clicking its first entry opens a
        // dialog, and that dialog's texts, gathered from its decor view, must include the
        // medication line.
        row.findViewById(R.id.btnLayoutMedication).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView medications = row.findViewById(R.id.recyclerVwMedication);
        medications.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Paracetamol 500 mg tablet 6"));
    }

    @Test
    public void aVisitsLabOrderOpensTheUploadsOfItsInvestigation() throws Exception {
        PatientHistoryActivity activity = Robolectric.buildActivity(PatientHistoryActivity.class).setup().get();
        View row = shownVisits(activity, 2).findViewHolderForAdapterPosition(0).itemView;
        // The lab card opens a dialog that lists the visit's lab orders. Its upload button must
        // start PatientUploadsActivity with the string extras type "0" and service_id "R2".
        row.findViewById(R.id.cardViewLab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog orders = ShadowDialog.getLatestDialog();
        assertTrue(texts(orders.getWindow().getDecorView()).contains("Complete blood count"));
        orders.findViewById(R.id.btnUpload).performClick();
        Intent uploads = shadowOf(activity).getNextStartedActivity();
        assertEquals(PatientUploadsActivity.class.getName(), uploads.getComponent().getClassName());
        assertEquals("0", uploads.getStringExtra("type"));
        assertEquals("R2", uploads.getStringExtra("service_id"));
    }

    @Test
    public void aKioskPatientPickedTwiceAndThenTheDashboardsMemberReachTheHistory() throws Exception {
        // Gives patient P2003 an encounter with doctor D103 in the stub store, so that P2003's
        // history has the one visit that shownVisits waits for.
        server.getStore().table("encounters").add(com.google.gson.JsonParser.parseString(
                "{\"encounter_id\":\"E9100\",\"patient_id\":\"P2003\",\"doctor_id\":\"D103\",\"date\":\"2024-12-01 09:00:00\"}").getAsJsonObject());
        // The kiosk path: the picked patient is set in Session and also passed as the patient_id
        // extra.
        Session.setPatientId("P2003");
        RecyclerView list = shownVisits(Robolectric.buildActivity(PatientHistoryActivity.class,
                new Intent().putExtra("patient_id", "P2003")).setup().get(), 1);
        assertEquals("Dr. Nicha Srisuk", doctorOf(list, 0));

        // back on the dashboard, which selects its member, the same patient is picked again
        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        // Waits until the dashboard has shown its family list, meaning it has loaded its members
        // and made its own selection; P2003 is then picked again.
        await(() -> dashboard.findViewById(R.id.recyclerVwFamily).getVisibility() == View.VISIBLE);
        Session.setPatientId("P2003");
        // Opened with no extra, the history still shows P2003's single visit, so the later pick
        // wins over the dashboard's selection.
        list = shownVisits(Robolectric.buildActivity(PatientHistoryActivity.class).setup().get(), 1);
        assertEquals("Dr. Nicha Srisuk", doctorOf(list, 0));

        // The dashboard's own history link starts the screen with the intent the dashboard builds.
        // That intent leads to the member's two visits and puts P2001 back into Session.
        dashboard.findViewById(R.id.txtViewHistory).performClick();
        list = shownVisits(Robolectric.buildActivity(PatientHistoryActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get(), 2);
        assertEquals("Dr. Meera Iyer", doctorOf(list, 0));
        assertEquals("P2001", Session.getPatientId()); // as the records, pain-scale and vitals screens read it
    }

    @Test
    public void painScaleAndRecordsOpenWithTheCallersAppointmentAndReturnHere() throws Exception {
        // An empty Appointment is enough here, because the test only checks that the appointment
        // extra is passed along.
        Appointment appointment = new Appointment();
        PatientHistoryActivity activity = Robolectric.buildActivity(PatientHistoryActivity.class,
                new Intent().putExtra("appointment", appointment)).setup().get();
        activity.findViewById(R.id.btnRecords).performClick();
        Intent records = shadowOf(activity).getNextStartedActivity();
        assertEquals(PatientRecordsActivity.class.getName(), records.getComponent().getClassName());
        assertTrue(records.hasExtra("appointment"));

        activity.findViewById(R.id.btnPainScale).performClick();
        Intent painScale = shadowOf(activity).getNextStartedActivity();
        // The pain-scale screen is built from the intent the history screen started. Its return
        // button must start PatientHistoryActivity again and carry the appointment back, so the
        // caller's appointment survives the round trip.
        PainScaleHistoryActivity pain = Robolectric.buildActivity(PainScaleHistoryActivity.class, painScale).setup().get();
        pain.findViewById(R.id.btn_return).performClick();
        Intent back = shadowOf(pain).getNextStartedActivity();
        assertEquals(PatientHistoryActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.hasExtra("appointment"));
    }
}

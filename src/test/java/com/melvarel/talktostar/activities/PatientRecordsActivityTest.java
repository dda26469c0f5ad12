/*
 * Checks the records screen for a signed-in patient whose records are P2001's. The tests cover a
 * prescription with attached images opening in a pager, and a discharge-summary PDF whose download
 * the test completes by hand before the screen shows PDFViewerFragment. They also cover lab orders
 * narrowed by the result checkbox, the doctor search and the start date, and fetch failures for an
 * unknown patient. listed() is the common entry point: on first use it builds the activity,
 * optionally selects a tab, waits for expected text under content, settles, and returns all text
 * in the record list. The activity field holds that one screen for the rest of the test.
 */
package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.SignedInSession.await;
import static com.melvarel.talktostar.SignedInSession.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.fragments.PatientRecords.PDFViewerFragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

// A tall screen, so that every record of a tab is laid out.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PatientRecordsActivityTest {

    private StubServer server;
    /**
     * Stays null until listed() or a test builds the screen; a test that builds it itself must do
     * so before calling listed().
     */
    private PatientRecordsActivity activity;

    @Before
    public void signIn() throws Exception {
        server = SignedInSession.startWithPatient();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * A tab of -1 keeps the current tab. The wait looks at all of content, but the returned text
     * comes only from recordRecyclerView, so a caller can wait on text that sits outside the list.
     */
    private String listed(int tab, String expected) throws InterruptedException {
        if (activity == null) {
            activity = Robolectric.buildActivity(PatientRecordsActivity.class).setup().get();
        }
        // TabLayout positions are zero-based, so 1 and 3 below are the second and fourth tabs.
        if (tab >= 0) {
            ((TabLayout) activity.findViewById(R.id.orderTabs)).getTabAt(tab).select();
        }
        View content = activity.findViewById(R.id.content);
        await(() -> texts(content).contains(expected));
        SignedInSession.settle();
        return texts(content.findViewById(R.id.recordRecyclerView));
    }

    @Test
    public void aPrescriptionsImagesOpenInTheViewer() throws Exception {
        String image = "http://127.0.0.1:" + server.getPort() + "/files/rx.jpg";
        // Record R9 is added before the screen is built, so the first load includes it; document
        // is true, and files holds one URL on the server's own port.
        server.getStore().table("records").add(JsonParser.parseString("{\"record_id\":\"R9\",\"kind\":\"prescription\","
                + "\"document\":true,\"patient_id\":\"P2001\",\"doctor_name\":\"Dr. Meera Iyer\",\"date\":\"2025-01-11 09:00:00\","
                + "\"title\":\"Pharmacy bill\",\"note\":\"Pharmacy bill\",\"files\":[\"" + image + "\"]}").getAsJsonObject());
        // The first call builds the screen on its default tab. The check shows the record already
        // in the store is listed next to the added one.
        assertTrue(listed(-1, "Pharmacy bill").contains("Paracetamol 500 mg twice daily for 3 days"));

        RecyclerView list = activity.findViewById(R.id.recordRecyclerView);
        // Position 1 is tapped, and the started viewer must carry exactly R9's files list as
        // image_paths.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(image), viewer.getStringArrayListExtra("image_paths"));
        RecordImageViewerActivity pages = Robolectric.buildActivity(RecordImageViewerActivity.class, viewer).setup().get();
        // One URL in image_paths gives a pager with one page.
        assertEquals(1, ((ViewPager) pages.findViewById(R.id.imageViewPager)).getAdapter().getCount());
    }

    @Test
    public void aDischargeSummaryDownloadsAndShowsAsPdf() throws Exception {
        listed(3, "Dr. Arjun Menon");
        RecyclerView list = activity.findViewById(R.id.recordRecyclerView);
        // Tapping the first row's image enqueues a DownloadManager request, which the shadow keeps
        // at index 0.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recordItemImageView).performClick();

        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        String url = shadowOf(request).getUri().toString();
        // The file part must be digits, then "_clinical_R6.pdf", for example
        // /files/17_clinical_R6.pdf; the URL is passed as the failure message.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/files/\\d+_clinical_R6\\.pdf"));
        // DownloadManager's part: the file saved where it was asked to go
        File saved = new File(shadowOf(request).getDestination().getPath());
        // The bytes are fetched from the same URL and written to the request's destination, so the
        // screen finds the file when it handles the completion.
        try (InputStream in = new URL(url).openStream()) {
            Files.write(saved.toPath(), in.readAllBytes());
        }
        // The request is marked successful before the broadcast, so the screen reads a finished
        // download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Sends the completion broadcast with download id 0; the test then waits for content to
        // hold PDFViewerFragment.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof PDFViewerFragment);
    }

    @Test
    public void labOrdersFilterByResultDoctorAndStartDate() throws Exception {
        // Before any filter, the lab-orders tab lists both orders.
        String all = listed(1, "Lipid profile");
        assertTrue(all, all.contains("Pathology:Lipid profile") && all.contains("Complete blood count"));
        CheckBox result = activity.findViewById(R.id.chkBoxResult);
        // Checking the result box must drop the lipid profile while the blood count stays listed.
        result.performClick();
        assertTrue(!listed(-1, "Complete blood count").contains("Lipid profile"));

        ((SearchView) activity.findViewById(R.id.doctorSearchView)).setQuery("Arjun", false);
        View empty = activity.findViewById(R.id.empty_view);
        await(() -> empty.getVisibility() == View.VISIBLE);

        ((SearchView) activity.findViewById(R.id.doctorSearchView)).setQuery("", false);
        SignedInSession.settle();
        result.performClick();
        listed(-1, "Lipid profile");
        activity.findViewById(R.id.txtStartDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 0 is the first month of the year. The
        // positive button applies the date, and no order is expected to match it.
        picker.updateDate(2025, 0, 11);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedFetchIsToldOrLeftSilentAndTheLoaderCloses() throws Exception {
        // P0000 has no records on the server, whose error message the screen is expected to toast.
        Session.setPatientId("P0000");
        activity = Robolectric.buildActivity(PatientRecordsActivity.class).setup().get();
        await(() -> "Unknown patient".equals(ShadowToast.getTextOfLatestToast()));
        // The loader must be closed after the failure too, not left showing.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // The toast record is cleared, so the null check below only sees toasts from the tab-4
        // fetch, whose failure is expected to be silent.
        ShadowToast.reset();
        ((TabLayout) activity.findViewById(R.id.orderTabs)).getTabAt(4).select();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the emergency patient list over a live socket connection. One test filters by search,
 * edits a patient's first name in PatientDetailsAddActivity and checks the store, then opens a
 * patient's history from a row. Another pages in more rows by scrolling, before and after a
 * search. A third checks the refusals for an empty search and an empty name, and the skip button.
 * setUp waits for the first 3 rows and a second of main-looper time before any test runs; row()
 * scrolls to a position and waits for its holder.
 */
package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.SignedInSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;
import com.melvarel.talktostar.models.Patient;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

// The emergency patient list (socket-fed), the cart U1001 connected to the stand-in server.
@RunWith(RobolectricTestRunner.class)
public class PatientSelectionActivityTest {

    private StubServer server;
    private PatientSelectionActivity selection;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = SignedInSession.startServer();
        SignedInSession.connect(server, "U1001");
        selection = Robolectric.buildActivity(PatientSelectionActivity.class).setup().get();
        list = selection.findViewById(R.id.recycler_view);
        // Three rows is the whole patients table at start; the paging test builds on that count.
        await(() -> list.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // single-click listeners ignore the first second
    }

    @After
    public void tearDown() {
        // The connection is closed before the server stops.
        new SocketConnection().disconnect();
        server.stop();
    }

    private View row(int position, int id) throws InterruptedException {
        list.scrollToPosition(position);
        // scrollToPosition only takes effect at the next layout, so the helper waits until the
        // holder exists.
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void aSearchedPatientIsEditedAndSavedThenOpened() throws Exception {
        ((EditText) selection.findViewById(R.id.searchBar)).setText("rao");
        // "rao" matches two of the three starting patients.
        await(() -> list.getAdapter().getItemCount() == 2);
        // The FIN is shown with a leading space.
        assertEquals(" FIN2001", ((TextView) row(0, R.id.patientFin)).getText().toString());
        row(0, R.id.layoutEdit).performClick();
        Intent edit = shadowOf(selection).getNextStartedActivity();
        Patient patient = edit.getParcelableExtra("patient_details");

        PatientDetailsAddActivity details = Robolectric.buildActivity(PatientDetailsAddActivity.class, edit).setup().get();
        assertEquals(patient.getfName(), ((EditText) details.findViewById(R.id.edtFirstName)).getText().toString());
        ((EditText) details.findViewById(R.id.edtFirstName)).setText("Ashaa");
        details.findViewById(R.id.btnSave).performClick();
        // Waits for either a started activity or a toast, whichever comes first; the next assert
        // then requires the toast to be the success text.
        await(() -> shadowOf(details).getNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
        assertEquals(details.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        // Saving also makes the edited patient the session's current patient.
        assertEquals(patient.getId(), Session.getPatientId());
        assertEquals("Ashaa", server.getStore().table("patients").stream()
                .filter(p -> p.get("patient_id").getAsString().equals(patient.getId())).findFirst().get().get("first_name").getAsString());

        // Position 1 is still under the "rao" search, and its content layout is expected to start
        // PatientHistoryActivity.
        row(1, R.id.layoutContent).performClick(); // the row itself: the patient's history
        Intent history = shadowOf(selection).getNextStartedActivity();
        assertEquals(PatientHistoryActivity.class.getName(), history.getComponent().getClassName());
    }

    @Test
    public void pagingGoesOnAfterASearchIsEmptied() throws Exception {
        // Eleven copies of the third patient are added with ids "P30" + i, from P300 to P3010,
        // making 14 patients in all.
        for (int i = 0; i < 11; i++) {
            JsonObject p = server.getStore().table("patients").get(2).deepCopy();
            p.addProperty("patient_id", "P30" + i);
            server.getStore().table("patients").add(p);
        }
        EditText search = selection.findViewById(R.id.searchBar);
        for (String text : new String[]{"", "rao", ""}) { // all 14 paged in, a search, all again
            search.setText(text);
            // An empty search first shows a page of 10, and scrolling to the end pages in the
            // other 4 for 14. "rao" gives 2 before and after scrolling. The third pass shows that
            // paging still works once the search is emptied.
            await(() -> list.getAdapter().getItemCount() == (text.isEmpty() ? 10 : 2));
            // An exact 480 by 400 layout gives the list a bounded height, and scrolling by 100000
            // pixels goes past any content, so the end of the list is reached.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 400);
            list.scrollBy(0, 100000);
            await(() -> list.getAdapter().getItemCount() == (text.isEmpty() ? 14 : 2));
        }
    }

    @Test
    public void anEmptySearchOrNameIsRefusedAndSkipCallsWithoutAPatient() throws Exception {
        // Passing null as the view is enough while the search bar is empty; only the refusal toast
        // follows.
        selection.onSearchButtonTapped(null);
        assertEquals(selection.getString(R.string.please_type_keyword_to_search), ShadowToast.getTextOfLatestToast());

        // Built with no extras, so the form starts blank and the save is refused for the missing
        // name.
        PatientDetailsAddActivity details = Robolectric.buildActivity(PatientDetailsAddActivity.class).setup().get();
        details.findViewById(R.id.btnSave).performClick();
        assertEquals(details.getString(R.string.fill_patient_name), ShadowToast.getTextOfLatestToast());

        selection.findViewById(R.id.skipButton).performClick();
        Intent call = shadowOf(selection).getNextStartedActivity();
        // The check passes only if patientId is an empty string, because a missing extra would
        // concatenate as "null".
        assertEquals(CallConfirmationActivity.class.getName() + " ", call.getComponent().getClassName() + " " + call.getStringExtra("patientId"));
    }
}

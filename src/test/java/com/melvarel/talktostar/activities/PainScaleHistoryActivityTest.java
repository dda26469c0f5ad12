/*
 * Runs the pain-map flow end to end under Robolectric, with a signed-in session whose patient is
 * P2003. The history screen's new button starts the marking screen for a result, and one touch on
 * the pain image adds a marker. Saving finishes that screen with RESULT_OK, and handing that
 * result back to the history screen makes its list show one entry. The saved row is then read back
 * from the server's "marked_images" table.
 */
package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.SignedInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.Sessions.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PainScaleHistoryActivityTest {

    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedInSession.start();
        Session.setPatientId("P2003");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aMarkedPainMapIsSavedAndListed() throws Exception {
        PainScaleHistoryActivity history = Robolectric.buildActivity(PainScaleHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_markedImage_history);
        // Waits for the dialog shown while the history screen starts to close, so its first list
        // load is over before the new button is tapped.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        history.findViewById(R.id.fab_new).performClick();
        ShadowActivity.IntentForResult mark = shadowOf(history).getNextStartedActivityForResult();
        // Request code 2 is the one the history screen uses to start marking; the same intent is
        // handed back with the result below.
        assertEquals(2, mark.requestCode);

        PainScaleActivity painScale = Robolectric.buildActivity(PainScaleActivity.class, mark.intent).setup().get();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at x 120, y 200 is enough to place a marker; the next assert
        // expects that touch to leave rlHeader with two children.
        painScale.findViewById(R.id.image_pain).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120, 200, 0));
        assertEquals(2, ((RelativeLayout) painScale.findViewById(R.id.rlHeader)).getChildCount());
        painScale.findViewById(R.id.btn_save).performClick();
        await(painScale::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(painScale).getResultCode());

        // Robolectric does not route a result between two separately built activities, so the test
        // delivers it to the history screen by hand.
        shadowOf(history).receiveResult(mark.intent, Activity.RESULT_OK, null);
        await(() -> list.getAdapter().getItemCount() == 1);
        JsonObject saved = server.getStore().table("marked_images").get(0);
        assertEquals("P2003", saved.get("patient_id").getAsString());
        // The stored name must be "painScale", then digits, then ".jpg", for example
        // painScale42.jpg.
        assertTrue(saved.get("filename").getAsString().matches("painScale\\d+\\.jpg"));
    }
}

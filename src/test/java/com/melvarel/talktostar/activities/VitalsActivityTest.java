/*
 * Tests VitalsActivity's two lists: recycler_vitals, with an add button per vital, and
 * recycler_devices, whose tiles include a BMI calculator and a blood-pressure reader. row lays a
 * list out and returns a view from the holder at a position. enter waits for a showing
 * AlertDialog, types into its first EditText and presses OK, using field to find that box. A value
 * entered once appears on its row, in the server's vitals table, and in the dialog the next add
 * tap shows.
 */
package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.SignedInSession.await;
import static com.melvarel.talktostar.SignedInSession.settle;
import static com.melvarel.talktostar.SignedInSession.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

// The kiosk vitals screen: the patient's vitals, the device grid's BMI and blood-pressure tiles.
@RunWith(RobolectricTestRunner.class)
public class VitalsActivityTest {

    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedInSession.startWithPatient();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The row's view, after laying the list out. */
    static View row(VitalsActivity screen, int list, int position, int view) {
        RecyclerView recycler = screen.findViewById(list);
        // Holders exist only for laid-out rows. The 3000-pixel height lets lower positions get
        // one; a missing holder would make the last line throw.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 3000);
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(view);
    }

    /** Types the value into the dialog just shown and taps OK. */
    static void enter(String value) throws InterruptedException {
        // The latest dialog may still be a dismissed or different kind of dialog, so the wait is
        // for an AlertDialog that is showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // No view id is used; the input box is found by searching the dialog's whole view tree.
        field(dialog.getWindow().getDecorView()).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditText field(View view) {
        // This is a depth-first search in child order that returns the first EditText found;
        // non-groups skip the loop because of the instanceof test.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // The view itself is checked only after its children, and null means there is no EditText
        // anywhere under it.
        return view instanceof EditText ? (EditText) view : null;
    }

    @Test
    public void aWeightAddedFromThePatientsHistoryIsSavedAndShownAgainWithItsHistory() throws Exception {
        PatientHistoryActivity history = Robolectric.buildActivity(PatientHistoryActivity.class).setup().get();
        // settle lets the history screen finish loading before btnVitals is tapped.
        settle();
        history.findViewById(R.id.btnVitals).performClick();
        VitalsActivity screen = Robolectric.buildActivity(VitalsActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_vitals);
        // All nine vital rows must be present before positions like 4 and 1 can be addressed.
        await(() -> list.getAdapter().getItemCount() == 9);

        row(screen, R.id.recycler_vitals, 4, R.id.addVitalButton).performClick(); // weight
        enter("64");
        // row is called on every poll, so each check re-lays out the list and reads the current
        // holder.
        await(() -> ((TextView) row(screen, R.id.recycler_vitals, 4, R.id.text_value)).getText().toString().equals("64"));
        JsonObject saved = server.getStore().table("vitals").get(0);
        // Reading index 0 assumes this save is the first row in the vitals table.
        assertEquals("P2001 weight 64", saved.get("patient_id").getAsString() + " " + saved.get("key").getAsString() + " " + saved.get("value").getAsString());

        row(screen, R.id.recycler_vitals, 4, R.id.addVitalButton).performClick();
        // Once the weight has a value, the same add button shows a dialog whose text includes the
        // reading with its unit.
        await(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("64 kg "));
        // Dismissing this dialog makes enter wait for the new entry dialog instead of matching
        // this one.
        ShadowDialog.getLatestDialog().dismiss();
        row(screen, R.id.recycler_vitals, 1, R.id.addVitalButton).performClick(); // temperature, in F as the list has it
        enter("98.6");
        await(() -> ((TextView) row(screen, R.id.recycler_vitals, 1, R.id.text_value)).getText().toString().equals("98.6"));
        row(screen, R.id.recycler_vitals, 1, R.id.addVitalButton).performClick();
        // The history shows the temperature with the F unit the list uses.
        await(() -> ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("98.6 F "));
    }

    @Test
    public void theBmiCalculatorWorksFromTheStoredHeightAndWeightAndFillsTheBmiTile() throws Exception {
        // The rows are seeded before the screen is built, so the first load has them. BMI is 64 /
        // (1.70 × 1.70) = 64 / 2.89 ≈ 22.145, which the tile shows as 22.15.
        for (String[] reading : new String[][]{{"weight", "64"}, {"height", "170"}}) {
            JsonObject row = new JsonObject();
            row.addProperty("patient_id", "P2001");
            row.addProperty("key", reading[0]);
            row.addProperty("value", reading[1]);
            row.addProperty("time", "2025-01-10 10:00:00");
            server.getStore().table("vitals").add(row);
        }
        ActivityController<VitalsActivity> controller = Robolectric.buildActivity(VitalsActivity.class).setup();
        VitalsActivity screen = controller.get();
        settle();

        // Position 3 of the device grid is the BMI tile; tapping its add button starts the
        // calculator.
        row(screen, R.id.recycler_devices, 3, R.id.addVitalButton).performClick(); // BMI
        await(() -> ((TextView) row(screen, R.id.recycler_devices, 3, R.id.text_value)).getText().toString().equals("22.15"));

        // turned while the calculator is open: it comes back and fills the new screen's tile
        VitalsActivity turned = controller.recreate().get();
        await(() -> ((TextView) row(turned, R.id.recycler_devices, 3, R.id.text_value)).getText().toString().equals("22.15"));
    }

    @Test
    public void theBloodPressureTileOpensTheDeviceReader() throws Exception {
        VitalsActivity screen = Robolectric.buildActivity(VitalsActivity.class).setup().get();
        settle();
        // Position 2 is the blood-pressure tile; its image, not an add button, opens the reader.
        row(screen, R.id.recycler_devices, 2, R.id.image_vital).performClick();
        // The reader's class is not imported here, so only the end of its name is compared.
        assertTrue(shadowOf(screen).getNextStartedActivity().getComponent().getClassName().endsWith("ANDTMBPActivity"));
    }
}

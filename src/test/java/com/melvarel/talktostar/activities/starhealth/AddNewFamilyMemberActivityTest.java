/*
 * Tests adding a family member. The form loads relations into a spinner, then takes a name, a
 * gender, a birth date through a DatePickerDialog, a relation and a gallery photo. On save it adds
 * the patient, shows a toast and finishes, after which the dashboard's family grid includes the
 * new dependent. The second test checks that save refuses without a relationship, both when
 * relations loaded and when the server was down. The server is reached by signing in through the
 * OTP screen.
 */
package com.melvarel.talktostar.activities.starhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.SignedInSession;

import java.util.GregorianCalendar;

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
public class AddNewFamilyMemberActivityTest {

    private StubServer server;

    @Before
    public void signIn() throws Exception {
        server = SignedInSession.startThroughOtpScreen();
    }

    @After
    public void stop() {
        // The null check exists because saveNeedsARelationshipAlsoWhenTheyCouldNotBeLoaded stops
        // the server itself and clears this field.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void aDependentWithPhotoIsAddedAndShowsOnTheDashboard() throws Exception {
        AddNewFamilyMemberActivity activity = Robolectric.buildActivity(AddNewFamilyMemberActivity.class).setup().get();
        Spinner relation = activity.findViewById(R.id.spinnerRelation);
        // Relations load after setup(), so the spinner is empty of choices until its adapter is
        // set.
        SignedInSession.await(() -> relation.getAdapter() != null);

        ((EditText) activity.findViewById(R.id.edtFirstName)).setText("Priya");
        ((EditText) activity.findViewById(R.id.edtLastName)).setText("Rao");
        ((RadioGroup) activity.findViewById(R.id.radioGnder)).getChildAt(1).performClick();
        activity.findViewById(R.id.edtDOB).performClick();
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // GregorianCalendar months are zero-based, so month 2 is stored below as month 03. The
        // picker's minimum must lie before this date, or the date could not be chosen.
        assertTrue(dob.getDatePicker().getMinDate() < new GregorianCalendar(2018, 2, 5).getTimeInMillis());
        dob.updateDate(2018, 2, 5);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the picker's date-set callback to the DOB field before saving.
        shadowOf(Looper.getMainLooper()).idle();
        // There is no break, so the last "Daughter" wins. With no match the selection stays as it
        // was, and save would then be refused.
        for (int i = 0; i < relation.getCount(); i++) {
            if (relation.getItemAtPosition(i).toString().equals("Daughter")) {
                relation.setSelection(i);
            }
        }
        activity.findViewById(R.id.layoutImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutGallery).performClick();
        // The gallery option is chosen first, so the shared pickPhoto helper answers the picker
        // that option started.
        UserRegistrationActivityTest.pickPhoto(activity);
        activity.findViewById(R.id.btnSave).performClick();
        SignedInSession.await(activity::isFinishing);

        assertEquals("Priya Rao was added to your family", ShadowToast.getTextOfLatestToast());
        JsonObject added = server.getStore().table("patients").stream()
                .filter(p -> p.get("first_name").getAsString().equals("Priya")).findFirst().get();
        // The second radio button, child index 1, is expected to be stored as gender "2".
        assertEquals("2", added.get("gender").getAsString());
        assertEquals("2018-03-05", added.get("dob").getAsString());
        // The "Daughter" selection is expected to reach the server as relation id 4.
        assertEquals("4", added.get("relation_id").getAsString());
        // The image field holds a path under /files/, showing the photo was uploaded and linked to
        // the record.
        assertTrue(added.get("profile_image").getAsString().contains("/files/"));

        DashBoardActivity dashboard = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
        RecyclerView grid = dashboard.findViewById(R.id.recyclerVwFamily);
        SignedInSession.await(() -> grid.getVisibility() == View.VISIBLE);
        assertEquals(3, grid.getAdapter().getItemCount()); // the son, the new daughter and "add"
    }

    @Test
    public void saveNeedsARelationshipAlsoWhenTheyCouldNotBeLoaded() throws Exception {
        // The local reference outlives the field, which is nulled below, so the store can still be
        // counted after the server stops.
        StubServer stub = server;
        int patients = stub.getStore().table("patients").size();
        AddNewFamilyMemberActivity activity = Robolectric.buildActivity(AddNewFamilyMemberActivity.class).setup().get();
        SignedInSession.await(() -> ((Spinner) activity.findViewById(R.id.spinnerRelation)).getAdapter() != null);
        ((EditText) activity.findViewById(R.id.edtFirstName)).setText("Priya");
        activity.findViewById(R.id.btnSave).performClick();
        // Only a first name is set, so the relationship message shows and the screen stays open.
        assertEquals(activity.getString(R.string.select_relationship), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        server.stop();
        // Nulling the field makes tearDown skip a second stop.
        server = null;
        AddNewFamilyMemberActivity offline = Robolectric.buildActivity(AddNewFamilyMemberActivity.class).setup().get();
        // The network error toast shows that the relation load failed before save is tried.
        SignedInSession.await(() -> ShadowToast.getTextOfLatestToast().equals(offline.getString(R.string.net_connection_error)));
        offline.findViewById(R.id.btnSave).performClick();
        assertEquals(offline.getString(R.string.select_relationship), ShadowToast.getTextOfLatestToast());
        assertFalse(offline.isFinishing());
        // The unchanged count shows that neither refused save added a patient.
        assertEquals(patients, stub.getStore().table("patients").size());
    }
}

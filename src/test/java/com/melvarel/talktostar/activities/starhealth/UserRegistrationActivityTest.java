/*
 * Exercises UserRegistrationActivity for a user signed in against a fresh StubServer. A profile
 * with name, age, email, gender and a gallery photo is submitted; the test then checks that the
 * user's row in the store is updated, that Session keeps the user id and gains the name and a
 * session id, and that the dashboard opens. A second test checks that missing name, age or gender
 * each stop the submit with their own toast, checked in that order.
 */
package com.melvarel.talktostar.activities.starhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.SignedInSession;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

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
public class UserRegistrationActivityTest {

    private StubServer server;
    private UserRegistrationActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SignedInSession.startServer();
        // The number is signed in before the activity is built, so the activity starts with a
        // Session user id, which the first test compares after registration.
        SignedInSession.signIn(server, "9000000002", null);
        activity = Robolectric.buildActivity(UserRegistrationActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A picture picked from the gallery, as the chooser hands it back. */
    static void pickPhoto(Activity activity) throws Exception {
        // Writes a 64x48 black PNG into the cache and answers the chooser with RESULT_OK and the
        // file's URI, as a gallery pick would. It must be called after the gallery option was
        // clicked; otherwise there is no started-for-result intent and this throws.
        File png = new File(activity.getCacheDir(), "face.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void aCompletedProfileWithAPhotoRegistersAndOpensTheDashboard() throws Exception {
        String userId = Session.getUserId();
        ((EditText) activity.findViewById(R.id.edtName)).setText("Ravi Kumar");
        ((EditText) activity.findViewById(R.id.edtAge)).setText("34");
        ((EditText) activity.findViewById(R.id.edtEMail)).setText("ravi@example.com");
        ((Spinner) activity.findViewById(R.id.spinnerGender)).setSelection(1);
        // The image area opens a dialog, and its gallery option starts the chooser that pickPhoto
        // answers.
        activity.findViewById(R.id.layoutImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutGallery).performClick();
        pickPhoto(activity);
        activity.findViewById(R.id.btnSubmit).performClick();
        // Registration completes asynchronously, so the test waits until the activity finishes
        // itself.
        SignedInSession.await(activity::isFinishing);

        assertEquals(DashBoardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(userId, Session.getUserId());
        assertEquals("Ravi Kumar", Session.getUserName());
        assertTrue(!Session.getSessionId().isEmpty());
        JsonObject user = server.getStore().table("users").stream()
                .filter(u -> u.get("user_id").getAsString().equals(userId)).findFirst().get();
        // Spinner position 1, selected above, is stored on the user as gender "1".
        assertEquals("1", user.get("gender").getAsString());
        // The stored profile_img path contains "/files/", which shows the photo was uploaded and
        // its location saved.
        assertTrue(user.get("profile_img").getAsString().contains("/files/"));
    }

    @Test
    public void nameAgeAndGenderAreRequired() {
        // Each submit stops at the first empty field. Gender is checked last, with the spinner
        // left at its initial selection.
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(activity.getString(R.string.enter_name), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edtName)).setText("Ravi Kumar");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(activity.getString(R.string.enter_age), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edtAge)).setText("34");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(activity.getString(R.string.please_select_gender), ShadowToast.getTextOfLatestToast());
        // None of the failed submits closes the screen.
        assertTrue(!activity.isFinishing());
    }
}

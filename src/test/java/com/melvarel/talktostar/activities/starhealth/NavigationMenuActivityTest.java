/*
 * Signs in through the OTP screen and checks two NavigationMenuActivity actions against a
 * StubServer. Choosing a profile photo from the gallery uploads it, stores its URL on the selected
 * member and in the patients table, and shows it. Logging out asks for confirmation, then clears
 * the session and starts the OTP screen. The activity is built again after sign-in for each test.
 */
package com.melvarel.talktostar.activities.starhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.SignedInSession;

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
public class NavigationMenuActivityTest {

    private StubServer server;
    private NavigationMenuActivity activity;

    @Before
    public void setUp() throws Exception {
        server = SignedInSession.startThroughOtpScreen();
        activity = Robolectric.buildActivity(NavigationMenuActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPickedPhotoIsUploadedAndShown() throws Exception {
        // The image layout and then the gallery option are clicked before pickPhoto, which feeds
        // back a picked photo in the same way as in the registration test.
        activity.findViewById(R.id.layoutImage).performClick();
        activity.findViewById(R.id.layoutGallery).performClick();
        UserRegistrationActivityTest.pickPhoto(activity);
        // The success toast marks the upload as done.
        SignedInSession.await(() -> activity.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));

        String url = Session.getSelectedMember().getProfileImage();
        // The URL must point at this server's port under /files/, which ties it to the upload just
        // made.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/files/"));
        // Patients without a profile_image are compared against an empty string, so has() guards
        // the get() call.
        assertTrue(server.getStore().table("patients").stream()
                .anyMatch(p -> url.equals(p.has("profile_image") ? p.get("profile_image").getAsString() : "")));
        ImageView photo = activity.findViewById(R.id.image_profile);
        SignedInSession.await(() -> photo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void logOutAsksFirstThenEndsTheSessionAndReturnsToTheOtpScreen() throws Exception {
        String session = Session.getSessionId();
        activity.findViewById(R.id.text_menu6).performClick();
        // Cancel must leave the session id unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals(session, Session.getSessionId());

        activity.findViewById(R.id.text_menu6).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        SignedInSession.await(activity::isFinishing);

        // After OK, both the session id and the user id are cleared to empty strings and the OTP
        // screen is started.
        assertEquals("", Session.getSessionId());
        assertEquals("", Session.getUserId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GenerateOTPActivity.class.getName(), next.getComponent().getClassName());
    }
}

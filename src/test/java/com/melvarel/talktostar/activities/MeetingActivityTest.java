/*
 * Runs patient-side video calls against a stub server and a scripted doctor peer. It covers calls
 * placed from the confirmation screen, calls received on the ring screen, declines and ring
 * timeouts, refusals without the socket or permissions, and location-based tele-calls from the
 * agreement screen. Each test signs in, connects the socket as the patient and wraps one doctor in
 * a DoctorCall, whose answer or offer completes the connection with the meeting screen. Timed
 * behaviour is checked by advancing the main looper clock. Media state is read by reflection from
 * the meeting screen's static peer-connection client.
 */
package com.melvarel.talktostar.activities;

import static com.melvarel.talktostar.SignedInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.DoctorCall;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.SignedInSession;
import com.melvarel.talktostar.activities.starhealth.DashBoardActivity;
import com.melvarel.talktostar.activities.starhealth.UserAgreementActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.MediaStreamTrack;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import stubserver.DoctorSide;
import stubserver.StubServer;

// Asha Rao (U1001) calls and is called by Dr. Meera Iyer (DU101), whose side of the call is a DoctorCall.
@RunWith(RobolectricTestRunner.class)
public class MeetingActivityTest {

    /**
     * The application serves both to build intents and, through its shadow, to read started
     * activities and sent broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private DoctorCall call;
    private DoctorSide doctor;

    /**
     * The patient's name and selected user id are set before connecting; that name is the one the
     * doctor side later sees in hang-up and decline messages.
     */
    @Before
    public void signInAndConnect() throws Exception {
        server = SignedInSession.startServer();
        Session.setUserName("Asha Rao");
        Session.setSelectedUserId("U1001");
        SignedInSession.connect(server, "U1001");
        call = new DoctorCall(server.doctor("DU101"));
        doctor = call.doctor;
    }

    /**
     * The socket is disconnected before the server stops so that no live connection carries into
     * the next test.
     */
    @After
    public void disconnect() {
        new SocketConnection().disconnect();
        server.stop();
    }

    @Test
    public void aCallToADoctorConnectsTogglesTheMediaChatsAndHangsUp() throws Exception {
        Intent confirm = new Intent(app, CallConfirmationActivity.class).putExtra("callFromEmergency", false)
                .putExtra("isInitiater", true).putExtra("doctorId", "DU101").putExtra("patientId", "P2001");
        // isInitiater marks the patient as the caller. Confirming starts the meeting through the
        // application, so the next started intent is taken from the app's shadow.
        Robolectric.buildActivity(CallConfirmationActivity.class, confirm).setup().get().findViewById(R.id.btnConfirm).performClick();
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The doctor side answers here, which is what connects the meeting.
        call.answer(meeting);
        // the screen and its call controls are both told of the connection, and the tip shows once
        ViewGroup window = (ViewGroup) meeting.getWindow().getDecorView();
        // Counts showcase views attached to the decor view; exactly one proves the tip is not
        // added twice, even though two parts are told of the connection.
        assertEquals(1, IntStream.range(0, window.getChildCount()).filter(i -> window.getChildAt(i) instanceof MaterialShowcaseView).count());

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // At connection the microphone is on, the camera off and the speaker on; each button flips
        // exactly one of these, giving the inverse string.
        assertEquals("true false true", media(audio));
        meeting.findViewById(R.id.button_enable_audio).performClick();
        meeting.findViewById(R.id.button_enable_video).performClick();
        meeting.findViewById(R.id.button_enable_speaker).performClick();
        assertEquals("false true false", media(audio));

        // One second of looper time ticks the call timer once, shown as minutes and zero-padded
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0:01", ((TextView) meeting.findViewById(R.id.textTimer)).getText().toString());

        // the doctor writes while the chat is closed; opening it reads the thread, the patient answers
        TextView unread = meeting.findViewById(R.id.txtChatCount);
        RecyclerView chat = meeting.findViewById(R.id.recyclerViewChat);
        doctor.sendMessage("How is the cough?");
        // While the chat is closed, an incoming message raises the unread badge to 1 and makes it
        // visible.
        await(() -> "1".contentEquals(unread.getText()) && unread.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // shown a second before she looks
        meeting.findViewById(R.id.btnChat).performClick();
        // Opening the chat hides the badge, and the wait also requires the matching broadcast
        // action.
        await(() -> unread.getVisibility() == View.GONE && broadcast("10227")); // the thread
        ((EditText) meeting.findViewById(R.id.editMessage)).setText("Better today");
        meeting.findViewById(R.id.fabSend).performClick();
        await(() -> broadcast("10225") && doctor.lastReceived("chat_message") != null); // sent
        // Idling the looper lets the chat adapter bind both rows before they are read by position.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Better today", doctor.lastReceived("chat_message").get("message").getAsString());
        // The received message is at position 0 and the sent reply at position 1, in arrival
        // order.
        assertEquals(2, chat.getAdapter().getItemCount());
        assertEquals("How is the cough?", ((TextView) chat.getChildAt(0).findViewById(R.id.txtChatReceive)).getText().toString());
        assertEquals("Better today", ((TextView) chat.getChildAt(1).findViewById(R.id.txtChatSend)).getText().toString());

        // Hanging up notifies the doctor with the patient's name, finishes the meeting and returns
        // to the dashboard.
        meeting.findViewById(R.id.button_call_disconnect).performClick();
        await(() -> doctor.lastReceived("hang_up") != null);
        assertEquals("Asha Rao ended the call.", doctor.lastReceived("hang_up").get("message").getAsString());
        assertTrue(meeting.isFinishing());
        assertEquals(DashBoardActivity.class.getName(), shadowOf(meeting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDoctorsCallIsAnsweredOnTheRingScreenAndEndsWhenTheDoctorHangsUp() throws Exception {
        // placeCall is retried until it returns a value other than "0".
        await(() -> !doctor.placeCall("U1001", "normal").equals("0"));
        // The ring screen is started through the application, so its intent is read from the app's
        // shadow.
        CallActivity ring = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ring.findViewById(R.id.imgViewAcceptCall).performClick();
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class,
                shadowOf(ring).getNextStartedActivity()).setup().get();
        // Here the doctor is the caller, so it sends the offer instead of answering.
        call.offer(meeting);

        doctor.hangUp();
        // A remote hang-up finishes the meeting and shows a toast naming the doctor.
        await(meeting::isFinishing);
        assertEquals("Dr. Meera Iyer ended the call.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRingRejectedOrUnansweredForAMinuteReachesTheDoctorAsDeclined() throws Exception {
        await(() -> !doctor.placeCall("U1001", "normal").equals("0"));
        CallActivity ring = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it rings a second first
        // Rejecting sends call_rejected with a message naming the patient and closes the ring
        // screen.
        ring.findViewById(R.id.imgViewRejectCall).performClick();
        await(() -> doctor.lastReceived("call_rejected") != null);
        assertEquals("Asha Rao declined the call.", doctor.lastReceived("call_rejected").get("message").getAsString());
        assertTrue(ring.isFinishing());

        // The count of events received so far marks where the second ring's events start, so the
        // later search skips the first decline.
        int declined = doctor.received().size();
        await(() -> !doctor.placeCall("U1001", "normal").equals("0"));
        CallActivity unanswered = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The ring times out at sixty seconds: it is still open at 59 and finished after one more
        // second, and the timeout reaches the doctor as another call_rejected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(unanswered.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(unanswered.isFinishing());
        await(() -> doctor.received().stream().skip(declined).anyMatch(e -> e.get("event").getAsString().equals("call_rejected")));
    }

    @Test
    public void noCallStartsWithoutTheSocketOrThePermissions() throws Exception {
        Intent confirm = new Intent(app, CallConfirmationActivity.class).putExtra("callFromEmergency", false)
                .putExtra("doctorId", "DU101");
        // Denying only the camera makes confirmation ask for permissions instead of starting the
        // call.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        CallConfirmationActivity activity = Robolectric.buildActivity(CallConfirmationActivity.class, confirm).setup().get();
        activity.findViewById(R.id.btnConfirm).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // A result with the camera denied starts nothing, even though audio is granted.
        activity.onRequestPermissionsResult(9, new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the socket disconnected, initiateCall only shows the connecting toast and starts no
        // screen.
        new SocketConnection().disconnect();
        await(() -> !SocketConnection.isConnected());
        activity.initiateCall();
        assertEquals(app.getString(R.string.connecting_to_server), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * PlaceGeocoder replaces the device geocoder, so any fix resolves to the same city, state and
     * country.
     */
    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void aTeleCallFromTheAgreementRingsAFreeDoctorOfTheDevicesCityAndEndsOnBothSides() throws Exception {
        // Location mode must be on for the agreement to start a call, as the next test shows.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // the device has a GPS fix (it has no Play services) in Bengaluru
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        // The fix is set as the GPS provider's last known location, and the agreement later stores
        // its latitude in the session as a string.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The agreement is opened with fromScreen 21, the same value the refusal test uses.
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class,
                new Intent().putExtra("fromScreen", 21)).setup().get();
        await(() -> Session.getLat().equals("12.97"));
        agreement.findViewById(R.id.txtAgree).performClick();
        // the recorded-call notice plays to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(app).getNextStartedActivity();
        // The meeting intent carries the geocoder's sub-admin area as city, its admin area as
        // state and its country name as country.
        assertEquals("Bengaluru Karnataka India", started.getStringExtra("city") + " " + started.getStringExtra("state")
                + " " + started.getStringExtra("country"));
        // Dr. Arjun Menon of Bengaluru answers, not Dr. Meera Iyer, the first free doctor
        DoctorCall menon = new DoctorCall(server.doctor("DU102"));
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, started).setup().get();
        menon.answer(meeting);

        meeting.findViewById(R.id.button_call_disconnect).performClick();
        // Hanging up a tele-call sends the doctor remote_hang_up, where the first test expects
        // hang_up.
        await(() -> menon.doctor.lastReceived("remote_hang_up") != null);
        assertTrue(meeting.isFinishing());
    }

    @Test
    public void theAgreementStartsNoCallWithLocationOffOrWhileInACall() {
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class,
                new Intent().putExtra("fromScreen", 21)).setup().get();
        // With location off, agreeing only shows the enable-location toast.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        agreement.findViewById(R.id.txtAgree).performClick();
        assertEquals(app.getString(R.string.enable_location), ShadowToast.getTextOfLatestToast());
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        // Marking the session as already in a call makes agreeing show the already-in-call toast,
        // and the agree button stays enabled.
        Session.setCallFromRC(true);
        agreement.findViewById(R.id.txtAgree).performClick();
        assertEquals(app.getString(R.string.already_in_call), ShadowToast.getTextOfLatestToast());
        assertTrue(agreement.findViewById(R.id.txtAgree).isEnabled());
    }

    /**
     * Searches every broadcast sent so far, so an action counts even if it was sent before the
     * wait began.
     */
    private boolean broadcast(String action) {
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    /** Whether the app sends its microphone and its camera, and whether the call plays on the speaker. */
    private static String media(AudioManager audio) throws Exception {
        // Builds three space-separated booleans (microphone track, camera track, speakerphone) so
        // one string comparison checks all three.
        return track("localAudioTrack").enabled() + " " + track("localVideoTrack").enabled() + " " + audio.isSpeakerphoneOn();
    }

    private static MediaStreamTrack track(String field) throws Exception {
        // Reads a private track field of the static peer-connection client by reflection, so it
        // sees whatever client the latest meeting left in that field.
        java.lang.reflect.Field f = MeetingActivity.peerConnectionClient.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (MediaStreamTrack) f.get(MeetingActivity.peerConnectionClient);
    }

    /** The device's geocoder (the host's part): every point is in Bengaluru, Karnataka, India. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address place = new Address(Locale.getDefault());
            place.setSubAdminArea("Bengaluru");
            place.setAdminArea("Karnataka");
            place.setCountryName("India");
            return Collections.singletonList(place);
        }
    }
}

package com.melvarel.talktostar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.TestServer;
import com.melvarel.talktostar.activities.starhealth.DashBoardActivity;
import com.melvarel.talktostar.activities.starhealth.UserAgreementActivity;
import com.melvarel.talktostar.retrofit.DataManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import stubserver.DoctorSide;
import stubserver.StubServer;

// Asha Rao (U1001) calls and is called by Dr. Meera Iyer (DU101), whose side of the call is a second
// peer connection in the test driven through the stand-in server's doctors' side.
@RunWith(RobolectricTestRunner.class)
public class MeetingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<IceCandidate> gathered = new CopyOnWriteArrayList<>();
    private volatile SessionDescription local;
    private StubServer server;
    private DoctorSide doctor;
    private PeerConnection peer;

    @Before
    public void signInAndConnect() throws Exception {
        server = TestServer.start();
        DataManager.getDataManager().setUrl("http://127.0.0.1:" + server.getPort() + "/api/");
        DataManager.getDataManager().init();
        Session.setSocketUrl(server.socketUrl());
        Session.setUserId("U1001");
        Session.setUserName("Asha Rao");
        Session.setSelectedUserId("U1001");
        SocketConnection.connect();
        waitFor(SocketConnection::isConnected);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", front);
        // the calling tone and the other sounds play as media of one second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        doctor = server.doctor("DU101");
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(app).createInitializationOptions());
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        peer = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), new DoctorPeer());
        peer.addTrack(factory.createAudioTrack("doctor_audio", factory.createAudioSource(new MediaConstraints())),
                Collections.singletonList("doctor"));
    }

    @After
    public void disconnect() {
        new SocketConnection().disconnect();
        server.stop();
    }

    @Test
    public void aCallToADoctorConnectsTogglesTheMediaAndHangsUp() throws Exception {
        Intent confirm = new Intent(app, CallConfirmationActivity.class).putExtra("callFromEmergency", false)
                .putExtra("isInitiater", true).putExtra("doctorId", "DU101").putExtra("patientId", "P2001");
        Robolectric.buildActivity(CallConfirmationActivity.class, confirm).setup().get().findViewById(R.id.btnConfirm).performClick();
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        doctorAnswers(meeting);

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals("true false true", media(audio));
        meeting.findViewById(R.id.button_enable_audio).performClick();
        meeting.findViewById(R.id.button_enable_video).performClick();
        meeting.findViewById(R.id.button_enable_speaker).performClick();
        assertEquals("false true false", media(audio));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0:01", ((TextView) meeting.findViewById(R.id.textTimer)).getText().toString());
        meeting.findViewById(R.id.button_call_disconnect).performClick();
        waitFor(() -> doctor.lastReceived("hang_up") != null);
        assertEquals("Asha Rao ended the call.", doctor.lastReceived("hang_up").get("message").getAsString());
        assertTrue(meeting.isFinishing());
        assertEquals(DashBoardActivity.class.getName(), shadowOf(meeting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDoctorsCallIsAnsweredOnTheRingScreenAndEndsWhenTheDoctorHangsUp() throws Exception {
        waitFor(() -> !doctor.placeCall("U1001", "normal").equals("0"));
        CallActivity ring = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ring.findViewById(R.id.imgViewAcceptCall).performClick();
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class,
                shadowOf(ring).getNextStartedActivity()).setup().get();
        waitFor(() -> doctor.lastReceived("ready") != null);
        peer.createOffer(new DoctorSdp(), new MediaConstraints());
        waitFor(() -> local != null && !gathered.isEmpty());
        doctor.sendOffer(local.description);
        waitFor(() -> doctor.lastReceived("answer") != null && doctor.lastReceived("candidate") != null);
        peer.setRemoteDescription(new DoctorSdp(), new SessionDescription(SessionDescription.Type.ANSWER,
                doctor.lastReceived("answer").get("sdp").getAsString()));
        exchangeCandidates();
        waitForConnected(meeting);

        doctor.hangUp();
        waitFor(meeting::isFinishing);
        assertEquals("Dr. Meera Iyer ended the call.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRingRejectedOnTheRingScreenReachesTheDoctor() throws Exception {
        waitFor(() -> !doctor.placeCall("U1001", "normal").equals("0"));
        CallActivity ring = Robolectric.buildActivity(CallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it rings a second first
        ring.findViewById(R.id.imgViewRejectCall).performClick();
        waitFor(() -> doctor.lastReceived("call_rejected") != null);
        assertEquals("Asha Rao declined the call.", doctor.lastReceived("call_rejected").get("message").getAsString());
        assertTrue(ring.isFinishing());
    }

    @Test
    public void noCallStartsWithoutTheSocketOrThePermissions() throws Exception {
        Intent confirm = new Intent(app, CallConfirmationActivity.class).putExtra("callFromEmergency", false)
                .putExtra("doctorId", "DU101");
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        CallConfirmationActivity activity = Robolectric.buildActivity(CallConfirmationActivity.class, confirm).setup().get();
        activity.findViewById(R.id.btnConfirm).performClick();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(9, new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(app).getNextStartedActivity());

        new SocketConnection().disconnect();
        waitFor(() -> !SocketConnection.isConnected());
        activity.initiateCall();
        assertEquals(app.getString(R.string.connecting_to_server), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aTeleCallFromTheAgreementRingsAFreeDoctorAndEndsOnBothSides() throws Exception {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class,
                new Intent().putExtra("fromScreen", 21)).setup().get();
        agreement.findViewById(R.id.txtAgree).performClick();
        // the recorded-call notice plays to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // no place is known here (the geocoder finds none), so the first free doctor answers
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        doctorAnswers(meeting);

        meeting.findViewById(R.id.button_call_disconnect).performClick();
        waitFor(() -> doctor.lastReceived("remote_hang_up") != null);
        assertTrue(meeting.isFinishing());
    }

    @Test
    public void theAgreementStartsNoCallWithLocationOffOrWhileInACall() {
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class,
                new Intent().putExtra("fromScreen", 21)).setup().get();
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        agreement.findViewById(R.id.txtAgree).performClick();
        assertEquals(app.getString(R.string.enable_location), ShadowToast.getTextOfLatestToast());
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Session.setCallFromRC(true);
        agreement.findViewById(R.id.txtAgree).performClick();
        assertEquals(app.getString(R.string.already_in_call), ShadowToast.getTextOfLatestToast());
        assertTrue(agreement.findViewById(R.id.txtAgree).isEnabled());
    }

    /** The doctor answers the app's call: the app's offer and candidates come in, the doctor's answer and candidates go out. */
    private void doctorAnswers(MeetingActivity meeting) throws InterruptedException {
        waitFor(() -> !Session.getEmergencyId().isEmpty());
        doctor.answerCall();
        waitFor(() -> doctor.lastReceived("offer") != null && doctor.lastReceived("candidate") != null);
        peer.setRemoteDescription(new DoctorSdp(), new SessionDescription(SessionDescription.Type.OFFER,
                doctor.lastReceived("offer").get("sdp").getAsString()));
        peer.createAnswer(new DoctorSdp(), new MediaConstraints());
        waitFor(() -> local != null && !gathered.isEmpty());
        doctor.sendAnswer(local.description);
        exchangeCandidates();
        waitForConnected(meeting);
    }

    /** The app's candidates to the doctor's peer, then the doctor's to the app. */
    private void exchangeCandidates() {
        for (JsonObject c : doctor.received()) {
            if (c.get("event").getAsString().equals("candidate")) {
                peer.addIceCandidate(new IceCandidate(c.get("id").getAsString(), Integer.parseInt(c.get("label").getAsString()),
                        c.get("candidate").getAsString()));
            }
        }
        for (IceCandidate c : gathered) {
            doctor.sendCandidate(c.sdpMid, String.valueOf(c.sdpMLineIndex), c.sdp);
        }
    }

    private void waitForConnected(MeetingActivity meeting) throws InterruptedException {
        TextView status = meeting.findViewById(R.id.textStatus);
        waitFor(() -> app.getString(R.string.call_connected).contentEquals(status.getText()));
    }

    /** Whether the app sends its microphone and its camera, and whether the call plays on the speaker. */
    private static String media(AudioManager audio) throws Exception {
        return track("localAudioTrack").enabled() + " " + track("localVideoTrack").enabled() + " " + audio.isSpeakerphoneOn();
    }

    private static MediaStreamTrack track(String field) throws Exception {
        java.lang.reflect.Field f = MeetingActivity.peerConnectionClient.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (MediaStreamTrack) f.get(MeetingActivity.peerConnectionClient);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The doctor's offer or answer is set as soon as it is made. */
    private class DoctorSdp implements SdpObserver {
        public void onCreateSuccess(SessionDescription sdp) {
            peer.setLocalDescription(this, sdp);
            local = sdp;
        }

        public void onSetSuccess() {
        }

        public void onCreateFailure(String error) {
            throw new AssertionError(error);
        }

        public void onSetFailure(String error) {
            throw new AssertionError(error);
        }
    }

    private class DoctorPeer implements PeerConnection.Observer {
        public void onIceCandidate(IceCandidate candidate) {
            gathered.add(candidate);
        }

        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        }

        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        public void onAddStream(MediaStream stream) {
        }

        public void onRemoveStream(MediaStream stream) {
        }

        public void onDataChannel(DataChannel dataChannel) {
        }

        public void onRenegotiationNeeded() {
        }
    }
}

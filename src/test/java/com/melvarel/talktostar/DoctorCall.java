/*
 * Plays the doctor's peer in a real WebRTC exchange with the app: a PeerConnection carrying one
 * audio track, signalling through a DoctorSide. The constructor prepares the device and builds the
 * peer. answer serves a call the app placed; offer serves a call the app accepted. Both wait for
 * the app's signalling, then create a local description that Sdp sets and keeps. Next they wait
 * until it exists and Peer has gathered a candidate, send it, swap candidates, and wait for the
 * meeting screen's connected text. Fields local and gathered are written from WebRTC callbacks and
 * polled from the test thread.
 */
package com.melvarel.talktostar;

import static com.melvarel.talktostar.SignedInSession.await;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.MeetingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

import stubserver.DoctorSide;

/**
 * The doctor's end of a call with the app: a second peer connection in the test, signalling through
 * the stand-in server's doctors' side. Making one also gives the device what a call needs: camera and
 * microphone granted, a front camera, and sounds that play as media of one second.
 */
public final class DoctorCall {

    public final DoctorSide doctor;
    /**
     * Written by Peer from WebRTC callbacks while the test thread reads it, hence a copy-on-write
     * list.
     */
    private final List<IceCandidate> gathered = new CopyOnWriteArrayList<>();
    private final PeerConnection peer;
    /**
     * volatile so the test thread polling in await sees the value Sdp stores from a callback.
     */
    private volatile SessionDescription local;

    public DoctorCall(DoctorSide doctor) throws Exception {
        this.doctor = doctor;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        // A front camera is added only when none exists, so building a second DoctorCall does not
        // register camera "0" twice.
        if (cameras.getCameraIdList().length == 0) {
            CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
            shadowOf(cameras).addCamera("0", front);
        }
        // Every data source the app opens gets a default MediaInfo, so its MediaPlayer can prepare
        // the app's sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(app).createInitializationOptions());
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        // No ICE servers are given, so only local candidates are gathered; both peers run in this
        // process.
        peer = factory.createPeerConnection(new PeerConnection.RTCConfiguration(new ArrayList<>()), new Peer());
        peer.addTrack(factory.createAudioTrack("doctor_audio", factory.createAudioSource(new MediaConstraints())),
                Collections.singletonList("doctor"));
    }

    /** The doctor answers the app's call: the app's offer and candidates come in, the doctor's answer and candidates go out. */
    public void answer(MeetingActivity meeting) throws InterruptedException {
        // A non-empty emergency id means the app's call request was acknowledged, so there is a
        // call to answer.
        await(() -> !Session.getEmergencyId().isEmpty());
        doctor.answerCall();
        await(() -> doctor.lastReceived("offer") != null && doctor.lastReceived("candidate") != null);
        peer.setRemoteDescription(new Sdp(), new SessionDescription(SessionDescription.Type.OFFER,
                doctor.lastReceived("offer").get("sdp").getAsString()));
        peer.createAnswer(new Sdp(), new MediaConstraints());
        // Waiting for a candidate as well guarantees exchangeCandidates has at least one to send.
        await(() -> local != null && !gathered.isEmpty());
        doctor.sendAnswer(local.description);
        exchangeCandidates();
        waitForConnected(meeting);
    }

    /** The app answered the doctor's call: the doctor's offer goes out, the app's answer and candidates come in. */
    public void offer(MeetingActivity meeting) throws InterruptedException {
        // The app signals ready when it accepts; the offer is only made after that.
        await(() -> doctor.lastReceived("ready") != null);
        peer.createOffer(new Sdp(), new MediaConstraints());
        await(() -> local != null && !gathered.isEmpty());
        doctor.sendOffer(local.description);
        await(() -> doctor.lastReceived("answer") != null && doctor.lastReceived("candidate") != null);
        peer.setRemoteDescription(new Sdp(), new SessionDescription(SessionDescription.Type.ANSWER,
                doctor.lastReceived("answer").get("sdp").getAsString()));
        exchangeCandidates();
        waitForConnected(meeting);
    }

    /** The app's candidates to the doctor's peer, then the doctor's to the app. */
    private void exchangeCandidates() {
        // received holds every message the doctor's side got; only candidate events are added,
        // their label parsed back to an int.
        for (JsonObject c : doctor.received()) {
            if (c.get("event").getAsString().equals("candidate")) {
                peer.addIceCandidate(new IceCandidate(c.get("id").getAsString(), Integer.parseInt(c.get("label").getAsString()),
                        c.get("candidate").getAsString()));
            }
        }
        // Each gathered candidate is sent with its mid, its line index as a string and its SDP
        // line.
        for (IceCandidate c : gathered) {
            doctor.sendCandidate(c.sdpMid, String.valueOf(c.sdpMLineIndex), c.sdp);
        }
    }

    private static void waitForConnected(MeetingActivity meeting) throws InterruptedException {
        TextView status = meeting.findViewById(R.id.textStatus);
        // Connected only once the status view shows the call_connected string.
        await(() -> meeting.getString(R.string.call_connected).contentEquals(status.getText()));
    }

    /** The doctor's offer or answer is set as soon as it is made. */
    private class Sdp implements SdpObserver {
        public void onCreateSuccess(SessionDescription sdp) {
            // Setting starts candidate gathering. The same observer is reused, so the set's
            // outcome arrives in onSetSuccess or onSetFailure below.
            peer.setLocalDescription(this, sdp);
            local = sdp;
        }

        public void onSetSuccess() {
        }

        public void onCreateFailure(String error) {
            // A failed create or set throws on the callback thread.
            throw new AssertionError(error);
        }

        public void onSetFailure(String error) {
            throw new AssertionError(error);
        }
    }

    private class Peer implements PeerConnection.Observer {
        /**
         * Only candidates are kept; the other state changes are not needed, since waitForConnected
         * checks the screen's status text instead.
         */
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

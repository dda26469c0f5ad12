/*
 * Runs one WebRTC call on top of the org.webrtc library. The screen calls
 * createPeerConnectionFactory, then createPeerConnection with its sinks, capturer and ICE servers,
 * then createOffer or createAnswer. Each local offer or answer is set on the connection by
 * LocalSdpObserver and handed out through PeerConnectionEvents. Remote descriptions come back
 * through setRemoteDescription, where RemoteSdpObserver passes offers on and clears isIceRestart
 * on answers. PCObserver turns ICE state changes into events and, on the answering side, restarts
 * ICE after a disconnect by reopening the camera and sending a new offer. close releases
 * everything, and the stats timer shares the connection with it under the client's lock.
 */
package com.melvarel.talktostar.WebRtcUtils;

import android.content.Context;
import android.util.Log;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One WebRTC call: the factory, the peer connection, the local camera and microphone tracks and
 * the remote video. Descriptions and candidates are handed to {@link PeerConnectionEvents}; the
 * screen sends them through the socket and passes the remote ones back in.
 */
public class PeerConnectionClient {

    private static final String TAG = "PCRTCClient";
    /**
     * Both the audio and the video track are added under this one stream id, so the peer sees them
     * as a single stream.
     */
    private static final List<String> STREAM_IDS = Collections.singletonList("local_stream");
    // Capture format used when the parameters leave width, height or frame rate at 0.
    private static final int DEFAULT_VIDEO_WIDTH = 1280;
    private static final int DEFAULT_VIDEO_HEIGHT = 720;
    private static final int DEFAULT_VIDEO_FPS = 30;

    /**
     * True while this side offers a restarted ICE session, so the screen sends its local
     * description as an offer even when it answered the call.
     */
    public boolean isIceRestart = false;

    private final Context appContext;
    private final EglBase rootEglBase;
    private final PeerConnectionParameters peerConnectionParameters;
    private final PeerConnectionEvents events;
    /**
     * A single observer handles every local offer and answer, including the restart offers from
     * restartIce.
     */
    private final SdpObserver localSdpObserver = new LocalSdpObserver();

    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private VideoSink localRender;
    /**
     * Each remote video track is attached to every sink in this list when it arrives.
     */
    private List<VideoSink> remoteSinks;
    private MediaConstraints sdpMediaConstraints;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    private VideoCapturer videoCapturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    /**
     * Starts true because capture begins only in startLocalVideo; stopVideoSource and
     * startVideoSource check it so repeated calls do nothing.
     */
    private boolean videoCapturerStopped = true;
    // Set by createOffer: the side that made the first offer never restarts ICE itself.
    private boolean isInitiator = false;
    private int videoWidth;
    private int videoHeight;
    private int videoFps;
    /**
     * Replaced on every enableStatsEvents call, so at most one timer runs.
     */
    private Timer statsTimer;

    /**
     * Settings of a call, in the order the screen passes them. The client uses the video switch,
     * the capture format, the hardware codec switch and the audio processing switch; the other
     * values keep the engine's defaults and are kept as given.
     */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean videoFlexfecEnabled;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean saveInputAudioToFile;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean disableWebRtcAGCAndHPF;
        public final boolean enableRtcEventLog;
        public final boolean useLegacyAudioDevice;
        public final DataChannel.Init dataChannelParameters;

        /**
         * Values are stored exactly as given; the client constructor, not this class, replaces a
         * zero width, height or frame rate.
         */
        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                                        int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate,
                                        String videoCodec, boolean videoCodecHwAcceleration,
                                        boolean videoFlexfecEnabled, int audioStartBitrate, String audioCodec,
                                        boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                                        boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                                        boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF,
                                        boolean enableRtcEventLog, boolean useLegacyAudioDevice,
                                        DataChannel.Init dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.saveInputAudioToFile = saveInputAudioToFile;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
            this.enableRtcEventLog = enableRtcEventLog;
            this.useLegacyAudioDevice = useLegacyAudioDevice;
            this.dataChannelParameters = dataChannelParameters;
        }
    }

    /**
     * What the peer connection reports to the call screen. Callbacks arrive on WebRTC's own
     * threads.
     */
    public interface PeerConnectionEvents {
        /** A remote offer is set; the screen answers it. */
        void onRemoteDescription(SessionDescription sessionDescription);

        /** A local offer or answer is ready to be sent. */
        void onLocalDescription(SessionDescription localSdp);

        /**
         * Each local candidate as it is gathered, for the screen to send to the peer.
         */
        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        /**
         * On the answering side an ICE restart follows this call at once.
         */
        void onIceDisconnected();

        /**
         * Only reported; no restart follows a failure.
         */
        void onIceFailed();

        void onIceChecking();

        /**
         * Called last in close, after every resource is released, with close's flag.
         */
        void onPeerConnectionClosed(boolean isClosed);

        /**
         * Called from WebRTC's stats callback, started from the stats timer's thread.
         */
        void onPeerConnectionStatsReady(StatsReport[] reports);

        /** Asks for a fresh camera capturer when the call is renegotiated; null when none opens. */
        VideoCapturer onReNegotiation();

        void onPeerConnectionError(String description);
    }

    public PeerConnectionClient(Context appContext, EglBase eglBase,
                                PeerConnectionParameters peerConnectionParameters, PeerConnectionEvents events) {
        this.appContext = appContext;
        this.rootEglBase = eglBase;
        this.peerConnectionParameters = peerConnectionParameters;
        this.events = events;
        // Only an exact 0 is replaced: videoWidth 0 becomes 1280, while 640 stays 640.
        videoWidth = peerConnectionParameters.videoWidth == 0 ? DEFAULT_VIDEO_WIDTH : peerConnectionParameters.videoWidth;
        videoHeight = peerConnectionParameters.videoHeight == 0 ? DEFAULT_VIDEO_HEIGHT : peerConnectionParameters.videoHeight;
        videoFps = peerConnectionParameters.videoFps == 0 ? DEFAULT_VIDEO_FPS : peerConnectionParameters.videoFps;
    }

    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        // The library must be initialized before the factory builder is used, so this runs first.
        PeerConnectionFactory.initialize(
                PeerConnectionFactory.InitializationOptions.builder(appContext).createInitializationOptions());

        VideoEncoderFactory encoderFactory;
        VideoDecoderFactory decoderFactory;
        // The hardware factories share the root EGL context; in the library's signature the two
        // flags turn Intel VP8 encoding on and H.264 High Profile off.
        if (peerConnectionParameters.videoCodecHwAcceleration) {
            encoderFactory = new DefaultVideoEncoderFactory(rootEglBase.getEglBaseContext(), true, false);
            decoderFactory = new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext());
        } else {
            encoderFactory = new SoftwareVideoEncoderFactory();
            decoderFactory = new SoftwareVideoDecoderFactory();
        }
        // The factory must exist before createPeerConnection, which builds the connection, sources
        // and tracks from it.
        factory = PeerConnectionFactory.builder()
                .setOptions(options)
                .setVideoEncoderFactory(encoderFactory)
                .setVideoDecoderFactory(decoderFactory)
                .createPeerConnectionFactory();
    }

    /**
     * Builds the peer connection with the microphone track and, when a capturer is given, the
     * camera track shown in localRender. Remote video goes to every sink in remoteSinks.
     */
    public void createPeerConnection(VideoSink localRender, List<VideoSink> remoteSinks,
                                     VideoCapturer videoCapturer, SignalingParameters signalingParameters) {
        this.localRender = localRender;
        this.remoteSinks = remoteSinks;
        this.videoCapturer = videoCapturer;

        // These constraints are reused for every offer and answer and copied into restart offers.
        // With videoCallEnabled false the pair reads OfferToReceiveVideo=false, so only audio is
        // asked for.
        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                String.valueOf(peerConnectionParameters.videoCallEnabled)));

        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(signalingParameters.iceServers);
        // Unified Plan is set explicitly; tracks are added one at a time with addTrack and remote
        // ones arrive through onAddTrack.
        rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
        peerConnection = factory.createPeerConnection(rtcConfig, new PCObserver());

        MediaConstraints audioConstraints = new MediaConstraints();
        // With noAudioProcessing true these four stages are switched off; with false the
        // constraints stay empty and the engine's defaults apply.
        if (peerConnectionParameters.noAudioProcessing) {
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
            audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
        }
        audioSource = factory.createAudioSource(audioConstraints);
        localAudioTrack = factory.createAudioTrack("local_audio", audioSource);
        // The microphone track is always added, so addRemoveAudioTrack needs createPeerConnection
        // to have run first.
        peerConnection.addTrack(localAudioTrack, STREAM_IDS);

        // Without a capturer the call is audio only: localVideoTrack stays null, so
        // setVideoEnabled and the capture methods do nothing.
        if (videoCapturer != null) {
            startLocalVideo();
        }
    }

    public void createOffer() {
        // Marks this side as the one that restarts nothing when ICE disconnects.
        isInitiator = true;
        peerConnection.createOffer(localSdpObserver, sdpMediaConstraints);
    }

    public void createAnswer() {
        peerConnection.createAnswer(localSdpObserver, sdpMediaConstraints);
    }

    public void setRemoteDescription(SessionDescription sdp) {
        // A new observer per call keeps the description, so onSetSuccess can tell an offer from an
        // answer.
        peerConnection.setRemoteDescription(new RemoteSdpObserver(sdp), sdp);
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        peerConnection.addIceCandidate(candidate);
    }

    /**
     * Turns the camera track on or off; the remote video is not affected.
     */
    public void setVideoEnabled(boolean enable) {
        if (localVideoTrack != null) {
            localVideoTrack.setEnabled(enable);
        }
    }

    /**
     * Mutes (false) or unmutes (true) the microphone track.
     */
    public void addRemoveAudioTrack(boolean enable) {
        // The track is created in createPeerConnection; calling this earlier throws a
        // NullPointerException.
        localAudioTrack.setEnabled(enable);
    }

    public void switchCamera() {
        // Capturers that are not cameras are left alone; the null handler means no callback
        // reports the switch.
        if (videoCapturer instanceof CameraVideoCapturer) {
            ((CameraVideoCapturer) videoCapturer).switchCamera(null);
        }
    }

    public void changeCaptureFormat(int width, int height, int framerate) {
        if (videoCapturer != null) {
            videoCapturer.changeCaptureFormat(width, height, framerate);
        }
    }

    public void stopVideoSource() {
        // The capturer is marked stopped even when the wait is interrupted; the interrupt flag is
        // restored for the caller.
        if (videoCapturer != null && !videoCapturerStopped) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            videoCapturerStopped = true;
        }
    }

    public void startVideoSource() {
        // Capture resumes at the format worked out in the constructor; changeCaptureFormat does
        // not change those fields.
        if (videoCapturer != null && videoCapturerStopped) {
            videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
            videoCapturerStopped = false;
        }
    }

    /**
     * Reports the connection's statistics every periodMs while enabled.
     */
    public void enableStatsEvents(boolean enable, int periodMs) {
        // Any running timer is cancelled first, so enable false only stops reports and enable true
        // restarts them with the new period.
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (enable) {
            statsTimer = new Timer();
            // First report at once, then every periodMs: with 1000 the reports come at 0, 1000 and
            // 2000 ms; Timer rejects a period of 0 or less when enabled.
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Shares the client's lock with close, so getStats never runs while the
                    // connection is being disposed.
                    synchronized (PeerConnectionClient.this) {
                        if (peerConnection != null) {
                            peerConnection.getStats(reports -> events.onPeerConnectionStatsReady(reports), null);
                        }
                    }
                }
            }, 0, periodMs);
        }
    }

    /**
     * Ends the call's media and releases the connection and the factory. The flag is handed on to
     * onPeerConnectionClosed.
     */
    public void close(boolean isRemoteHangUp) {
        // The timer stops first so no stats request starts during teardown.
        enableStatsEvents(false, 0);
        synchronized (this) {
            if (peerConnection != null) {
                // The connection goes first and the factory last, since the sources, tracks and
                // connection were all made from the factory.
                peerConnection.dispose();
                peerConnection = null;
            }
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        if (videoCapturer != null) {
            // Runs before the field is nulled, since stopVideoSource works on videoCapturer.
            stopVideoSource();
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
        events.onPeerConnectionClosed(isRemoteHangUp);
    }

    /**
     * Starts videoCapturer. The first time, it also makes the video source and the camera track
     * and adds the track to the connection.
     */
    private void startLocalVideo() {
        // A null source means the first start; on later starts from restartIce the source, track
        // and texture helper are reused and only the new capturer is set up.
        if (videoSource == null) {
            surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
            videoSource = factory.createVideoSource(videoCapturer.isScreencast());
            localVideoTrack = factory.createVideoTrack("local_video", videoSource);
            localVideoTrack.addSink(localRender);
            peerConnection.addTrack(localVideoTrack, STREAM_IDS);
        }
        // The capturer must be initialized with the source's observer before startCapture, or its
        // frames have nowhere to go.
        videoCapturer.initialize(surfaceTextureHelper, appContext, videoSource.getCapturerObserver());
        videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
        videoCapturerStopped = false;
    }

    /**
     * The answering side restarts ICE when the connection drops: the camera is reopened with a
     * fresh capturer and a new offer with new ICE credentials goes out.
     */
    private void restartIce() {
        isIceRestart = true;
        // An audio-only call never asks for a capturer; when the screen returns null the current
        // capturer is kept as it is.
        VideoCapturer capturer = peerConnectionParameters.videoCallEnabled ? events.onReNegotiation() : null;
        if (capturer != null) {
            if (videoCapturer != null) {
                // The old capturer is stopped and disposed before the new one starts, so the
                // camera is free for it.
                stopVideoSource();
                videoCapturer.dispose();
            }
            videoCapturer = capturer;
            startLocalVideo();
        }
        MediaConstraints restartConstraints = new MediaConstraints();
        // The shared constraints are copied, so IceRestart is added to this offer only and later
        // offers and answers stay plain.
        restartConstraints.mandatory.addAll(sdpMediaConstraints.mandatory);
        restartConstraints.mandatory.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
        // The result goes through localSdpObserver to onLocalDescription; isIceRestart stays true
        // until the peer's answer is set.
        peerConnection.createOffer(localSdpObserver, restartConstraints);
    }

    /**
     * Forwards the connection's callbacks to the events, on WebRTC's threads.
     */
    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            events.onIceCandidate(candidate);
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            events.onIceCandidatesRemoved(candidates);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            Log.d(TAG, "IceConnectionState: " + newState);
            switch (newState) {
                case CHECKING:
                    events.onIceChecking();
                    break;
                case CONNECTED:
                    events.onIceConnected();
                    break;
                case DISCONNECTED:
                    events.onIceDisconnected();
                    // Of two peers running this client, only the answering one sends the restart
                    // offer, so both do not offer at once.
                    if (!isInitiator) {
                        restartIce();
                    }
                    break;
                case FAILED:
                    events.onIceFailed();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            MediaStreamTrack track = receiver.track();
            // Only video tracks are attached here; remote audio needs no sink.
            if (track instanceof VideoTrack) {
                for (VideoSink remoteSink : remoteSinks) {
                    ((VideoTrack) track).addSink(remoteSink);
                }
            }
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            Log.d(TAG, "SignalingState: " + newState);
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
        }

        @Override
        public void onRenegotiationNeeded() {
            // Offers are made only when the screen asks for one or ICE is restarted.
        }
    }

    /**
     * Sets each offer or answer made here as the local description and hands it to the screen.
     */
    private class LocalSdpObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // This observer is also the callback for setLocalDescription; the description is
            // handed out without waiting for that set to succeed.
            peerConnection.setLocalDescription(this, sdp);
            events.onLocalDescription(sdp);
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            events.onPeerConnectionError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            events.onPeerConnectionError("setSDP error: " + error);
        }
    }

    /**
     * A remote offer, once set, is handed to the screen to be answered. A remote answer ends an
     * ICE restart.
     */
    private class RemoteSdpObserver implements SdpObserver {
        private final SessionDescription sdp;

        RemoteSdpObserver(SessionDescription sdp) {
            this.sdp = sdp;
        }

        @Override
        public void onSetSuccess() {
            // An answer can only follow an offer this side sent, so setting one ends a restart:
            // restart offer, remote answer set, flag false.
            if (sdp.type == SessionDescription.Type.OFFER) {
                events.onRemoteDescription(sdp);
            } else {
                isIceRestart = false;
            }
        }

        /**
         * Used only for setRemoteDescription, so the create callbacks never fire.
         */
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
        }

        @Override
        public void onCreateFailure(String error) {
        }

        @Override
        public void onSetFailure(String error) {
            events.onPeerConnectionError("setSDP error: " + error);
        }
    }
}

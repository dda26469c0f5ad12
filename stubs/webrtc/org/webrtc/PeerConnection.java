// Stands in for the WebRTC media engine (org.webrtc of io.getstream:stream-webrtc-android), whose
// native libraries cannot load on this JVM. The files of this folder hold just the classes and members
// the app calls, with the real signatures; the test and start class path puts them ahead of the real
// package. No media is captured, coded, sent or drawn. A peer connection writes its offer or answer as
// SDP text, gathers one host candidate on 127.0.0.1 per media line as "candidate:" text (nothing is
// opened), and reports ICE checking then connected once both descriptions are set and a remote
// candidate has arrived. Observers are called in order on the factory's signalling thread.
package org.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnection {

    /**
     * The library's enum also has COMPLETED and CLOSED. This stub never sets FAILED or
     * DISCONNECTED: it moves only from NEW to CHECKING to CONNECTED.
     */
    public enum IceConnectionState {
        NEW,
        CHECKING,
        CONNECTED,
        FAILED,
        DISCONNECTED
    }

    /**
     * The library also has the two pranswer states and CLOSED. Here, setting an answer always
     * returns the connection to STABLE.
     */
    public enum SignalingState {
        STABLE,
        HAVE_LOCAL_OFFER,
        HAVE_REMOTE_OFFER
    }

    public enum IceGatheringState {
        NEW,
        GATHERING,
        COMPLETE
    }

    public enum SdpSemantics {
        UNIFIED_PLAN
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.urls = Arrays.asList(uri);
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return urls + " [" + username + ":" + password + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /**
     * Of these callbacks, this stub calls only onSignalingChange, onIceConnectionChange,
     * onIceGatheringChange, onIceCandidate, onAddTrack and onRenegotiationNeeded. The library also
     * reports receiving changes, removed candidates and remote data channels.
     */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    /** One "m=" section of a description. msid is "streamId trackId" when the section sends a track. */
    private static class MediaLine {
        final String kind;
        final String mid;
        final String direction;
        final String msid;

        MediaLine(String kind, String mid, String direction, String msid) {
            this.kind = kind;
            this.mid = mid;
            this.direction = direction;
            this.msid = msid;
        }
    }

    private static final List<String> DIRECTIONS = Arrays.asList("sendrecv", "sendonly", "recvonly", "inactive");
    // Each candidate made in this JVM names a port of its own, as gathered ports would be.
    private static final AtomicInteger nextPort = new AtomicInteger(50000);

    private final Executor signalingThread;
    private final Observer observer;
    private final List<MediaStreamTrack> localTracks = new ArrayList<>();
    private final Map<MediaStreamTrack, String> localStreamIds = new HashMap<>();
    private final List<String> remoteTrackIds = new ArrayList<>();
    private final long sessionId = ThreadLocalRandom.current().nextLong(1, Long.MAX_VALUE);
    private int sessionVersion = 2;
    private String iceUfrag;
    private String icePwd;
    private String gatheredUfrag;
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private int remoteCandidates;
    private volatile boolean closed;

    PeerConnection(Executor signalingThread, Observer observer) {
        this.signalingThread = signalingThread;
        this.observer = observer;
        newIceCredentials();
    }

    /** Offers a line per local track, and a receive-only line for a kind asked for with OfferToReceive*. */
    public synchronized void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (isSet(constraints, "IceRestart", "true")) {
            newIceCredentials();
        }
        List<MediaLine> lines = new ArrayList<>();
        for (MediaStreamTrack track : localTracks) {
            boolean receive = !isSet(constraints, receiveKey(track.kind()), "false");
            lines.add(new MediaLine(track.kind(), String.valueOf(lines.size()), direction(true, receive), msid(track)));
        }
        for (String kind : Arrays.asList(MediaStreamTrack.AUDIO_TRACK_KIND, MediaStreamTrack.VIDEO_TRACK_KIND)) {
            if (localTrack(kind) == null && isSet(constraints, receiveKey(kind), "true")) {
                lines.add(new MediaLine(kind, String.valueOf(lines.size()), "recvonly", null));
            }
        }
        // The written offer has one codec per kind and no DTLS fingerprint, where the library's
        // offer lists many codecs and carries a fingerprint.
        SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, write(lines, "actpass"));
        post(() -> sdpObserver.onCreateSuccess(offer));
    }

    /** Answers each line of the remote offer: it sends a local track of that kind where the offer receives. */
    public synchronized void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
            post(() -> sdpObserver.onCreateFailure(
                    "PeerConnection cannot create an answer in a state other than have-remote-offer or have-local-pranswer."));
            return;
        }
        List<MediaLine> lines = new ArrayList<>();
        for (MediaLine remote : parse(remoteDescription.description)) {
            MediaStreamTrack track = localTrack(remote.kind);
            boolean send = track != null && receives(remote.direction);
            lines.add(new MediaLine(remote.kind, remote.mid, direction(send, sends(remote.direction)), send ? msid(track) : null));
        }
        SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, write(lines, "active"));
        post(() -> sdpObserver.onCreateSuccess(answer));
    }

    /** A description with new ICE credentials starts gathering candidates for them. */
    public synchronized void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SignalingState next = nextState(sdp.type, true);
        if (next == null) {
            failSet(sdpObserver, "local", sdp);
            return;
        }
        localDescription = sdp;
        setSignalingState(next);
        post(sdpObserver::onSetSuccess);
        String ufrag = value(sdp.description, "a=ice-ufrag:");
        if (!ufrag.equals(gatheredUfrag)) {
            gatheredUfrag = ufrag;
            post(() -> observer.onIceGatheringChange(IceGatheringState.GATHERING));
            List<MediaLine> lines = parse(sdp.description);
            for (int index = 0; index < lines.size(); index++) {
                IceCandidate candidate = new IceCandidate(lines.get(index).mid, index, "candidate:" + (index + 1)
                        + " 1 udp 2122260223 127.0.0.1 " + nextPort.getAndIncrement() + " typ host generation 0 ufrag " + ufrag);
                post(() -> observer.onIceCandidate(candidate));
            }
            post(() -> observer.onIceGatheringChange(IceGatheringState.COMPLETE));
        }
        updateIceConnection();
    }

    /** Each track the remote side sends for the first time is announced by onAddTrack. */
    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        // Only the presence of an a=ice-ufrag line is checked. The library parses the whole text
        // and rejects, among other things, a description that has no DTLS fingerprint.
        if (sdp.description == null || value(sdp.description, "a=ice-ufrag:") == null) {
            post(() -> sdpObserver.onSetFailure("Failed to parse SessionDescription. " + sdp.description));
            return;
        }
        SignalingState next = nextState(sdp.type, false);
        if (next == null) {
            failSet(sdpObserver, "remote", sdp);
            return;
        }
        remoteDescription = sdp;
        setSignalingState(next);
        for (MediaLine line : parse(sdp.description)) {
            String trackId = line.msid == null ? line.mid : line.msid.substring(line.msid.indexOf(' ') + 1);
            if (sends(line.direction) && !remoteTrackIds.contains(trackId)) {
                remoteTrackIds.add(trackId);
                MediaStreamTrack track = line.kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND)
                        ? new AudioTrack(trackId) : new VideoTrack(trackId);
                post(() -> observer.onAddTrack(new RtpReceiver(track), new MediaStream[] {new MediaStream()}));
            }
        }
        post(sdpObserver::onSetSuccess);
        updateIceConnection();
    }

    /** Takes a remote candidate; false while there is no remote description for it. */
    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null) {
            return false;
        }
        // The candidate's text, mid and ufrag are never read, so any candidate counts. The library
        // rejects a candidate it cannot parse or cannot match to a media line.
        remoteCandidates++;
        updateIceConnection();
        return true;
    }

    public synchronized RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        // The same track may be added twice here. The library refuses a track that already has a
        // sender, and its Java binding then throws IllegalStateException.
        localTracks.add(track);
        localStreamIds.put(track, streamIds.isEmpty() ? "-" : streamIds.get(0));
        post(observer::onRenegotiationNeeded);
        return new RtpSender();
    }

    /** One report of the candidate pair: whether it is connected. */
    public synchronized boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        // This gives a single report, where the library's legacy stats give many more, per track,
        // transport and candidate pair.
        StatsReport report = new StatsReport("Conn-0-0", "googCandidatePair", System.currentTimeMillis(),
                new StatsReport.Value[] {new StatsReport.Value("googActiveConnection",
                        String.valueOf(iceConnectionState == IceConnectionState.CONNECTED))});
        post(() -> statsObserver.onComplete(new StatsReport[] {report}));
        return true;
    }

    /** Closes the connection: nothing it queued reaches an observer any more. */
    public void dispose() {
        closed = true;
    }

    private void post(Runnable callback) {
        if (!closed) {
            signalingThread.execute(() -> {
                if (!closed) {
                    callback.run();
                }
            });
        }
    }

    private void updateIceConnection() {
        if (iceConnectionState == IceConnectionState.NEW && localDescription != null && remoteDescription != null
                && remoteCandidates > 0) {
            setIceConnectionState(IceConnectionState.CHECKING);
            setIceConnectionState(IceConnectionState.CONNECTED);
        }
    }

    private void setIceConnectionState(IceConnectionState state) {
        iceConnectionState = state;
        post(() -> observer.onIceConnectionChange(state));
    }

    private void setSignalingState(SignalingState state) {
        if (state != signalingState) {
            signalingState = state;
            post(() -> observer.onSignalingChange(state));
        }
    }

    /** The state after setting an offer or answer here (local) or from the other side, or null where it may not be set. */
    private SignalingState nextState(SessionDescription.Type type, boolean local) {
        if (type == SessionDescription.Type.OFFER) {
            SignalingState haveOffer = local ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
            return signalingState == SignalingState.STABLE || signalingState == haveOffer ? haveOffer : null;
        }
        SignalingState offered = local ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
        return signalingState == offered ? SignalingState.STABLE : null;
    }

    private void failSet(SdpObserver sdpObserver, String side, SessionDescription sdp) {
        String error = "Failed to set " + side + " " + sdp.type.name().toLowerCase() + " sdp: Called in wrong state: "
                + signalingState.name().toLowerCase();
        post(() -> sdpObserver.onSetFailure(error));
    }

    private void newIceCredentials() {
        String random = UUID.randomUUID().toString().replace("-", "");
        iceUfrag = random.substring(0, 4);
        icePwd = random.substring(8, 32);
    }

    private MediaStreamTrack localTrack(String kind) {
        for (MediaStreamTrack track : localTracks) {
            if (track.kind().equals(kind)) {
                return track;
            }
        }
        return null;
    }

    private String msid(MediaStreamTrack track) {
        return localStreamIds.get(track) + " " + track.id();
    }

    private String write(List<MediaLine> lines, String setup) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + sessionId + " " + sessionVersion++ + " IN IP4 127.0.0.1\r\n"
                + "s=-\r\nt=0 0\r\na=group:BUNDLE");
        for (MediaLine line : lines) {
            sdp.append(' ').append(line.mid);
        }
        sdp.append("\r\n");
        for (MediaLine line : lines) {
            boolean audio = line.kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND);
            String payload = audio ? "111" : "96";
            sdp.append("m=").append(line.kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(payload).append("\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=ice-ufrag:").append(iceUfrag).append("\r\n")
                    .append("a=ice-pwd:").append(icePwd).append("\r\n")
                    .append("a=setup:").append(setup).append("\r\n")
                    .append("a=mid:").append(line.mid).append("\r\n")
                    .append("a=").append(line.direction).append("\r\n");
            if (line.msid != null) {
                sdp.append("a=msid:").append(line.msid).append("\r\n");
            }
            sdp.append("a=rtcp-mux\r\n")
                    .append("a=rtpmap:").append(payload).append(audio ? " opus/48000/2" : " VP8/90000").append("\r\n");
        }
        return sdp.toString();
    }

    private static List<MediaLine> parse(String sdp) {
        List<MediaLine> lines = new ArrayList<>();
        String kind = null;
        String mid = null;
        String direction = null;
        String msid = null;
        for (String line : (sdp + "\r\nm=end").split("\r?\n")) {
            if (line.startsWith("m=")) {
                if (kind != null) {
                    lines.add(new MediaLine(kind, mid, direction, msid));
                }
                kind = line.substring(2).split(" ")[0];
                mid = String.valueOf(lines.size());
                direction = "sendrecv";
                msid = null;
            } else if (line.startsWith("a=mid:")) {
                mid = line.substring(6);
            } else if (line.startsWith("a=msid:")) {
                msid = line.substring(7);
            } else if (line.startsWith("a=") && DIRECTIONS.contains(line.substring(2))) {
                direction = line.substring(2);
            }
        }
        return lines;
    }

    private static String value(String sdp, String prefix) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith(prefix)) {
                return line.substring(prefix.length());
            }
        }
        return null;
    }

    private static boolean isSet(MediaConstraints constraints, String key, String value) {
        for (MediaConstraints.KeyValuePair pair : constraints.mandatory) {
            if (pair.getKey().equals(key) && pair.getValue().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String receiveKey(String kind) {
        return kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND) ? "OfferToReceiveAudio" : "OfferToReceiveVideo";
    }

    private static String direction(boolean send, boolean receive) {
        return send ? (receive ? "sendrecv" : "sendonly") : (receive ? "recvonly" : "inactive");
    }

    private static boolean sends(String direction) {
        return direction.equals("sendrecv") || direction.equals("sendonly");
    }

    private static boolean receives(String direction) {
        return direction.equals("sendrecv") || direction.equals("recvonly");
    }
}

// Stands in for the WebRTC media engine (org.webrtc), which cannot load on this JVM: see PeerConnection.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id, AUDIO_TRACK_KIND);
    }
}

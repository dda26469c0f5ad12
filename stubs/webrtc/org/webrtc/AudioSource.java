// Stands in for the WebRTC media engine (org.webrtc), which cannot load on this JVM: see PeerConnection.
package org.webrtc;

/** The microphone: nothing is recorded. */
public class AudioSource {
    AudioSource() {
    }

    public void dispose() {
    }
}

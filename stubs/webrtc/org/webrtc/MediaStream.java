// Stands in for the WebRTC media engine (org.webrtc), which cannot load on this JVM: see PeerConnection.
package org.webrtc;

/** The remote stream a received track belongs to. */
public class MediaStream {
    MediaStream() {
    }
}

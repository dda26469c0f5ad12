// Stands in for the WebRTC media engine (org.webrtc), which cannot load on this JVM: see PeerConnection.
package org.webrtc;

/** A video frame: none is ever made here. */
public class VideoFrame {
    private VideoFrame() {
    }
}

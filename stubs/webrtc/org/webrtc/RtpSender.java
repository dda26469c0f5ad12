// Stands in for the WebRTC media engine (org.webrtc), which cannot load on this JVM: see PeerConnection.
package org.webrtc;

/** Sends one local track. */
public class RtpSender {
    RtpSender() {
    }
}

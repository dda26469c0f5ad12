// Stands in for the WebRTC media engine (org.webrtc), which cannot load on this JVM: see PeerConnection.
package org.webrtc;

/** Takes a capturer's frames; no capturer here makes any. */
public interface CapturerObserver {
}

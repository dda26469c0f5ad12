// Stands in for the WebRTC media engine (org.webrtc), which cannot load on this JVM: see PeerConnection.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}

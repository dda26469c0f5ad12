// Stands in for the WebRTC media engine (org.webrtc), which cannot load on this JVM: see PeerConnection.
package org.webrtc;

/** Data channels are never opened here; the class is there for the observer's and the settings' types. */
public class DataChannel {

    public static class Init {
    }

    private DataChannel() {
    }
}

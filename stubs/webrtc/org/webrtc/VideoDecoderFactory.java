// Stands in for the WebRTC media engine (org.webrtc), which cannot load on this JVM: see PeerConnection.
package org.webrtc;

/** Makes video decoders: no video is coded here. */
public interface VideoDecoderFactory {
}

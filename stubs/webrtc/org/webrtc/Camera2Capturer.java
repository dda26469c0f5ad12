// Stands in for the WebRTC media engine (org.webrtc), which cannot load on this JVM: see PeerConnection.
package org.webrtc;

import android.content.Context;

/** A camera capturer that opens no camera and makes no frames. */
public class Camera2Capturer implements CameraVideoCapturer {

    public Camera2Capturer(Context context, String cameraName, CameraEventsHandler eventsHandler) {
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
    }

    @Override
    public void stopCapture() {
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
    }
}

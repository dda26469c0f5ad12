package com.melvarel.talktostar.constants;

import com.melvarel.talktostar.WebRtcUtils.AppRTCConfig;

/**
 * WebRTC call settings read by the call screen.
 */
public class WebRTCConstants {

    /**
     * Whether the video call shows the capture-quality slider. Same as the AppRTC default.
     */
    public static final boolean captureQualitySlider = AppRTCConfig.VIDEO_CAPTUREQUALITYSLIDER_ENABLED;
}

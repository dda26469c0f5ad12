package com.melvarel.talktostar.WebRtcUtils;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

/**
 * Call audio for the meeting screen: communication mode while the call runs, and the output on
 * the speakerphone or the earpiece as the user chooses.
 */
public class AppRTCAudioManager {

    private static final String TAG = "AppRTCAudioManager";

    /**
     * The outputs a call can be routed to.
     */
    public enum AudioDevice {
        SPEAKER_PHONE,
        EARPIECE
    }

    /**
     * Told the selected output and the available ones each time the output is set.
     */
    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final AudioManager audioManager;
    private final Set<AudioDevice> audioDevices = EnumSet.allOf(AudioDevice.class);
    private AudioManagerEvents audioManagerEvents;
    // A call starts on the speakerphone, as the call screen's speaker button does.
    private AudioDevice selectedAudioDevice = AudioDevice.SPEAKER_PHONE;
    private int savedAudioMode;
    private boolean savedIsSpeakerPhoneOn;
    private boolean savedIsMicrophoneMute;

    private AppRTCAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    /**
     * Saves the audio state that stop() restores, then puts the device in communication mode with
     * the microphone on and the selected output.
     */
    public void start(AudioManagerEvents audioManagerEvents) {
        this.audioManagerEvents = audioManagerEvents;
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();

        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        setDefaultAudioDevice(selectedAudioDevice);
    }

    public void stop() {
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMicrophoneMute(savedIsMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        audioManagerEvents = null;
    }

    /**
     * Routes the call to the speakerphone or to the earpiece.
     */
    public void setDefaultAudioDevice(AudioDevice defaultDevice) {
        selectedAudioDevice = defaultDevice;
        audioManager.setSpeakerphoneOn(defaultDevice == AudioDevice.SPEAKER_PHONE);
        Log.d(TAG, "setDefaultAudioDevice: " + defaultDevice);
        // Nobody listens before start() or after stop().
        if (audioManagerEvents != null) {
            audioManagerEvents.onAudioDeviceChanged(selectedAudioDevice, audioDevices);
        }
    }
}

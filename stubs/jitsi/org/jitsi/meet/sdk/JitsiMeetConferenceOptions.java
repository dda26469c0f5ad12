// Stand-in for org.jitsi.meet.sdk.JitsiMeetConferenceOptions (and its Builder) of the Jitsi Meet SDK,
// which is not served here: the room and settings a JitsiMeetView joins with, parcelable for intents.
package org.jitsi.meet.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class JitsiMeetConferenceOptions implements Parcelable {

    String room;
    String displayName;
    boolean audioMuted;
    boolean videoMuted;
    boolean welcomePageEnabled;
    Bundle featureFlags = new Bundle();

    private JitsiMeetConferenceOptions() {
    }

    private JitsiMeetConferenceOptions(Parcel in) {
        room = in.readString();
        displayName = in.readString();
        audioMuted = in.readInt() == 1;
        videoMuted = in.readInt() == 1;
        welcomePageEnabled = in.readInt() == 1;
        featureFlags = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(room);
        dest.writeString(displayName);
        dest.writeInt(audioMuted ? 1 : 0);
        dest.writeInt(videoMuted ? 1 : 0);
        dest.writeInt(welcomePageEnabled ? 1 : 0);
        dest.writeBundle(featureFlags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JitsiMeetConferenceOptions> CREATOR = new Creator<JitsiMeetConferenceOptions>() {
        @Override
        public JitsiMeetConferenceOptions createFromParcel(Parcel in) {
            return new JitsiMeetConferenceOptions(in);
        }

        @Override
        public JitsiMeetConferenceOptions[] newArray(int size) {
            return new JitsiMeetConferenceOptions[size];
        }
    };

    public static class Builder {

        private final JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions();

        /**
         * @param room a room name or the full URL of the room
         */
        public Builder setRoom(String room) {
            options.room = room;
            return this;
        }

        /**
         * Reads the display name at once, so a null user info throws here, whereas the SDK keeps
         * the user info object as given.
         */
        public Builder setUserInfo(JitsiMeetUserInfo userInfo) {
            options.displayName = userInfo.displayName;
            return this;
        }

        public Builder setAudioMuted(boolean audioMuted) {
            options.audioMuted = audioMuted;
            return this;
        }

        public Builder setVideoMuted(boolean videoMuted) {
            options.videoMuted = videoMuted;
            return this;
        }

        public Builder setWelcomePageEnabled(boolean welcomePageEnabled) {
            options.welcomePageEnabled = welcomePageEnabled;
            return this;
        }

        public Builder setFeatureFlag(String flag, boolean value) {
            options.featureFlags.putBoolean(flag, value);
            return this;
        }

        /**
         * Hands back the builder's single instance, where the SDK's build makes a new options
         * object, so a setter called after build changes options that were already built.
         */
        public JitsiMeetConferenceOptions build() {
            return options;
        }
    }
}

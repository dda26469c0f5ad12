// Stand-in for org.jitsi.meet.sdk.JitsiMeetUserInfo of the Jitsi Meet SDK, which is not served here:
// the user shown in the conference.
package org.jitsi.meet.sdk;

public class JitsiMeetUserInfo {

    String displayName;

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}

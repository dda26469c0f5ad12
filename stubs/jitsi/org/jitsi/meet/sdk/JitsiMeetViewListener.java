// Stand-in for org.jitsi.meet.sdk.JitsiMeetViewListener of the Jitsi Meet SDK, which is not served here:
// the conference events a JitsiMeetView reports.
package org.jitsi.meet.sdk;

import java.util.Map;

public interface JitsiMeetViewListener {

    void onConferenceWillJoin(Map<String, Object> data);

    void onConferenceJoined(Map<String, Object> data);

    void onConferenceTerminated(Map<String, Object> data);
}

// Stand-in for org.jitsi.meet.sdk.JitsiMeetActivityInterface of the Jitsi Meet SDK, which is not served
// here: the activity through which the conference asks for permissions.
package org.jitsi.meet.sdk;

import com.facebook.react.modules.core.PermissionListener;

public interface JitsiMeetActivityInterface {

    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}

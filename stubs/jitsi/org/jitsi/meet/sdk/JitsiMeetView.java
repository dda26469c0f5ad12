// Stand-in for org.jitsi.meet.sdk.JitsiMeetView of the Jitsi Meet SDK, which is not served here (its
// conference runs in React Native with native media): a plain view that joins and leaves a room,
// reporting both to its listener, and shows the room with a hang-up button.
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class JitsiMeetView extends FrameLayout {

    private JitsiMeetViewListener listener;
    private JitsiMeetConferenceOptions conference;
    private final TextView roomText;

    public JitsiMeetView(Context context) {
        super(context);
        roomText = new TextView(context);
        addView(roomText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button hangUp = new Button(context);
        hangUp.setText("Hang up");
        hangUp.setOnClickListener(v -> leave());
        addView(hangUp, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public JitsiMeetViewListener getListener() {
        return listener;
    }

    public void setListener(JitsiMeetViewListener listener) {
        this.listener = listener;
    }

    /**
     * Joins the room of the options and reports will-join and joined, each with the room URL.
     * Options without a room (or none at all) join nothing.
     */
    public void join(JitsiMeetConferenceOptions options) {
        if (options == null || options.room == null) {
            return;
        }
        conference = options;
        roomText.setText(options.room);
        if (listener != null) {
            listener.onConferenceWillJoin(eventData(options));
            listener.onConferenceJoined(eventData(options));
        }
    }

    /**
     * Leaves the current room, if any, and reports it terminated with the room URL.
     */
    public void leave() {
        if (conference == null) {
            return;
        }
        JitsiMeetConferenceOptions left = conference;
        // Cleared first, so a listener that leaves again from its callback ends nothing twice.
        conference = null;
        roomText.setText("");
        if (listener != null) {
            listener.onConferenceTerminated(eventData(left));
        }
    }

    /**
     * Puts the hosting activity into picture-in-picture while in a conference whose
     * "pip.enabled" feature flag is set.
     */
    public void enterPictureInPicture() {
        if (conference != null && conference.featureFlags.getBoolean("pip.enabled", false)) {
            ((Activity) getContext()).enterPictureInPictureMode(new PictureInPictureParams.Builder().build());
        }
    }

    private static Map<String, Object> eventData(JitsiMeetConferenceOptions options) {
        Map<String, Object> data = new HashMap<>();
        data.put("url", options.room);
        return data;
    }
}

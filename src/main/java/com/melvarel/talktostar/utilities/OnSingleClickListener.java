package com.melvarel.talktostar.utilities;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores any click arriving within MIN_CLICK_INTERVAL of the last one it
 * passed on, so a double tap opens a screen or sends a request only once.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 1000;

    private long lastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }
}

// Stand-in for com.github.barteksc.pdfviewer.listener.OnTapListener of android-pdf-viewer 2.x, which is not served
// here: told of a single tap; returning true means the tap was handled.
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

public interface OnTapListener {

    boolean onTap(MotionEvent e);
}

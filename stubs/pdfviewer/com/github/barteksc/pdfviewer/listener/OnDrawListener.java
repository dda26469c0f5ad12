// Stand-in for com.github.barteksc.pdfviewer.listener.OnDrawListener of android-pdf-viewer 2.x, which is not served
// here: lets the app draw over each shown page.
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener {

    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}

// Stand-in for com.github.barteksc.pdfviewer.listener.OnPageChangeListener of android-pdf-viewer 2.x, which is not served
// here: told of the page shown and the page count.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}

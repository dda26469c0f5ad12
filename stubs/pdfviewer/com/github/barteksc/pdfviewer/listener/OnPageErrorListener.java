// Stand-in for com.github.barteksc.pdfviewer.listener.OnPageErrorListener of android-pdf-viewer 2.x, which is not served
// here: told of a page that cannot be shown.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {

    void onPageError(int page, Throwable t);
}

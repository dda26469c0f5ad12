package com.melvarel.talktostar.Widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An auto-complete box that shows its suggestions at once: the list opens when the box gains
 * focus, and any text, even none, is enough to filter.
 */
public class InstantAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public InstantAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Filters with an empty prefix, so every suggestion shows whatever text the box holds.
        // The list opens when the filter completes and the window has focus.
        if (focused && getAdapter() != null) {
            performFiltering("", 0);
        }
    }
}

package com.melvarel.talktostar.utilities;

import android.text.InputFilter;
import android.text.Spanned;

public class FilterUtils {

    /**
     * Drops emoji from typed or pasted text and keeps every other character: "Dr 😀 Lee" becomes
     * "Dr  Lee". Emoji are taken to be symbols (Unicode category So) and anything outside the
     * Basic Multilingual Plane (and stray surrogate halves), plus the joiner and variation selector that glue emoji together.
     */
    public static final InputFilter emojiExcludeFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            boolean changed = false;
            int i = start;
            while (i < end) {
                int codePoint = Character.codePointAt(source, i);
                int length = Character.charCount(codePoint);
                int type = Character.getType(codePoint);
                if (Character.isSupplementaryCodePoint(codePoint) || type == Character.SURROGATE
                        || type == Character.OTHER_SYMBOL
                        || codePoint == 0x200D || codePoint == 0xFE0F) {
                    changed = true;
                } else {
                    kept.append(source, i, i + length);
                }
                i += length;
            }
            // null keeps the source as it is.
            return changed ? kept.toString() : null;
        }
    };
}

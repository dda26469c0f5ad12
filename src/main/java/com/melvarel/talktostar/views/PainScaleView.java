/*
 * Marked image callbacks; only onErrorImage is abstract, so every implementer must handle image
 * errors.
 */
package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.MarkedImage;

import java.util.ArrayList;

public interface PainScaleView {
    default void onSaveImageSuccess(String msg) {
    }

    default void onFetchMarkedImages(ArrayList<MarkedImage> images) {
    }

    void onErrorImage(String msg);
}

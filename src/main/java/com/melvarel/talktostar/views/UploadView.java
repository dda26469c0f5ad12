/*
 * Document upload callbacks; onUploadSuccess passes no data, and showErrorMessage is the only
 * abstract method every implementer must supply.
 */
package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.Document;
import com.melvarel.talktostar.models.SpinnerPreset;

import java.util.ArrayList;

public interface UploadView {

    default void onFetchDocumentSuccess(ArrayList<Document> documents) {

    }

    default void onUploadSuccess() {

    }

    default void onDocumentTypeSuccess(ArrayList<SpinnerPreset> spinnerPresets) {
    }

    void showErrorMessage(String error);

}

/*
 * Family member callbacks, all no-op defaults: relation presets, a success message, int upload
 * progress and an error message.
 */
package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.SpinnerPreset;

import java.util.ArrayList;

public interface FamilyMemberView {

    default void onFetchRelationData(ArrayList<SpinnerPreset> relations) {

    }

    default void onSuccess(String msg) {

    }

    default void onUploadProgress(int progress) {

    }

    default void onError(String msg) {

    }


}

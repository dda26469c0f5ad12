/*
 * Empty default callbacks for national list presets, patient creation and errors; creation success
 * hands over a raw JSON string, not a model.
 */
package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.SpinnerPreset;

import java.util.ArrayList;

public interface EmergencyPatientView {

    default void onFetchNationalList(ArrayList<SpinnerPreset> presets) {
    }

    default void onCreatePatientSuccess(String json) {
    }

    default void showErrorMessage(String msg) {
    }


}

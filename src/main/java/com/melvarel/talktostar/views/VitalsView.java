/*
 * Vitals callbacks, all empty defaults, so implementers override only what they use; there are two
 * separate error hooks, onVitalsError and showVitalErrorMessage.
 */
package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.BMIResponse;
import com.melvarel.talktostar.models.VitalResponse;
import com.melvarel.talktostar.models.VitalType;

import java.util.ArrayList;

public interface VitalsView {

    /**
     * Passes a scroll index together with the related vitals list.
     */
    default void onfetchRelatedVitals(ArrayList<VitalType> vitals, int scrollIndex) {
    }

    default void onfetchMasterVitals(ArrayList<VitalResponse> vitals) {
    }

    default void onVitalsError(String error) {
    }

    default void onFetchVitalForBMI(ArrayList<BMIResponse> vitals) {
    }

    default void onVitalUploadSuccess(String json, boolean merge) {
    }

    default void showVitalErrorMessage(String s) {
    }

}

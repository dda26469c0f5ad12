/*
 * Doctor and coordinator list callbacks with empty defaults. Each list callback also carries a
 * boolean flag, which this interface passes along without interpreting.
 */
package com.melvarel.talktostar.views;

import com.melvarel.talktostar.models.Coordinator;
import com.melvarel.talktostar.models.Doctor;

import java.util.ArrayList;

public interface DoctorListView {

    default void onSuccess(ArrayList<Doctor> coordinator, boolean success) {
    }

    default void onError(String msg) {
    }

    default void onSuccessFetchCoordinator(ArrayList<Coordinator> list, boolean from) {
    }

    default void onfinishedAssesment() {
    }


}

/*
 * Loads doctor and coordinator lists and finishes a patient assessment for a DoctorListView
 * through the shared DataManager. Both list calls unwrap the list from the response object and
 * pass it to the view along with the caller's flag. The flag is never put in the request. Failures
 * from all three calls go to the single onError.
 */
package com.melvarel.talktostar.presenters;

import com.melvarel.talktostar.models.Coordinator;
import com.melvarel.talktostar.models.Doctor;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.views.DoctorListView;

import java.util.HashMap;

public class DoctorlistPresenter {

    private DoctorListView doctorListView;

    public DoctorlistPresenter(DoctorListView doctorListView) {
        this.doctorListView = doctorListView;
    }

    /**
     * flag is captured by the callback and handed back with the doctors unchanged, just as
     * fetchCoordinatorList does with coordinators.
     */
    public void fetchDoctorList(HashMap<String,String> hashMap ,final boolean flag){

        DataManager.getDataManager().fetchDoctorList(hashMap, new RetrofitCallback<Doctor>() {
            @Override
            public void onSuccess(Doctor doctor) {
                doctorListView.onSuccess(doctor.getDoctorArrayList(),flag);
            }

            @Override
            public void onError(String message) {
                doctorListView.onError(message);
            }
        });
    }

    public void fetchCoordinatorList(HashMap<String,String> hashMap ,final boolean flag){

        DataManager.getDataManager().fetchCoordinatorList(hashMap, new RetrofitCallback<Coordinator>() {
            @Override
            public void onSuccess(Coordinator coordinator) {
                doctorListView.onSuccessFetchCoordinator(coordinator.getCoordinators(),flag);
            }

            @Override
            public void onError(String message) {
                doctorListView.onError(message);
            }
        });
    }


    /**
     * The string the server returns is dropped; the view is only told that the assessment
     * finished.
     */
    public void finishPatientAssesment(HashMap<String,String> hashMap){

        DataManager.getDataManager().finishPatientAssesment(hashMap, new RetrofitCallback<String>() {
            @Override
            public void onSuccess(String s) {
                doctorListView.onfinishedAssesment();
            }

            @Override
            public void onError(String message) {
                doctorListView.onError(message);
            }
        });
    }
}

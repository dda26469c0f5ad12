/*
 * Presenter that loads a patient's history and encounter history and requests visit and referral
 * details. It forwards each PatientHistory result to a distinct PatientHistoryView callback and
 * every error to onError. The two fetch methods read the user id and the selected patient id from
 * Session. LoginPresenter.saveUserDetails initially sets the selected patient to the login
 * patient, so these methods follow whichever member is currently selected. The two download
 * methods instead take a map built by the caller.
 */
package com.melvarel.talktostar.presenters;

import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.PatientHistory;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.views.PatientHistoryView;

import java.util.HashMap;

public class PatientHistoryPresenter {

    private PatientHistoryView patientHistoryView;

    public PatientHistoryPresenter (PatientHistoryView patientHistoryView) {
        this.patientHistoryView = patientHistoryView;
    }

    /**
     * Sends the same parameters as fetchPatientEncounterHistory; only the endpoint and the view
     * callback differ.
     */
    public void fetchPatientHistory () {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        params.put("patient_id", Session.getSelectedPatientId());
        DataManager.getDataManager().fetchPatientHistory(params, new RetrofitCallback<PatientHistory>() {
            @Override
            public void onSuccess(PatientHistory patientHistory) {
                patientHistoryView.onFetchHistorySuccess(patientHistory);
            }

            @Override
            public void onError(String message) {
                patientHistoryView.onError(message);
            }
        });
    }

    /**
     * The view callback is spelled onFetchEncouterHistorySuccess and must be matched exactly by
     * any implementing view.
     */
    public void fetchPatientEncounterHistory () {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        params.put("patient_id", Session.getSelectedPatientId());
        DataManager.getDataManager().fetchPatientEncounterHistory(params, new RetrofitCallback<PatientHistory>() {
            @Override
            public void onSuccess(PatientHistory patientHistory) {
                patientHistoryView.onFetchEncouterHistorySuccess(patientHistory);
            }

            @Override
            public void onError(String message) {
                patientHistoryView.onError(message);
            }
        });
    }

    /**
     * Nothing is written to storage here. The PatientHistory response is handed to
     * onFetchVisitPdfSuccess, and the view decides what to do with it.
     */
    public void downloadVisitDetails (HashMap<String,String> params) {
        DataManager.getDataManager().downloadVisitDetails(params, new RetrofitCallback<PatientHistory>() {
            @Override
            public void onSuccess(PatientHistory patientHistory) {
                patientHistoryView.onFetchVisitPdfSuccess(patientHistory);
            }

            @Override
            public void onError(String message) {
                patientHistoryView.onError(message);
            }
        });
    }

    /**
     * Follows the same pattern as downloadVisitDetails, with the result reported through
     * onFetchReferralSuccess.
     */
    public void downloadReferralDetails (HashMap<String,String> params) {
        DataManager.getDataManager().downloadReferralDetails(params, new RetrofitCallback<PatientHistory>() {
            @Override
            public void onSuccess(PatientHistory patientHistory) {
                patientHistoryView.onFetchReferralSuccess(patientHistory);
            }

            @Override
            public void onError(String message) {
                patientHistoryView.onError(message);
            }
        });
    }

}

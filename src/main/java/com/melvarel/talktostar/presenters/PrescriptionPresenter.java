/*
 * Requests the logged-in patient's prescriptions for a date range and an optional doctor name, and
 * hands the whole Prescription reply, or the error text, to the PrescriptionView.
 * fetchPrescriptionParams takes the session and patient ids from Session and leaves out blank
 * filters. When no end date is given, it fills in today's date.
 */
package com.melvarel.talktostar.presenters;

import android.text.TextUtils;

import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.Prescription;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.PrescriptionView;

import java.util.HashMap;

public class PrescriptionPresenter {

    private PrescriptionView prescriptionView;

    public PrescriptionPresenter(PrescriptionView prescriptionView){
        this.prescriptionView = prescriptionView;
    }

    public void fetchPatientPrescription(String startDate, String endDate, String doctorName){
        DataManager.getDataManager().fetchPatientPrescriptions(fetchPrescriptionParams(startDate, endDate, doctorName), new RetrofitCallback<Prescription>() {
            @Override
            public void onSuccess(Prescription content) {
                prescriptionView.setPrescriptionList(content);
            }

            @Override
            public void onError(String errorMsg) {
                prescriptionView.showErrorMessage(errorMsg);
            }
        });
    }



    /* Methods */

    private HashMap<String, String> fetchPrescriptionParams(String startDate, String endDate, String doctorName){
        HashMap<String, String> params = new HashMap<>();

        params.put("session_id", Session.getSessionId());
        params.put("patient_id", Session.getPatientId());
        if(!TextUtils.isEmpty(startDate)) {
            params.put("start_date", startDate);
        }
        // A blank end date becomes today: Utils.getDate's yyyyMMddHHmmss text is reformatted to
        // yyyy-MM-dd. The query therefore always has an upper bound, while start_date may be
        // absent.
        if(TextUtils.isEmpty(endDate)){
            params.put("end_date", Utils.convertDate("yyyyMMddHHmmss", Utils.getDate(), "yyyy-MM-dd"));
        }else {
            params.put("end_date", endDate);
        }
        if(!TextUtils.isEmpty(doctorName)) {
            params.put("doctor_name", doctorName);
        }

        return params;
    }
}

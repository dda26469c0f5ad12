/*
 * Presenter that requests a patient's other documents from DataManager with optional date and
 * doctor filters, and hands the OtherRecord result or an error message to its OtherRecordsView.
 */
package com.melvarel.talktostar.presenters;

import android.text.TextUtils;

import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.OtherRecord;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.OtherRecordsView;

import java.util.HashMap;

public class OtherRecordsPresenter {

    OtherRecordsView otherRecordsView;

    public OtherRecordsPresenter(OtherRecordsView otherRecordsView){
        this.otherRecordsView = otherRecordsView;
    }

    public void fetchPatientOtherDocuments(String fromDate, String toDate, String doctorName) {
        DataManager.getDataManager().fetchOtherDocuments(fetchOtherDocumentParams(fromDate, toDate, doctorName), new RetrofitCallback<OtherRecord>() {
            @Override
            public void onSuccess(OtherRecord otherRecord) {
                otherRecordsView.setOtherDocuments(otherRecord);
            }

            @Override
            public void onError(String message) {
                otherRecordsView.showErrorMessage(message);
            }
        });
    }

    /**
     * Session id and patient id are always sent; start_date and doctor_name only when non-empty.
     * end_date is never omitted. If it is empty, the string from Utils.getDate() is converted from
     * the yyyyMMddHHmmss pattern to yyyy-MM-dd, so a range given only a start date ends on that
     * converted date.
     */
    private HashMap<String, String> fetchOtherDocumentParams(String startDate, String endDate, String doctorName) {
        HashMap<String, String> body = new HashMap<>();
        body.put("session_id", Session.getSessionId());
        // Reads Session.getPatientId, not the selected patient id that PatientHistoryPresenter
        // uses.
        body.put("patient_id", Session.getPatientId());
        if (!TextUtils.isEmpty(startDate)) {
            body.put("start_date", startDate);
        }
        if (TextUtils.isEmpty(endDate)) {
            body.put("end_date", Utils.convertDate("yyyyMMddHHmmss", Utils.getDate(), "yyyy-MM-dd"));
        } else {
            body.put("end_date", endDate);
        }
        if (!TextUtils.isEmpty(doctorName)) {
            body.put("doctor_name", doctorName);
        }
        return body;
    }


}

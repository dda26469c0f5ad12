/*
 * Fetches a patient's discharge summaries for a DischargeSummaryView. The request always carries
 * session and patient ids from Session. The start date and the file_type filter are optional, and
 * a missing end date is filled from Utils.getDate().
 */
package com.melvarel.talktostar.presenters;

import android.text.TextUtils;

import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.DischargeSummary;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.DischargeSummaryView;

import java.util.HashMap;

public class DischargeSummaryPresenter {

    private DischargeSummaryView dischargeSummaryView;

    public DischargeSummaryPresenter(DischargeSummaryView dischargeSummaryView) {
        this.dischargeSummaryView = dischargeSummaryView;
    }

    public void fetchPatientDischargeSummary(String fromDate,String toDate,String file_type){
        DataManager.getDataManager().fetchPatientDischargeSummary(dischargeSummaryParams(fromDate, toDate, file_type), new RetrofitCallback<DischargeSummary>() {
            @Override
            public void onSuccess(DischargeSummary dischargeSummary) {
                dischargeSummaryView.setDischargeSummaryList(dischargeSummary);
            }

            @Override
            public void onError(String message) {
                dischargeSummaryView.showErrorMessage(message);
            }
        });
    }

    private HashMap<String, String> dischargeSummaryParams(String fromDate,String toDate,String file_type) {
        HashMap<String, String> map = new HashMap<>();

        map.put("session_id", Session.getSessionId());
        map.put("patient_id",Session.getPatientId());

        // Dates here are sent exactly as given, with no format conversion.
        if(!TextUtils.isEmpty(fromDate)){
            map.put("start_date",fromDate);
        }

        // end_date is always present. An empty or null toDate is replaced by Utils.getDate(), read
        // as yyyyMMddHHmmss and rewritten as yyyy-MM-dd.
        if(TextUtils.isEmpty(toDate)){

            map.put("end_date", Utils.convertDate("yyyyMMddHHmmss", Utils.getDate(), "yyyy-MM-dd"));
        }else{
            map.put("end_date",toDate);

        }
        // The file_type argument is sent under the doctor_name key.
        if(!TextUtils.isEmpty(file_type)){
            map.put("doctor_name",file_type);
        }
        return map;

    }

}

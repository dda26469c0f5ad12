/*
 * Fetches a patient's lab orders for a LabOrderView, filtered by date range, doctor name and
 * result status. Session and patient ids always come from Session. Each filter is optional, and a
 * missing end date is filled from Utils.getDate().
 */
package com.melvarel.talktostar.presenters;

import android.text.TextUtils;

import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.LabOrder;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.LabOrderView;

import java.util.HashMap;

public class LabOrderPresenter {

    private LabOrderView labOrderView;

    public LabOrderPresenter(LabOrderView labOrderView) {
        this.labOrderView = labOrderView;
    }

    public void fetchPatientLabOrder(String fromDate,String toDate,String doctorName,String resultStatus){

        DataManager.getDataManager().fetchPatientLabOrder(fetchLabOrderParams(fromDate, toDate, doctorName, resultStatus), new RetrofitCallback<LabOrder>() {
            @Override
            public void onSuccess(LabOrder labOrder) {
                labOrderView.setLabOrders(labOrder);
            }

            @Override
            public void onError(String message) {
                labOrderView.showErrorMessage(message);
            }
        });
    }


    private HashMap<String, String> fetchLabOrderParams(String fromDate,String toDate,String doctorName,String resultStatus) {

        HashMap<String, String> map = new HashMap<>();

        map.put("session_id", Session.getSessionId());
        map.put("patient_id",Session.getPatientId());

        if(!TextUtils.isEmpty(fromDate)){
            map.put("start_date",fromDate);
        }

        // end_date is never left out. With no toDate, Utils.getDate() is read as yyyyMMddHHmmss
        // and sent as yyyy-MM-dd, while a given toDate is sent unconverted.
        if(TextUtils.isEmpty(toDate)){

            map.put("end_date", Utils.convertDate("yyyyMMddHHmmss", Utils.getDate(), "yyyy-MM-dd"));
        }else{
            map.put("end_date",toDate);

        }
        if(!TextUtils.isEmpty(doctorName)){
            map.put("doctor_name",doctorName);
        }

        // Like doctor_name, result_status is left out entirely when null or empty rather than sent
        // blank.
        if(!TextUtils.isEmpty(resultStatus)){
            map.put("result_status",resultStatus);
        }

        return map;
    }

}

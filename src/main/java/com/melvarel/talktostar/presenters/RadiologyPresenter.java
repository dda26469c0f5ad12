/*
 * Requests the logged-in patient's radiology orders and passes the RadiologyOrder reply, or the
 * error text, to the RadiologyView. fetchRadiologyParams reads the session and patient ids from
 * Session. It adds the start date, doctor name and result status only when they are non-empty, and
 * it always sends an end date.
 */
package com.melvarel.talktostar.presenters;

import android.text.TextUtils;

import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.RadiologyOrder;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.RadiologyView;

import java.util.HashMap;

public class RadiologyPresenter {

    private RadiologyView radiologyView;

    public RadiologyPresenter(RadiologyView radiologyView){
        this.radiologyView = radiologyView;
    }

    public void fetchPatientRadiologyOrders(String startDate, String endDate, String doctorName, String resultStatus){
        DataManager.getDataManager().fetchPatientRadiology(fetchRadiologyParams(startDate, endDate, doctorName, resultStatus), new RetrofitCallback<RadiologyOrder>() {
            @Override
            public void onSuccess(RadiologyOrder content) {
                radiologyView.setRadiologyOrders(content);
            }

            @Override
            public void onError(String errorMsg) {
                radiologyView.showErrorMessage(errorMsg);
            }
        });
    }



    /* Methods */

    private HashMap<String, String> fetchRadiologyParams(String startDate, String endDate, String doctorName, String resultStatus){
        HashMap<String, String> params = new HashMap<>();

        params.put("session_id", Session.getSessionId());
        params.put("patient_id", Session.getPatientId());
        if(!TextUtils.isEmpty(startDate)) {
            params.put("start_date", startDate);
        }
        // With no end date given, today's date is sent: Utils.getDate's yyyyMMddHHmmss text is
        // reformatted to yyyy-MM-dd.
        if(TextUtils.isEmpty(endDate)){
            params.put("end_date", Utils.convertDate("yyyyMMddHHmmss", Utils.getDate(), "yyyy-MM-dd"));
        }else {
            params.put("end_date", endDate);
        }
        if(!TextUtils.isEmpty(doctorName)) {
            params.put("doctor_name", doctorName);
        }
        // result_status is forwarded as given; a null or empty value sends no status filter at
        // all.
        if(!TextUtils.isEmpty(resultStatus)) {
            params.put("result_status", resultStatus);
        }

        return params;
    }
}

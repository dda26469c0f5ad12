/*
 * Requests alert messages through the shared DataManager and hands the outcome to the AlertView
 * given at construction. On success the view gets the parsed AlertsMessages object; on failure it
 * gets the error text.
 */
package com.melvarel.talktostar.presenters;

import com.melvarel.talktostar.models.AlertsMessages;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.views.AlertView;

import java.util.HashMap;

public class AlertMessagesPresenter {

    private AlertView alertView;

    public AlertMessagesPresenter(AlertView alertView) {

        this.alertView = alertView;
    }

    /**
     * The caller builds the request parameters, and they go to DataManager unchanged.
     */
    public void fetchAlertMessages(HashMap<String,String> hashMap){

        DataManager.getDataManager().fetchAlertMessages(hashMap, new RetrofitCallback<AlertsMessages>() {
            @Override
            public void onSuccess(AlertsMessages alertsMessages) {
                alertView.onAlertMessagesSuccess(alertsMessages);
            }

            @Override
            public void onError(String message) {

                alertView.onErrorMessage(message);
            }
        });
    }
}

/*
 * Shows alert messages in a list. onCreate attaches an empty adapter, shows a loader and asks
 * AlertMessagesPresenter for messages. The presenter answers through AlertView:
 * onAlertMessagesSuccess hides the loader and fills the adapter from the response.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.adapters.AlertMessageAdapter;
import com.melvarel.talktostar.models.AlertsMessages;
import com.melvarel.talktostar.presenters.AlertMessagesPresenter;
import com.melvarel.talktostar.views.AlertView;

import java.util.ArrayList;
import java.util.HashMap;

public class AlertMessagesActivity extends BaseActivity implements AlertView {

    private AlertMessagesPresenter messagesPresenter;

    private RecyclerView recyclerView;
    private AlertMessageAdapter messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_messages);

        initViews();
    }

    private void initViews(){
        messagesPresenter = new AlertMessagesPresenter(this);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list so the RecyclerView has an adapter before any data arrives.
        messageAdapter = new AlertMessageAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(messageAdapter);

        showLoading(this,getResources().getString(R.string.msg_please_wait));
        // No request parameters are added; the map goes to the presenter empty.
        HashMap<String,String> stringHashMap = new HashMap<>();
        messagesPresenter.fetchAlertMessages(stringHashMap);
    }

    @Override
    public void onAlertMessagesSuccess(AlertsMessages resultsObjects) {
        hideLoading();

        // Rows come from the response's notifications array.
        messageAdapter.update(resultsObjects.getNotificationsArray());
    }

    @Override
    public void onErrorMessage(String error) {
        // On error the loader is hidden, the error is shown, and the list keeps what it had
        // (empty on first load).
        hideLoading();
        showToast(error);
    }
}

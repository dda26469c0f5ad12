/*
 * Confirms an immediate chat request: it shows the current date and time, makes sure the socket is
 * connected, and on Start sends the request and opens the chat screen. A broadcast receiver, live
 * between onResume and onPause, listens for the service's replies to the request.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Services.SocketService;
import com.melvarel.talktostar.activities.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatConfirmationActivity extends BaseActivity {

    private TextView txtViewDate, txtViewTime, txtStart, txtCancel;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_confirmation);

        initViews();
        setToolBar(getResources().getString(R.string.chat_confirmation));

        // Connects early so the socket has time to be ready before Start is tapped.
        if (!SocketConnection.isConnected()){
            SocketConnection.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceivers();
    }

    private void registerReceivers(){
        // A fresh receiver is built on each resume. It must be unregistered in onPause, or a
        // second registration on the next resume would leave the earlier one behind.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // "10222" carries a message to show, "10223" is ignored here
                switch (intent.getAction()){
                    case SocketService.CHAT_REQUEST_SUCCESS:{
                        break;
                    }
                    case SocketService.CHAT_REQUEST_ALREADY:{
                        showToast(intent.getStringExtra("message"));
                        break;
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter(SocketService.CHAT_REQUEST_SUCCESS);
        intentFilter.addAction(SocketService.CHAT_REQUEST_ALREADY);
        registerReceiver(receiver, intentFilter);
    }

    private void initViews(){
        txtViewDate = findViewById(R.id.txtViewDate);
        txtViewTime = findViewById(R.id.txtViewTime);
        txtStart = findViewById(R.id.txtStart);
        txtCancel = findViewById(R.id.txtCancel);

        // Full weekday name, two-digit day, short month name and four-digit year, formatted in the
        // device's default locale.
        txtViewDate.setText(new SimpleDateFormat("EEEE, dd MMM yyyy").format(new Date()));
        // Twelve-hour clock with a two-digit hour and an AM/PM marker, appended to the localized
        // time label.
        txtViewTime.setText(getResources().getString(R.string.time_column) + new SimpleDateFormat("hh:mm a").format(new Date()));

        txtStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the connection check fails, nothing is sent and no screen opens.
                if (checkSocketConnection()){
                    SocketConnection.sendChatRequest();

                    startActivity(new Intent(ChatConfirmationActivity.this, ChatActivity.class));
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (receiver != null){
            unregisterReceiver(receiver);
        }
    }
}

/*
 * Lists the app's contacts through VideoCallPriorityAdapter and refreshes them whenever
 * SocketService broadcasts CARE_CONTACTS_FETCHED. onResume registers the receiver and then asks
 * the socket for contacts, and onPause removes it. On each broadcast, the same list object the
 * adapter was built with is cleared and refilled in place, then the adapter redraws.
 */
package com.melvarel.talktostar.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Services.SocketService;
import com.melvarel.talktostar.adapters.VideoCallPriorityAdapter;
import com.melvarel.talktostar.app.TiaPerpheralApp;
import com.melvarel.talktostar.models.Contact;

import java.util.ArrayList;

public class VideoCallPriorityListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private VideoCallPriorityAdapter callPriorityAdapter;
    /**
     * Read when the activity object is constructed; the adapter receives this exact list object,
     * so later refreshes must change its contents rather than replace it.
     */
    private ArrayList<Contact> contactArrayList = TiaPerpheralApp.getInstance().getContactList();
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_priority_list);

        recyclerView = findViewById(R.id.recyclerView);
        // Tells RecyclerView that content changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The contacts the socket sent (fetchContacts → "100003").
        callPriorityAdapter = new VideoCallPriorityAdapter(this, contactArrayList, new VideoCallPriorityAdapter.VideoCallEventListener() {
            @Override
            public void onDoctorTapped() {

            }
        });
        recyclerView.setAdapter(callPriorityAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only the fetched-contacts action, so no action check is needed
                // here.
                contactArrayList.clear();
                contactArrayList.addAll(TiaPerpheralApp.getInstance().getContactList());
                callPriorityAdapter.notifyDataSetChanged();
            }
        };
        registerReceiver(mReceiver, new IntentFilter(SocketService.CARE_CONTACTS_FETCHED));
        // Asked only once the receiver is there, so the reply cannot arrive before it.
        SocketConnection.fetchContacts();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the receiver registered in onResume.
        unregisterReceiver(mReceiver);
    }
}

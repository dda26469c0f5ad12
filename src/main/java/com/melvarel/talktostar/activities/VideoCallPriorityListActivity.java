package com.melvarel.talktostar.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.adapters.VideoCallPriorityAdapter;
import com.melvarel.talktostar.app.TiaPerpheralApp;

/**
 * Shows the video call priority list in a vertical RecyclerView.
 */
public class VideoCallPriorityListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private VideoCallPriorityAdapter callPriorityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_priority_list);

        recyclerView = findViewById(R.id.recyclerView);
        // Item changes never resize the RecyclerView itself, so it can skip a full relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The contacts the socket sent (fetchContacts → "100003").
        callPriorityAdapter = new VideoCallPriorityAdapter(this, TiaPerpheralApp.getInstance().getContactList(), new VideoCallPriorityAdapter.VideoCallEventListener() {
            @Override
            public void onDoctorTapped() {

            }
        });
        recyclerView.setAdapter(callPriorityAdapter);
    }
}

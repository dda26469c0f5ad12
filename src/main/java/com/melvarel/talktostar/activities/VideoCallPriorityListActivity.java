package com.melvarel.talktostar.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.adapters.VideoCallPriorityAdapter;

import java.util.ArrayList;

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
        // The adapter starts from an empty list.
        callPriorityAdapter = new VideoCallPriorityAdapter(this, new ArrayList<>(), new VideoCallPriorityAdapter.VideoCallEventListener() {
            @Override
            public void onDoctorTapped() {

            }
        });
    }
}

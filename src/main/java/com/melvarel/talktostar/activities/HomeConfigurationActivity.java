/*
 * Lets the user choose which of three screens serves as home. It builds a fixed list of patient
 * list, emergency call and doctor directory entries with ids "1", "2" and "3", and shows them
 * through HomeConfigurationRecyclerAdapter. Save stores the selected entry's id in Session and
 * goes to the home activity. A connection-status receiver is registered in onResume and removed in
 * onPause.
 */
package com.melvarel.talktostar.activities;

import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.adapters.HomeConfigurationRecyclerAdapter;
import com.melvarel.talktostar.models.Screen;

import java.util.ArrayList;

public class HomeConfigurationActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_configuration);
        setToolBar(getResources().getString(R.string.home_configuration));
        setNavigationDrawer();
        initControls();
    }

    private void initControls() {
        // Sets up the connection-status views before the list, and the receiver registered in
        // onResume reports into them.
        initConnectionStatusViews();
        recyclerView = findViewById(R.id.recycler_screen);
        save = findViewById(R.id.btn_save);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // List order and ids are fixed here; the id, not the position, is what
        // Session.setHomeScreen stores.
        ArrayList<Screen> screens = new ArrayList<>();

        Screen patientList = new Screen();
        patientList.setId("1");
        patientList.setName(getResources().getString(R.string.patient_list));
        screens.add(patientList);

        Screen emergencyCall = new Screen();
        emergencyCall.setId("2");
        emergencyCall.setName(getResources().getString(R.string.emergency_call));
        screens.add(emergencyCall);

        Screen doctorDirectory = new Screen();
        doctorDirectory.setId("3");
        doctorDirectory.setName(getResources().getString(R.string.doctor_directory));
        screens.add(doctorDirectory);

        final HomeConfigurationRecyclerAdapter adapter = new HomeConfigurationRecyclerAdapter(screens, this);
        recyclerView.setAdapter(adapter);

        save.setOnClickListener(view -> {
            // Stores the id of whichever row the adapter reports as selected, for example "2" for
            // emergency call.
            Session.setHomeScreen(adapter.getSelectedScreen().getId());
            goToHomeActivity();
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }
}

/*
 * Shows a patient's records under five tabs, putting a new fragment into R.id.content each time a
 * tab is selected or reselected. Intent extras for appointment, card user and emergency patient
 * are read into fields when they are present. recordCurrentTabPosition remembers the last tab
 * shown and decides which tab is selected on startup.
 */
package com.melvarel.talktostar.activities;

import android.os.Bundle;

import com.google.android.material.tabs.TabLayout;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.fragments.PatientRecords.DischargeSummaryFragment;
import com.melvarel.talktostar.fragments.PatientRecords.LabOrderFragment;
import com.melvarel.talktostar.fragments.PatientRecords.OtherRecordsFragment;
import com.melvarel.talktostar.fragments.PatientRecords.PrescriptionFragment;
import com.melvarel.talktostar.fragments.PatientRecords.RadiologyFragment;
import com.melvarel.talktostar.models.Appointment;
import com.melvarel.talktostar.models.CardUser;
import com.melvarel.talktostar.models.Patient;

public class PatientRecordsActivity extends BaseActivity {
    private Appointment appointment;
    private CardUser cardUser;
    /**
     * Index into the five tabs, 0 to 4, with the same numbering as the switch in
     * navigateThroughTabs.
     */
    public int recordCurrentTabPosition = 0;
    private Patient emergencyPatient;
    public String result;
    String startDate;
    String endDate;
    String doctorName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_records);
        setToolBar(getResources().getString(R.string.patient_records));
        setNavigationDrawer();
        initConnectionStatusViews();
        // Each extra is optional; an absent one leaves its field null.
        if(getIntent().hasExtra("appointment"))
            appointment = getIntent().getParcelableExtra("appointment");
        if (getIntent().hasExtra("patient_details"))
            cardUser = getIntent().getParcelableExtra("patient_details");
        if (getIntent().hasExtra("emergency_patient"))
            emergencyPatient = getIntent().getParcelableExtra("emergency_patient");
        findViews();
    }

    private void findViews() {
        TabLayout orderTabs = findViewById(R.id.orderTabs);
        // Tab order must match the switch cases: reports maps to LabOrderFragment and notes maps
        // to DischargeSummaryFragment.
        orderTabs.addTab(orderTabs.newTab().setText(getResources().getString(R.string.prescription)));
        orderTabs.addTab(orderTabs.newTab().setText(getResources().getString(R.string.reports)));
        orderTabs.addTab(orderTabs.newTab().setText(getResources().getString(R.string.radiology)));
        orderTabs.addTab(orderTabs.newTab().setText(getResources().getString(R.string.notes)));
        orderTabs.addTab(orderTabs.newTab().setText(getResources().getString(R.string.others)));
        orderTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                navigateThroughTabs(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting builds a new fragment, reloading the tab.
                navigateThroughTabs(tab.getPosition());
            }
        });

        // TabLayout selects the first added tab before the listener exists, so for position 0 this
        // select() fires onTabReselected, which is why that callback also loads a fragment.
        orderTabs.getTabAt(recordCurrentTabPosition).select();
    }

    private void navigateThroughTabs(int position) {
        recordCurrentTabPosition = position;
        // Any position outside 0 to 4 is still stored but shows nothing.
        switch (position) {
            case 0:
                replaceFragment(R.id.content, new PrescriptionFragment(), "PrescriptionFragment", false);
                break;
            case 1:
                replaceFragment(R.id.content, new LabOrderFragment(), "LabOrderFragment", false);
                break;
            case 2:
                replaceFragment(R.id.content, new RadiologyFragment(), "RadiologyFragment", false);
                break;
            case 3:
                replaceFragment(R.id.content, new DischargeSummaryFragment(), "DischargeSummaryFragment", false);
                break;
            case 4:
                replaceFragment(R.id.content, new OtherRecordsFragment(), "OtherRecordsFragment", false);
                break;
        }
    }
}

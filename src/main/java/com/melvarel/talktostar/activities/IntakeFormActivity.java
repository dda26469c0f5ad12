/*
 * Hosts the intake form as six fragment tabs inside a NonSwipeableViewPager, in a fixed order:
 * patient information, surgical history, family history, social history, medications and review of
 * systems. The fragments report through IntakeFormCallback. Next advances one tab, save-and-close
 * returns to PatientHistoryActivity, and save-and-continue opens PatientUploadsActivity. tabIndex
 * mirrors the selected tab, so the next action starts from whichever tab is showing. A
 * download-complete receiver and the connection receiver are registered only between onResume and
 * onPause, and back must be pressed twice within two seconds to leave.
 */
package com.melvarel.talktostar.activities;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Widgets.NonSwipeableViewPager;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;
import com.melvarel.talktostar.adapters.CustomViewPagerAdapter;
import com.melvarel.talktostar.fragments.MasterFamilyHistoryFragment;
import com.melvarel.talktostar.fragments.MasterMedicationsFragment;
import com.melvarel.talktostar.fragments.MasterPatientInformationFragment;
import com.melvarel.talktostar.fragments.MasterSocialHistoryFragment;
import com.melvarel.talktostar.fragments.MasterSurgicalMedicalHistoryFragment;
import com.melvarel.talktostar.fragments.ReviewSystemFragment;
import com.melvarel.talktostar.models.ClinicalFormResponse;
import com.melvarel.talktostar.receivers.FileDownloadReceiver;
import com.melvarel.talktostar.views.IntakeFormCallback;

import java.util.ArrayList;

public class IntakeFormActivity extends BaseActivity implements IntakeFormCallback {
    private TabLayout tabLayout;
    private NonSwipeableViewPager viewPager;
    /**
     * Updated by the tab listener in initControls; onSaveNextButtonTapped relies on it matching
     * the visible page.
     */
    private int tabIndex = 0;
    private CustomViewPagerAdapter adapter;
    private FileDownloadReceiver downloadReceiver;
    private ArrayList<ClinicalFormResponse> clinicalFormResponseArrayList = new ArrayList<ClinicalFormResponse>();
    private ArrayList<String> categoryNames = new ArrayList<String>();
    public String patientId = "", date = "";
    boolean doubleBackToExitPressedOnce = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intake_form);
        setToolBar();
        initControls();
        setToolBar(getResources().getString(R.string.intake));
        setupViewPager(viewPager);
        setBottomNavigation(0);
        // Created here and registered in onResume, which always runs after onCreate, so the
        // receiver exists before its first registration.
        downloadReceiver = new FileDownloadReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
        // Must match the registration in onResume; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initControls() {
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // The tabs take their titles from the adapter's page titles once setupViewPager gives the
        // pager its adapter.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabIndex = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The order of the addFragment calls sets the tab order and the indexes that
     * onSaveNextButtonTapped steps through: index 0 is patient information and index 5 is review
     * of systems.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new CustomViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new MasterPatientInformationFragment(), getResources().getString(R.string.patient_information));
        adapter.addFragment(new MasterSurgicalMedicalHistoryFragment(), getResources().getString(R.string.past_surgical_history));
        adapter.addFragment(new MasterFamilyHistoryFragment(),  getResources().getString(R.string.family_medical_history));
        adapter.addFragment(new MasterSocialHistoryFragment(), getResources().getString(R.string.social_history));
        adapter.addFragment(new MasterMedicationsFragment(),  getResources().getString(R.string.medications));
        adapter.addFragment(new ReviewSystemFragment(),  getResources().getString(R.string.review_of_systems));

        viewPager.setAdapter(adapter);
    }

    @Override
    public void onSaveCloseButtonTapped() {
        Intent intent = new Intent(this, PatientHistoryActivity.class);
        // With CLEAR_TOP, an existing PatientHistoryActivity in the task is brought forward, and
        // the activities above it, this one included, are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onSaveNextButtonTapped() {
        // The tab strip and the pager are both moved so they stay in step; for example, from tab 1
        // this selects tab 2.
        tabIndex = tabIndex + 1 ;
        tabLayout.setScrollPosition(tabIndex, 0f, true);
        viewPager.setCurrentItem(tabIndex);
    }

    @Override
    public void onSaveAndContinueButtonTapped() {
        startActivity(new Intent(this, PatientUploadsActivity.class));
    }

    public void onBackPressed() {
        // The first press only arms the flag; a second press within 2000 ms falls through to the
        // default back handling.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;

        // The delayed reset disarms the flag after two seconds, so a later single press again
        // needs a second one.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}

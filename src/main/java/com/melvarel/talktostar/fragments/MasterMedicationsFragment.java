/*
 * Medications intake step that pages through three sub-forms: active medications, past medications
 * and allergies. The pages sit in a NonSwipeableViewPager linked to a TabLayout, and tabIndex
 * tracks the page shown. Save and Next walks through the tabs and only hands control to the host's
 * IntakeFormCallback from the last tab; the close and continue buttons delegate at once.
 */
package com.melvarel.talktostar.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Widgets.NonSwipeableViewPager;
import com.melvarel.talktostar.adapters.CustomViewPagerAdapter;
import com.melvarel.talktostar.views.IntakeFormCallback;

public class MasterMedicationsFragment extends BaseFragment {

    private Button saveAndContinueButton,saveAndNextButton,saveAndCloseButton ;
    private CustomViewPagerAdapter adapter;
    private NonSwipeableViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Mirrors the selected tab; changed by Save and Next and by the tab-selected listener, so taps
     * on tabs also move the starting point for the next advance.
     */
    private int tabIndex = 0;
    /**
     * Must equal the number of pages added in setupViewPager, or Save and Next would stop early or
     * run past the last page.
     */
    private static final int PATIENT_MEDICATIONS_SUBTASK_COUNT = 3;
    IntakeFormCallback mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface leaves mCallback unset unless
            // setmCallback supplies one.
            mCallback = (IntakeFormCallback) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    public void setmCallback(IntakeFormCallback intakeFormCallback){
        mCallback = intakeFormCallback;
    }
    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_master_medications;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initControls();
    }

    private void initControls(){
        saveAndCloseButton = getView().findViewById(R.id.saveAndCloseButton);
        saveAndNextButton = getView().findViewById(R.id.saveAndNextButton);
        saveAndContinueButton = getView().findViewById(R.id.saveAndContinueButton);

        saveAndCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onSaveCloseButtonTapped();
            }
        });
        saveAndNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With three pages: index 0 goes to 1, 1 goes to 2, and at 2 the test fails, so
                // the host's next-step callback runs.
                if(tabIndex < PATIENT_MEDICATIONS_SUBTASK_COUNT - 1) {
                    tabIndex += 1;
                    // Moves the tab indicator and then the page; both are set because the pager
                    // cannot be swiped to the new page.
                    tabLayout.setScrollPosition(tabIndex, 0f, true);
                    viewPager.setCurrentItem(tabIndex);
                }
                else
                    mCallback.onSaveNextButtonTapped();
            }
        });

        saveAndContinueButton.setOnClickListener(view -> mCallback.onSaveAndContinueButtonTapped());

        viewPager = getView().findViewById(R.id.submedicationviewpager);
        // The adapter must be in place before setupWithViewPager, which builds the tabs from the
        // adapter's page titles.
        setupViewPager(viewPager);
        tabLayout = getView().findViewById(R.id.submedicationtabs);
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

    private void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter = new CustomViewPagerAdapter(getChildFragmentManager());
        // Insertion order fixes tab positions 0, 1 and 2, which tabIndex and the subtask count
        // rely on.
        adapter.addFragment(new SubActiveMedicationFragment(), getResources().getString(R.string.active_medication));
        adapter.addFragment(new SubPastMedicationFragment(), getResources().getString(R.string.past_medications));
        adapter.addFragment(new SubAllergiesFragment(), getResources().getString(R.string.allergies));
        viewPager.setAdapter(adapter);
    }
}

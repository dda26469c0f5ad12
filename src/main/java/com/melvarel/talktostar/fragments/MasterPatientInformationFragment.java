/*
 * Hosts the patient-information part of the intake form as eight sub-forms in a tabbed pager, and
 * sends each of the three save buttons through whichever sub-form is showing. initControls wires
 * the buttons, builds the pager through setupViewPager, then links the tab strip; the tab listener
 * keeps tabIndex in step with the selected tab. A tap calls saveTapped with that index and an
 * action code. The chosen sub-form saves itself and calls back, and switchTab then either moves to
 * the next tab or hands control to the host activity through IntakeFormCallback, which onAttach
 * takes from the activity by a cast.
 */
package com.melvarel.talktostar.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Widgets.NonSwipeableViewPager;
import com.melvarel.talktostar.adapters.CustomViewPagerAdapter;
import com.melvarel.talktostar.views.IntakeFormCallback;
import com.melvarel.talktostar.views.IntakeSubFormCallback;

public class MasterPatientInformationFragment extends BaseFragment {
    /**
     * Index of the last of the eight pages (0 to 7), not the page count; switchTab compares the
     * current page against it to decide whether Save and Next moves to another tab or ends this
     * section.
     */
    private static final int PATIENT_INFORMATION_SUBTASK_COUNT = 7;
    private MaterialButton saveAndCloseButton,saveAndNextButton,saveAndContinue;
    private NonSwipeableViewPager viewPager;
    private CustomViewPagerAdapter adapter;
    private SubPatientInformationFragment informationFragment;
    private SubRaceFragment raceFragment;
    private SubEthnicityFragment ethnicityFragment;
    private SubEmploymentFragment subEmploymentFragment;
    private SubInsuranceFragment subInsuranceFragment;
    private SubAutoFragment subAutoFragment;
    private SubWorkerCompensationFragment subWorkerCompensationFragment;
    private SubCurrentProblemFragment subCurrentProblemFragment;
    private TabLayout tabLayout;
    /**
     * Position of the selected tab, kept current by the tab listener and read by each button at
     * tap time; starts at 0, the first page.
     */
    private int tabIndex = 0;
    IntakeFormCallback mCallback;


    public MasterPatientInformationFragment() {


    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_master_patient_information;
    }


    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            // mCallback is set only when the activity implements IntakeFormCallback; otherwise the
            // cast failure is printed and the field is left as it was.
            mCallback = (IntakeFormCallback) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controls are looked up through getView(), which returns the inflated layout only
        // once onCreateView has finished, so the lookup has to happen here or later.
        initControls();
    }

    private void initControls() {

        saveAndCloseButton = (MaterialButton) getView().findViewById(R.id.saveAndCloseButton);
        saveAndNextButton = (MaterialButton) getView().findViewById(R.id.saveAndNextButton);
        saveAndContinue = (MaterialButton) getView().findViewById(R.id.saveAndContinueButton);
        saveAndCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action code 0 tells switchTab to hand off to the host's save-and-close handler
                // once the current page has saved.
                saveTapped(tabIndex,0);
            }
        });

        saveAndNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Action code 1 moves to the next page, or ends the section when the last page is
                // showing.
                saveTapped(tabIndex,1);
            }
        });

        saveAndContinue.setOnClickListener(view -> {
            // Action code 2, like any code other than 0 or 1, goes to the host's save-and-continue
            // handler.
            saveTapped(tabIndex,2);
        });


        viewPager = (NonSwipeableViewPager) getView().findViewById(R.id.subviewpager);
        // The adapter must be set before setupWithViewPager below, because the tabs are built from
        // the adapter's pages and titles.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) getView().findViewById(R.id.subtabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // This also fires when switchTab moves the pager, because setupWithViewPager keeps
                // the selected tab in step with the current page.
                tabIndex=tab.getPosition();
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
     * The tabIndex parameter shadows the field and is captured at tap time, so each save callback
     * reports the page that was saved even if another tab is selected before the save finishes.
     * Cases 0 to 7 follow the order in which setupViewPager adds the pages. The insurance and
     * current-problem pages use goToNextTab instead of a save method but report back the same way.
     * switchTab runs only when the sub-form calls onSaved, so until then the user stays on the
     * same page.
     */
    private void saveTapped(final int tabIndex,final int action)
    {
        switch (tabIndex) {
            case 0:
                informationFragment.savePatientIntakeInformation(new IntakeSubFormCallback() {
                    @Override
                    public void onSaved() {
                        switchTab(tabIndex,action);
                    }
                });
                break;
            case 1:
                raceFragment.saveRaceFields(new IntakeSubFormCallback() {
                    @Override
                    public void onSaved() {
                        switchTab(tabIndex,action);
                    }
                });
                break;
            case 2:
                ethnicityFragment.saveEthnicityFields(new IntakeSubFormCallback() {
                    @Override
                    public void onSaved() {
                        switchTab(tabIndex,action);

                    }
                });
                break;
            case 3:
                subEmploymentFragment.saveEmploymentFields(new IntakeSubFormCallback() {
                    @Override
                    public void onSaved() {
                        switchTab(tabIndex,action);
                    }
                });


                break;
            case 4:
                subInsuranceFragment.goToNextTab(new IntakeSubFormCallback() {
                    @Override
                    public void onSaved() {
                        switchTab(tabIndex,action);
                    }
                });

                break;
            case 5:
                subAutoFragment.saveAutoFields(new IntakeSubFormCallback() {
                    @Override
                    public void onSaved() {
                        switchTab(tabIndex,action);
                    }
                });
                break;
            case 6:
                subWorkerCompensationFragment.saveWorkerCompensationFields(new IntakeSubFormCallback() {
                    @Override
                    public void onSaved() {
                        switchTab(tabIndex,action);
                    }
                });
                break;
            case 7:
                subCurrentProblemFragment.goToNextTab(new IntakeSubFormCallback() {
                    @Override
                    public void onSaved() {

                        switchTab(tabIndex,action);
                    }
                });
                break;
        }
    }

    /**
     * Example: on page 3 with action 1, the pager moves to page 4; on page 7, the last, action 1
     * passes control to onSaveNextButtonTapped instead. Action 0 or 2 reaches the host on any
     * page.
     */
    private void switchTab(int tabIndex,int action)
    {
        if (action == 0)
        {
            mCallback.onSaveCloseButtonTapped();

        }
        else if (action == 1)
        {
            if (tabIndex != PATIENT_INFORMATION_SUBTASK_COUNT){
                // Both the tab strip's indicator and the pager are moved, so the highlighted tab
                // and the visible page agree.
                tabLayout.setScrollPosition(tabIndex + 1, 0f, true);
                viewPager.setCurrentItem(tabIndex + 1);
            }else {
                mCallback.onSaveNextButtonTapped();
            }
        }
        else
        {
            mCallback.onSaveAndContinueButtonTapped();
        }
    }

    private void setupViewPager(ViewPager viewPager) {

        // The child fragment manager is used because the pages belong to this fragment, and
        // findExisting searches that same manager.
        adapter = new CustomViewPagerAdapter(getChildFragmentManager());
        // A new instance is built for every page even when an existing one is found; in that case
        // the new one is simply not used.
        informationFragment = findExisting(SubPatientInformationFragment.class, new SubPatientInformationFragment());
        raceFragment = findExisting(SubRaceFragment.class, new SubRaceFragment());
        ethnicityFragment = findExisting(SubEthnicityFragment.class, new SubEthnicityFragment());
        subEmploymentFragment = findExisting(SubEmploymentFragment.class, new SubEmploymentFragment());
        subInsuranceFragment = findExisting(SubInsuranceFragment.class, new SubInsuranceFragment());
        subAutoFragment = findExisting(SubAutoFragment.class, new SubAutoFragment());
        subWorkerCompensationFragment = findExisting(SubWorkerCompensationFragment.class, new SubWorkerCompensationFragment());
        subCurrentProblemFragment = findExisting(SubCurrentProblemFragment.class, new SubCurrentProblemFragment());


        // The order of these calls fixes each page's index, which must match the case numbers in
        // saveTapped and the last-index constant.
        adapter.addFragment(informationFragment, getResources().getString(R.string.patient_information));
        adapter.addFragment(raceFragment, getResources().getString(R.string.race));
        adapter.addFragment(ethnicityFragment, getResources().getString(R.string.ethnicity));
        adapter.addFragment(subEmploymentFragment, getResources().getString(R.string.employment));
        adapter.addFragment(subInsuranceFragment, getResources().getString(R.string.insurance));
        adapter.addFragment(subAutoFragment, getResources().getString(R.string.auto));
        adapter.addFragment(subWorkerCompensationFragment, getResources().getString(R.string.worker_compensation));
        adapter.addFragment(subCurrentProblemFragment, getResources().getString(R.string.current_problem));

        viewPager.setAdapter(adapter);
    }

    /**
     * Returns the first fragment of the given type already held by the child fragment manager, for
     * example one restored when the view is recreated, so each field points at the instance that
     * manager holds; with no match it returns fallback.
     */
    private <T extends Fragment> T findExisting(Class<T> type, T fallback) {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return fallback;
    }
}

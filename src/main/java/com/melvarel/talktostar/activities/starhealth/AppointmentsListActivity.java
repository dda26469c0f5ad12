/*
 * Shows the appointments screen with two swipeable tabs, upcoming and history, and a button that
 * opens a dialog for choosing a family member before booking. The member list comes from
 * PatientListPresenter, which answers through the PatientsView callbacks showErrorMessage and
 * onFetchPatientsSuccess. onCreate must build the dialog before onStart runs, because the progress
 * bar and empty-state text that the fetch touches live inside the dialog's layout. The list is
 * fetched on every start, and again on a tap if it is still empty.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.adapters.CustomViewPagerAdapter;
import com.melvarel.talktostar.adapters.MemberListAdapter;
import com.melvarel.talktostar.fragments.AppointmentsHistoryFragment;
import com.melvarel.talktostar.fragments.AppointmentsUpcomingFragment;
import com.melvarel.talktostar.models.Family;
import com.melvarel.talktostar.models.FamilyMemberMaster;
import com.melvarel.talktostar.presenters.PatientListPresenter;
import com.melvarel.talktostar.views.PatientsView;

import java.util.ArrayList;

public class AppointmentsListActivity extends BaseActivity implements PatientsView {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CustomViewPagerAdapter adapter;
    private LinearLayout layoutAddAppointment;
    private Dialog dialog;
    private TextView txtNoDataFound;
    private ProgressBar progressBar;
    private MemberListAdapter memberListAdapter;

    private PatientListPresenter patientListPresenter;
    /**
     * Holds the provider details first, then the dependents. Its order matches the adapter's rows,
     * so a tapped position indexes straight into it.
     */
    private ArrayList<Family> familyMembersArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointments_list);
        setToolBar(getResources().getString(R.string.appointment));
        setBottomNavigation(2);

        initViews();
        initControls();

        setUpMemberDialog();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every return to the screen and refreshes the member list. setUpMemberDialog has
        // already run in onCreate, so the dialog's progress bar and no-data text exist here even
        // while the dialog is hidden.
        if (patientListPresenter != null){
            progressBar.setVisibility(View.VISIBLE);
            txtNoDataFound.setVisibility(View.GONE);
            patientListPresenter.fetchPatientsList();
        }
    }

    private void initViews(){
        findViewById(R.id.layoutArrowBack).setVisibility(View.GONE);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        layoutAddAppointment = findViewById(R.id.layoutAddAppointment);
        layoutAddAppointment.setVisibility(View.VISIBLE);
    }

    private void initControls(){
        patientListPresenter = new PatientListPresenter(this);

        adapter = new CustomViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AppointmentsUpcomingFragment(), getResources().getString(R.string.upcoming));
        adapter.addFragment(new AppointmentsHistoryFragment(), getResources().getString(R.string.history));

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Shows the dialog at once and refetches only if no members have arrived yet, for example
        // after an earlier error left the list empty.
        layoutAddAppointment.setOnClickListener(view -> {
            if (dialog != null){
                dialog.show();
            }

            if ((familyMembersArray == null || familyMembersArray.size() == 0) && patientListPresenter != null){
                progressBar.setVisibility(View.VISIBLE);
                patientListPresenter.fetchPatientsList();
            }
        });
    }

    @Override
    public void showErrorMessage(String message) {
        progressBar.setVisibility(View.GONE);
        showToast(message);
    }

    @Override
    protected void onDestroy() {
        if (dialog != null){
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onFetchPatientsSuccess(FamilyMemberMaster memberMaster) {
        progressBar.setVisibility(View.GONE);

        // A new list replaces the old one, so repeated fetches (one per onStart) do not pile up
        // duplicates. For example, one provider and two dependents give three rows, with the
        // provider at index 0.
        familyMembersArray = new ArrayList<>();
        familyMembersArray.add(memberMaster.getProviderDetails());
        familyMembersArray.addAll(memberMaster.getDependentDetails());

        if (familyMembersArray != null && familyMembersArray.size() != 0){
            memberListAdapter.update(familyMembersArray);
        }else{
            txtNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    private void setUpMemberDialog(){
        dialog = new Dialog(AppointmentsListActivity.this);
        View dialogView = LayoutInflater.from(AppointmentsListActivity.this).inflate(R.layout.dialog_member_selection, null);
        // A transparent window background lets the dialog layout's own shape show instead of the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(dialogView);

        txtNoDataFound = dialogView.findViewById(R.id.txtNoDataFound);
        progressBar = dialogView.findViewById(R.id.progressBar);

        RecyclerView recyclerView = dialogView.findViewById(R.id.recyclerVwMembers);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppointmentsListActivity.this));
        recyclerView.setHasFixedSize(true);

        memberListAdapter = new MemberListAdapter(AppointmentsListActivity.this, new ArrayList<>(), new MemberListAdapter.MemberEventListener() {
            @Override
            public void onItemTapped(int position) {
                // hide keeps the dialog instance for reuse on the next tap, and onDestroy later
                // dismisses it so its window is not left on a finished activity.
                dialog.hide();
                // Tells AppointmentActivity that it was opened from this list and which patient to
                // book for. The patient is read from the same index the adapter showed.
                AppointmentsListActivity.this.startActivity(new Intent(AppointmentsListActivity.this, AppointmentActivity.class).putExtra("from_appointment_list", true).putExtra("patient_id", familyMembersArray.get(position).getPatientId()));
            }
        });

        recyclerView.setAdapter(memberListAdapter);
    }
}

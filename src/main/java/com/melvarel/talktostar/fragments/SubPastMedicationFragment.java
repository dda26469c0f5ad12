/*
 * Lists the current patient's past medications and reloads them from the server through
 * InTakeFormPresenter, whose results come back through the InTakeFormView callbacks here. A fetch
 * runs when the view is created and again when the add or edit screen returns RESULT_OK for
 * request code 1. Every fetch shows the host BaseActivity's loading dialog, and each callback
 * hides it unless the fragment has already been detached, in which case the callback does nothing.
 */
package com.melvarel.talktostar.fragments;

import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.activities.IntakeAddPastMedicationActivity;
import com.melvarel.talktostar.adapters.IntakePastMedicationListAdapter;
import com.melvarel.talktostar.models.IntakeMedication;
import com.melvarel.talktostar.models.PatientIntakeResponse;
import com.melvarel.talktostar.presenters.InTakeFormPresenter;
import com.melvarel.talktostar.views.InTakeFormView;

import java.util.ArrayList;
import java.util.HashMap;

public class SubPastMedicationFragment extends BaseFragment implements InTakeFormView {
    private RecyclerView recyclerView;
    private FloatingActionButton fabAdd;
    private Context context;
    private TextView txtViewNoRecords;
    private IntakePastMedicationListAdapter familyHistoryListAdapter;
    /**
     * Reassigned by each fetch result, and the item-tap listener reads this field, so a position
     * maps into the list last passed to the adapter.
     */
    private ArrayList<IntakeMedication> intakePastMedicationArrayList = new ArrayList<>();
    InTakeFormPresenter inTakeFormPresenter;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_sub_past_medication;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initControls must run first, because it creates the presenter and adapter that the fetch
        // and onFetchIntakeForm rely on.
        initControls();
        fetchPastMedication();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Add and edit both launch with request code 1, so either one returning RESULT_OK triggers
        // a full reload, while a cancel changes nothing.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                fetchPastMedication();
            }
        }
    }

    private void initControls() {
        inTakeFormPresenter = new InTakeFormPresenter(this);
        recyclerView = getView().findViewById(R.id.recyclerViewIntakeActiveMedication);
        fabAdd = getView().findViewById(R.id.fab_add);
        txtViewNoRecords = getView().findViewById(R.id.txtViewNoRecords);

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), IntakeAddPastMedicationActivity.class);
                startActivityForResult(i, 1);
            }
        });

        // The adapter starts with the empty initial list and is filled later through update in
        // onFetchIntakeForm.
        familyHistoryListAdapter = new IntakePastMedicationListAdapter(intakePastMedicationArrayList, new IntakePastMedicationListAdapter.ClickListener() {
            @Override
            public void onItemTapped(int position) {
                IntakeMedication medication = intakePastMedicationArrayList.get(position);
                Intent i = new Intent(getActivity(), IntakeAddPastMedicationActivity.class);
                // Passing the tapped medication under "medication" lets the same activity used by
                // the add button receive that entry.
                i.putExtra("medication", medication);
                startActivityForResult(i, 1);
            }

        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(familyHistoryListAdapter);
    }

    /**
     * Sends patient_id and user_id from Session, and the list arrives in onFetchIntakeForm, with
     * failures going to showError.
     */
    private void fetchPastMedication() {
        HashMap<String, String> params = new HashMap<>();
        params.put("patient_id", Session.getPatientId());
        params.put("user_id", Session.getUserId());
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        inTakeFormPresenter.fetchPastMedications(params);
    }

    @Override
    public void onFetchIntakeForm(PatientIntakeResponse patientIntakeResponse) {
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        intakePastMedicationArrayList = patientIntakeResponse.getIntakePastMedications();
        // An empty result shows the no-records label, and any other result hides it; for example,
        // two medications give GONE and two rows.
        txtViewNoRecords.setVisibility(intakePastMedicationArrayList.size() == 0 ? View.VISIBLE : View.GONE);
        familyHistoryListAdapter.update(intakePastMedicationArrayList);
    }

    @Override
    public void showSuccess(String msg, String action) {
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        // A success shows its message but leaves the list untouched, since reloads happen only on
        // creation and in onActivityResult.
        showToast(msg);

    }

    @Override
    public void showError(String message) {
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        // Any failed request ends the loading dialog here, so the screen is not left blocked.
        showToast(message);
    }

}

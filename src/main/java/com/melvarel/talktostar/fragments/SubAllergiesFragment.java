/*
 * Shows the current patient's allergy list and lets the user add, edit or delete entries.
 * onViewCreated wires the views and adapter, then asks InTakeFormPresenter for the list. The
 * presenter answers through the InTakeFormView callbacks onFetchIntakeForm, showSuccess or
 * showError, and each of these hides the loading dialog shown before the request. Add and edit
 * both open IntakeAddAllergyActivity with request code 1. An OK result triggers a fresh fetch, and
 * so does each successful delete.
 */
package com.melvarel.talktostar.fragments;

import android.app.Activity;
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
import com.melvarel.talktostar.activities.IntakeAddAllergyActivity;
import com.melvarel.talktostar.adapters.IntakeAllergiesListAdapter;
import com.melvarel.talktostar.models.IntakeAllergy;
import com.melvarel.talktostar.models.PatientIntakeResponse;
import com.melvarel.talktostar.presenters.InTakeFormPresenter;
import com.melvarel.talktostar.views.InTakeFormView;

import java.util.ArrayList;
import java.util.HashMap;

public class SubAllergiesFragment extends BaseFragment implements InTakeFormView {
    InTakeFormPresenter inTakeFormPresenter;
    private RecyclerView recyclerView;
    private IntakeAllergiesListAdapter familyHistoryListAdapter;
    /**
     * Backing list that the click listeners read through this field, so a tapped position indexes
     * whatever list onFetchIntakeForm stored last; it starts empty so the adapter can be built
     * before the first response arrives.
     */
    private ArrayList<IntakeAllergy> intakeAllergies = new ArrayList<>();
    private FloatingActionButton fabAdd;
    private TextView txtViewNoRecords;
    private Context context;

    public SubAllergiesFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_sub_allergies;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initControls must run first because it creates the presenter that
        // fetchMedicationAllergies calls; both rely on getView(), which is set by the time
        // onViewCreated runs.
        initControls();
        fetchMedicationAllergies();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        // Request code 1 is used by both the add button and an item tap, so one branch covers
        // both; a cancelled result leaves the list unchanged.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    fetchMedicationAllergies();
                }
                break;

        }
    }

    /**
     * Binds the views, creates the presenter and adapter, and installs the listeners; it
     * dereferences getView(), so it is only called from onViewCreated.
     */
    private void initControls() {
        inTakeFormPresenter = new InTakeFormPresenter(this);
        recyclerView = getView().findViewById(R.id.recyclerViewIntakeActiveMedication);
        fabAdd = getView().findViewById(R.id.fab_add);
        txtViewNoRecords = getView().findViewById(R.id.txtViewNoRecords);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IntakeAddAllergyActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        familyHistoryListAdapter = new IntakeAllergiesListAdapter(intakeAllergies, new IntakeAllergiesListAdapter.ClickListener() {
            @Override
            public void onItemTapped(int pos) {
                final IntakeAllergy allergy = intakeAllergies.get(pos);
                Intent intent = new Intent(getActivity(), IntakeAddAllergyActivity.class);
                // Unlike the add button, this request carries the tapped allergy as an extra under
                // the key "medication".
                intent.putExtra("medication", allergy);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onItemDeleteTapped(int pos) {
                final IntakeAllergy allergy = intakeAllergies.get(pos);
                HashMap<String, String> params = new HashMap<>();
                params.put("patient_id", Session.getPatientId());
                // The delete request sends the item's getMedicationId value as allergy_id,
                // together with the session patient id; the row is not removed locally, and the
                // list changes only after the presenter reports success.
                params.put("allergy_id", allergy.getMedicationId());
                ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
                inTakeFormPresenter.deleteallergies(params);
            }

        });
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager1);
        recyclerView.setAdapter(familyHistoryListAdapter);
    }

    /**
     * Runs after a successful delete and ignores op: it shows the message and fetches the whole
     * list again.
     */
    @Override
    public void showSuccess(String msg, String op) {
        // Callbacks can arrive after the fragment is detached, when getActivity() would be null;
        // returning early avoids the cast and the resource lookups.
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        showToast(msg);
        fetchMedicationAllergies();
    }

    private void fetchMedicationAllergies() {
        HashMap<String, String> params = new HashMap<>();
        params.put("patient_id", Session.getPatientId());
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        inTakeFormPresenter.fetchMedicationAllergies(params);
    }

    @Override
    public void onFetchIntakeForm(PatientIntakeResponse patientIntakeResponse) {
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        // The field is replaced rather than refilled, so the adapter (through update) and the
        // click listeners both switch to the new list. For example, a response with 0 allergies
        // makes txtViewNoRecords visible and empties the list.
        intakeAllergies = patientIntakeResponse.getIntakeAllergyArrayList();
        txtViewNoRecords.setVisibility(intakeAllergies.size() == 0 ? View.VISIBLE : View.GONE);
        familyHistoryListAdapter.update(intakeAllergies);
    }

    @Override
    public void showError(String msg) {
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        showToast(msg);
    }
}

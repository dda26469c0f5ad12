/*
 * Lists the patient's active medications and lets the user add, edit and delete them and view each
 * one's dosing details in a "Sig" dialog. Add and edit open IntakeAddMedicationActivity for a
 * result, and a RESULT_OK return refetches the list. Deletes go through the InTakeFormPresenter,
 * and showSuccess refetches as well. Every fetch ends in onFetchIntakeForm, which swaps in the
 * server's list, updates the adapter and toggles the empty-state text, so the screen shows the
 * server list after each change.
 */
package com.melvarel.talktostar.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.activities.IntakeAddMedicationActivity;
import com.melvarel.talktostar.adapters.IntakeActiveMedicationListAdapter;
import com.melvarel.talktostar.models.IntakeMedication;
import com.melvarel.talktostar.models.PatientIntakeResponse;
import com.melvarel.talktostar.presenters.InTakeFormPresenter;
import com.melvarel.talktostar.views.InTakeFormView;
import com.melvarel.talktostar.views.IntakeSubFormCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class SubActiveMedicationFragment extends BaseFragment implements InTakeFormView {

    InTakeFormPresenter inTakeFormPresenter;
    IntakeSubFormCallback intakeSubFormCallback;
    private RecyclerView recyclerView;
    private FloatingActionButton fabAdd;
    private TextView txtViewNoRecords;
    /**
     * The list that tap positions index into. onFetchIntakeForm replaces it with the server list
     * and passes that same object to the adapter, which keeps the rows and the positions in step.
     */
    private ArrayList<IntakeMedication> intakeMedications = new ArrayList<>();
    private IntakeActiveMedicationListAdapter activeMedicationAdapter;
    /**
     * Host context saved in onAttach and used to build and inflate the Sig dialog.
     */
    private Context context;

    public SubActiveMedicationFragment() {
        // Required empty public constructor

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initControls();
        // initControls must run first, because it creates the presenter that the fetch uses.
        fetchActiveMedication();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Add and edit both use request code 1, and only a RESULT_OK return refetches, so a
        // cancelled add or edit leaves the list as it is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            fetchActiveMedication();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void initControls() {
        inTakeFormPresenter = new InTakeFormPresenter(this);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerViewIntakeActiveMedication);
        fabAdd = (FloatingActionButton) getView().findViewById(R.id.fab_add);
        txtViewNoRecords = (TextView) getView().findViewById(R.id.txtViewNoRecords);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), IntakeAddMedicationActivity.class);
                // The request code must match the 1 that onActivityResult checks, or the list is
                // not refreshed after an add.
                startActivityForResult(intent, 1);
            }
        });
        activeMedicationAdapter = new IntakeActiveMedicationListAdapter(intakeMedications, new IntakeActiveMedicationListAdapter.ClickListener() {
            @Override
            public void onItemTapped(int position) {
                IntakeMedication intakeMedication = intakeMedications.get(position);
                Intent intent = new Intent(getActivity(), IntakeAddMedicationActivity.class);
                // The tapped medication goes along as the "medication" extra, while add opens the
                // same activity without it.
                intent.putExtra("medication", intakeMedication);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onItemDeleteTapped(int position) {
                IntakeMedication intakeMedication = intakeMedications.get(position);
                // The request carries only the patient id and medication id; the row disappears
                // only after showSuccess refetches the list.
                HashMap<String, String> values = new HashMap<>();
                values.put("patient_id", Session.getPatientId());
                values.put("medication_id", intakeMedication.getMedicationId());
                ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
                inTakeFormPresenter.deleteActiveMedication(values);
            }

            @Override
            public void onSigButtonTapped(int position) {
                IntakeMedication intakeMedication = intakeMedications.get(position);
                final Dialog dialog = new Dialog(context);
                View sigView = LayoutInflater.from(context).inflate(R.layout.intake_medication_sig, null);
                TextView txtViewAction = sigView.findViewById(R.id.txtViewAction);
                TextView txtViewDose = sigView.findViewById(R.id.txtViewDose);
                TextView txtViewUnit = sigView.findViewById(R.id.txtViewUnit);
                TextView txtViewRoute = sigView.findViewById(R.id.txtViewRoute);
                TextView txtViewDoseTiming = sigView.findViewById(R.id.txtViewDoseTimimg);
                TextView txtViewDoseOther = sigView.findViewById(R.id.txtViewDoseOther);
                Button btnClose = sigView.findViewById(R.id.btnClose);
                dialog.setTitle("Sig");
                dialog.setContentView(sigView);
                // Touching outside does not close the dialog; the Close button cancels it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // The labels are filled with the name fields of the tapped medication, one per
                // part of the dosing details.
                txtViewAction.setText(intakeMedication.getActionName());
                txtViewDose.setText(intakeMedication.getDosage());
                txtViewUnit.setText(intakeMedication.getUnitName());
                txtViewRoute.setText(intakeMedication.getRouteName());
                txtViewDoseTiming.setText(intakeMedication.getDoseTimingName());
                txtViewDoseOther.setText(intakeMedication.getDoseOtherName());
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.cancel();
                    }
                });
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(activeMedicationAdapter);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_sub_active_medication;
    }

    private void fetchActiveMedication() {
        HashMap<String, String> values = new HashMap<>();
        values.put("patient_id", Session.getPatientId());
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        inTakeFormPresenter.fetchIntakeActiveMedications(values);
    }

    @Override
    public void onFetchIntakeForm(PatientIntakeResponse response) {
        // Replies can arrive after the fragment is detached, when its activity and views are no
        // longer usable.
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        intakeMedications = response.getIntakeMedications();
        // An empty list shows the no-records text; otherwise the text is hidden.
        txtViewNoRecords.setVisibility(intakeMedications.size() == 0 ? View.VISIBLE : View.GONE);
        activeMedicationAdapter.update(intakeMedications);
    }

    @Override
    public void showSuccess(String message, String s) {
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        showToast(message);
        fetchActiveMedication();
    }
}

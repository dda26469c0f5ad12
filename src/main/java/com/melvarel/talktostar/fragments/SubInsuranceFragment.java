/*
 * Shows the current patient's insurance entries in a list and keeps it in step with the server
 * through InTakeFormPresenter, which calls back into the InTakeFormView methods here. A fetch runs
 * when the view is created, again when the add or edit screen returns RESULT_OK for request code
 * 1, and again after a success whose action is "delete". Each request shows the host
 * BaseActivity's loading dialog and each callback hides it, but callbacks do nothing once the
 * fragment is no longer added. Attachment downloads go through a storage permission check, and the
 * tapped entry is kept in a field so the permission result for request code 10 can finish the
 * download.
 */
package com.melvarel.talktostar.fragments;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.melvarel.talktostar.activities.IntakeAddInsuranceActivity;
import com.melvarel.talktostar.adapters.IntakeInsuranceListAdapter;
import com.melvarel.talktostar.models.IntakeInsurance;
import com.melvarel.talktostar.presenters.InTakeFormPresenter;
import com.melvarel.talktostar.views.InTakeFormView;
import com.melvarel.talktostar.views.IntakeSubFormCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class SubInsuranceFragment extends BaseFragment implements InTakeFormView {
    InTakeFormPresenter inTakeFormPresenter;
    private RecyclerView recyclerView;
    private FloatingActionButton fabAdd;
    private IntakeInsuranceListAdapter intakeInsuranceListAdapter;
    private TextView textViewNoRecords;
    /**
     * Replaced wholesale by each fetch result, and the adapter's click listeners index into
     * whatever list this field holds at tap time.
     */
    private ArrayList<IntakeInsurance> intakeInsuranceArrayList = new ArrayList<>();
    private String[] storage_permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Entry whose attachment was last tapped, kept so requestPermissionResult can still reach its
     * file path after the permission prompt.
     */
    private IntakeInsurance intakeInsurance;
    IntakeSubFormCallback intakeSubFormCall;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_sub_insurance;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initControls must run first, because it creates the presenter and adapter that the fetch
        // and its callback use.
        initControls();
        fetchPatientInsuranceList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is shared by the add and edit launches, so either one finishing with
        // RESULT_OK reloads the list, while a cancel leaves it as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            fetchPatientInsuranceList();
        }
    }

    /**
     * Sends user_id and patient_id from Session, and the result arrives in
     * onFetchIntakeInsuranceForm, or in showError on failure.
     */
    private void fetchPatientInsuranceList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        params.put("patient_id", Session.getPatientId());
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        inTakeFormPresenter.fetchPatientInsuranceList(params);

    }

    @Override
    public void onFetchIntakeInsuranceForm(final IntakeInsurance intakeInsurance) {
        // Skipped once the fragment is detached, since the cast of getActivity() and the views
        // below need it attached.
        if (!isAdded())
            return;
        ((BaseActivity) getActivity()).hideLoading();
        intakeInsuranceArrayList = intakeInsurance.getInsurances();
        // A null list and an empty list both show the no-records label and give the adapter a
        // fresh empty list, so old rows are cleared.
        if (intakeInsuranceArrayList == null || intakeInsuranceArrayList.size() == 0) {
            textViewNoRecords.setVisibility(View.VISIBLE);
            intakeInsuranceListAdapter.update(new ArrayList<>());
        } else {
            textViewNoRecords.setVisibility(View.GONE);
            intakeInsuranceListAdapter.update(intakeInsuranceArrayList);
        }

    }

    @Override
    public void showError(String message) {
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        showToast(message);

    }

    @Override
    public void showSuccess(String msg, String action) {
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        showToast(msg);
        // Only a delete reloads the list here, because adds and edits reload through
        // onActivityResult instead.
        if (action.contentEquals("delete")) {
            fetchPatientInsuranceList();
        }
    }

    private void initControls() {
        inTakeFormPresenter = new InTakeFormPresenter(this);
        recyclerView = getView().findViewById(R.id.recyclerViewInsurance);
        fabAdd = getView().findViewById(R.id.fab_add);
        textViewNoRecords = getView().findViewById(R.id.textViewNoRecords);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), IntakeAddInsuranceActivity.class);
                startActivityForResult(i, 1);
            }
        });
        intakeInsuranceListAdapter = new IntakeInsuranceListAdapter(intakeInsuranceArrayList, new IntakeInsuranceListAdapter.ClickListener() {
            @Override
            public void onItemTapped(int position) {
                Intent i = new Intent(getActivity(), IntakeAddInsuranceActivity.class);
                // The tapped entry goes to the add screen as a Parcelable under the key
                // "insurance".
                i.putExtra("insurance", (Parcelable) intakeInsuranceArrayList.get(position));
                startActivityForResult(i, 1);
            }

            @Override
            public void onDeleteItemTapped(int position) {
                HashMap<String, String> params = new HashMap<>();
                params.put("patient_id", Session.getPatientId());
                // The delete is keyed by patient_id and the entry's id, and showSuccess reloads
                // the list when the action it receives is "delete".
                params.put("insurance_id", intakeInsuranceArrayList.get(position).getId());
                ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
                inTakeFormPresenter.deleteIntakeInsurance(params);
            }

            @Override
            public void onAttachmentTapped(int position) {
                intakeInsurance = intakeInsuranceArrayList.get(position);
                // When the check returns false, the download is left to requestPermissionResult,
                // which acts on request code 10.
                if (checkForRunTimePermission(storage_permissions,
                        getResources().getString(R.string.storage_permission_required), 10)) {
                    inTakeFormPresenter.downloadRecord(getActivity(), intakeInsurance.getFilePath());
                }
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(intakeInsuranceListAdapter);
    }

    @Override
    protected void requestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.requestPermissionResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, 0 being PERMISSION_GRANTED, and the entry saved
        // in onAttachmentTapped supplies the file path.
        if (grantResults[0] == 0 && requestCode == 10) {
            inTakeFormPresenter.downloadRecord(getActivity(), intakeInsurance.getFilePath());

        }
    }

    /**
     * Signals the callback at once without any request of its own, so the host can move on from
     * this tab.
     */
    public void goToNextTab(IntakeSubFormCallback intakeSubFormCallback) {
        intakeSubFormCallback.onSaved();
    }
}

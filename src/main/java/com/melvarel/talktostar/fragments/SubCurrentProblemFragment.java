/*
 * Lists the current patient's current problems as ICD codes, lets the user delete entries or
 * search for more, and shows a free-text "other" problem. onViewCreated sets up the views and the
 * presenter, then fetches the list, and the results arrive through the InTakeFormView callbacks.
 * The add button hands the listed codes and the other text to IntakeProblemSearchActivity. An OK
 * result for request code 1 reloads the list, and so does each successful delete. This screen
 * sends no save request; goToNextTab only signals the caller.
 */
package com.melvarel.talktostar.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.activities.IntakeProblemSearchActivity;
import com.melvarel.talktostar.adapters.IntakeCurrentProblemListAdapter;
import com.melvarel.talktostar.models.ICDCode;
import com.melvarel.talktostar.models.PatientIntakeResponse;
import com.melvarel.talktostar.presenters.InTakeFormPresenter;
import com.melvarel.talktostar.views.InTakeFormView;
import com.melvarel.talktostar.views.IntakeSubFormCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class SubCurrentProblemFragment extends BaseFragment implements InTakeFormView {
    InTakeFormPresenter inTakeFormPresenter;
    private IntakeCurrentProblemListAdapter intakeInsuranceListAdapter;
    private RecyclerView recyclerView;
    private FloatingActionButton fabAdd;
    private CheckBox otherCheckBox;
    private TextView otherTextView;
    /**
     * Shared with the adapter; it is cleared and refilled in place, never replaced, so the adapter
     * keeps seeing the same list object.
     */
    private ArrayList<ICDCode> icdCodeArrayList = new ArrayList<>();
    /**
     * Other-problem texts from the last response; only the first one is displayed.
     */
    ArrayList<String> others = new ArrayList<>();

    IntakeSubFormCallback intakeSubFormCall;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public SubCurrentProblemFragment() {
        // Required empty public constructor
    }


    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_sub_current_problem;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initControls();
        fetchCurrentProblemList();
    }

    private void initControls() {
        inTakeFormPresenter = new InTakeFormPresenter(this);
        recyclerView = getView().findViewById(R.id.recyclerViewCurentProblem);
        fabAdd = getView().findViewById(R.id.fab_add);
        otherCheckBox = getView().findViewById(R.id.othersCheckBox);
        otherTextView = getView().findViewById(R.id.otherText);
        // The other-text field is visible only while the checkbox is ticked; hiding it keeps its
        // text, and the add button sends that text whatever the checkbox state.
        otherCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                otherTextView.setVisibility(isChecked?View.VISIBLE:View.GONE);
            }
        });
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), IntakeProblemSearchActivity.class);
                // The search screen receives the codes already listed, the boolean extra
                // intakeCurrentProblem set to true, and the current other text.
                intent.putParcelableArrayListExtra("icdList",icdCodeArrayList);
                intent.putExtra("intakeCurrentProblem",true);
                intent.putExtra("other",otherTextView.getText().toString());
                startActivityForResult(intent,1);
            }
        });
        intakeInsuranceListAdapter = new IntakeCurrentProblemListAdapter(icdCodeArrayList, new IntakeCurrentProblemListAdapter.ClickListener() {
            @Override
            public void onDeleteItemTapped(int pos) {
                ICDCode icdCode = icdCodeArrayList.get(pos);
                HashMap<String, String> params = new HashMap<>();
                params.put("patient_id", Session.getPatientId());
                // Deletion is keyed by the code's getId value and the session patient id; the row
                // stays until the reload that follows success.
                params.put("id", icdCode.getId());
                ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
                inTakeFormPresenter.deleteIntakeCurrentProblems(params);
            }
        });
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager1);
        recyclerView.setAdapter(intakeInsuranceListAdapter);
    }

    /**
     * Runs after a successful delete; it leaves the loading dialog up and starts a reload, and
     * that reload's onFetchIntakeForm or showError hides the dialog.
     */
    @Override
    public void showSuccess(String msg, String op) {
        if (!isAdded()) {
            return;
        }
        showToast(msg);
        fetchCurrentProblemList();
    }

    private void fetchCurrentProblemList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("patient_id", Session.getPatientId());
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        inTakeFormPresenter.fetchIntakeCurrentProblems(params);
    }

    @Override
    public void onFetchIntakeForm(PatientIntakeResponse patientIntakeResponse) {
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        // Clearing and adding into the same list keeps the adapter's reference valid before
        // notifyDataSetChanged redraws it. For example, a response with 2 codes leaves exactly
        // those 2 rows, whatever was shown before.
        icdCodeArrayList.clear();
        icdCodeArrayList.addAll(patientIntakeResponse.getCurrentProblemList());
        intakeInsuranceListAdapter.notifyDataSetChanged();
        others.clear();
        others.addAll(patientIntakeResponse.getOtherProblemList());
        // When the response has no other-problem text, the field keeps whatever it held before.
        if (!others.isEmpty())
            otherTextView.setText(others.get(0));
    }

    /**
     * Errors only dismiss the loading dialog; no message is shown to the user.
     */
    @Override
    public void showError(String msg) {
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
    }

    /**
     * Signals the caller straight away, because deletions already reach the server as they happen
     * and this screen has no save request.
     */
    public void goToNextTab(IntakeSubFormCallback intakeSubFormCall) {
        intakeSubFormCall.onSaved();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes only from the add button; on RESULT_OK the list is fetched again so
        // that newly chosen codes appear.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    fetchCurrentProblemList();
                }
                break;

        }
    }
}

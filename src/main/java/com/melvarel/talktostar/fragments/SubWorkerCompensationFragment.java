/*
 * Fetches the workers' compensation questions for the current user and patient, adds one
 * QuestionView per question to compensationLayout, and on request sends all answers to
 * InTakeFormPresenter as JSON. Loading starts in fetchCompensationFields and ends in
 * onFetchIntakeForm, showError or showSuccess. saveWorkerCompensationFields stores the callback
 * that showSuccess calls through onSaved after a save succeeds. getValues reads answers straight
 * from the added views, so the questions must be loaded first.
 */
package com.melvarel.talktostar.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.Widgets.QuestionView;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.models.IntakeQuestion;
import com.melvarel.talktostar.models.PatientIntakeResponse;
import com.melvarel.talktostar.presenters.InTakeFormPresenter;
import com.melvarel.talktostar.views.InTakeFormView;
import com.melvarel.talktostar.views.IntakeSubFormCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubWorkerCompensationFragment extends BaseFragment implements InTakeFormView {

    private LinearLayout checkboxLayout;
    InTakeFormPresenter inTakeFormPresenter;
    IntakeSubFormCallback intakeSubFormCall;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_sub_worker_compensation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initControls();
        fetchCompensationFields();
    }


    private void initControls() {
        inTakeFormPresenter = new InTakeFormPresenter(this);
        checkboxLayout = getView().findViewById(R.id.compensationLayout);
    }


    private void fetchCompensationFields() {
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> filterParams = new HashMap<>();
        filterParams.put("user_id", Session.getUserId());
        filterParams.put("patient_id", Session.getPatientId());
        inTakeFormPresenter.fetchCompensationFields(filterParams);
    }

    @Override
    public void onFetchIntakeForm(PatientIntakeResponse intakeForm) {

        // This guards against a response arriving after the fragment is detached, when
        // getActivity() and the layout can no longer be used.
        if(!isAdded())
            return;

        ((BaseActivity) getActivity()).hideLoading();
        // Unlike the race screen, each question keeps the type from the response. Questions appear
        // in the order the list gives them.
        for (IntakeQuestion question : intakeForm.getWorkersCompensationQuestion()) {
            QuestionView<IntakeQuestion> compensationView = new QuestionView<>(getActivity());
            compensationView.setQuestion(question);
            checkboxLayout.addView(compensationView);
        }
    }

    @Override
    public void showError(String errorMessage) {
        if(!isAdded())
            return;
        ((BaseActivity) getActivity()).hideLoading();
        showToast(errorMessage);
    }

    public void saveWorkerCompensationFields(IntakeSubFormCallback intakeSubFormCall) {
        this.intakeSubFormCall = intakeSubFormCall;
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> filterParams = new HashMap<>();
        filterParams.put("patient_id", Session.getPatientId());
        // The answers go under workers_data together with the patient id; the user id sent on
        // fetch is not included in the save.
        filterParams.put("workers_data", getValues());
        inTakeFormPresenter.saveWorkerCompensationInformation(filterParams);
    }


    @Override
    public void showSuccess(String successMessage, String action) {
        if(!isAdded())
            return;
        ((BaseActivity) getActivity()).hideLoading();
        // Only a save action shows the toast and calls the parent's onSaved. The loading dialog is
        // hidden for any action.
        if (action.contentEquals("save")) {
            showToast(successMessage);
            intakeSubFormCall.onSaved();
        }
    }


    public String getValues() {

        try {
            JSONArray jsonArray = new JSONArray();
            ArrayList<JSONObject> answerList = new ArrayList<>();
            for (int i = 0; i < checkboxLayout.getChildCount(); i++) {
                // Every child of the layout must be a QuestionView whose answer is a list of
                // answer objects.
                QuestionView<IntakeQuestion> questionView = (QuestionView<IntakeQuestion>) checkboxLayout.getChildAt(i);
                answerList.addAll(questionView.getAnswer());
            }
            // Wrap the answers in an outer list and take the first element back out as a JSON array
            ArrayList<ArrayList<JSONObject>> list = new ArrayList<>();
            list.add(answerList);
            // The answers come out as one flat JSON array, in question order. For example, two
            // questions answered x and y give [x,y].
            JSONArray jArray = (JSONArray) new JSONArray(list).get(0);
            return jArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error is printed and an empty string is returned in place of the answers.
            // saveWorkerCompensationFields then sends that as workers_data.
            return "";
        }
    }


}

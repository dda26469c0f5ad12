/*
 * Loads the patient's race question through InTakeFormPresenter, shows it in a QuestionView, and
 * sends the ticked answers back when the parent form asks. fetchRaceFields runs when the view is
 * created and shows a loading dialog, which onFetchIntakeForm or showError hides. saveRaceFields
 * reads answers from the views added to checkboxLayout, so the question has to be loaded first.
 * The callback it receives is called from showSuccess.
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

public class SubRaceFragment extends BaseFragment implements InTakeFormView {

    private LinearLayout checkboxLayout;
    private InTakeFormPresenter inTakeFormPresenter;
    private IntakeSubFormCallback intakeSubFormCall;


    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_sub_race;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initControls();
        fetchRaceFields();
    }


    private void initControls() {
        inTakeFormPresenter = new InTakeFormPresenter(this);
        checkboxLayout = getView().findViewById(R.id.raceLayout);
    }


    private void fetchRaceFields() {
        HashMap<String, String> filterParams = new HashMap<>();
        // The fetch is keyed by the user and patient ids held in Session.
        filterParams.put("user_id", Session.getUserId());
        filterParams.put("patient_id", Session.getPatientId());
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        inTakeFormPresenter.fetchRaceFields(filterParams);
    }

    @Override
    public void onFetchIntakeForm(PatientIntakeResponse intakeForm) {
        // A response that arrives after the fragment has lost its activity is dropped, since the
        // loading dialog and layout can no longer be reached.
        if (getActivity() == null)
            return;

        ((BaseActivity) getActivity()).hideLoading();
        QuestionView<IntakeQuestion> raceView = new QuestionView<>(getActivity());
        // The type is set to group_check before the question is given to the view, so QuestionView
        // receives that type whatever the response carried.
        intakeForm.getRaceQuestion().setQuestionType("group_check");
        raceView.setQuestion(intakeForm.getRaceQuestion());
        checkboxLayout.addView(raceView);
    }

    @Override
    public void showError(String errorMessage) {
        if (getActivity() == null)
            return;

        ((BaseActivity) getActivity()).hideLoading();
        showToast(errorMessage);
    }

    /**
     * The callback is stored so showSuccess can call onSaved once the presenter confirms. The
     * patient id and the JSON answers are sent as race_details.
     */
    public void saveRaceFields(IntakeSubFormCallback intakeSubFormCall) {
        this.intakeSubFormCall = intakeSubFormCall;
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> filterParams = new HashMap<>();
        filterParams.put("patient_id", Session.getPatientId());
        filterParams.put("race_details", getValues());
        inTakeFormPresenter.savePatientRaceInformation(filterParams);
    }


    @Override
    public void showSuccess(String successMessage, String action) {

        if(!isAdded())
            return;

        ((BaseActivity) getActivity()).hideLoading();
        // Only the save action shows the toast and reaches the callback. Any other success action
        // just hides the loading dialog.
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
                // The cast holds because onFetchIntakeForm is the only code here that adds
                // children to checkboxLayout.
                QuestionView<IntakeQuestion> questionView = (QuestionView<IntakeQuestion>) checkboxLayout.getChildAt(i);
                answerList.addAll(questionView.getAnswer());
            }
            // Wrap the answers in an outer list and take the first element back out as a JSON array
            ArrayList<ArrayList<JSONObject>> list = new ArrayList<>();
            list.add(answerList);
            // new JSONArray(list) turns each inner list into a nested JSONArray, so element 0 is
            // the answers as an array. For example, answers a and b give [a,b], and no ticks
            // give "[]".
            JSONArray jArray = (JSONArray) new JSONArray(list).get(0);
            return jArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}

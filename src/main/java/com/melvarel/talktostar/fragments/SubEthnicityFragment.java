/*
 * Builds the ethnicity questionnaire for the current patient from questions the server returns,
 * and saves the answers back. onViewCreated creates the presenter and requests the questions.
 * onFetchIntakeForm then adds one QuestionView per question to ethnicityLayout. A parent screen
 * calls saveEthnicityFields with an IntakeSubFormCallback, which is stored and invoked from
 * showSuccess once the presenter reports the save.
 */
package com.melvarel.talktostar.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SubEthnicityFragment extends BaseFragment implements InTakeFormView {
    InTakeFormPresenter inTakeFormPresenter;
    private LinearLayout checkboxLayout;
    /**
     * Set by saveEthnicityFields and read in showSuccess; it stays null until a save is started.
     */
    IntakeSubFormCallback intakeSubFormCall;


    public SubEthnicityFragment() {
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_sub_ethnicity;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initControls();
        fetchEthnicityFields();
    }

    private void initControls() {
        inTakeFormPresenter = new InTakeFormPresenter(this);
        checkboxLayout = getView().findViewById(R.id.ethnicityLayout);
    }

    private void fetchEthnicityFields() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        // The fetch sends both the user id and the patient id from Session.
        params.put("patient_id", Session.getPatientId());
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        inTakeFormPresenter.fetchEthnicityFields(params);
    }

    @Override
    public void onFetchIntakeForm(PatientIntakeResponse patientIntakeResponse) {
        // This guard only checks that an activity is present; past it, views are appended to
        // whatever the layout already holds, in the order getValues will read them.
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        List<IntakeQuestion> questions = patientIntakeResponse.getEthnicityDetailsQuestion();
        for (IntakeQuestion question : questions) {
            QuestionView<IntakeQuestion> questionView = new QuestionView<>(getActivity());
            questionView.setQuestion(question);
            checkboxLayout.addView(questionView);
        }
    }


    @Override
    public void showError(String msg) {
        // Unlike the fetch callback, this one checks isAdded(), which is false once the fragment
        // is detached.
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        showToast(msg);
    }

    public void saveEthnicityFields(final IntakeSubFormCallback intakeSubFormCall) {
        this.intakeSubFormCall = intakeSubFormCall;
        HashMap<String, String> params = new HashMap<>();
        params.put("patient_id", Session.getPatientId());
        // The answers are serialized before the loading dialog appears; if serialization throws,
        // ethnicity_details is sent as an empty string.
        params.put("ethnicity_details", getValues());
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        inTakeFormPresenter.saveEthnicityFields(params);
    }

    @Override
    public void showSuccess(String msg, String op) {
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        // Only the "save" operation shows the message and calls the callback stored by
        // saveEthnicityFields; any other op only hides the loading dialog.
        if (op.contentEquals("save")) {
            showToast(msg);
            intakeSubFormCall.onSaved();

        }
    }


    /**
     * Flattens every child's answers into one list of ids and returns them as a JSON array string.
     * Arrays.asList makes the list the single element of an outer array, and get(0) takes that
     * nested array back out. For answers 1 and 4 the result is "[1,4]", and with no answers it is
     * "[]". Each child must be a QuestionView, or the cast throws.
     */
    public String getValues() {
        JSONArray array = new JSONArray();
        try {
            array = new JSONArray();
            List<Integer> answers = new ArrayList<>();
            for (int i = 0; i < checkboxLayout.getChildCount(); i++) {
                QuestionView questionView = (QuestionView) checkboxLayout.getChildAt(i);
                answers.addAll(questionView.getAnswer());
            }
            array = new JSONArray(Arrays.asList(answers));
            array = (JSONArray) array.get(0);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return array.toString();
    }
}

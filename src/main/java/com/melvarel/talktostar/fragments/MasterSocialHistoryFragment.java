/*
 * Shows the social-history questions of the intake form for the session's patient and saves the
 * answers back through InTakeFormPresenter. onViewCreated wires the buttons and starts the fetch;
 * the presenter reports back through the InTakeFormView methods, and onFetchIntakeForm adds one
 * QuestionView per question to the layout. Each save button records its choice in buttonAction
 * before saving, and showSuccess reads that field when the save result arrives to tell the host
 * which button was used. getValues gathers the answers of every question view into one JSON array
 * string that is sent with the save.
 */
package com.melvarel.talktostar.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.Widgets.QuestionView;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.models.IntakeQuestion;
import com.melvarel.talktostar.models.PatientIntakeResponse;
import com.melvarel.talktostar.presenters.InTakeFormPresenter;
import com.melvarel.talktostar.views.InTakeFormView;
import com.melvarel.talktostar.views.IntakeFormCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MasterSocialHistoryFragment extends BaseFragment implements InTakeFormView {
    private Button saveAndCloseButton,saveAndNextButton,saveAndContinueButton;
    private FloatingActionButton fabAdd;
    private LinearLayout checkboxLayout;
    IntakeFormCallback mCallback;
    /**
     * Set by the last button tapped to close, next or continue; the empty default falls into the
     * continue branch of showSuccess.
     */
    private String buttonAction = "";
    InTakeFormPresenter inTakeFormPresenter;
    public MasterSocialHistoryFragment() {


    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_master_social_history;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        try {
            mCallback = (IntakeFormCallback) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets a caller replace the callback that onAttach took from the activity.
     */
    public void setmCallback(IntakeFormCallback mCallback) {
        this.mCallback = mCallback;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created in initControls, so it must run before the fetch, which uses
        // inTakeFormPresenter.
        initControls();
        fetchSocialHistoryFields();
    }

    private void initControls() {

        inTakeFormPresenter = new InTakeFormPresenter(this);

        saveAndCloseButton = (Button) getView().findViewById(R.id.saveAndCloseButton);
        saveAndNextButton = (Button) getView().findViewById(R.id.saveAndNextButton);
        saveAndContinueButton = (Button) getView().findViewById(R.id.saveAndContinueButton);

        saveAndCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonAction = "close";
                saveSocialHistory();
            }
        });

        saveAndNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonAction = "next";
                saveSocialHistory();
            }
        });

        saveAndContinueButton.setOnClickListener(view -> {
                    buttonAction = "continue";
                    saveSocialHistory();
                }
        );

        // Questions are added to this layout and read back from it by getValues, which expects
        // every child to be a QuestionView.
        checkboxLayout = (LinearLayout) getView().findViewById(R.id.surgicalHistoryLayout);

    }

    //---------- Fetch Social History Fields ---------//
    private void fetchSocialHistoryFields() {
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        HashMap<String,String> pp = new HashMap<>();
        // The fetch request carries only the current patient's id, taken from Session.
        pp.put("patient_id",Session.getPatientId());

        inTakeFormPresenter.fetchSocialHistoryFields(pp);
    }

    @Override
    public void onFetchIntakeForm(PatientIntakeResponse intakeForm) {
        // Returns early when the fragment no longer has an activity, since hiding the loader and
        // building question views both need it.
        if (getActivity() == null)
            return;

        ((BaseActivity) getActivity()).hideLoading();
        //----- add a question view for each question -----//
        for (IntakeQuestion checkbox : intakeForm.getSocialHistory()) {
            QuestionView view = new QuestionView(getActivity());
            view.setQuestion(checkbox);
            checkboxLayout.addView(view);
        }
    }


    @Override
    public void showError(String error) {
        if (getActivity() == null)
            return;

        ((BaseActivity) getActivity()).hideLoading();
        showToast(error);
    }

    public void saveSocialHistory(){
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));

        HashMap<String,String> pp = new HashMap<>();
        pp.put("patient_id",Session.getPatientId());
        // The answers go as one JSON-array string built by getValues rather than as separate
        // parameters.
        pp.put("social_details",getValues());

        inTakeFormPresenter.saveSocialHistory(pp);
    }

    @Override
    public void showSuccess(String message,String result) {

        if (getActivity() == null)
            return;

        ((BaseActivity) getActivity()).hideLoading();
        showToast(message);

        // Only a result of "save" leads on to the host; any other result just shows the message.
        if (result.contentEquals("save")) {
            if (buttonAction.equals("next")){
                mCallback.onSaveNextButtonTapped();
            }else if (buttonAction.equals("close")){
                mCallback.onSaveCloseButtonTapped();
            }else {
                mCallback.onSaveAndContinueButtonTapped();
            }
        }

    }

    /**
     * Each QuestionView adds its answers in layout order. Example: two views answering [a] and [b,
     * c] give the list [a, b, c], and, if the answers are strings, the text ["a","b","c"].
     */
    public String getValues(){
        try {
            JSONArray jsonArr = new JSONArray();
            ArrayList list = new ArrayList<>();
            for (int i = 0; i<checkboxLayout.getChildCount(); i++){
                QuestionView view = (QuestionView) checkboxLayout.getChildAt(i);
                list.addAll(view.getAnswer());
            }

            // wrapping the list in a JSONArray converts it; element 0 is the answers as a JSON array
            JSONArray arr = new JSONArray(Arrays.asList(list));
            // JSON text is returned rather than the list's own toString, so string answers come
            // out quoted and escaped.
            return arr.get(0).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the empty string is returned, and that is what saveSocialHistory
            // sends as social_details.
            return "";
        }

    }
}

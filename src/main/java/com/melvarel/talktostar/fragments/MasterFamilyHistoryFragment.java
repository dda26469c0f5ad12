/*
 * Intake step that shows the patient's family members and collects history answers for each
 * relationship. On view creation it builds the presenter and asks for the patient's relationships;
 * onFetchIntakeForm fills the list. Tapping a member opens a popup, requests that relationship's
 * questions, and onFetchIntakeRelationShipDetails appends one QuestionView per question to the
 * popup. Save gathers every answer into a JSON string and sends it through the presenter, and
 * showSuccess closes the popup. The popup and its container are kept in fields that these
 * asynchronous callbacks share, so they always refer to the most recently opened popup. The three
 * bottom buttons delegate to the host's IntakeFormCallback.
 */
package com.melvarel.talktostar.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.Widgets.QuestionView;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.adapters.FamilyHistoryListAdapter;
import com.melvarel.talktostar.models.FamilyMember;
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

public class MasterFamilyHistoryFragment extends BaseFragment implements InTakeFormView {

    private Button saveAndContinueButton,saveAndNextButton,saveAndCloseButton ;
    private RecyclerView recyclerView;
    /**
     * Taken from the host activity in onAttach when it implements IntakeFormCallback, or set via
     * setmCallback; the three buttons call it directly.
     */
    IntakeFormCallback mCallback;
    InTakeFormPresenter inTakeFormPresenter;
    /**
     * Replaced wholesale by onFetchIntakeForm; tapped positions are looked up in the current list.
     */
    private  ArrayList<FamilyMember> familyMembers = new ArrayList<>() ;
    private FamilyHistoryListAdapter familyHistoryListAdapter;
    /**
     * The most recently opened popup; showSuccess dismisses it and the details callback adjusts
     * its window.
     */
    private AlertDialog showResultDialog;
    /**
     * The question container of the open popup; onFetchIntakeRelationShipDetails writes into this
     * field rather than into a parameter.
     */
    LinearLayout  checkboxLayout;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_master_family_history;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface only logs here, leaving mCallback unset
            // unless setmCallback is called.
            mCallback = (IntakeFormCallback) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initControls must run first because it creates the presenter that the fetch uses.
        initControls();
        fetchFamilyRelationShip();
    }

    public void setmCallback(IntakeFormCallback mCallback) {
        this.mCallback = mCallback;
    }

    private void initControls() {
        inTakeFormPresenter = new InTakeFormPresenter(this);
        saveAndCloseButton = getView().findViewById(R.id.saveAndCloseButton);
        saveAndNextButton = getView().findViewById(R.id.saveAndNextButton);
        saveAndContinueButton = getView().findViewById(R.id.saveAndContinueButton);
        recyclerView = getView().findViewById(R.id.recyclerView);

        saveAndCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onSaveCloseButtonTapped();
            }
        });

        saveAndNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onSaveNextButtonTapped();
            }
        });

        saveAndContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onSaveAndContinueButtonTapped();
            }
        });

        familyHistoryListAdapter = new FamilyHistoryListAdapter(familyMembers, new FamilyHistoryListAdapter.ClickListener() {
            @Override
            public void onItemTapped(int position) {

                final  FamilyMember familyHistory = familyMembers.get(position);
                showPopupResultNotes(familyHistory);
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(familyHistoryListAdapter);

    }
    private void fetchFamilyRelationShip() {

        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        // Request carries only patient_id from Session; the reply comes back through
        // onFetchIntakeForm.
        HashMap<String, String> map = new HashMap<>();
        map.put("patient_id", Session.getPatientId());
        inTakeFormPresenter.getPatientRelationship(map);
    }

    @Override
    public void onFetchIntakeForm(PatientIntakeResponse intakeForm) {
        // Replies may arrive after the fragment is detached, when getActivity would no longer be
        // the host, so they are ignored then.
        if(isAdded()) {
            ((BaseActivity) getActivity()).hideLoading();
            // Both the field and the adapter get the new list, keeping tap lookups aligned with
            // the rows shown.
            familyMembers = intakeForm.getFamilyMembers();
            familyHistoryListAdapter.update(familyMembers);
        }
    }
    @Override
    public void showSuccess(String message,String listOFerros) {
        // Closes the most recently opened family-history popup, before the isAdded check so it
        // closes even when the fragment is gone.
        showResultDialog.dismiss();
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        showToast(message);
    }
    @Override
    public void showError(String message) {
        if (!isAdded()) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        showToast(message);
    }

    public void showPopupResultNotes(final FamilyMember familyHistory){
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_family_history, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());
        alertDialogBuilderUserInput.setView(popupView);
        // The dialog is shown empty; its questions are added later when the details reply arrives.
        showResultDialog = alertDialogBuilderUserInput.create();
        showResultDialog.show();
        TextView relationshipName = popupView.findViewById(R.id.relation);
        Button saveButton = popupView.findViewById(R.id.saveButton);
        relationshipName.setText(familyHistory.getRelationship());
        // Stored in the field so the asynchronous details callback and Save both reach this
        // popup's container.
        checkboxLayout =popupView.findViewById(R.id.familyHistoryLayout);
        // Requests questions for this relationship, keyed by patient_id and relationship; they are
        // appended in onFetchIntakeRelationShipDetails.
        getRelationshipDetails(familyHistory.getRelationship(),checkboxLayout);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Saves whatever the popup's QuestionViews hold at the moment Save is pressed.
                saveRelationshipDetails(familyHistory.getRelationship(), checkboxLayout);

            }
        });


    }


    private void getRelationshipDetails(String relationship, LinearLayout checkboxLayout) {

        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> map = new HashMap<>();
        map.put("patient_id", Session.getPatientId());
        map.put("relationship", relationship);
        inTakeFormPresenter.getRelationshipDetails(map);
    }

    @Override
    public void onFetchIntakeRelationShipDetails(PatientIntakeResponse familyDetails) {
        if(isAdded()) {
            ((BaseActivity) getActivity()).hideLoading();

            // Questions are added in reply order, one QuestionView each, after any views already
            // in the container.
            ArrayList<IntakeQuestion> intakeQuestionArrayList = familyDetails.getFamilyDetails();
            for (IntakeQuestion intakeQuestion : intakeQuestionArrayList) {
                QuestionView questionView = new QuestionView(getActivity());
                questionView.setQuestion(intakeQuestion);
                checkboxLayout.addView(questionView);
            }
            // Let the dialog take focus so the keyboard can show for its inputs
            showResultDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // Asks for the soft keyboard to be shown once the inputs are present.
            showResultDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public void saveRelationshipDetails(String relationship, LinearLayout checkboxLayout) {

        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> map = new HashMap<>();
        map.put("patient_id", Session.getPatientId());
        // family_details is the JSON array text built from all answers in the popup.
        map.put("family_details", getValues(checkboxLayout));
        map.put("relationship", relationship);
        inTakeFormPresenter.saveRelationshipDetails(map);
    }
    public String getValues(LinearLayout container){
        try {
            JSONArray jsonArray = new JSONArray();
            ArrayList<Object> arrayList = new ArrayList<>();
            for(int i = 0;i<container.getChildCount();i++) {
                // Every child of the container is cast to QuestionView, so the container must hold
                // only question views.
                QuestionView questionView = (QuestionView) container.getChildAt(i);
                // Each view can contribute several answers; they are flattened into one list in
                // view order.
                arrayList.addAll(questionView.getAnswer());
            }
            // Arrays.asList wraps the whole ArrayList as a single element, so the outer JSONArray
            // holds one nested array and get(0) returns it; two views answering A and B give text
            // like ["A","B"], an empty popup gives [].
            return new JSONArray(Arrays.asList(arrayList)).get(0).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON failure the empty string is sent as family_details.
            return "";
        }
    }
}

/*
 * Shows the patient's past surgical history and saves it through an InTakeFormPresenter, which
 * answers through the InTakeFormView callbacks. The history has two parts: one server-defined
 * question and a list of free-text "other" entries. onViewCreated wires the controls, builds the
 * list adapter and fetches the form, and onFetchIntakeForm rebuilds the question view and fills
 * the list. Entries are added or edited in a dialog and deleted from the list, and each success
 * that is not a save refetches the form. Each of the three save buttons records its choice in
 * buttonAction, which showSuccess reads to pick the host callback.
 */
package com.melvarel.talktostar.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.Widgets.InstantAutoCompleteTextView;
import com.melvarel.talktostar.Widgets.QuestionView;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.adapters.OthersListAdapter;
import com.melvarel.talktostar.models.OtherValue;
import com.melvarel.talktostar.models.PatientIntakeResponse;
import com.melvarel.talktostar.models.SearchOtherPastResponse;
import com.melvarel.talktostar.models.SpinnerPreset;
import com.melvarel.talktostar.presenters.InTakeFormPresenter;
import com.melvarel.talktostar.views.InTakeFormView;
import com.melvarel.talktostar.views.IntakeFormCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MasterSurgicalMedicalHistoryFragment extends BaseFragment implements InTakeFormView {
    InTakeFormPresenter inTakeFormPresenter;
    IntakeFormCallback mCallback;
    private LinearLayout checkboxLayout;
    private FloatingActionButton fabAdd;
    private RecyclerView recyclerView;
    private OthersListAdapter othersListAdapter;
    /**
     * Set by the save button that was tapped to close, next or continue, and read in showSuccess
     * when the save reply comes back; it stays empty until a save button is tapped.
     */
    private String buttonAction = "";

    private Button saveAndCloseButton;
    private Button saveAndNextButton;
    private Button saveAndContinue;

    ArrayAdapter adapter;
    private SearchOtherPastResponse otherPastResponse;
    /**
     * Id of the suggestion picked from the dropdown in the open dialog, or null when the text was
     * typed freely; addOtherHistory sends it as surgical_id only when it is non-empty.
     */
    private String surgicalId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host activity does not implement IntakeFormCallback, the cast fails, the
            // trace is printed and mCallback stays null unless setmCallback supplies one.
            mCallback = (IntakeFormCallback) activity;
        } catch (ClassCastException cc) {
            cc.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initControls creates the presenter and finds recyclerView and
        // checkboxLayout, and both following calls use them.
        initControls();
        setupOthersAdapter();
        fetchPastSurgicalHistoryFields();
    }

    public void setmCallback(IntakeFormCallback mCallback) {
        this.mCallback = mCallback;
    }

    private void initControls() {
        inTakeFormPresenter = new InTakeFormPresenter(this);
        saveAndCloseButton = (Button) getView().findViewById(R.id.saveAndCloseButton);
        saveAndNextButton = (Button) getView().findViewById(R.id.saveAndNextButton);
        saveAndContinue = getView().findViewById(R.id.saveAndContinueButton);
        fabAdd = (FloatingActionButton) getView().findViewById(R.id.fab_add);
        recyclerView = (RecyclerView) getView().findViewById(R.id.otherSurgicalHistoryRecyclerView);

        saveAndCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonAction = "close";
                saveSurgical();
            }
        });
        saveAndNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonAction = "next";
                saveSurgical();
            }
        });
        saveAndContinue.setOnClickListener(view -> {
            buttonAction = "continue";
            saveSurgical();
        });
        checkboxLayout = (LinearLayout) getView().findViewById(R.id.surgicalHistoryLayout);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAdd(null);
            }
        });
    }

    private void setupOthersAdapter() {
        // The adapter starts empty and onFetchIntakeForm fills it; delete sends the tapped entry's
        // id to the server, and edit reopens the dialog prefilled with that entry.
        othersListAdapter = new OthersListAdapter(new ArrayList<>(), new OthersListAdapter.ClickListener() {
            @Override
            public void onDeleteItemTapped(int position) {
                OtherValue otherValue = othersListAdapter.get(position);
                deleteOtherHistory(otherValue.getId());
            }

            @Override
            public void onEditItemTapped(int position) {
                showAdd(othersListAdapter.get(position));
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(othersListAdapter);
    }

    /**
     * A null otherValue opens the dialog to add an entry; otherwise the dialog edits that entry
     * and its id goes with the save.
     */
    public void showAdd(OtherValue otherValue) {
        // A suggestion picked in an earlier dialog does not carry over to this one.
        surgicalId = null;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.popup_add_medical_history, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final AlertDialog showResultDialog = builder.create();
        showResultDialog.show();
        TextView heading = dialogView.findViewById(R.id.heading);
        Button cancel = dialogView.findViewById(R.id.buttonCancel);
        Button save = dialogView.findViewById(R.id.buttonSave);
        InstantAutoCompleteTextView editBox = dialogView.findViewById(R.id.editBox);

        // A fresh empty adapter is made for each dialog and stored in the field, so
        // onIntakeSearchPastResponse fills the dropdown of the dialog opened last.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        editBox.setAdapter(adapter);
        editBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit drops a previously picked suggestion id and sends the whole current
                // text as a new past_surgical_history search; the results arrive in
                // onIntakeSearchPastResponse.
                surgicalId = null;
                HashMap<String, String> values = new HashMap<>();
                values.put("search_key", s.toString());
                values.put("type", "past_surgical_history");
                inTakeFormPresenter.searchPastMedicalHistory(values);
            }
        });

        heading.setText("Add Surgical Medical History");
        // The watcher is already attached, so prefilling the name in edit mode also starts a
        // search.
        if (otherValue != null) {
            editBox.setText(otherValue.getName());
            heading.setText("Edit Surgical Medical History");
        }

        editBox.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes into the dropdown's currently shown items. The picked id is
            // kept in the field, not in the entry.
            surgicalId = ((SpinnerPreset) adapter.getItem(position)).getId();
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResultDialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The entry's own id goes as surgical_other_id, with "0" marking a new entry; the
                // dialog closes at once, without waiting for the server reply.
                addOtherHistory(editBox.getText().toString().trim(), otherValue == null ? "0" : otherValue.getId());
                showResultDialog.dismiss();
            }
        });
    }

    @Override
    public void onIntakeSearchPastResponse(SearchOtherPastResponse otherPastResponse) {
        this.otherPastResponse = otherPastResponse;
        // Each reply replaces the dropdown items, so when several searches overlap, the reply
        // handled last decides what is shown.
        adapter.clear();
        adapter.addAll(otherPastResponse.getOtherData());
        adapter.notifyDataSetChanged();
    }

    /**
     * The parameter surgicalId is the edited entry's id or "0", while this.surgicalId is the
     * picked suggestion; both can go in the same request.
     */
    private void addOtherHistory(String other, String surgicalId) {
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> values = new HashMap<>();
        values.put("patient_id", Session.getPatientId());
        values.put("surgical_other", other);
        values.put("surgical_other_id", surgicalId);
        if (!TextUtils.isEmpty(this.surgicalId)) {
            values.put("surgical_id", this.surgicalId);
        }
        inTakeFormPresenter.addOtherSurgicalHistory(values);
    }

    @Override
    public void showSuccess(String message, String action) {
        // Replies can arrive after the fragment has left its activity, and then there is nothing
        // to update.
        if (getActivity() == null) {
            return;
        }
        showToast(message);
        // Only a "save" action leads to navigation; any other action refetches the form so the
        // list shows the change, and onFetchIntakeForm then hides the loader.
        if (action.contentEquals("save")) {
            ((BaseActivity) getActivity()).hideLoading();
            if (buttonAction.equals("next")) {
                mCallback.onSaveNextButtonTapped();
            } else if (buttonAction.equals("close")) {
                mCallback.onSaveCloseButtonTapped();
            } else {
                mCallback.onSaveAndContinueButtonTapped();
            }
        } else {
            fetchPastSurgicalHistoryFields();
        }
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_master_surgical_medical_history;
    }

    private void deleteOtherHistory(String id) {
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> values = new HashMap<>();
        values.put("surgical_other_id", id);
        values.put("patient_id", Session.getPatientId());
        inTakeFormPresenter.deleteOtherSurgicalHistory(values);
    }

    private void fetchPastSurgicalHistoryFields() {
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> values = new HashMap<>();
        values.put("patient_id", Session.getPatientId());
        inTakeFormPresenter.fetchPastSurgicalHistoryFields(values);
    }

    @Override
    public void onFetchIntakeForm(PatientIntakeResponse response) {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
        // Clearing first keeps a refetch from stacking a second question view on top of the first.
        if (checkboxLayout.getChildCount() > 0) {
            checkboxLayout.removeAllViews();
        }
        QuestionView questionView = new QuestionView(getActivity());
        questionView.setQuestion(response.getPastSurgicalHistory());
        checkboxLayout.addView(questionView);
        // A null list leaves the entries already shown in place.
        if (response.getOtherValues() != null) {
            othersListAdapter.update(response.getOtherValues());
        }
    }


    @Override
    public void showError(String message) {
        // Only the loader is hidden; the message is not shown to the user here.
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).hideLoading();
    }

    public void saveSurgical() {
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        HashMap<String, String> values = new HashMap<>();
        values.put("patient_id", Session.getPatientId());
        String answers = getValues();
        values.put("surgical_details", answers);
        inTakeFormPresenter.savePastSurgicalHistory(values);
    }

    /**
     * Collects the answers of every QuestionView child, in layout order, into one JSON array
     * string. An empty layout yields "[]", and a caught JSONException leaves the empty string.
     */
    public String getValues() {
        String value = "";
        JSONArray jsonArray = new JSONArray();
        try {
            ArrayList answers = new ArrayList<>();
            for (int i = 0; i < checkboxLayout.getChildCount(); i++) {
                QuestionView view = (QuestionView) checkboxLayout.getChildAt(i);
                answers.addAll(view.getAnswer());
            }
            // Arrays.asList makes the answer list the only element, and the JSONArray constructor
            // turns that element into a nested array; get(0) takes it back out, so answers [a, b]
            // become [[a, b]] and then the string [a, b].
            jsonArray = new JSONArray(Arrays.asList(answers));
            JSONArray jsonArray1 = (JSONArray) jsonArray.get(0);
            value = jsonArray1.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}

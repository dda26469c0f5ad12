/*
 * Adds or edits one allergy entry for the patient held in Session. When started with a
 * "medication" extra, the form is prefilled from that IntakeAllergy; otherwise it starts empty.
 * Tapping or focusing the medication field opens a search dialog whose results arrive in
 * onMedicationResultResponse, and picking one sets medicineID and the field text. Done checks that
 * a medicine was chosen, builds a JSON payload and sends it through
 * InTakeFormPresenter.saveIntakeMedications. showSuccess then returns RESULT_OK and finishes. The
 * fields dialog, progressBar, noItemsFound and medicineSearchAdapter always point at the most
 * recently opened search dialog.
 */
package com.melvarel.talktostar.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.adapters.MedicineSearchAdapter;
import com.melvarel.talktostar.models.IntakeAllergy;
import com.melvarel.talktostar.models.Medicine;
import com.melvarel.talktostar.presenters.InTakeFormPresenter;
import com.melvarel.talktostar.views.InTakeFormView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IntakeAddAllergyActivity extends BaseActivity implements InTakeFormView {

    private Context context;
    private ImageView imageClose, imageRefresh, imageDone;
    private EditText editMedicationName, editReaction;
    private Spinner spinnerStatus;
    private TextView noItemsFound;
    InTakeFormPresenter inTakeFormPresenter;
    /**
     * Id of the chosen medicine. Empty means none has been chosen, which checkValidations rejects;
     * Refresh sets it back to empty.
     */
    private String medicineID = "";
    private ProgressBar progressBar;
    private IntakeAllergy intakeAllergy;
    private AlertDialog dialog;
    private MedicineSearchAdapter medicineSearchAdapter;
    /**
     * Taken from the "position" extra, and 0 when the extra is absent.
     */
    private int medicinePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intake_add_allergy);
        context = this;
        inTakeFormPresenter = new InTakeFormPresenter(this);
        setToolBar(getResources().getString(R.string.allergies));
        initControls();
        initConnectionStatusViews();
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }

    private void initControls() {
        editMedicationName = findViewById(R.id.editMedicationName);
        editReaction = findViewById(R.id.editReaction);
        imageClose = findViewById(R.id.imageClose);
        imageRefresh = findViewById(R.id.imageRefresh);
        imageDone = findViewById(R.id.imageDone);
        spinnerStatus = findViewById(R.id.spinnerStatus);

        editMedicationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMedicineNameTapped();
            }
        });

        // Focus also opens the search dialog, so moving into the field by keyboard opens it as
        // well as a tap does.
        editMedicationName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    onMedicineNameTapped();
            }
        });

        imageDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAllergyMedicationDatas();
            }
        });

        imageRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears every input, including the hidden medicineID, and resets the spinner to
                // the "Status" placeholder at index 0.
                editMedicationName.setText("");
                medicineID = "";
                editReaction.setText("");
                spinnerStatus.setSelection(0);
            }
        });


        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void saveAllergyMedicationDatas() {
        if (checkValidations()) {
            JSONObject jsonObject = new JSONObject();
            try {
                String status = "";
                // Maps the spinner index to the status text in the same order setData builds.
                // Index 0, the placeholder, sends an empty status; for example index 2 gives
                // "Inactive".
                if (spinnerStatus.getSelectedItemPosition() != 0) {
                    switch (spinnerStatus.getSelectedItemPosition()) {
                        case 1:
                            status = "Active";
                            break;
                        case 2:
                            status = "Inactive";
                            break;
                        case 3:
                            status = "Resolve";
                            break;
                    }
                }
                jsonObject.put("medication_id", medicineID);
                jsonObject.put("reaction", editReaction.getText().toString().trim());
                jsonObject.put("allergy_status", status);
                jsonObject.put("type", "allergies");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Patient and user ids come from Session, and the allergy JSON is sent as a string
            // under medication_details.
            HashMap<String, String> params = new HashMap<>();
            params.put("patient_id", Session.getPatientId());
            params.put("medication_details", jsonObject.toString());
            params.put("user_id", Session.getUserId());
            // The loading indicator stays up until showSuccess hides it.
            showLoading(this, getResources().getString(R.string.msg_please_wait));
            inTakeFormPresenter.saveIntakeMedications(params);
        }
    }

    @Override
    public void showSuccess(String message, String medicineList) {
        hideLoading();
        showToast(message);
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * Only a chosen medicine is required; reaction and status may be left empty.
     */
    private boolean checkValidations() {
        if (TextUtils.isEmpty(medicineID)) {
            showToast(getResources().getString(R.string.please_select_medicine));
            return false;
        }
        return true;
    }

    private void setData() {
        // The index of each entry is the mapping used by both status switches, so reordering this
        // list means changing both switches.
        ArrayList<String> statusList = new ArrayList<>();
        statusList.add(0, "Status");
        statusList.add(1, "Active");
        statusList.add(2, "Inactive");
        statusList.add(3, "Resolve");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, statusList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinnerStatus.setAdapter(dataAdapter);
        // In edit mode, the medicine id comes from the passed entry, so saving without a new
        // search still passes validation.
        if (getIntent().hasExtra("medication")) {
            intakeAllergy = getIntent().getParcelableExtra("medication");
            medicinePosition = getIntent().getIntExtra("position", 0);
            medicineID = intakeAllergy.getMedicineId();
        }

        if (intakeAllergy != null) {
            if (!TextUtils.isEmpty(intakeAllergy.getStatus())) {
                // A status that matches none of these cases leaves the spinner on the placeholder
                // at index 0.
                switch (intakeAllergy.getStatus()) {
                    case "Active":
                        spinnerStatus.setSelection(1);
                        break;
                    case "Inactive":
                        spinnerStatus.setSelection(2);
                        break;
                    case "Resolve":
                        spinnerStatus.setSelection(3);
                        break;
                }
            }
            editMedicationName.setText(intakeAllergy.getMedicineName());
            editReaction.setText(intakeAllergy.getReaction());
        }
    }

    /**
     * Each call inflates a new dialog and replaces the shared dialog, adapter, progress bar and
     * empty-text fields, so presenter responses update the newest dialog.
     */
    public void onMedicineNameTapped() {

        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.medicine_search_custom_dialog, null);

        final EditText searchBar = dialogLayout.findViewById(R.id.searchBar);
        ListView listView = dialogLayout.findViewById(R.id.list_view);
        noItemsFound = dialogLayout.findViewById(R.id.noItemsFound);
        progressBar = dialogLayout.findViewById(R.id.progressBar);

        medicineSearchAdapter = new MedicineSearchAdapter(this, new ArrayList<Medicine>(), new MedicineSearchAdapter.Events() {
            @Override
            public void onItemTapped(Medicine obj) {
                // Picking a result stores its id and shows its name, then closes the dialog.
                medicineID = obj.getId();
                editMedicationName.setText(obj.getMedicineName());
                dialog.dismiss();
            }
        });
        listView.setAdapter(medicineSearchAdapter);

        progressBar.setVisibility(View.VISIBLE);
        // The first search uses an empty query, and the progress bar shows until its response
        // arrives.
        performMedicineSearch("");

        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                performMedicineSearch("");
            }
        });

        // The keyboard's search action submits the trimmed text as the query; returning true
        // consumes the action.
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performMedicineSearch(searchBar.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(IntakeAddAllergyActivity.this);
        builder.setView(dialogLayout);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Always asks for the first page ("start" 0) under the current session id. The result comes
     * back asynchronously through onMedicationResultResponse.
     */
    public void performMedicineSearch(String searchQuery) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", Session.getSessionId());
        params.put("medication", searchQuery);
        params.put("start", "0");
        inTakeFormPresenter.getMedicineList(params);
    }

    @Override
    public void onMedicationResultResponse(ArrayList<Medicine> medicineList) {
        progressBar.setVisibility(View.GONE);
        noItemsFound.setVisibility(medicineList.size() > 0 ? View.INVISIBLE : View.VISIBLE);
        medicineSearchAdapter.update(medicineList);
        medicineSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Closes the screen through closeAddPrescription, without saving.
     */
    public void onCancelAddPrescriptionButtonTapped(View view) {
        closeAddPrescription();
    }

    private void closeAddPrescription() {
        showAlert();
        finish();
    }

    private void showAlert() {
    }

    public void onAddPrescriptionButtonTapped(View view) {
    }

    public void onResetAddPrescriptionButtonTapped(View view) {
    }
}

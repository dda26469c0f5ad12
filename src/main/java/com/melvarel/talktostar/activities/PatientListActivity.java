/*
 * Lets the user pick one patient from a searchable list, then either uploads the vitals passed in
 * the launching intent or, for an ECG reading, checks the patient's ECG list and hands the patient
 * back to the caller. Search text goes to the presenter, and its callback refills the shared
 * patientArrayList that the adapter draws. Tapping a row marks it as the single selection and
 * stores its id. OK uploads the vitals, and on success, if an EHR vital and a file path are both
 * present, the file is uploaded next, after asking for storage permission when needed. Each
 * success path sets RESULT_OK and finishes.
 */
package com.melvarel.talktostar.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.adapters.PatientRecyclerAdapter;
import com.melvarel.talktostar.models.Patient;
import com.melvarel.talktostar.models.RegisterPatient;
import com.melvarel.talktostar.models.Vital;
import com.melvarel.talktostar.presenters.PatientListPresenter;
import com.melvarel.talktostar.views.PatientsView;

import java.util.ArrayList;

public class PatientListActivity extends BaseActivity implements PatientsView {

    // Request code for the storage permission needed to upload a record file
    private static final int REQUEST_STORAGE = 5;

    private RecyclerView patientRecyclerView;
    /**
     * The adapter is built with this same list object, so results are applied in place with clear
     * and addAll followed by notifyDataSetChanged, never by assigning a new list.
     */
    private ArrayList<Patient> patientArrayList = new ArrayList<>();
    private PatientRecyclerAdapter patientRecyclerAdapter;
    private Button okBtn, cancelBtn;
    private TextView emptyText;
    private EditText edtSearch;
    private ImageView imgClear;
    private PatientListPresenter patientListPresenter;
    /**
     * Stays null when the intent has no "selectedVitals" extra; uploadVitals checks for null, and
     * isFileUpload is only reached after an upload that needed a non-empty list.
     */
    private ArrayList<Vital> vitals;
    private String filePath;
    private String selectedPatientId;
    private String beltSize;
    private boolean isECG = false;
    /**
     * Set only on the ECG path, and it is the object onFetchEcgList sends back, so that callback
     * depends on a row having been tapped first.
     */
    private Patient selectedPatient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_list);
        setToolBar();
        initViews();
        bindViews();
    }

    private void initViews() {
        patientListPresenter = new PatientListPresenter(this);
        // Each extra is optional; a missing one leaves the field null, or false for isECG.
        if (getIntent().hasExtra("selectedVitals"))
            vitals = getIntent().getParcelableArrayListExtra("selectedVitals");
        if (getIntent().hasExtra("filePath"))
            filePath = getIntent().getStringExtra("filePath");
        if (getIntent().hasExtra("beltSize"))
            beltSize = getIntent().getStringExtra("beltSize");
        if (getIntent().hasExtra("isECGReading"))
            isECG = getIntent().getBooleanExtra("isECGReading", false);
        patientRecyclerView = findViewById(R.id.recycler_patient);
        okBtn = findViewById(R.id.btn_ok);
        cancelBtn = findViewById(R.id.btn_cancel);
        emptyText = findViewById(R.id.text_empty);
        edtSearch = findViewById(R.id.edtSearch);
        imgClear = findViewById(R.id.imgClear);

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text never triggers a search here; the clear icon runs the empty search
                // itself after clearing the box, and that setText("") passes through this branch
                // only to hide the icon.
                if (!s.toString().contentEquals("")) {
                    imgClear.setVisibility(View.VISIBLE);
                    fetchPatientList(s.toString());
                } else {
                    imgClear.setVisibility(View.GONE);
                }
            }
        });

        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgClear.setVisibility(View.GONE);
                edtSearch.setText("");
                fetchPatientList("");
            }
        });

    }

    private void bindViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        patientRecyclerView.setLayoutManager(linearLayoutManager);
        patientRecyclerAdapter = new PatientRecyclerAdapter(patientArrayList, this);
        patientRecyclerView.setAdapter(patientRecyclerAdapter);

        // The lambda parameter shadows the selectedPatient field, which is why the field is
        // written through this.selectedPatient below.
        patientRecyclerAdapter.setItemSelectedListener(selectedPatient -> {
            selectedPatientId = selectedPatient.getId();
            // Leaves exactly the rows whose id matches marked selected, e.g. ids A, B, C with B
            // tapped gives false, true, false.
            for (Patient patient : patientArrayList) {
                if (patient.getId().equals(selectedPatientId)) {
                    patient.setSelected(true);
                } else {
                    patient.setSelected(false);
                }
            }
            patientRecyclerAdapter.notifyDataSetChanged();
            // In ECG mode a tap fetches the ECG list right away instead of waiting for OK, and the
            // result comes back through onFetchEcgList or onFetchEcgError.
            if (isECG) {
                patientListPresenter.fetchEcgList(selectedPatient.getId());
                this.selectedPatient = selectedPatient;
            }
        });

        okBtn.setOnClickListener(v -> {
            // OK needs a tapped patient; with one selected but no vitals, uploadVitals shows
            // nothing and the screen stays open.
            if (!(TextUtils.isEmpty(selectedPatientId))) {
                uploadVitals();
            } else {
                showToast(getResources().getString(R.string.please_select_patient));
            }
        });
        cancelBtn.setOnClickListener(v -> finish());
    }

    @Override
    public void onFetchEcgList(String message) {
        // The belt size from the launching intent is attached before the patient is returned under
        // the "patient" extra; the message argument is not used.
        selectedPatient.setBeltSize(beltSize);
        Intent data = new Intent();
        data.putExtra("patient", selectedPatient);
        setResult(Activity.RESULT_OK, data);
        finish();
    }


    @Override
    public void onFetchEcgError(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
        // Finishing from the dialog sets no result, so the caller gets the default cancelled
        // result.
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
            finish();
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    private void fetchPatientList(String searchText) {
        patientListPresenter.searchPatient(searchText);
    }
    private void uploadVitals() {
        if (vitals != null && vitals.size() > 0) {
            showLoading(this, getResources().getString(R.string.saving_data));
            patientListPresenter.uploadVitals(selectedPatientId, vitals, this, true);
        }
    }

    @Override
    public void onPatientSearchSuccess(ArrayList<Patient> patients) {
        hideLoading();
        // The list is cleared before adding, so a null or empty response shows the empty text and
        // hides the list.
        patientArrayList.clear();
        if (patients != null && patients.size() > 0)
            patientArrayList.addAll(patients);
        patientRecyclerView.setVisibility(patientArrayList.size() > 0 ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(patientArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        patientRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVitalUploadSuccess(String message, boolean isSelected) {
        hideLoading();
        // When a record file goes with the vitals, the screen stays open until
        // onUploadRecordSuccess; otherwise it finishes now.
        if (isFileUpload()) {
            // If permission must be requested, the file upload continues in
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
            } else {
                uploadRecords();
            }
        } else {
            showToast(getResources().getString(R.string.uploaded_successfully));
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * True when any vital's title equals the EHR string and filePath is non-empty, e.g. vitals
     * titled BP and EHR with a path give true, and the same vitals with an empty path give false.
     */
    private boolean isFileUpload() {
        boolean isFile = false;
        for (Vital vital : vitals) {
            if (vital.getTitle().equals(getResources().getString(R.string.ehr)) && !TextUtils.isEmpty(filePath)) {
                isFile = true;
            }
        }
        return isFile;
    }

    private void uploadRecords() {
        ArrayList<String> filePaths = new ArrayList<>();
        // The presenter takes a list, and this screen only ever holds one path.
        filePaths.add(filePath);
        patientListPresenter.uploadRecordDatas(selectedPatientId, filePaths);
    }

    @Override
    public void onRegisterSuccess(RegisterPatient patient) {
    }

    @Override
    public void onUploadRecordSuccess(String patientId) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void showErrorMessage(String message) {
        hideLoading();
        showToast(message);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE) {
            // If the permission is denied, nothing is uploaded and the activity stays open with
            // loading already hidden.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ArrayList<String> filePaths = new ArrayList<>();
                filePaths.add(filePath);
                patientListPresenter.uploadRecordDatas(selectedPatientId, filePaths);
            }
        }
    }
}

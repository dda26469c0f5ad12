/*
 * Shows a patient form that either starts blank or is prefilled from a "patient_details" extra,
 * and submits it through EmergencyPatientPresenter. onCreate must bind the views first, then
 * create the presenter in initControls, then request the country list, and only then fill in any
 * existing patient. The country list arrives in onFetchNationalList and feeds both the spinner and
 * spinnerNationalitydata, whose matching order lets a spinner position be mapped to a nationality
 * id. Saving checks that a first name is present and sends a string map of the fields. On success,
 * it stores the returned patient id in Session and opens PatientHistoryActivity.
 */
package com.melvarel.talktostar.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;
import com.melvarel.talktostar.models.Patient;
import com.melvarel.talktostar.models.SpinnerPreset;
import com.melvarel.talktostar.presenters.EmergencyPatientPresenter;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.EmergencyPatientView;

import java.util.ArrayList;
import java.util.HashMap;

public class PatientDetailsAddActivity extends BaseActivity implements EmergencyPatientView {

    private EditText edtFirstName, edtLastName, edtDOB, edtReason, edtAge, edtMonth, edtPhone;
    private Spinner spinnerNationality;
    private Button btnSave;
    private Spinner spinnerGroup;
    private EmergencyPatientPresenter patientPresenter;
    private ArrayList<SpinnerPreset> spinnerNationalitydata = new ArrayList<>();
    /**
     * Holds the id of the nationality picked in the spinner listener, or an empty string when
     * nothing is selected.
     */
    private String nationality = "";
    private TextView txtTitle;
    /**
     * Stays null when adding a new patient; when set, its id goes into the save request as
     * patient_id.
     */
    private Patient patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_profile_edit);
        setToolBar(getResources().getString(R.string.select_patient));
        setNavigationDrawer();
        initViews();
        initControls();
        initConnectionStatusViews();
        // This needs patientPresenter, which initControls creates, so the two calls cannot be
        // swapped.
        patientPresenter.fetchCountryList();
        updatePatientInfo();
    }

    public void onBackButtonTapped(View view) {
        Utils.hideSoftKeyboard(this);
        finish();
    }

    private void updatePatientInfo() {
        if (getIntent().hasExtra("patient_details")) {
            txtTitle.setText(getResources().getString(R.string.update_patient));
            patient = getIntent().getParcelableExtra("patient_details");
            btnSave.setText(getResources().getString(R.string.update));
            edtFirstName.setText(patient.getfName());
            edtLastName.setText(patient.getlName());
            edtMonth.setText(patient.getAgeMonths());
            edtAge.setText(patient.getAge());
            edtPhone.setText(patient.getMobileNo());
            edtReason.setText(patient.getComments());
            // The stored date is in yyyy-MM-dd and is shown as dd-MM-yyyy, the same format the
            // date picker writes and saveVitals converts back from.
            if (!TextUtils.isEmpty(patient.getDob())) {
                edtDOB.setText(Utils.convertDate("yyyy-MM-dd", patient.getDob(), "dd-MM-yyyy"));
            }
        } else {
            txtTitle.setText(getResources().getString(R.string.add_new_patient));
        }
    }

    private void initViews() {
        txtTitle = findViewById(R.id.toolbar_title);
        edtFirstName = findViewById(R.id.edtFirstName);
        edtLastName = findViewById(R.id.edtLastName);
        edtDOB = findViewById(R.id.edtDOB);
        edtReason = findViewById(R.id.edtReason);
        edtPhone = findViewById(R.id.edtPhone);
        edtAge = findViewById(R.id.edtAge);
        edtMonth = findViewById(R.id.edtMonth);
        spinnerNationality = findViewById(R.id.spinnerNationality);
        btnSave = findViewById(R.id.btnSave);
    }

    private void initControls() {
        patientPresenter = new EmergencyPatientPresenter(this);
        edtDOB.setOnClickListener(dobOnClickListener);
        spinnerNationality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner can fire before the country list arrives; the guard avoids indexing
                // an empty list, and position lines up because the adapter and this list hold the
                // same items in the same order.
                if (spinnerNationalitydata.size() > 0) {
                    nationality = spinnerNationalitydata.get(position).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                nationality = "";
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVitals(true);
            }
        });
    }

    View.OnClickListener dobOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth) -> {
                EditText editText = (EditText) v;
                // DatePicker months start at zero, hence the +1, and the parts are not
                // zero-padded: day 5 of month index 0 gives "5-1-" followed by the year.
                String date = String.valueOf(dayOfMonth) + "-" +
                        String.valueOf(month + 1) + "-" +
                        String.valueOf(year);
                editText.setText(date);
            };
            // The listener captures v, so the chosen date is written into the very field that was
            // tapped.
            showDatePickerDialog(v, false, false, listener);
        }
    };

    private void saveVitals(boolean isNew) {
        // Only the first name is required; all other fields are sent as typed, including empty
        // strings.
        if (edtFirstName.getText().toString().isEmpty()) {
            showToast(getResources().getString(R.string.fill_patient_name));
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        if (patient != null) {
            map.put("patient_id", patient.getId());
        }
        map.put("user_id", Session.getUserId());
        map.put("patient_firstname", edtFirstName.getText().toString());
        map.put("patient_lastname", edtLastName.getText().toString());
        // Converts the displayed dd-MM-yyyy text back to yyyy-MM-dd for the request, the inverse
        // of updatePatientInfo.
        String dob = Utils.convertDate("dd-MM-yyyy", edtDOB.getText().toString(), "yyyy-MM-dd");
        map.put("dob", dob);
        map.put("reason_visit", edtReason.getText().toString());
        map.put("phone_number", edtPhone.getText().toString());
        map.put("age", edtAge.getText().toString());
        map.put("dobmonth", edtMonth.getText().toString());
        // getSelectedItemPosition returns -1 when nothing is selected; together with an empty
        // list, that case falls through to an empty nationality.
        if (spinnerNationalitydata.size() > 0 && spinnerNationality.getSelectedItemPosition() >= 0) {
            map.put("nationality", spinnerNationalitydata.get(spinnerNationality.getSelectedItemPosition()).getId());
        } else {
            map.put("nationality", "");
        }
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        patientPresenter.createEmergencyPatient(map);
    }

    @Override
    public void onCreatePatientSuccess(String patientId) {
        showToast(getResources().getString(R.string.success));
        hideLoading();
        // Later screens read the patient id from Session, so they act on the patient just created
        // or updated.
        Session.setPatientId(patientId);
        // This screen is not finished, so pressing back from the history screen returns to the
        // form.
        startActivity(new Intent(PatientDetailsAddActivity.this, PatientHistoryActivity.class));
    }

    @Override
    public void showErrorMessage(String message) {
        hideLoading();
        showToast(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onFetchNationalList(ArrayList<SpinnerPreset> list) {
        // keep the backing list in step with the spinner so the selected nationality can be looked up
        spinnerNationalitydata.clear();
        if (list != null) {
            spinnerNationalitydata.addAll(list);
        }
        // Built from the same list as spinnerNationalitydata, so spinner positions index that list
        // directly.
        ArrayAdapter<SpinnerPreset> adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, list);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinnerNationality.setAdapter(adapter);
    }

    @Override
    public void onError(String message) {
        // Passes the error straight to BaseActivity without hiding the loading dialog here.
        super.onError(message);
    }
}

package com.melvarel.talktostar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.Widgets.forms.FormEditText;
import com.melvarel.talktostar.Widgets.forms.FormElement;
import com.melvarel.talktostar.Widgets.forms.FormHeader;
import com.melvarel.talktostar.Widgets.forms.FormSpinner;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;
import com.melvarel.talktostar.models.Appointment;
import com.melvarel.talktostar.models.FormModel;
import com.melvarel.talktostar.presenters.PatientListPresenter;
import com.melvarel.talktostar.views.PatientsView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers a patient by hand on the form the server sends: one form widget per field, sent back
 * keyed by the field's label. Success opens the new patient's history, as the card and QR
 * registrations do.
 */
public class ManualRegistrationActivity extends BaseActivity implements PatientsView {

    private LinearLayout layoutForm;
    private TextView txtMandatory;
    private MaterialButton btnSubmit;

    private PatientListPresenter patientListPresenter;
    private ArrayList<FormElement> formElements = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_registration);
        setToolBar(getResources().getString(R.string.add_new_patient));

        layoutForm = findViewById(R.id.layoutForm);
        txtMandatory = findViewById(R.id.txtMandatory);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(view -> submitForm());

        patientListPresenter = new PatientListPresenter(this);
        // Hidden by onFetchPatientRegForm or showErrorMessage.
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        patientListPresenter.fetchPatientRegistrationForm();
    }

    /**
     * FormModel names no widget type, so it is read from the field itself: no label is a header
     * (its default value is the text), options make a drop-down, anything else is a text field.
     */
    private FormElement createElement(FormModel formModel) {
        if (TextUtils.isEmpty(formModel.getFieldLabel())) {
            return new FormHeader(this, formModel, "");
        } else if (formModel.getTypeOptions() != null && formModel.getTypeOptions().size() > 0) {
            return new FormSpinner(this, formModel, "");
        }
        return new FormEditText(this, formModel, "");
    }

    @Override
    public void onFetchPatientRegForm(ArrayList<FormModel> models) {
        hideLoading();
        layoutForm.removeAllViews();
        formElements.clear();
        for (FormModel formModel : models) {
            FormElement element = createElement(formModel);
            formElements.add(element);
            layoutForm.addView(element.getView());
        }
    }

    private void submitForm() {
        for (FormElement element : formElements) {
            if (!element.validate()) {
                txtMandatory.setVisibility(View.VISIBLE);
                return;
            }
        }
        txtMandatory.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        for (FormElement element : formElements) {
            String label = element.getFormModel().getFieldLabel();
            // Headers carry no value; an untouched drop-down gives null, sent as "".
            if (!TextUtils.isEmpty(label)) {
                String value = element.getValues();
                params.put(label, value == null ? "" : value);
            }
        }
        showLoading(this, getResources().getString(R.string.registering_patient));
        patientListPresenter.registerPatientWithForm(params);
    }

    @Override
    public void onRegisterFormSuccess(Appointment appointment) {
        hideLoading();
        showToast(getResources().getString(R.string.registration_success_message));
        Intent intent = new Intent(ManualRegistrationActivity.this, PatientHistoryActivity.class);
        intent.putExtra("appointment", appointment);
        // The patient id is stored in the session before the history screen starts.
        Session.setPatientId(appointment.getPatientId());
        startActivity(intent);
    }

    @Override
    public void showErrorMessage(String message) {
        hideLoading();
        showToast(message);
    }
}

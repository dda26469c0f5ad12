/*
 * Shows a patient's details from the "appointment" extra, lets the user pick a doctor, and books
 * the patient with that doctor. The doctor list is requested from DoctorlistPresenter and fills
 * the spinner through onSuccess. The spinner's selection listener sets selectedDoctorId, and the
 * register button refuses to book until that field is set. The booking goes through
 * PatientListPresenter. On success, the returned appointment's patient id is stored in Session
 * before PatientHistoryActivity opens.
 */
package com.melvarel.talktostar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;
import com.melvarel.talktostar.models.Appointment;
import com.melvarel.talktostar.models.Doctor;
import com.melvarel.talktostar.models.RegisterPatient;
import com.melvarel.talktostar.presenters.DoctorlistPresenter;
import com.melvarel.talktostar.presenters.PatientListPresenter;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.DoctorListView;
import com.melvarel.talktostar.views.PatientsView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class QRCodeRegistrationActivity extends BaseActivity implements PatientsView, DoctorListView
{

    private TextView name;
    private TextView dob;
    private TextView address;
    private TextView uid;
    private TextView gender;
    private Button register;
    private Spinner doctorSpinner;
    /**
     * Stays null until the spinner reports a selection, and the register check tests exactly this.
     */
    private String selectedDoctorId;
    private DoctorlistPresenter doctorlistPresenter;
    private PatientListPresenter patientListPresenter;
    /**
     * Filled only when the launching intent carries the "appointment" extra. bindViews and the
     * booking both read it.
     */
    private Appointment appointment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_registration);
        setToolBar(getResources().getString(R.string.new_patient_id));
        setNavigationDrawer();
        patientListPresenter = new PatientListPresenter(this);
        doctorlistPresenter = new DoctorlistPresenter(this);
        initControls();
        // The appointment is read before bindViews, which uses it to fill the fields and build the
        // booking.
        if(getIntent().hasExtra("appointment")) {
            appointment = getIntent().getParcelableExtra("appointment");
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        // The doctor list arrives later through onSuccess, so the spinner stays empty until then.
        doctorlistPresenter.fetchDoctorList(params,false);
        bindViews();
    }

    private void initControls()
    {
        name = findViewById(R.id.txtName);
        dob = findViewById(R.id.txtdob);
        address = findViewById(R.id.txtAddress);
        uid = findViewById(R.id.txtNumber);
        gender = findViewById(R.id.txtGender);
        register = findViewById(R.id.btnRegister);
        doctorSpinner=findViewById(R.id.spinnerDoctor);
    }

    private void bindViews()
    {
        // Each field is written only when its appointment value is non-empty, so a blank value
        // leaves the layout's own text in place.
        if (!TextUtils.isEmpty(appointment.getPatientName()))
        {
            name.setText(appointment.getPatientName());
        }
        if (!TextUtils.isEmpty(appointment.getUid()))
        {
            uid.setText(appointment.getUid());
        }
        if (!TextUtils.isEmpty(appointment.getAddress()))
        {
            address.setText(appointment.getAddress());
        }
        if (!TextUtils.isEmpty(appointment.getSex()))
        {
            gender.setText(appointment.getSex());
        }
        if (!TextUtils.isEmpty(appointment.getDob()))
        {
            dob.setText(appointment.getDob());
        }
        register.setOnClickListener(view -> {
            if (TextUtils.isEmpty(selectedDoctorId)){
                showToast(getResources().getString(R.string.please_select_doctor));
            }else {
                try
                {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_id", Session.getUserId());
                    // Patient details travel as one JSON string under patient_details, next to the
                    // user id and the "card" type.
                    params.put("type", "card");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("identification_number", appointment.getUid());
                    jsonObject.put("first_name", appointment.getPatientName());
                    jsonObject.put("doctor_id", selectedDoctorId);
                    // The date goes through the patterns dd/MM/yyyy and yyyy-MM-dd, so 05/03/1990
                    // is sent as 1990-03-05.
                    jsonObject.put("dob", Utils.convertDate("dd/MM/yyyy",appointment.getDob(),"yyyy-MM-dd"));
                    // The coordinates come from Session, not from the appointment.
                    jsonObject.put("latitude",Session.getLat());
                    jsonObject.put("logitude",Session.getLng());
                    jsonObject.put("gender", appointment.getSex());
                    jsonObject.put("address", appointment.getAddress());
                    params.put("patient_details", jsonObject.toString());
                    patientListPresenter.createBooking(params);
                } catch (Exception ignored)
                {

                }}
        });
    }

    @Override
    public void onCreateBookingSuccess(Appointment appointment)
    {
        hideLoading();
        showToast(getResources().getString(R.string.registration_success_message));
        // The history screen gets the appointment returned by the booking, not the one this screen
        // was opened with. Session's patient id is set before the new screen starts.
        Intent intent = new Intent(QRCodeRegistrationActivity.this, PatientHistoryActivity.class);
        intent.putExtra("appointment",appointment);
        Session.setPatientId(appointment.getPatientId());
        startActivity(intent);
    }

    @Override
    public void onRegisterSuccess(RegisterPatient registerPatient)
    {
        // An already-registered value of "0" gets the success message, and any other value gets
        // the already-registered message. Both paths then open the history screen with this
        // screen's own appointment.
        if (registerPatient.getAlreadyRegistered().equals("0"))
        {
            showToast(getResources().getString(R.string.registration_success_message));
        }
        else {
            String message = getResources().getString(R.string.already_registered_patient);
            showToast(message);
        }

        Intent intent = new Intent(QRCodeRegistrationActivity.this, PatientHistoryActivity.class);
        intent.putExtra("appointment",appointment);
        Session.setPatientId(registerPatient.getPatientId());
        startActivity(intent);

    }

    @Override
    public void showErrorMessage(String message)
    {
        hideLoading();
        showToast(message);
    }

    @Override
    public void onSuccess(ArrayList<Doctor> doctorArrayList, boolean showAllDoctors)
    {
        // ArrayAdapter shows each Doctor through its toString(), and spinner position i indexes
        // straight into doctorArrayList.
        ArrayAdapter<Doctor> docSpinnerAdapter = new ArrayAdapter(QRCodeRegistrationActivity.this, R.layout.spinner_item, doctorArrayList);
        doctorSpinner.setAdapter(docSpinnerAdapter);
        doctorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // A Spinner reports its initial selection through this listener, so with a
                // non-empty list the first doctor is normally selected without a tap.
                selectedDoctorId = doctorArrayList.get(i).getDoctorId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
    }
}

/*
 * Shows identity-card details passed in the intent and submits them to the server, either to
 * verify an existing appointment's patient or to register a new patient with a booking. On open it
 * shows the card fields and photo and asks the doctor presenter for the doctor list, which fills a
 * spinner through onSuccess. With action "verification", the card number is checked at once
 * against the appointment's uid, and a mismatch shows a blocking dialog that returns to the
 * appointment list. Submit needs a chosen doctor, then calls registerPatient for verification or
 * createBooking otherwise. The presenter answers through onRegisterSuccess or
 * onCreateBookingSuccess, and both open PatientHistoryActivity.
 */
package com.melvarel.talktostar.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;
import com.melvarel.talktostar.app.TiaPerpheralApp;
import com.melvarel.talktostar.models.Appointment;
import com.melvarel.talktostar.models.CardUser;
import com.melvarel.talktostar.models.Doctor;
import com.melvarel.talktostar.models.Patient;
import com.melvarel.talktostar.models.RegisterPatient;
import com.melvarel.talktostar.presenters.DoctorlistPresenter;
import com.melvarel.talktostar.presenters.PatientListPresenter;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.DoctorListView;
import com.melvarel.talktostar.views.PatientsView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves as view for both the patient presenter and the doctor presenter, so both sets of
 * callbacks are here, several of them empty.
 */
public class CardReaderRegisterActivity extends BaseActivity implements PatientsView, DoctorListView {

    private TextView txtNumber, txtName, txtdob, txtAddress, txtThainame, txtIssuedate, txtExpiryDate;
    private TextView btnSubmit;
    private ImageView imgUser;
    private CardUser cardUser;
    private PatientListPresenter patientListPresenter;
    /**
     * Set from the "action" extra; the exact value "verification" takes the update path, and any
     * other value takes new-patient registration.
     */
    private String action = "";
    private Spinner doctorSpinner;
    /**
     * Filled by the spinner's selection listener; it stays empty while no doctor is selected, and
     * submit checks for that.
     */
    private String selectedDoctorId = "";
    private DoctorlistPresenter doctorlistPresenter;
    /**
     * Set only when the intent carries "appointment"; the verification check and onRegisterSuccess
     * read it.
     */
    private Appointment appointment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_reader_register);
        initConnectionStatusViews();
        txtNumber = findViewById(R.id.txtNumber);
        txtName = findViewById(R.id.txtName);
        txtThainame = findViewById(R.id.txtThainame);
        txtdob = findViewById(R.id.txtdob);
        txtAddress = findViewById(R.id.txtAddress);
        txtIssuedate = findViewById(R.id.txtIssuedate);
        txtExpiryDate = findViewById(R.id.txtExpiryDate);
        btnSubmit = findViewById(R.id.btnSubmit);
        imgUser = findViewById(R.id.iv_Photo);
        doctorSpinner = findViewById(R.id.spinnerDoctor);
        patientListPresenter = new PatientListPresenter(this);
        doctorlistPresenter =  new DoctorlistPresenter(this);
        if(getIntent().hasExtra("appointment")){
            appointment = getIntent().getParcelableExtra("appointment");
        }
        this.cardUser = getIntent().getParcelableExtra("card_details");
        action = getIntent().getStringExtra("action");
        // The card photo arrives as a Bitmap parcelable extra and is shown directly.
        imgUser.setImageBitmap((Bitmap)getIntent().getParcelableExtra("bitmapImage"));
        setToolBar(action.equals("verification")? getResources().getString(R.string.id_verification) : getResources().getString(R.string.new_patient_id));
        setNavigationDrawer();
        final HashMap<String,String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        // Asks only for the current user's doctors; the result arrives in onSuccess, which fills
        // the spinner.
        doctorlistPresenter.fetchDoctorList(params,false);
        if (cardUser != null) {
            txtNumber.setText(cardUser.getIdentificationNumber());
            // Builds the display name from four parts, e.g. title "Mr", first "A", empty middle,
            // last "B" gives "Mr. A  B", with two spaces.
            txtName.setText(cardUser.getTitle() + ". " + cardUser.getFirstName() + " " + cardUser.getMiddleName() + " " + cardUser.getLastName());
            txtThainame.setText(cardUser.getThaiName());
            // Dates shown on screen go through getThaiSeparateDate, while submitted dates use
            // getSeparateDate.
            txtdob.setText(Utils.getThaiSeparateDate(cardUser.getDob()));
            txtAddress.setText(cardUser.getAddress());
            txtIssuedate.setText(Utils.getThaiSeparateDate(cardUser.getIssueDate()));
            txtExpiryDate.setText(Utils.getThaiSeparateDate(cardUser.getExpiyDate()));
        }



                // Verification runs once on open; the card number must equal the appointment's uid
                // before the patient's details may be updated.
                if (action.equals("verification")) {
                    if(cardUser.getIdentificationNumber().equals(appointment.getUid())){
                        showToast("Online ID verification Success!!");
                        // On a match, the submit button is relabelled to show that submitting
                        // updates the existing record.
                        btnSubmit.setText(getResources().getString(R.string.update_details));
                    }else{
                        AlertDialog.Builder builder = new  AlertDialog.Builder(this);
                        View dialogView=  LayoutInflater.from(this).inflate(R.layout.dialog_patient_verification, null);
                        builder.setView(dialogView);
                        Dialog dialog = builder.create();
                        // A transparent decor background lets the dialog layout's own background
                        // and shape show.
                        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                        // Not cancellable, so only the return button can close the dialog, which
                        // stops a mismatched card from going on.
                        dialog.setCancelable(false);
                        dialog.show();
                        MaterialButton btnReturn =  dialogView.findViewById(R.id.btnReturn);
                        btnReturn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent =new Intent(CardReaderRegisterActivity.this, AppointmentListActivity.class);
                                // The flags clear the current task so the appointment list becomes
                                // its only screen; NEW_TASK is needed because the start goes
                                // through the application context.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                TiaPerpheralApp.appContext.startActivity(intent);
                                CardReaderRegisterActivity.this.finish();
                            }
                        });
                    }
                }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Submit is blocked until a doctor is selected, and the prompt is shown as a
                // toast.
                if (TextUtils.isEmpty(selectedDoctorId)) {
                    showToast(getResources().getString(R.string.please_select_doctor));
                }else {
                    // The loading text matches the request about to be sent: an update for
                    // verification, a registration otherwise.
                    if (action.equals("verification")){
                        showLoading(CardReaderRegisterActivity.this, getResources().getString(R.string.update_details));
                    }else {
                        showLoading(CardReaderRegisterActivity.this, getResources().getString(R.string.registering_patient));
                    }

                        if (action.equals("verification")) {

                            // Verification sends flat fields to registerPatient, with first and
                            // middle names joined by a space; the selected doctor is not sent,
                            // even though submit requires one.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("user_id", Session.getUserId());
                            params.put("identification_number", cardUser.getIdentificationNumber());
                            params.put("salutation",  cardUser.getTitle());
                            params.put("first_name", cardUser.getFirstName() + " " + cardUser.getMiddleName());
                            params.put("last_name",  cardUser.getLastName());
                            // Dates are converted with getSeparateDate for the server, unlike the
                            // Thai display format used on screen.
                            params.put("dob", Utils.getSeparateDate(cardUser.getDob()));
                            params.put("issue_date", Utils.getSeparateDate(cardUser.getIssueDate()));
                            params.put("expiry_date", Utils.getSeparateDate(cardUser.getExpiyDate()));
                            params.put("latitude",  Session.getLat());
                            params.put("longitude", Session.getLng());
                            patientListPresenter.registerPatient(params);
                        } else {
                            try {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("user_id", Session.getUserId());
                                // A new patient goes through createBooking with type "card", and
                                // the card fields, doctor id and location are packed as one JSON
                                // string under "patient_details".
                                params.put("type", "card");

                                JSONObject object = new JSONObject();
                                object.put("identification_number", cardUser.getIdentificationNumber());
                                object.put("salutation", cardUser.getTitle());
                                object.put("first_name", cardUser.getFirstName() + " " + cardUser.getMiddleName());
                                object.put("last_name", cardUser.getLastName());
                                object.put("dob", Utils.getSeparateDate(cardUser.getDob()));
                                object.put("issue_date", Utils.getSeparateDate(cardUser.getIssueDate()));
                                object.put("doctor_id", selectedDoctorId);
                                object.put("expiry_date", Utils.getSeparateDate(cardUser.getExpiyDate()));
                                object.put("latitude", Session.getLat());
                                object.put("longitude", Session.getLng());
                                params.put("patient_details", object.toString());
                                patientListPresenter.createBooking(params);
                            }catch (Exception e){}
                        }

                }
            }
        });
    }

    @Override
    public void onUploadRecordSuccess(String status) {

    }

    @Override
    public void onCreateBookingSuccess(Appointment appointment) {
        // Stores the new booking's patient id in Session and passes the returned appointment to
        // the history screen.
        hideLoading();
        showToast(getResources().getString(R.string.registration_success_message));
        Intent intent = new Intent(CardReaderRegisterActivity.this,PatientHistoryActivity.class);
        intent.putExtra("appointment",appointment);
        Session.setPatientId(appointment.getPatientId());
        startActivity(intent);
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

    @Override
    public void onRegisterSuccess(RegisterPatient registerPatient) {

        hideLoading();

        // A value of "0" marks a newly created patient, and only then is the success toast shown.
        if(registerPatient.getAlreadyRegistered().equals("0")){
            showToast(getResources().getString(R.string.registration_success_message));
        }else{
            String message = getResources().getString(R.string.updated_successfully);
        }

        // Verification takes the patient id from the appointment passed in; new registration takes
        // it from the server response and forwards the card details instead.
        if (action.equals("verification")) {
            Intent intent = new Intent(CardReaderRegisterActivity.this, PatientHistoryActivity.class);
            intent.putExtra("patient_id",appointment.getPatientId());
            intent.putExtra("appointment", appointment);
            Session.setPatientId(appointment.getPatientId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(CardReaderRegisterActivity.this, PatientHistoryActivity.class);
            intent.putExtra("patient_details", cardUser);
            Session.setPatientId(registerPatient.getPatientId());
            startActivity(intent);
        }
    }

    @Override
    public void showErrorMessage(final String message) {

    }

    @Override
    public void onPatientSearchSuccess(ArrayList<Patient> patientArrayList) {

    }

    @Override
    public void onVitalUploadSuccess(String status, boolean isEndCall) {

    }

    @Override
    public void onSuccess(final ArrayList<Doctor> doctorArrayList, boolean isRefresh) {

        // ArrayAdapter shows each Doctor through its toString, and the list also backs the
        // position lookup in the listener below.
        ArrayAdapter<Doctor> spinnerArrayAdapter = new ArrayAdapter<Doctor>(this, R.layout.spinner_item, doctorArrayList); //selected item will look like a spinner set from XML
        doctorSpinner.setAdapter(spinnerArrayAdapter);
        doctorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes doctorArrayList directly, since the adapter holds the same
                // list in the same order.
                selectedDoctorId = doctorArrayList.get(i).getDoctorId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
    }
}

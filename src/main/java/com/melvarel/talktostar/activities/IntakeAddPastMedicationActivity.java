/*
 * Collects one past medication and submits it through InTakeFormPresenter, which reports back
 * through the InTakeFormView callbacks. The medication is a medicine picked from a server search,
 * plus its form, strength, route, and start and end dates. Fields are prefilled from a
 * "medication" intent extra when one is present. Tapping or focusing the name field opens a search
 * dialog whose results arrive in onMedicationResultResponse, and choosing a result stores its id
 * in medicineID. Saving is allowed only once both dates and medicineID are set, and a successful
 * save returns RESULT_OK and closes the screen.
 */
package com.melvarel.talktostar.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.adapters.MedicineSearchAdapter;
import com.melvarel.talktostar.models.IntakeMedication;
import com.melvarel.talktostar.models.Medicine;
import com.melvarel.talktostar.presenters.InTakeFormPresenter;
import com.melvarel.talktostar.views.InTakeFormView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class IntakeAddPastMedicationActivity extends BaseActivity implements InTakeFormView {
    InTakeFormPresenter inTakeFormPresenter;
    private EditText editMedicationName, editMedicineForm, editMedicineStrength, editRoute ;
    private TextView txtStartDate,txtEndDate ;
    private ImageView imageClose,imageRefresh,imageDone;
    private IntakeMedication medication;
    /**
     * Id of the chosen medicine; empty means none is chosen, which checkValidations rejects. Only
     * the search dialog, the intent extra and the reset button change it, so typing a name by hand
     * leaves it untouched.
     */
    private String medicineID = "";
    private MedicineSearchAdapter medicineSearchAdapter ;
    private int medicinePosition = 0 ;
    /**
     * Current search dialog, kept so the item-tap callback in onMedicineNameTapped can dismiss it.
     */
    private AlertDialog dialog ;
    /**
     * progressBar and noItemsFound point at views inside the most recently opened search dialog.
     * They stay null until onMedicineNameTapped runs, so performMedicineSearch and
     * onMedicationResultResponse must come after it.
     */
    private ProgressBar progressBar ;
    private TextView noItemsFound ;
    private Context context ;
    /**
     * Last date shown or picked; month is zero-based, as DatePickerDialog expects.
     */
    private Integer year;
    private Integer month;
    private Integer day;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intake_add_past_medication);
        context = this;
        setToolBar(getResources().getString(R.string.past_medications));
        initControls();
        initConnectionStatusViews();
        setData();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the connection receiver is held only while the
        // screen is in the foreground.
        registerReceiver(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }
    private void initControls() {
        inTakeFormPresenter = new InTakeFormPresenter(this);
        editMedicationName = findViewById(R.id.editMedicationName);
        editMedicineForm = findViewById(R.id.editMedicineForm);
        editMedicineStrength = findViewById(R.id.editMedicineStrength);
        editRoute = findViewById(R.id.editRoute);
        txtStartDate = findViewById(R.id.txtStartDate);
        txtEndDate = findViewById(R.id.txtEndDate);
        imageClose = findViewById(R.id.imageClose);
        imageRefresh = findViewById(R.id.imageRefresh);
        imageDone = findViewById(R.id.imageDone);
        txtStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onDatePickerTapped(txtStartDate);
            }
        });
        txtEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDatePickerTapped(txtEndDate);
            }
        });
        editMedicationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMedicineNameTapped();
            }
        });
        // Gaining focus also opens the search, so moving into the field without a tap reaches the
        // same dialog.
        editMedicationName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    onMedicineNameTapped();
                }
            }
        });
        imageDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePastMedicationDatas();
            }
        });
        // Reset clears medicineID along with the visible fields, so a new medicine must be picked
        // before saving again.
        imageRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMedicationName.setText("");
                medicineID = "";
                editMedicineForm.setText("");
                editMedicineStrength.setText("");
                editRoute.setText("");
                txtStartDate.setText("");
                txtEndDate.setText("");
            }
        });
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Seeds the picker from the text view. The placeholder "select date", in any case, maps to
     * today; any other text is parsed as month-day-year. A parse failure is caught and leaves date
     * at the current time from new Date().
     */
    public void onDatePickerTapped(TextView txtView) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        dateFormat.setTimeZone(TimeZone.getDefault());
        txtView.getResources().getResourceEntryName(txtView.getId());
        Date date = new Date();
        try {
            // Formatting today and parsing it back drops the time of day, giving midnight in the
            // default time zone.
            date = txtView.getText().toString().toLowerCase().contentEquals("select date") == true ? dateFormat.parse(dateFormat.format(Calendar.getInstance().getTime())) : dateFormat.parse(txtView.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The month is read 1-based from the date and shifted to 0-based for DatePickerDialog; for
        // example, month "03" becomes 2.
        String getDate = String.valueOf(DateFormat.format("MM", date));
        String getYear = String.valueOf(DateFormat.format("yyyy", date));
        String getDay = String.valueOf(DateFormat.format("dd", date));
        year = Integer.valueOf(getYear);
        month = Integer.valueOf(getDate)-1;
        day = Integer.valueOf(getDay);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The picker month is 0-based, so 1 is added back. Numbers are not zero-padded, so
                // month 2 and day 5 show as "3-5-" followed by the year; SimpleDateFormat still
                // parses this with "MM-dd-yyyy" on the next tap.
                txtView.setText(((month+1)+"-"+day+"-"+year));

                IntakeAddPastMedicationActivity.this.year = year;
                IntakeAddPastMedicationActivity.this.month = month;
                IntakeAddPastMedicationActivity.this.day = day;
            }
        }, year, month, day);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Capping the picker at the current time keeps both dates from being set in the future.
        datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.show();
    }

    private void savePastMedicationDatas() {
        if(checkValidations()) {
            // The medication is sent as a JSON string nested inside the form params under
            // medication_details. A JSONException is only logged, and the keys added before it
            // stay in the object.
            JSONObject medicationData = new JSONObject();
            try {
                medicationData.put("medication_id", medicineID);
                medicationData.put("form", editMedicineForm.getText().toString().trim());
                medicationData.put("strength", editMedicineStrength.getText().toString().trim());
                medicationData.put("route_code", editRoute.getText().toString().trim());
                medicationData.put("start_date", txtStartDate.getText().toString().trim());
                medicationData.put("end_date", txtEndDate.getText().toString().trim());
                medicationData.put("type", "past");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HashMap<String,String> params = new HashMap<>();
            params.put("patient_id", Session.getPatientId());
            params.put("medication_details", medicationData.toString());
            params.put("user_id", Session.getUserId());

            // The loading indicator is shown before the request goes out; on success, showSuccess
            // closes the screen.
            showLoading(this, getResources().getString(R.string.msg_please_wait));
            inTakeFormPresenter.saveIntakeMedications(params);
        }
    }

    @Override
    public void showSuccess(String message, String serviceTitle) {
        showToast(message);
        // RESULT_OK with an empty intent tells the launching screen that the save succeeded.
        setResult(Activity.RESULT_OK,new Intent());
        finish();
    }
    private boolean checkValidations() {
        // Dates are checked first, so when both a date and the medicine are missing, only the date
        // message is shown.
        if(TextUtils.isEmpty(txtStartDate.getText().toString().trim()) || TextUtils.isEmpty(txtEndDate.getText().toString().trim())) {
            showToast(getResources().getString(R.string.invalid_date_format));
            return false;
        }
        if(TextUtils.isEmpty(medicineID)) {
            showToast(getResources().getString(R.string.please_select_medicine));
            return false;
        }
        return true;
    }
    private void setData() {
        if(getIntent().hasExtra("medication")) {
            medication = getIntent().getParcelableExtra("medication");
            medicinePosition = getIntent().getIntExtra("position",0);
            // Taking the id from the extra lets an existing record be saved without reopening the
            // search.
            medicineID = medication.getMedicineId() ;
        }
        // Only a medication supplied by the extra fills the fields; without one, the layout's
        // defaults stay.
        if(medication != null) {
            editMedicationName.setText(medication.getMedicineName());
            editMedicineForm.setText(medication.getForm());
            editMedicineStrength.setText(medication.getStrength());
            editRoute.setText(medication.getRouteName());
            txtStartDate.setText(medication.getStart_date());
            txtEndDate.setText(medication.getEndDate());
        }
    }
    public void onMedicineNameTapped() {
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.medicine_search_custom_dialog, null);
        final EditText searchBar = customView.findViewById(R.id.searchBar);
        final ListView listView = customView.findViewById(R.id.list_view);
        noItemsFound = customView.findViewById(R.id.noItemsFound);
        //Progress Loader
        progressBar = customView.findViewById(R.id.progressBar);
        // Each dialog gets a fresh, empty adapter. Tapping an item stores its id, shows its name
        // and dismisses the dialog held in the dialog field.
        medicineSearchAdapter = new MedicineSearchAdapter(this,new ArrayList<Medicine>() , new MedicineSearchAdapter.Events() {
            @Override
            public void onItemTapped(Medicine medicine) {
                medicineID = medicine.getId();
                editMedicationName.setText(medicine.getMedicineName());
                dialog.dismiss();
            }
        });
        listView.setAdapter(medicineSearchAdapter);
        // Runs a search with an empty query as soon as the dialog opens.
        performMedicineSearch("");
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // Typing alone does not search. Clearing the box reruns the empty query, and the
                // keyboard search action below runs the typed one.
                if(editable.toString().isEmpty()) {
                    performMedicineSearch("");
                }
            }
        });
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
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(customView);
        dialog = builder.create();
        dialog.show();
    }
    public void performMedicineSearch(String medicationName) {
        // The spinner stays visible until onMedicationResultResponse hides it; start is always
        // sent as "0".
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String,String> params = new HashMap<>();
        params.put("session_id", Session.getSessionId());
        params.put("medication", medicationName);
        params.put("start", "0");
        inTakeFormPresenter.getMedicineList(params);
    }
    @Override
    public void onMedicationResultResponse(ArrayList<Medicine> list) {
        progressBar.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the message's space in the dialog layout.
        noItemsFound.setVisibility(list.size() > 0 ? View.INVISIBLE : View.VISIBLE);

        // Results go to the adapter created by the most recent onMedicineNameTapped.
        medicineSearchAdapter.update(list);
        medicineSearchAdapter.notifyDataSetChanged();
    }
    /**
     * Public and taking a View, the form Android requires for onClick handlers named in layout
     * XML; closes without setting a result.
     */
    public void onCancelAddPrescriptionButtonTapped(View view) {
        closeAddPrescription();
    }

    private void showAlert() {
    }
    private void closeAddPrescription() {
        this.finish();
    }
    public void onResetAddPrescriptionButtonTapped(View view) {
    }
    public void onAddPrescriptionButtonTapped(View view) {
    }
}

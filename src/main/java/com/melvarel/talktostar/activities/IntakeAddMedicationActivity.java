/*
 * Lets a patient medication entry be filled in and sent to the server, either blank or prefilled
 * from a medication passed in the starting Intent. On creation it asks the presenter for the sig
 * preset lists. The presenter's callback fills six spinners, each with a placeholder at index 0,
 * and only then applies any prefill. The medication name comes from a search dialog that pages
 * results through the presenter and appends pages as the list is scrolled to its end. Saving
 * checks the start date and the chosen medicine, packs the form into a JSON string, and finishes
 * with RESULT_OK once the presenter reports success. Searches start only from the dialog, whose
 * views the result callback writes to.
 */
package com.melvarel.talktostar.activities;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.adapters.CustomSpinnerAdapter;
import com.melvarel.talktostar.adapters.MedicineSearchAdapter;
import com.melvarel.talktostar.models.IntakeMedication;
import com.melvarel.talktostar.models.MedicationSigResponse;
import com.melvarel.talktostar.models.Medicine;
import com.melvarel.talktostar.models.SpinnerPreset;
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

/**
 * Acts as the InTakeFormView for its own presenter, which calls back onMedicationSigResponse,
 * onMedicationResultResponse and showSuccess.
 */
public class IntakeAddMedicationActivity extends BaseActivity implements InTakeFormView {

    private EditText editMedicationName, editMedicineForm, editMedicineStrength, editQuantity, editPatientNote, editRefill;
    private TextView txtStartDate, noItemsFound;
    private Spinner spinnerAction, spinnerDose, spinnerUnit, spinnerRoute, spinnerDoseTiming, spinnerDoseOther;
    private ImageView imageDone, imageRefresh, imageClose;
    private Context context;
    /**
     * Id of the chosen medicine. It stays empty until a search result is tapped or an edited
     * medication supplies one, and checkValidations refuses to save while it is empty.
     */
    private String medicineID = "";
    private int medicinePosition = 0;
    private AlertDialog dialog;
    private IntakeMedication medication;
    private Medicine medicine;
    private MedicineSearchAdapter medicineSearchAdapter;
    /**
     * Results shown in the search dialog. A first-page search replaces them and later pages extend
     * them, depending on appendResults.
     */
    private ArrayList<Medicine> loadedMedicines = new ArrayList<>();
    /**
     * Set by performMedicineSearch from the start offset it sends and read by
     * onMedicationResultResponse, so it reflects the latest request sent.
     */
    private boolean appendResults;
    InTakeFormPresenter inTakeFormPresenter;
    /**
     * Kept so saveMedicationDatas can map spinner positions back to presets. Each list includes
     * the placeholder inserted at index 0.
     */
    private MedicationSigResponse medicationSigResponse;
    private ProgressBar progressBar;
    /**
     * Date shown by the picker. The month is zero-based as DatePickerDialog expects, e.g. March is
     * held as 2.
     */
    private Integer year, month, day;
    /**
     * Opens a date picker seeded from the current start-date text and writes the choice back as
     * month-day-year.
     */
    View.OnClickListener onDatePickerTapped = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The pattern matches what onDateSet writes back, so a previously chosen date can be
            // parsed on the next tap.
            @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            sdf.setTimeZone(TimeZone.getDefault());
            // The view's resource name picks the case below; any other view keeps the current
            // date.
            String id = view.getResources().getResourceEntryName(view.getId());
            Date currentDate = new Date();
            try {
                switch (id) {
                    case "txtStartDate":
                        // The 'select date' placeholder, compared ignoring case, means today. The
                        // format-then-parse round trip drops the time of day.
                        currentDate = txtStartDate.getText().toString().toLowerCase().contentEquals("select date") ?
                                sdf.parse(sdf.format(Calendar.getInstance().getTime()))
                                : sdf.parse(txtStartDate.getText().toString());
                        break;
                }
            } catch (ParseException e) {
                // If the text cannot be parsed, for example the empty string left by the refresh
                // button, currentDate keeps the current moment it was created with.
                e.printStackTrace();
            }
            // currentYear holds the two-digit month, e.g. '03', which becomes the zero-based index
            // 2 below.
            String currentYear = (String) DateFormat.format("MM", currentDate);
            String cyear = (String) DateFormat.format("yyyy", currentDate);
            String cday = (String) DateFormat.format("dd", currentDate);
            IntakeAddMedicationActivity.this.year = Integer.valueOf(cyear);
            IntakeAddMedicationActivity.this.month = (Integer.valueOf(currentYear) - 1);
            IntakeAddMedicationActivity.this.day = Integer.valueOf(cday);
            DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // monthOfYear is zero-based, so index 2 is shown as 3. Day and month are not
                    // zero-padded, so the fifth of March reads '3-5-' followed by the year.
                    txtStartDate.setText((monthOfYear + 1) + "-" + dayOfMonth + "-" + year);
                    IntakeAddMedicationActivity.this.year = year;
                    IntakeAddMedicationActivity.this.month = monthOfYear;
                    IntakeAddMedicationActivity.this.day = dayOfMonth;
                }
            }, IntakeAddMedicationActivity.this.year, IntakeAddMedicationActivity.this.month, IntakeAddMedicationActivity.this.day);
            // Capping at the current time keeps future start dates out of the picker.
            datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
            datePickerDialog.show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initControls looks its views up.
        setContentView(R.layout.activity_intake_add_medication);
        context = this;
        // Created before fetchPresetDatas, which uses it.
        inTakeFormPresenter = new InTakeFormPresenter(this);
        setToolBar(getResources().getString(R.string.medications));
        initControls();
        initConnectionStatusViews();
        // Runs last because the preset reply fills the spinners that initControls has just looked
        // up.
        fetchPresetDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause.
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }

    /**
     * Requests the sig preset lists for the session's patient; the reply arrives in
     * onMedicationSigResponse.
     */
    private void fetchPresetDatas() {
        HashMap<String, String> params = new HashMap<>();
        params.put("patient_id", Session.getPatientId());
        inTakeFormPresenter.fetchActiveMedicationPreList(params);
    }

    @SuppressLint("NewApi")
    @Override
    public void onMedicationSigResponse(MedicationSigResponse medicationSigResponse) {
        // Stored for saveMedicationDatas, which reads the same lists after the placeholders below
        // are added.
        this.medicationSigResponse = medicationSigResponse;
        SpinnerPreset spinnerPreset = new SpinnerPreset();
        spinnerPreset.setId("-1");
        spinnerPreset.setName("Action");
        // Inserting a placeholder with id -1 at index 0 shifts every preset up by one. Position 0
        // then means nothing was chosen, and the save path sends an empty string for it.
        medicationSigResponse.getSigAction().add(0, spinnerPreset);
        CustomSpinnerAdapter actionSpinnerAdapter = new CustomSpinnerAdapter<SpinnerPreset>(context, medicationSigResponse.getSigAction());
        spinnerAction.setAdapter(actionSpinnerAdapter);
        spinnerAction.setSelection(0);

        SpinnerPreset spinnerDosePreset = new SpinnerPreset();
        spinnerDosePreset.setId("-1");
        spinnerDosePreset.setName("Dose");
        medicationSigResponse.getSigDose().add(0, spinnerDosePreset);
        CustomSpinnerAdapter dosetrengthSpinnerAdapter = new CustomSpinnerAdapter<SpinnerPreset>(context, medicationSigResponse.getSigDose());
        spinnerDose.setAdapter(dosetrengthSpinnerAdapter);
        spinnerDose.setSelection(0);

        SpinnerPreset spinnerUnitPreset = new SpinnerPreset();
        spinnerUnitPreset.setId("-1");
        spinnerUnitPreset.setName("Unit");
        medicationSigResponse.getSigDoseUnit().add(0, spinnerUnitPreset);
        CustomSpinnerAdapter unitSpinnerAdapter = new CustomSpinnerAdapter<SpinnerPreset>(context, medicationSigResponse.getSigDoseUnit());
        spinnerUnit.setAdapter(unitSpinnerAdapter);
        spinnerUnit.setSelection(0);


        SpinnerPreset spinnerRoutePreset = new SpinnerPreset();
        spinnerRoutePreset.setId("-1");
        spinnerRoutePreset.setName("Route");
        medicationSigResponse.getSigRoute().add(0, spinnerRoutePreset);
        CustomSpinnerAdapter routeSpinnerAdapter = new CustomSpinnerAdapter<SpinnerPreset>(context, medicationSigResponse.getSigRoute());
        spinnerRoute.setAdapter(routeSpinnerAdapter);
        spinnerRoute.setSelection(0);


        SpinnerPreset spinnerDoseTimingPreset = new SpinnerPreset();

        spinnerDoseTimingPreset.setId("-1");
        spinnerDoseTimingPreset.setName("Dose Timing");
        medicationSigResponse.getSigDoseTiming().add(0, spinnerDoseTimingPreset);
        CustomSpinnerAdapter doseTimingSpinnerAdapter = new CustomSpinnerAdapter<SpinnerPreset>(context, medicationSigResponse.getSigDoseTiming());
        spinnerDoseTiming.setAdapter(doseTimingSpinnerAdapter);
        spinnerDoseTiming.setSelection(0);


        //Adding Dose other presets to the spinner
        SpinnerPreset spinnerDoseOtherPreset = new SpinnerPreset();
        spinnerDoseOtherPreset.setId("-1");
        spinnerDoseOtherPreset.setName("Dose Other");
        medicationSigResponse.getSigDoseOther().add(0, spinnerDoseOtherPreset);

        CustomSpinnerAdapter doseOtherSpinnerAdapter = new CustomSpinnerAdapter<SpinnerPreset>(context, medicationSigResponse.getSigDoseOther());
        spinnerDoseOther.setAdapter(doseOtherSpinnerAdapter);
        spinnerDoseOther.setSelection(0);


        // When editing, the passed medication supplies the medicine id, so validation passes
        // without a new search.
        if (getIntent().hasExtra("medication")) {
            medication = getIntent().getParcelableExtra("medication");
            medicineID = medication.getMedicineId();
        }


        // Prefill runs here, after the adapters exist, because each spinner selection needs its
        // list. Values that are not found fall back to the placeholder through getPosition.
        if (medication != null) {
            editMedicationName.setText(medication.getMedicineName());
            editMedicineForm.setText(medication.getForm());
            editMedicineStrength.setText(medication.getStrength());
            editQuantity.setText(medication.getQuantity());
            editPatientNote.setText(medication.getNotes());
            editRefill.setText(medication.getRefills());
            txtStartDate.setText(medication.getStart_date());
            spinnerAction.setSelection(getPosition(medicationSigResponse.getSigAction(), medication.getActionName()));
            spinnerDose.setSelection(getPosition(medicationSigResponse.getSigDose(), medication.getDosage()));
            spinnerUnit.setSelection(getPosition(medicationSigResponse.getSigDoseUnit(), medication.getUnitName()));
            spinnerRoute.setSelection(getPosition(medicationSigResponse.getSigRoute(), medication.getRouteName()));
            spinnerDoseTiming.setSelection(getPosition(medicationSigResponse.getSigDoseTiming(), medication.getDoseTimingName()));
            spinnerDoseOther.setSelection(getPosition(medicationSigResponse.getSigDoseOther(), medication.getDoseOtherName()));
        }


    }


    /**
     * Linear search by exact, case-sensitive name; every element is cast to SpinnerPreset. It
     * returns the first match or 0, the placeholder. For example, an action name missing from the
     * list selects 'Action'.
     */
    private <T> int getPosition(ArrayList<T> data, String toSearch) {
        SpinnerPreset spinnerPreset;
        for (int i = 0; i < data.size(); i++) {
            spinnerPreset = (SpinnerPreset) data.get(i);
            if (spinnerPreset.getName().equals(toSearch))
                return i;
        }
        return 0;
    }

    /**
     * Looks up every view and wires the buttons; it must run after setContentView.
     */
    private void initControls() {
        editMedicationName = findViewById(R.id.editMedicationName);
        editMedicineForm = findViewById(R.id.editMedicineForm);
        editMedicineStrength = findViewById(R.id.editMedicineStrength);
        editQuantity = findViewById(R.id.editQuantity);
        editPatientNote = findViewById(R.id.editPatientNote);
        editRefill = findViewById(R.id.editRefill);
        spinnerAction = findViewById(R.id.spinnerAction);
        spinnerDose = findViewById(R.id.spinnerDose);
        spinnerUnit = findViewById(R.id.spinnerUnit);
        spinnerRoute = findViewById(R.id.spinnerRoute);
        spinnerDoseTiming = findViewById(R.id.spinnerDoseTiming);
        spinnerDoseOther = findViewById(R.id.spinnerDoseOther);
        txtStartDate = findViewById(R.id.txtStartDate);
        imageClose = findViewById(R.id.imageClose);
        imageRefresh = findViewById(R.id.imageRefresh);
        imageDone = findViewById(R.id.imageDone);

        txtStartDate.setOnClickListener(onDatePickerTapped);
        imageDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMedicationDatas();
            }
        });

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Clears every text field and resets each spinner to its placeholder. medicineID is left
        // as it was, and the emptied start date fails validation until a new date is picked.
        imageRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMedicationName.setText("");
                editMedicineForm.setText("");
                editMedicineStrength.setText("");
                editQuantity.setText("");
                editPatientNote.setText("");
                editRefill.setText("");
                txtStartDate.setText("");
                spinnerAction.setSelection(0);
                spinnerDose.setSelection(0);
                spinnerUnit.setSelection(0);
                spinnerRoute.setSelection(0);
                spinnerDoseTiming.setSelection(0);
                spinnerDoseOther.setSelection(0);
            }
        });

        editMedicationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMedicineNameTapped();
            }
        });
        // Gaining focus also opens the search dialog, which covers a first tap that only focuses
        // the field.
        editMedicationName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onMedicineNameTapped();
                }
            }
        });
    }

    /**
     * Builds the medication_details JSON only after checkValidations passes. The presenter's
     * success reply reaches showSuccess.
     */
    private void saveMedicationDatas() {
        if (checkValidations()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("medication_id", medicineID);
                jsonObject.put("form", editMedicineForm.getText().toString().trim());
                jsonObject.put("strength", editMedicineStrength.getText().toString().trim());
                jsonObject.put("quantity", editQuantity.getText().toString().trim());
                jsonObject.put("notes", editPatientNote.getText().toString().trim());
                jsonObject.put("refills", editRefill.getText().toString().trim());

                // Position 0 is the placeholder and is sent as an empty string. Any other position
                // sends the preset's name under the id key, e.g. Action at position 2 sends the
                // name of the second real action preset.
                jsonObject.put("action_id", spinnerAction.getSelectedItemPosition() == 0 ? "" : medicationSigResponse.getSigAction().get(spinnerAction.getSelectedItemPosition()).getName());
                jsonObject.put("dose_id", spinnerDose.getSelectedItemPosition() == 0 ? "" : medicationSigResponse.getSigDose().get(spinnerDose.getSelectedItemPosition()).getName());
                jsonObject.put("dose_unit_id", spinnerUnit.getSelectedItemPosition() == 0 ? "" : medicationSigResponse.getSigDoseUnit().get(spinnerUnit.getSelectedItemPosition()).getName());
                jsonObject.put("route_code_id", spinnerRoute.getSelectedItemPosition() == 0 ? "" : medicationSigResponse.getSigRoute().get(spinnerRoute.getSelectedItemPosition()).getName());
                jsonObject.put("dose_other_id", spinnerDoseOther.getSelectedItemPosition() == 0 ? "" : medicationSigResponse.getSigDoseOther().get(spinnerDoseOther.getSelectedItemPosition()).getName());
                jsonObject.put("dose_timing_id", spinnerDoseTiming.getSelectedItemPosition() == 0 ? "" : medicationSigResponse.getSigDoseTiming().get(spinnerDoseTiming.getSelectedItemPosition()).getName());

                jsonObject.put("start_date", txtStartDate.getText().toString().trim());
                jsonObject.put("type", "active");


            } catch (JSONException e) {
                // A failed put is only logged; the request still goes out with whatever keys were
                // added.
                e.printStackTrace();
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("patient_id", Session.getPatientId());
            // The whole detail object travels as one JSON string inside the form parameters.
            params.put("medication_details", jsonObject.toString());
            params.put("user_id", Session.getUserId());

            // The loading indicator is hidden again in showSuccess.
            showLoading(IntakeAddMedicationActivity.this, getResources().getString(R.string.msg_please_wait));
            inTakeFormPresenter.saveIntakeMedications(params);
        }
    }

    /*
     * Called once the medication has been saved on the server.
     * */
    @SuppressLint("NewApi")
    @Override
    public void showSuccess(String message, String title) {
        hideLoading();
        showToast(message);
        // An empty result Intent, so the caller learns only that the save succeeded.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private boolean checkValidations() {
        // The date is checked before the medicine, so only the first failing check's message is
        // shown.
        if (TextUtils.isEmpty(txtStartDate.getText().toString().trim())) {
            showToast(getResources().getString(R.string.invalid_date_format));
            return false;
        } else if (TextUtils.isEmpty(medicineID)) {
            showToast(getResources().getString(R.string.please_select_medicine));
            return false;
        }
        return true;
    }

    /**
     * Builds a fresh search dialog on each call. It replaces the dialog, adapter, progress bar and
     * empty-state fields that the result callback uses.
     */
    public void onMedicineNameTapped() {
        View alertLayout = getLayoutInflater().inflate(R.layout.medicine_search_custom_dialog, null);
        EditText searchBar = alertLayout.findViewById(R.id.searchBar);
        ListView listView = alertLayout.findViewById(R.id.list_view);
        noItemsFound = alertLayout.findViewById(R.id.noItemsFound);
        progressBar = alertLayout.findViewById(R.id.progressBar);

        medicineSearchAdapter = new MedicineSearchAdapter(this, new ArrayList<Medicine>(), new MedicineSearchAdapter.Events() {
            @Override
            public void onItemTapped(Medicine pMedicine) {
                // Picking a result sets the id the save path sends and closes the dialog.
                medicineID = pMedicine.getId();
                editMedicationName.setText(pMedicine.getMedicineName());
                dialog.dismiss();
            }
        });
        listView.setAdapter(medicineSearchAdapter);

        // Loads the next page when the list comes to rest with its last row visible.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int currentFirstVisibleItem;
            int currentVisibleItemCount;
            int currentScrollState;
            int totalItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                this.isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
                this.totalItem = totalItemCount;

            }

            public void isScrollCompleted() {
                // E.g. 20 loaded rows with rows 12 to 19 on screen gives 20 - 12 == 8 visible, so
                // the next request starts at offset 20. Because that offset is not '0', the page
                // is appended.
                if (totalItem - currentFirstVisibleItem == currentVisibleItemCount
                        && currentScrollState == SCROLL_STATE_IDLE) {
                    progressBar.setVisibility(View.VISIBLE);
                    performMedicineSearch(String.valueOf(totalItem), searchBar.getText().toString().trim());
                }
            }
        });
        // Loads the first page, unfiltered, as soon as the dialog is built.
        performMedicineSearch("0", "");
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit restarts from offset 0 with the untrimmed text, so the new results
                // replace the list.
                performMedicineSearch("0", editable.toString());
            }
        });
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action repeats the first-page search with trimmed text and
                // consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performMedicineSearch("0", searchBar.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(alertLayout);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * start is an offset into the results. '0' means a new search whose results replace the list,
     * and any other value is a further page to append.
     */
    public void performMedicineSearch(String pageString, String searchText) {
        HashMap<String, String> params = new HashMap<>();
        params.put("session_id", Session.getSessionId());
        params.put("medication", searchText);
        params.put("start", pageString);
        appendResults = !"0".equals(pageString);
        inTakeFormPresenter.getMedicineList(params);
    }

    @Override
    public void onMedicationResultResponse(ArrayList<Medicine> medicines) {
        // These views belong to the dialog most recently built by onMedicineNameTapped.
        progressBar.setVisibility(View.GONE);
        if (appendResults) {
            loadedMedicines.addAll(medicines);
        } else {
            // A copy, so later appends do not change the list the presenter passed in.
            loadedMedicines = new ArrayList<>(medicines);
        }
        // The empty-state text shows only when nothing at all is loaded, so an empty extra page
        // after earlier results keeps it hidden.
        noItemsFound.setVisibility(loadedMedicines.size() > 0 ? View.INVISIBLE : View.VISIBLE);
        // The adapter receives the accumulated list and is then told to redraw.
        medicineSearchAdapter.update(loadedMedicines);
        medicineSearchAdapter.notifyDataSetChanged();
    }


    public boolean isMedicineAlreadyAdded(String pMedicineID) {

        return true;
    }

    public void onAddPrescriptionButtonTapped(View view) {
    }

    public void onCancelAddPrescriptionButtonTapped(View view) {
        closeAddPrescription();
    }

    public void onResetAddPrescriptionButtonTapped(View view) {
    }


    private void showAlert(){

    }

    /**
     * Closes the screen without setting a result.
     */
    private void closeAddPrescription(){
        finish();
    }

}

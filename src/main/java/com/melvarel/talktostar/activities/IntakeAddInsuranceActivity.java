/*
 * Collects one insurance record for the current patient through a form, loads the dropdown choices
 * from the presenter, and hands the filled-in fields plus an optional attached file path to the
 * presenter for saving. On create it asks for preset data, and onFetchIntakeInsuranceForm fills
 * the three spinners, then prefills the form when an "insurance" extra was passed in. Each spinner
 * list keeps a placeholder at index 0, so a spinner's selected position is also the index into its
 * backing list when the save builds the request. Picked dates and files are stored in fields that
 * the save step reads later.
 */
package com.melvarel.talktostar.activities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.adapters.CustomSpinnerAdapter;
import com.melvarel.talktostar.models.IntakeInsurance;
import com.melvarel.talktostar.models.SpinnerPreset;
import com.melvarel.talktostar.presenters.InTakeFormPresenter;
import com.melvarel.talktostar.utilities.FileUtils;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.InTakeFormView;
import com.melvarel.talktostar.views.IntakeSubFormCallback;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class IntakeAddInsuranceActivity extends BaseActivity implements InTakeFormView {


    private Spinner spinnerInsuranceType, spinnerPayerName, spinnerServiceType;
    private EditText editPlanName, editContractNo, editGroupNo, editSubscriberName;
    private TextView txtDOB, txtFileName;
    private Button btnChooseFile;
    private ImageView imageClose, imageRefresh, imageDone;
    /**
     * Last date picked or prefilled, with month zero-based as DatePickerDialog expects; these only
     * seed the next dialog.
     */
    private Integer year;
    private Integer month;
    private Integer day;
    private IntakeInsurance insurance;
    InTakeFormPresenter inTakeFormPresenter;
    /**
     * Path of the chosen attachment, set by onActivityResult and cleared to "" by the refresh
     * button, then passed as-is to the presenter on save.
     */
    private String filePaths;
    private ArrayList<SpinnerPreset> presetInsurancesList;
    /**
     * Preset lists from the server; setInsurancePresetData inserts a placeholder at index 0 of its
     * payer and service lists.
     */
    private IntakeInsurance intakeInsurance;
    private Context context;
    IntakeSubFormCallback intakeSubFormCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intake_add_insurance);
        setToolBar(getResources().getString(R.string.insurance));
        initControls();
        initConnectionStatusViews();
        // The presenter and context must be set before fetchInsurancePresetData, because its
        // callback builds adapters with context and the request goes through the presenter.
        setBackNavigation();
        inTakeFormPresenter = new InTakeFormPresenter(this);
         context = this;
        fetchInsurancePresetData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the connection receiver is only registered
        // while the screen is in the foreground.
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }

    private void initControls() {
        spinnerInsuranceType = findViewById(R.id.spinnerInsuranceType);
        editPlanName = findViewById(R.id.editPlanName);
        spinnerPayerName = findViewById(R.id.spinnerPayerName);
        spinnerServiceType = findViewById(R.id.spinnerServiceType);
        editContractNo = findViewById(R.id.editContractNo);
        editGroupNo = findViewById(R.id.editGroupNo);
        editSubscriberName = findViewById(R.id.editSubscriberName);
        txtDOB = findViewById(R.id.txtDOB);
        btnChooseFile = findViewById(R.id.btnChooseFile);
        txtFileName = findViewById(R.id.txtFileName);
        imageClose = findViewById(R.id.imageClose);
        imageRefresh = findViewById(R.id.imageRefresh);
        imageDone = findViewById(R.id.imageDone);

        imageDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveIntakeInsurance();
            }
        });

        imageRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the placeholder in every spinner, so this returns all three to
                // their unselected state.
                spinnerInsuranceType.setSelection(0);
                spinnerPayerName.setSelection(0);
                spinnerServiceType.setSelection(0);
                editPlanName.setText("");
                editContractNo.setText("");
                editGroupNo.setText("");
                editSubscriberName.setText("");
                txtDOB.setText("");
                txtFileName.setText("");
                filePaths = "";
            }
        });

        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDatePickerTapped();
            }
        });

        btnChooseFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChooserDialog();
            }
        });
    }

    /**
     * Runs two checks around building the map: the type check first, and the date check after the
     * map is built, so a missing date shows a toast and the built map is dropped without sending.
     */
    private void saveIntakeInsurance() {

        if (checkValidations()) {

            HashMap<String, RequestBody> insuranceMap = new HashMap<>();
            // Spinner position equals list index because of the placeholder at 0; for example,
            // "Secondary" at position 2 sends id "2", while position 0 sends "" (checkValidations
            // already rejects it).
            insuranceMap.put("insurance_category", RequestBody.create(MultipartBody.FORM, spinnerInsuranceType.getSelectedItemPosition() == 0 ? ""
                    : presetInsurancesList.get(spinnerInsuranceType.getSelectedItemPosition()).getId()));
            insuranceMap.put("insurance_type", RequestBody.create(MultipartBody.FORM, editPlanName.getText().toString().trim()));

            // Unselected payer and service spinners send "0" instead of the placeholder's "-1".
            insuranceMap.put("payer_id", RequestBody.create(MultipartBody.FORM, spinnerPayerName.getSelectedItemPosition() == 0 ? "0"
                    : intakeInsurance.getPayerNames().get(spinnerPayerName.getSelectedItemPosition()).getId()));
            insuranceMap.put("service_type_code", RequestBody.create(MultipartBody.FORM, spinnerServiceType.getSelectedItemPosition() == 0 ? "0"
                    : intakeInsurance.getServicetypes().get(spinnerServiceType.getSelectedItemPosition()).getId()));
            insuranceMap.put("contract_number", RequestBody.create(MultipartBody.FORM, editContractNo.getText().toString().trim()));
            insuranceMap.put("group_number", RequestBody.create(MultipartBody.FORM, editGroupNo.getText().toString().trim()));
            insuranceMap.put("subscribers_name", RequestBody.create(MultipartBody.FORM, editSubscriberName.getText().toString().trim()));
            // The date goes out in the displayed form, month-day-year; dates set by the picker are
            // not zero-padded, so 7 March 1990 is sent as "3-7-1990".
            insuranceMap.put("dob", RequestBody.create(MultipartBody.FORM,
                    !TextUtils.isEmpty(txtDOB.getText().toString().trim()) ? txtDOB.getText().toString().trim() : ""));

            insuranceMap.put("patient_id", RequestBody.create(MultipartBody.FORM, Session.getPatientId()));
            insuranceMap.put("user_id", RequestBody.create(MultipartBody.FORM, Session.getUserId()));
            if (validateFields()) {
                inTakeFormPresenter.saveIntakeInsurance(insuranceMap, filePaths);
            }
        }
    }

    @Override
    public void showSuccess(String success, String which) {
        showToast(success);
        // Returns RESULT_OK with an empty Intent so the caller can tell that a record was saved.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private boolean validateFields() {

        if (TextUtils.isEmpty(txtDOB.getText().toString().trim())) {
            showToast(getResources().getString(R.string.please_select_date));
            return false;
        }
        return true;
    }

    private boolean checkValidations() {
        if (spinnerInsuranceType.getSelectedItemPosition() == 0) {
            showToast(getResources().getString(R.string.choose_insurance_type));
            return false;
        }
        return true;
    }

    ///////Custom spinner operations////////

    private void fetchInsurancePresetData() {
        HashMap<String, String> insuranceData = new HashMap<>();
        insuranceData.put("user_id", Session.getUserId());
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        inTakeFormPresenter.fetchIntakeInsurancePresetData(insuranceData);
    }


    /**
     * Presenter callback once the preset data arrives; it dismisses the loading dialog shown by
     * fetchInsurancePresetData before filling the spinners.
     */
    @Override
    public void onFetchIntakeInsuranceForm(IntakeInsurance insurance) {
        hideLoading();
        this.intakeInsurance = insurance;
        setInsurancePresetData();

    }

    /**
     * Insurance types come from a fixed local list, while payer and service choices come from the
     * fetched data. Prefilling runs here, not in onCreate, because getPosition needs the filled
     * lists to map stored ids to spinner positions.
     */
    private void setInsurancePresetData() {
        CustomSpinnerAdapter<SpinnerPreset> insuranceTypeAdapter = new CustomSpinnerAdapter<SpinnerPreset>(context, getInsurancetypeDatas());
        spinnerInsuranceType.setAdapter(insuranceTypeAdapter);


        SpinnerPreset payerName = new SpinnerPreset();
        payerName.setId("-1");
        payerName.setName("Select Payer Name");
        // Inserting the placeholder at index 0 shifts the server entries up by one, which keeps
        // spinner positions equal to list indices for saveIntakeInsurance.
        intakeInsurance.getPayerNames().add(0, payerName);
        CustomSpinnerAdapter<SpinnerPreset> payerNumberAdapter = new CustomSpinnerAdapter<SpinnerPreset>(context, intakeInsurance.getPayerNames());
        spinnerPayerName.setAdapter(payerNumberAdapter);

        SpinnerPreset serviceCode = new SpinnerPreset();
        serviceCode.setId("-1");
        serviceCode.setName("Select Service Code");
        intakeInsurance.getServicetypes().add(0, serviceCode);
        CustomSpinnerAdapter<SpinnerPreset> serviceCodeAdapter = new CustomSpinnerAdapter<SpinnerPreset>(context, intakeInsurance.getServicetypes());
        spinnerServiceType.setAdapter(serviceCodeAdapter);


        if (getIntent().hasExtra("insurance")) {
            insurance = getIntent().getParcelableExtra("insurance");

            // An id not found in the list gives position 0, so the spinner shows its placeholder.
            spinnerInsuranceType.setSelection(getPosition(presetInsurancesList, insurance.getInsuranceCategory()));
            editPlanName.setText(insurance.getPlanName());
            spinnerPayerName.setSelection(getPosition(intakeInsurance.getPayerNames(), insurance.getPayerId()));
            spinnerServiceType.setSelection(getPosition(intakeInsurance.getServicetypes(), insurance.getServiceTypeCodeId()));
            editContractNo.setText(insurance.getContractNumber());
            editGroupNo.setText(insurance.getGroupNumber());
            editSubscriberName.setText(insurance.getSubscribersName());
            // Stored dates arrive as year-month-day and are converted to the month-day-year form
            // that the date picker parses and the save sends.
            txtDOB.setText(Utils.convertDate("yyyy-MM-dd",insurance.getDob(),"MM-dd-yyyy"));
        }
    }

    /**
     * Rebuilds presetInsurancesList on each call, with "-1" for the placeholder and ids "1" to "3"
     * for Primary, Secondary and Tertiary; saveIntakeInsurance and the edit prefill both read this
     * field.
     */
    private ArrayList<SpinnerPreset> getInsurancetypeDatas() {
        presetInsurancesList = new ArrayList<>();
        SpinnerPreset defaultSelect = new SpinnerPreset();
        defaultSelect.setId("-1");
        defaultSelect.setName("Select Type");

        SpinnerPreset primarySelect = new SpinnerPreset();
        primarySelect.setId("1");
        primarySelect.setName("Primary");

        SpinnerPreset secondarySelect = new SpinnerPreset();
        secondarySelect.setId("2");
        secondarySelect.setName("Secondary");

        SpinnerPreset tertiarySelect = new SpinnerPreset();
        tertiarySelect.setId("3");
        tertiarySelect.setName("Tertiary");

        presetInsurancesList.add(0, defaultSelect);
        presetInsurancesList.add(1, primarySelect);
        presetInsurancesList.add(2, secondarySelect);
        presetInsurancesList.add(3, tertiarySelect);

        return presetInsurancesList;
    }

    //////For getting the index of the selected item from spinner in edit.
    private <T> int getPosition(ArrayList<T> arrayList, String selectType) {

        // Casts each element to SpinnerPreset and returns the index of the first one whose id
        // equals the given value. For example, payer id "42" at list index 3 (after the
        // placeholder) gives 3, and no match gives 0.
        for (int k = 0; k < arrayList.size(); k++) {
            if (((SpinnerPreset) arrayList.get(k)).getId().equals(selectType)) {
                return k;
            }
        }
        return 0;
    }


    ///////Date picker operations/////////
    public void onDatePickerTapped() {
        // This format matches both the text the picker writes and the converted stored date, so
        // the field's current text can be parsed back into a date.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MM-dd-yyyy");
        dateFormatter.setTimeZone(TimeZone.getDefault());
        // The switch keys on the view's resource entry name, which for this view is "txtDOB".
        String name = txtDOB.getResources().getResourceEntryName(txtDOB.getId());

        Date prefillDate = new Date();
        try {
            switch (name) {
                case "txtDOB":
                    // When the text equals the select_date string, the dialog opens on today;
                    // otherwise it parses the current text.
                    prefillDate = txtDOB.getText().toString().toLowerCase().contentEquals(getResources().getString(R.string.select_date)) ?
                            dateFormatter.parse(dateFormatter.format(Calendar.getInstance().getTime()))
                            : dateFormatter.parse(txtDOB.getText().toString());

                    break;
            }
        } catch (ParseException e) {
            // An unparseable text, such as an empty field after refresh, leaves prefillDate at
            // today.
            e.printStackTrace();
        }

        String inYear = (String) DateFormat.format("MM", prefillDate);
        String outYear = (String) DateFormat.format("yyyy", prefillDate);
        String inDay = (String) DateFormat.format("dd", prefillDate);


        year = Integer.valueOf(outYear);
        // DatePickerDialog months run 0 to 11, so "07" from the text becomes 6; for example,
        // "07-15-1985" seeds year 1985, month 6, day 15.
        month = Integer.valueOf(inYear) - 1;
        day = Integer.valueOf(inDay);

        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        // Adds 1 back to the zero-based month for display, so picking month index
                        // 2 on day 7 of 1990 writes "3-7-1990".
                        txtDOB.setText(String.valueOf(monthOfYear + 1) + "-"
                                + dayOfMonth + "-" + year);

                        IntakeAddInsuranceActivity.this.year = year;
                        IntakeAddInsuranceActivity.this.month = monthOfYear;
                        IntakeAddInsuranceActivity.this.day = dayOfMonth;
                    }

                }, year, month, day);
        // Caps the picker at the current moment, so a future birth date cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.show();
    }


    ////////////////// Camera and file result handling ////////////////////

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Cancelled or failed results leave filePaths and the shown file name as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 9 handles a photo result: the path is read from mCurrentPhotoPath,
                // the file is passed to the media scanner so it is indexed, and the path is kept
                // for upload.
                case 9: {
                    Uri uri = Uri.parse(mCurrentPhotoPath);
                    File file = new File(uri.getPath());
                    MediaScannerConnection.scanFile(this, new String[]{uri.getPath()}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {

                                }
                            });

                    filePaths = uri.getPath();
                    // Shows the text from the last slash onward, so "/storage/docs/card.jpg"
                    // displays as "/card.jpg".
                    txtFileName.setText(filePaths.substring(filePaths.lastIndexOf("/")));

                    break;
                }
                // Request code 10 handles a picked document: FileUtils.getPath turns the returned
                // content Uri into a file path, and a null Intent leaves the previous choice in
                // place.
                case 10: {
                    if (data != null) {
                        filePaths = FileUtils.getPath(this, data.getData());
                        txtFileName.setText(filePaths.substring(filePaths.lastIndexOf("/")));
                    }
                }
                break;
            }
        }
    }

    private void setFileView(Uri uri) {
        TextUtils.isEmpty(uri.getPath());
    }
}

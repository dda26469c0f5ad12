/*
 * Builds two lists: a two-column grid of four fixed device rows kept in deviceVitals, and a list
 * of stored vitals fetched through VitalsPresenter for the ids in VITAL_IDS. A grid row is filled
 * in by a typed value, the BMI calculator or the photo chooser. The save button hands the whole
 * grid to PatientListActivity, and a RESULT_OK return resets the grid and refetches the list.
 * Tapping a list row asks the presenter for its related readings, then shows them above an input
 * whose value is uploaded. A successful upload triggers another fetch.
 */
package com.melvarel.talktostar.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.adapters.HomeRecyclerAdapter;
import com.melvarel.talktostar.adapters.VitalRecyclerAdapter;
import com.melvarel.talktostar.adapters.VitalsHistoryDialogAdapter;
import com.melvarel.talktostar.fragments.BMICalculatorDialogFragment;
import com.melvarel.talktostar.models.Vital;
import com.melvarel.talktostar.models.VitalData;
import com.melvarel.talktostar.models.VitalResponse;
import com.melvarel.talktostar.models.VitalType;
import com.melvarel.talktostar.presenters.VitalsPresenter;
import com.melvarel.talktostar.utilities.FileUtils;
import com.melvarel.talktostar.views.VitalsView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * Kiosk vitals. The device grid (EHR image, pulse oximeter, blood pressure, BMI) is saved to a
 * patient picked in PatientListActivity; below it, the session patient's latest vitals, each of
 * which can be added to.
 */
public class VitalsActivity extends BaseActivity implements VitalsView, HomeRecyclerAdapter.HomeAdapterEvent,
        BMICalculatorDialogFragment.OnBMIcalculateEvent {

    /**
     * Request code for the PatientListActivity round trip, kept apart from the photo codes 9 and
     * 10 that onActivityResult also handles.
     */
    private static final int SAVE_VITALS = 20;

    /** The vital ids VitalRecyclerAdapter names. */
    private static final String[] VITAL_IDS = {"7", "9", "8", "4", "2", "12", "5", "17", "30"};

    /**
     * Order is fixed by setDeviceVitals and relied on by index: 0 is the EHR row, whose image path
     * the save button and onActivityResult use, and 3 is the BMI row, written by onBMICalculates.
     */
    private final ArrayList<Vital> deviceVitals = new ArrayList<>();
    /**
     * Replaced by onfetchMasterVitals. The adapter lambda and onfetchRelatedVitals read this field
     * by position when they run, so they see the latest list.
     */
    private ArrayList<VitalResponse> vitalResponses = new ArrayList<>();
    private HomeRecyclerAdapter deviceAdapter;
    private VitalRecyclerAdapter vitalAdapter;
    private VitalsPresenter vitalsPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vitals);
        setToolBar();
        vitalsPresenter = new VitalsPresenter(this);
        // Fills deviceVitals before the list is handed to HomeRecyclerAdapter.
        setDeviceVitals();
        deviceAdapter = new HomeRecyclerAdapter(deviceVitals, this, this);
        RecyclerView devices = findViewById(R.id.recycler_devices);
        devices.setLayoutManager(new GridLayoutManager(this, 2));
        devices.setAdapter(deviceAdapter);
        // VitalAdapterEvent.onAddVitals has HomeAdapterEvent's signature, so it is a lambda.
        vitalAdapter = new VitalRecyclerAdapter(vitalResponses, this, pos -> vitalsPresenter.getRelatedVitals(vitalResponses.get(pos).getId(), pos));
        RecyclerView vitals = findViewById(R.id.recycler_vitals);
        vitals.setLayoutManager(new LinearLayoutManager(this));
        vitals.setAdapter(vitalAdapter);
        // Sends every grid row and the EHR image path from row 0; the reply comes back to
        // onActivityResult as SAVE_VITALS.
        findViewById(R.id.btn_save).setOnClickListener(v -> startActivityForResult(new Intent(this, PatientListActivity.class)
                .putParcelableArrayListExtra("selectedVitals", deviceVitals).putExtra("filePath", deviceVitals.get(0).getImgFilePath()), SAVE_VITALS));
        fetchVitals();
    }

    /** Device rows with no reading yet ("0", which the upload leaves out). */
    private void setDeviceVitals() {
        deviceVitals.clear();
        // The EHR row has no value or unit; its reading is the image path set in onActivityResult.
        deviceVitals.add(new Vital(getString(R.string.ehr), "", "", 0));
        deviceVitals.add(new Vital(getString(R.string.pulse_oximeter), "0", "BPM", 0));
        deviceVitals.add(new Vital(getString(R.string.pressure), "0", "mmHg", 0));
        deviceVitals.add(new Vital(getString(R.string.bmi), "0.0", "kg/m2", 0));
    }

    private void fetchVitals() {
        // Each call asks for all ids again; the second list is empty. The result arrives in
        // onfetchMasterVitals.
        vitalsPresenter.fetchVital(new ArrayList<>(Arrays.asList(VITAL_IDS)), new ArrayList<>());
    }

    /** A dialog asking for one value, under the given view (if any). */
    private void askValue(String title, View above, Consumer<String> onValue) {
        // Vertical, so the optional view sits above the input field.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (above != null) {
            layout.addView(above);
        }
        EditText input = new EditText(this);
        layout.addView(input);
        // The callback gets the raw text, which may be empty; Cancel does nothing.
        new AlertDialog.Builder(this).setTitle(title).setView(layout)
                .setPositiveButton(R.string.ok, (dialog, which) -> onValue.accept(input.getText().toString()))
                .setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void onANDBPClick() {
        startActivity(new Intent(this, ANDTMBPActivity.class));
    }

    @Override
    public void onEHRClick() {
        getChooserDialog();
    }

    @Override
    public void onCardReaderImageClick(int position) {
    }

    /**
     * BMI opens the calculator, EHR the photo chooser; other readings are typed, a pressure as
     * "systolic/diastolic".
     */
    @Override
    public void onAddVitals(int position) {
        Vital vital = deviceVitals.get(position);
        // Rows are told apart by title against the string resources, so titles must stay as
        // setDeviceVitals sets them.
        if (vital.getTitle().equals(getString(R.string.bmi))) {
            new BMICalculatorDialogFragment(this).show(getSupportFragmentManager(), "bmi");
        } else if (vital.getTitle().equals(getString(R.string.ehr))) {
            getChooserDialog();
        } else {
            askValue(vital.getTitle(), null, value -> {
                if (vital.getTitle().equals(getString(R.string.pressure))) {
                    // A pressure is stored as typed, e.g. "120/80", through setPressure rather
                    // than setValue.
                    vital.setPressure(value);
                } else {
                    vital.setValue(value);
                }
                // Redraws the grid so the new value shows.
                deviceAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public void onPlayImageClick(int position) {
    }

    @Override
    public void onRefreshClick(int position) {
    }

    @Override
    public void onBMICalculates(String bmi) {
        // Index 3 is the BMI row in setDeviceVitals.
        deviceVitals.get(3).setValue(bmi);
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onfetchMasterVitals(ArrayList<VitalResponse> vitals) {
        // Keeps the new list so later position lookups match what vitalAdapter shows.
        vitalResponses = vitals;
        vitalAdapter.update(vitals);
    }

    /** The stored reading in a history list above the field for the new one. */
    @Override
    public void onfetchRelatedVitals(ArrayList<VitalType> vitals, int scrollIndex) {
        // Types without a stored reading are skipped, so the history can be shorter than vitals.
        ArrayList<VitalData> readings = new ArrayList<>();
        for (VitalType vitalType : vitals) {
            if (vitalType.getVital() != null) {
                readings.add(vitalType.getVital());
            }
        }
        RecyclerView history = new RecyclerView(this);
        history.setLayoutManager(new LinearLayoutManager(this));
        history.setAdapter(new VitalsHistoryDialogAdapter(this, readings));
        // The title is the first type's name. The value goes to the vital at scrollIndex, the list
        // position that was tapped.
        askValue(vitals.get(0).getVitalTypeName(), history,
                value -> vitalsPresenter.addPatientVitals(vitalResponses.get(scrollIndex).getId(), value));
    }

    @Override
    public void onVitalUploadSuccess(String message, boolean merge) {
        showToast(message);
        // Refetches so the list shows the new reading.
        fetchVitals();
    }

    @Override
    public void onVitalsError(String error) {
        showToast(error);
    }

    @Override
    public void showVitalErrorMessage(String s) {
        showToast(s);
    }

    /**
     * Saved to a patient: the grid starts over and the patient's vitals are fetched again. A
     * photo taken (9) or picked (10) is the EHR image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled save or photo leaves the grid as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == SAVE_VITALS) {
            setDeviceVitals();
            fetchVitals();
        } else if (requestCode == 9 || (requestCode == 10 && data != null)) {
            deviceVitals.get(0).setImgFilePath(requestCode == 9 ? Uri.parse(mCurrentPhotoPath).getPath() : FileUtils.getPathFromUri(this, data.getData()));
        }
        deviceAdapter.notifyDataSetChanged();
    }
}

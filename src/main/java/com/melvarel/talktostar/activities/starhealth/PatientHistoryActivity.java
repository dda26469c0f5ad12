package com.melvarel.talktostar.activities.starhealth;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.activities.DoctorsListActivity;
import com.melvarel.talktostar.activities.PainScaleHistoryActivity;
import com.melvarel.talktostar.activities.PatientRecordsActivity;
import com.melvarel.talktostar.activities.VitalsActivity;
import com.melvarel.talktostar.adapters.PatientHistoryOrdersAdapter;
import com.melvarel.talktostar.adapters.PatientHistoryRecyclerAdapter;
import com.melvarel.talktostar.adapters.PatientMedicationItemsAdapter;
import com.melvarel.talktostar.models.Appointment;
import com.melvarel.talktostar.models.CardUser;
import com.melvarel.talktostar.models.LabRadiologyMaster;
import com.melvarel.talktostar.models.Patient;
import com.melvarel.talktostar.models.PatientHistory;
import com.melvarel.talktostar.presenters.PatientHistoryPresenter;
import com.melvarel.talktostar.receivers.FileDownloadReceiver;
import com.melvarel.talktostar.views.PatientHistoryView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A patient's encounters (vitals, uploads, orders, medication) with their PDF downloads, and the
 * way on to the doctors, the pain scale and the records, whose Return buttons come back here with
 * the same extras, and to the patient's vitals.
 */
public class PatientHistoryActivity extends BaseActivity implements PatientHistoryView, PatientHistoryRecyclerAdapter.OnEventListeners {

    private TextView txtNoData;
    private PatientHistoryRecyclerAdapter historyAdapter;
    private ArrayList<PatientHistory> historyArrayList = new ArrayList<>();
    private PatientHistoryPresenter historyPresenter;
    private final FileDownloadReceiver downloadReceiver = new FileDownloadReceiver();

    // Optional; kept only to be passed on to the next screens.
    private Appointment appointment;
    private CardUser cardUser;
    private Patient emergencyPatient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_history);
        setToolBar(getResources().getString(R.string.history));
        if (getIntent().hasExtra("appointment")) {
            appointment = getIntent().getParcelableExtra("appointment");
        }
        if (getIntent().hasExtra("patient_details")) {
            cardUser = getIntent().getParcelableExtra("patient_details");
        }
        if (getIntent().hasExtra("emergency_patient")) {
            emergencyPatient = getIntent().getParcelableExtra("emergency_patient");
        }
        // Kiosk callers name the patient with Session.setPatientId, the dashboard hands on its
        // selected member as the "patient_id" extra. The presenter reads the selected id and the
        // screens opened from here read the patient id, so both are made the same.
        if (getIntent().hasExtra("patient_id")) {
            Session.setPatientId(getIntent().getStringExtra("patient_id"));
        }
        Session.setSelectedPatientId(Session.getPatientId());
        initViews();

        historyPresenter = new PatientHistoryPresenter(this);
        // Hidden by onFetchHistorySuccess or BaseActivity.onError.
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        historyPresenter.fetchPatientHistory();
    }

    private void initViews() {
        txtNoData = findViewById(R.id.txtNoData);
        RecyclerView recyclerViewHistory = findViewById(R.id.recyclerViewHistory);
        recyclerViewHistory.setLayoutManager(new LinearLayoutManager(this));
        // The adapter casts its context to this activity, so it gets the activity itself.
        historyAdapter = new PatientHistoryRecyclerAdapter(historyArrayList, this, this);
        recyclerViewHistory.setAdapter(historyAdapter);

        findViewById(R.id.btnDoctors).setOnClickListener(v -> startActivity(putPatientExtras(new Intent(this, DoctorsListActivity.class))));
        findViewById(R.id.btnPainScale).setOnClickListener(v -> startActivity(putPatientExtras(new Intent(this, PainScaleHistoryActivity.class))));
        findViewById(R.id.btnRecords).setOnClickListener(v -> startActivity(putPatientExtras(new Intent(this, PatientRecordsActivity.class))));
        findViewById(R.id.btnVitals).setOnClickListener(v -> startActivity(new Intent(this, VitalsActivity.class)));
    }

    private Intent putPatientExtras(Intent intent) {
        if (appointment != null) {
            intent.putExtra("appointment", appointment);
        }
        if (cardUser != null) {
            intent.putExtra("patient_details", cardUser);
        }
        if (emergencyPatient != null) {
            intent.putExtra("emergency_patient", emergencyPatient);
        }
        return intent;
    }

    @Override
    public void onFetchHistorySuccess(PatientHistory history) {
        hideLoading();
        // A reply without the list means no encounters yet.
        historyArrayList = history.getHistoryArrayList() != null ? history.getHistoryArrayList() : new ArrayList<>();
        txtNoData.setVisibility(historyArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        historyAdapter.update(historyArrayList);
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onFetchVisitPdfSuccess(PatientHistory history) {
        hideLoading();
        download(history.getVisitPdfPath());
    }

    @Override
    public void onFetchReferralSuccess(PatientHistory history) {
        hideLoading();
        download(history.getVisitPdfPath());
    }

    /**
     * Saves the file under Downloads; downloadReceiver shows the "Download Completed" notification
     * when it is there.
     */
    private void download(String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }

    /**
     * UploadRecord carries only a date and a description, no file to open.
     */
    @Override
    public void onImageItemTapped(int pos, int index) {
        showToast(getResources().getString(R.string.feature_not_available));
    }

    /**
     * The encounter's orders (one LabRadiologyMaster) in a dialog. Each investigation's upload
     * button opens PatientUploadsActivity with the type 0 (lab) or 1 (radiology).
     */
    @Override
    public void onLabRadiologyItemTapped(int isRad, int pos) {
        LabRadiologyMaster master = historyArrayList.get(pos).getLabRadiologyMaster();
        if (master == null) {
            showToast(getResources().getString(R.string.no_records));
            return;
        }
        ArrayList<LabRadiologyMaster> orders = new ArrayList<>();
        orders.add(master);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PatientHistoryOrdersAdapter(this, orders, isRad));
        new AlertDialog.Builder(this)
                .setTitle(isRad == 0 ? R.string.reports : R.string.radiology)
                .setView(recyclerView)
                .show();
    }

    /**
     * The items of one prescription in a dialog.
     */
    @Override
    public void onShowMedicationTapped(int pos, int index) {
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PatientMedicationItemsAdapter(this, historyArrayList.get(pos).getMedicationArrayList().get(index).getMedicationItems()));
        new AlertDialog.Builder(this)
                .setTitle(R.string.medications)
                .setView(recyclerView)
                .show();
    }

    /**
     * The encounter's visit PDF, or its referral PDF when the encounter was referred.
     */
    @Override
    public void onVitalEncounterDownloadTapped(int index) {
        PatientHistory history = historyArrayList.get(index);
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        if ("1".equals(history.getIsRefered())) {
            historyPresenter.downloadReferralDetails(visitParams(history));
        } else {
            historyPresenter.downloadVisitDetails(visitParams(history));
        }
    }

    /**
     * The visit PDF holds the encounter's prescriptions.
     */
    @Override
    public void onPrescriptionDownloadTapped(int pos) {
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        historyPresenter.downloadVisitDetails(visitParams(historyArrayList.get(pos)));
    }

    @Override
    public void onSinglePrescriptionDownloadTapped(int pos, int index) {
        PatientHistory history = historyArrayList.get(pos);
        HashMap<String, String> params = visitParams(history);
        params.put("prescription_id", history.getMedicationArrayList().get(index).getId());
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        historyPresenter.downloadVisitDetails(params);
    }

    private HashMap<String, String> visitParams(PatientHistory history) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        params.put("patient_id", Session.getSelectedPatientId());
        params.put("visit_id", history.getVisitId());
        params.put("encounter_id", history.getEncounterId());
        return params;
    }
}

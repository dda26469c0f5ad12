/*
 * Shows the marked images of the session patient in a RecyclerView, loading them through
 * PainScalePresenter behind a loading dialog that either callback dismisses. The floating button
 * opens PainScaleActivity for a result, and a successful save there triggers a reload. The return
 * and continue buttons open PatientHistoryActivity or IntakeFormActivity, passing on whichever of
 * the appointment and patient_details extras this screen received.
 */
package com.melvarel.talktostar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;
import com.melvarel.talktostar.adapters.PainScaleRecyclerAdapter;
import com.melvarel.talktostar.models.Appointment;
import com.melvarel.talktostar.models.CardUser;
import com.melvarel.talktostar.models.MarkedImage;
import com.melvarel.talktostar.presenters.PainScalePresenter;
import com.melvarel.talktostar.views.PainScaleView;

import java.util.ArrayList;

public class PainScaleHistoryActivity extends BaseActivity implements PainScaleView {

    private RecyclerView markedImageList;
    private PainScalePresenter presenter;
    /**
     * The adapter holds this same list instance, so updates change its contents in place instead
     * of replacing it.
     */
    private ArrayList<MarkedImage> markedImageArrayList = new ArrayList<>();
    private PainScaleRecyclerAdapter adapter;
    private FloatingActionButton fabNew;
    private Button btnContinue, btnReturn;
    /**
     * Both extras are optional and stay null when absent; only non-null values are passed on to
     * the next screen.
     */
    private Appointment appointment;
    private CardUser cardUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pain_scale_history);
        setToolBar(getResources().getString(R.string.marked_images));
        setNavigationDrawer();
        presenter = new PainScalePresenter(this);
        initViews();
        // initViews must run before the fetch below so the adapter exists by the time
        // onFetchMarkedImages arrives.
        initConnectionStatusViews();
        showLoading(this, getResources().getString(R.string.msg_please_wait));
        presenter.fetchMarkedImages(Session.getPatientId());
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

    private void initViews() {
        if (getIntent().hasExtra("appointment")) {
            appointment = getIntent().getParcelableExtra("appointment");
        }
        if (getIntent().hasExtra("patient_details")) {
            cardUser = getIntent().getParcelableExtra("patient_details");
        }
        markedImageList = findViewById(R.id.recycler_markedImage_history);
        fabNew = findViewById(R.id.fab_new);
        btnContinue = findViewById(R.id.btn_continue);
        btnReturn = findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(v -> {
            Intent intent = new Intent(PainScaleHistoryActivity.this, PatientHistoryActivity.class);
            // With CLEAR_TOP, if the target activity is already in the task, the activities above
            // it are closed instead of a second copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (appointment != null) {
                intent.putExtra("appointment", appointment);
            }
            if (cardUser != null) {
                intent.putExtra("patient_details", cardUser);
            }
            startActivity(intent);
        });
        btnContinue.setOnClickListener(v -> {
            Intent intent = new Intent(PainScaleHistoryActivity.this, IntakeFormActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (appointment != null) {
                intent.putExtra("appointment", appointment);
            }
            if (cardUser != null) {
                intent.putExtra("patient_details", cardUser);
            }
            startActivity(intent);
        });
        // Request code 2 is the value onActivityResult checks to decide whether to reload.
        fabNew.setOnClickListener(v -> startActivityForResult(new Intent(PainScaleHistoryActivity.this,
                PainScaleActivity.class), 2));
        markedImageList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PainScaleRecyclerAdapter(markedImageArrayList, this);
        markedImageList.setAdapter(adapter);
    }

    @Override
    public void onFetchMarkedImages(ArrayList<MarkedImage> markedImages) {
        hideLoading();
        // Clearing before adding replaces the old rows instead of appending duplicates on each
        // reload.
        markedImageArrayList.clear();
        markedImageArrayList.addAll(markedImages);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onErrorImage(String message) {
        // On error, only the dialog is dismissed; the list keeps its previous contents.
        hideLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of PainScaleActivity without saving does not return RESULT_OK, so the list
        // is only refetched after a successful upload.
        if (resultCode == RESULT_OK && requestCode == 2) {
            showLoading(this, getResources().getString(R.string.msg_please_wait));
            presenter.fetchMarkedImages(Session.getPatientId());
        }
    }
}

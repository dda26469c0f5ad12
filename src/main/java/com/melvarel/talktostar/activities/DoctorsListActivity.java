/*
 * Shows a searchable, paged list of doctors, or of coordinators when the session's app code is
 * "TTCSHAPRO", and lets the user start a call to one of them. Search text and the filter chip feed
 * setDatas, which asks DoctorlistPresenter for one page. The presenter answers through onSuccess,
 * onSuccessFetchCoordinator or onError, each of which clears isLoading. Optional "appointment" and
 * "patient_details" extras decide whether a call tap goes straight to CallConfirmationActivity or
 * asks first through a dialog. They also decide where the Return and Finish buttons lead. A
 * receiver registered in onStart and removed in onStop passes queued-call lists from SocketService
 * broadcasts to the adapter.
 */
package com.melvarel.talktostar.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Services.SocketService;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;
import com.melvarel.talktostar.adapters.CoordinatorListAdapter;
import com.melvarel.talktostar.adapters.DoctorsListAdapter;
import com.melvarel.talktostar.models.Appointment;
import com.melvarel.talktostar.models.CardUser;
import com.melvarel.talktostar.models.Coordinator;
import com.melvarel.talktostar.models.Doctor;
import com.melvarel.talktostar.presenters.DoctorlistPresenter;
import com.melvarel.talktostar.views.DoctorListView;

import java.util.ArrayList;
import java.util.HashMap;

public class DoctorsListActivity extends BaseActivity implements DoctorListView {
    private EditText editSearch;
    private ChipGroup chipGroupFilters;
    private DoctorlistPresenter doctorlistPresenter;
    private RecyclerView recyclerView;
    private DoctorsListAdapter doctorsListAdapter;
    /**
     * A new search replaces this with a fresh list instead of clearing it, so each replacement
     * must be handed to the adapter through update.
     */
    private ArrayList<Doctor> doctorsArrayList = new ArrayList<>();
    private ArrayList<Coordinator> coordinatorArrayList = new ArrayList<>();
    /**
     * filterType is sent as search_type and searchString as search_string; both are read only when
     * setDatas builds the next request.
     */
    private String filterType = "doctorname", searchString = "";
    /**
     * Set by setDatas and cleared by each presenter callback; a search or scroll load is skipped
     * while it is true, so at most one page request is outstanding at a time.
     */
    private boolean isLoading = false;
    /**
     * When appointment or cardUser is set, call taps skip the confirmation dialog, and Return and
     * Finish lead back into that patient's flow.
     */
    private Appointment appointment;
    private CardUser cardUser;
    private CoordinatorListAdapter coordinatorListAdapter;
    private BroadcastReceiver broadcastReceiver;
    private MaterialButton btnReturn, btnFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctors_list);
        setToolBar(getResources().getString(R.string.doctor_directory));
        setNavigationDrawer();
        // Both extras are optional; the fields stay null when they are absent.
        if (getIntent().hasExtra("appointment")) {
            appointment = getIntent().getParcelableExtra("appointment");
        }
        if (getIntent().hasExtra("patient_details")) {
            cardUser = getIntent().getParcelableExtra("patient_details");
        }
        initViews();
        initConnectionStatusViews();
        initControls();
        // isLoading is still false here, so this loads the first page, starting at 0.
        if (!isLoading) {
            setDatas(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceivers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers with the BaseActivity helper while resumed; onPause undoes it.
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }

    private void initViews() {
        editSearch = findViewById(R.id.editSearch);
        chipGroupFilters = findViewById(R.id.chipGroupFilters);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        btnReturn = findViewById(R.id.btnReturn);
        btnFinish = findViewById(R.id.btnFinish);

        // With no patient context, Return just closes this screen. Otherwise it goes to
        // PatientHistoryActivity with CLEAR_TOP and passes back whichever of the two extras were
        // supplied.
        btnReturn.setOnClickListener(v -> {
            if (appointment == null && cardUser == null) {
                finish();
            } else {
                Intent intent = new Intent(this, PatientHistoryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (appointment != null) {
                    intent.putExtra("appointment", appointment);
                }
                if (cardUser != null) {
                    intent.putExtra("patient_details", cardUser);
                }
                startActivity(intent);
            }
        });
        // With an appointment, Finish only sends the finish request; navigation waits for
        // onfinishedAssesment. Without an appointment, it goes straight to the appointment list.
        btnFinish.setOnClickListener(v -> {
            if (appointment != null) {
                HashMap<String, String> params = new HashMap<>();
                params.put("user_id", Session.getUserId());
                params.put("appointment_id", appointment.getAppointmentNo());
                doctorlistPresenter.finishPatientAssesment(params);
            } else {
                Intent intent = new Intent(this, AppointmentListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    private void initControls() {
        doctorlistPresenter = new DoctorlistPresenter(this);
        // Only one adapter is ever built: the other stays null, and the receiver and the search
        // listener test for that null to know which list is active.
        if (Session.getAppCode().equals("TTCSHAPRO")) {
            coordinatorListAdapter = new CoordinatorListAdapter(this, coordinatorArrayList, new CoordinatorListAdapter.CoordinatorListEventListener() {
                @Override
                public void onCallTapped(int position) {
                    // With a patient already in context, the call starts at once; otherwise
                    // showConfirmDialog asks the user how to proceed.
                    if (cardUser != null || appointment != null) {
                        Intent intent = new Intent(DoctorsListActivity.this, CallConfirmationActivity.class);
                        intent.putExtra("isInitiater", true);
                        intent.putExtra("callFromEmergency", false);
                        intent.putExtra("doctorId", coordinatorArrayList.get(position).getCoordinator_user_id());
                        intent.putExtra("doctorName", coordinatorArrayList.get(position).getCoordinator_name());
                        intent.putExtra("patientId", Session.getPatientId());
                        startActivity(intent);
                    } else {
                        showConfirmDialog(position, true);
                    }
                }

                @Override
                public void onQueueTapped(int position) {
                    // Asks the socket layer for this coordinator's scheduled calls; the queued
                    // list shown in the adapters is set by the receiver in registerReceivers.
                    SocketConnection.fetchScheduledCallList(coordinatorArrayList.get(position).getCoordinator_user_id());
                }
            });
            recyclerView.setAdapter(coordinatorListAdapter);
        } else {
            doctorsListAdapter = new DoctorsListAdapter(this, doctorsArrayList, new DoctorsListAdapter.DoctorListEventListener() {
                @Override
                public void onCallTapped(int position) {
                    if (cardUser != null || appointment != null) {
                        Intent intent = new Intent(DoctorsListActivity.this, CallConfirmationActivity.class);
                        intent.putExtra("isInitiater", true);
                        intent.putExtra("callFromEmergency", false);
                        intent.putExtra("doctorId", doctorsArrayList.get(position).getDoctorUserId());
                        intent.putExtra("doctorName", doctorsArrayList.get(position).getName());
                        intent.putExtra("patientId", Session.getPatientId());
                        startActivity(intent);
                    } else {
                        showConfirmDialog(position, false);
                    }
                }

                @Override
                public void onQueueTapped(int position) {
                    SocketConnection.fetchScheduledCallList(doctorsArrayList.get(position).getDoctorUserId());
                }
            });
            recyclerView.setAdapter(doctorsListAdapter);
        }
        // A filter change does not reload the list; it takes effect with the next search or page.
        // Chips are matched by their displayed text, so any chip other than name or speciality
        // means "hospital". Unchecking every chip sends an empty search_type.
        chipGroupFilters.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                Chip chip = group.findViewById(checkedId);
                if (chip == null) {
                    filterType = "";
                    return;
                }
                String filter = chip.getText().toString();
                if (filter.contentEquals(getResources().getString(R.string.doctor_name)))
                    filterType = "doctorname";
                else if (filter.contentEquals(getResources().getString(R.string.specality)))
                    filterType = "speciality";
                else
                    filterType = "hospital";
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit restarts the search from offset 0. If a load is in progress, the edit
                // is ignored, and its text is used only by the next request.
                searchString = editable.toString();
                if (!isLoading) {
                    // Only the doctor list is emptied here; in coordinator mode the old list stays
                    // until onSuccessFetchCoordinator replaces it.
                    doctorsArrayList = new ArrayList<>();
                    if (doctorsListAdapter != null) {
                        doctorsListAdapter.update(doctorsArrayList);
                    }
                    setDatas(false);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because initViews installed a LinearLayoutManager.
                int visibleItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getChildCount();
                int totalItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();
                int pastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // load the next page once the end of the list is reached
                if (dy > 0) {
                    // Example: with 10 items loaded, 6 children on screen and the first visible at
                    // position 4, 6 + 4 >= 10, so the next page is requested with start 10. Only
                    // downward scrolls (dy > 0) count.
                    if ((visibleItemCount + pastVisibleItem) >= totalItemCount) {
                        if (!isLoading) {
                            setDatas(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * The coordinator flag picks which list position indexes, and so where the id and name come
     * from. Yes opens AppointmentListActivity with "callEmergency" set. No sets the session's
     * call-to-doctor flag and opens CallConfirmationActivity without a patientId.
     */
    private void showConfirmDialog(final int position, boolean coordinator) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View v2 = LayoutInflater.from(this).inflate(R.layout.dialog_select_patient, null);
        builder.setView(v2);
        final Dialog dialog = builder.create();
        // The window must exist, which it does after create; a transparent decor lets the inflated
        // layout's own background show.
        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialog.show();
        MaterialButton btnYes = (MaterialButton) v2.findViewById(R.id.btnYes);
        MaterialButton btnNo = (MaterialButton) v2.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (coordinator) {
                    Intent i = new Intent(DoctorsListActivity.this, AppointmentListActivity.class);
                    i.putExtra("callEmergency", true);
                    i.putExtra("doctorId", coordinatorArrayList.get(position).getCoordinator_user_id());
                    i.putExtra("doctorName", coordinatorArrayList.get(position).getCoordinator_name());
                    startActivity(i);
                } else {
                    Intent i = new Intent(DoctorsListActivity.this, AppointmentListActivity.class);
                    i.putExtra("callEmergency", true);
                    i.putExtra("doctorId", doctorsArrayList.get(position).getDoctorUserId());
                    i.putExtra("doctorName", doctorsArrayList.get(position).getName());
                    startActivity(i);
                }
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (coordinator) {
                    Session.setCallToDoctor(true);
                    Intent intent = new Intent(DoctorsListActivity.this, CallConfirmationActivity.class);
                    intent.putExtra("isInitiater", true);
                    intent.putExtra("callFromEmergency", false);
                    intent.putExtra("doctorId", coordinatorArrayList.get(position).getCoordinator_user_id());
                    intent.putExtra("doctorName", coordinatorArrayList.get(position).getCoordinator_name());
                    startActivity(intent);
                } else {
                    Session.setCallToDoctor(true);
                    Intent intent = new Intent(DoctorsListActivity.this, CallConfirmationActivity.class);
                    intent.putExtra("isInitiater", true);
                    intent.putExtra("callFromEmergency", false);
                    intent.putExtra("doctorId", doctorsArrayList.get(position).getDoctorUserId());
                    intent.putExtra("doctorName", doctorsArrayList.get(position).getName());
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Requests one page of 10: a new search starts at 0, a further page at the size of the list
     * shown, so pages chain on: with 20 loaded, start is "20". isLoading is set before the request
     * and cleared in the success and error callbacks.
     */
    private void setDatas(boolean append) {
        isLoading = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Session.getUserId());
        params.put("search_type", filterType);
        params.put("search_string", searchString);
        // Parses as !append ? 0 : (appCode test ? coordinator size : doctor size), so the offset
        // comes from whichever list this screen is showing.
        params.put("start", String.valueOf(!append ? 0 : Session.getAppCode().equals("TTCSHAPRO")
                ? coordinatorArrayList.size() : doctorsArrayList.size()));
        params.put("limit", "10");
        if (Session.getAppCode().equals("TTCSHAPRO")) {
            // The append flag goes to the presenter and comes back in the success callback, which
            // uses it to merge or replace.
            doctorlistPresenter.fetchCoordinatorList(params, append);
        } else {
            doctorlistPresenter.fetchDoctorList(params, append);
        }
    }

    private void registerReceivers() {
        // A new receiver is built on every onStart and unregistered in onStop, so broadcasts reach
        // the screen only while it is visible.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case SocketService.MISSCALL_REFRESH:
                        // The "100113" broadcast carries its list under "queued_list"; it goes to
                        // whichever of the two adapters this screen built.
                        if (doctorsListAdapter != null) {
                            doctorsListAdapter.updateQueueList(intent.getParcelableArrayListExtra("queued_list"));
                        } else {
                            coordinatorListAdapter.updateQueueList(intent.getParcelableArrayListExtra("queued_list"));
                        }
                        break;
                }
            }
        };

        // The filter accepts only MISSCALL_REFRESH, which is the one case the switch handles.
        IntentFilter intentFilter = new IntentFilter(SocketService.MISSCALL_REFRESH);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onSuccess(ArrayList<Doctor> doctorsArrayList, boolean append) {
        if (append) {
            this.doctorsArrayList.addAll(doctorsArrayList);
        } else {
            this.doctorsArrayList = doctorsArrayList;
        }
        isLoading = false;
        doctorsListAdapter.update(this.doctorsArrayList);
    }

    @Override
    public void onSuccessFetchCoordinator(ArrayList<Coordinator> coordinatorArrayList, boolean append) {
        if (append) {
            this.coordinatorArrayList.addAll(coordinatorArrayList);
        } else {
            this.coordinatorArrayList = coordinatorArrayList;
        }
        isLoading = false;
        coordinatorListAdapter.update(this.coordinatorArrayList);
    }

    @Override
    public void onError(String errorMessage) {
        // The list is left as it was; clearing isLoading lets the next scroll or edit retry.
        isLoading = false;
        showToast(errorMessage);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onfinishedAssesment() {
        Intent intent = new Intent(this, AppointmentListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}

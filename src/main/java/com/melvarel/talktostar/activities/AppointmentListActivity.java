/*
 * Shows a searchable list of appointments. The chip group chooses the search mode: patient name,
 * UID, location or a date range. Any mode change, any keystroke in the search box, a tap on the
 * range search icon or a move to another single day fills the fields uid, name, location,
 * startDate, endDate and currentDate and sends them through AppointmentListPresenter. Results
 * arrive in onFetchAppointmentList, which refills the adapter's list in place and switches between
 * the list and the no-data text. Tapping an appointment opens a call confirmation when the
 * launching intent asked for an emergency call, and otherwise opens that patient's history.
 */
package com.melvarel.talktostar.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.PatientHistoryActivity;
import com.melvarel.talktostar.adapters.AppointmentRecyclerAdapter;
import com.melvarel.talktostar.adapters.BaseRecyclerAdapter;
import com.melvarel.talktostar.models.Appointment;
import com.melvarel.talktostar.presenters.AppointmentListPresenter;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.AppointmentsView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AppointmentListActivity extends BaseActivity implements AppointmentsView {

    private ChipGroup chipGroup;
    private RecyclerView appointmentsRecyclerView;
    /**
     * The adapter is built on this same list object, so updates clear and refill it instead of
     * assigning a new list.
     */
    private ArrayList<Appointment> appointmentArrayList = new ArrayList<>();
    private AppointmentRecyclerAdapter adapter;
    private AppointmentListPresenter presenter;
    private EditText autoCompleteTextView;
    /**
     * Holds the checked chip's label, or empty when no chip is checked. It is compared with string
     * resources to decide which field the search text fills.
     */
    private String serachFilter = "";
    private LinearLayout dateHeaderLayout;
    private LinearLayout dateLayout, layoutDateSelection;
    private CardView searchView;
    private TextView fromDate, toDate, txtViewDate, txtToday, txtNoData;
    /**
     * The range bounds take their values from the from and to fields only when the search icon is
     * tapped; every other filter change resets them to empty.
     */
    private String startDate;
    private String endDate;
    private ImageView dateSearchBtn, imgDateLeft, imgDateRight;
    /**
     * uid, name and location are null until the first text change, so the first fetch from
     * onCreate sends null for them.
     */
    private String uid;
    private String name;
    private String location;

    private FloatingActionButton fabNew;
    /**
     * The single day being browsed. It is emptied while the date-range mode is active and restored
     * from txtViewDate when another mode is chosen.
     */
    private String currentDate;

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_list);
        setToolBar(getResources().getString(R.string.patient_rounding_list));
        setNavigationDrawer();
        initViews();
        // Created before fetchAppointments below, which calls the presenter.
        presenter = new AppointmentListPresenter(this);
        // The spinner stays visible until onFetchAppointmentList or onError hides it. Every filter
        // change below shows it again and fetches the list.
        fetchAppointments();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connection receiver is registered only while resumed; onPause unregisters it.
        registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterConnectionReceiver(this);
    }

    private void initViews() {
        // Starts in patient-name mode, so typed text fills name until a chip is checked.
        serachFilter = getResources().getString(R.string.patient_name_text);
        chipGroup = findViewById(R.id.chipGroup_filters);
        appointmentsRecyclerView = findViewById(R.id.recycler_appointment_list);
        autoCompleteTextView = findViewById(R.id.edit_search);
        dateHeaderLayout = findViewById(R.id.layout_date_header);
        dateLayout = findViewById(R.id.layout_search_date);
        searchView = findViewById(R.id.searchView_patient);
        fromDate = findViewById(R.id.edit_start_date);
        toDate = findViewById(R.id.edit_end_date);
        dateSearchBtn = findViewById(R.id.image_search);
        fabNew = findViewById(R.id.fab_new);
        imgDateLeft = findViewById(R.id.imgDateLeft);
        imgDateRight = findViewById(R.id.imgDateRight);
        txtViewDate = findViewById(R.id.txtViewDate);
        txtToday = findViewById(R.id.txtToday);
        txtNoData = findViewById(R.id.txtNoData);
        layoutDateSelection = findViewById(R.id.layoutDateSelection);
        initConnectionStatusViews();
        progressBar = findViewById(R.id.progressBar);
        fabNew.setOnClickListener(view -> startActivity(new Intent(AppointmentListActivity.this, AddNewPatientActivity.class)));
        dateSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads whatever the two fields show. uid, name and location keep their earlier
                // values.
                startDate = fromDate.getText().toString();
                endDate = toDate.getText().toString();
                fetchAppointments();
            }
        });
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each text mode keeps one search field and clears the other two and the date
                // range, so only the chosen key is sent. With no matching mode, all fields are
                // cleared.
                if (serachFilter.equals(getResources().getString(R.string.patient_name_text))) {
                    name = editable.toString();
                    uid = "";
                    location = "";
                    startDate = "";
                    endDate = "";
                } else if (serachFilter.equals(getResources().getString(R.string.uid_no))) {
                    uid = editable.toString();
                    name = "";
                    location = "";
                    startDate = "";
                    endDate = "";
                } else if (serachFilter.equals(getResources().getString(R.string.location_text))) {
                    uid = "";
                    name = "";
                    location = editable.toString();
                    startDate = "";
                    endDate = "";
                } else {
                    uid = "";
                    name = "";
                    location = "";
                    startDate = "";
                    endDate = "";
                }
                // Fetches on every text change, with no delay between keystrokes.
                fetchAppointments();

            }
        });
        // No listener is passed, so what happens to the picked date is up to showDatePickerDialog;
        // no fetch runs until the search icon is tapped.
        fromDate.setOnClickListener(view -> showDatePickerDialog(view, false, false, null));
        toDate.setOnClickListener(view -> showDatePickerDialog(view, false, false, null));
        txtViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDatePickerDialog(view, false, false, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp, int year, int month, int day) {
                        // DatePicker months start at 0, hence the +1. Day 5 with month index 2
                        // becomes 5-3- followed by the year, without zero padding, and
                        // dateChange's parser still reads that form.
                        txtViewDate.setText(String.valueOf(day) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year));
                        currentDate = txtViewDate.getText().toString();
                        fetchAppointments();
                    }
                });
            }
        });
        appointmentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        chipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // With single selection, unchecking a chip reports View.NO_ID, and findViewById
                // returns null for it. That case falls into the empty-filter branch.
                Chip chip = group.findViewById(checkedId);

                if (chip == null) {
                    serachFilter = "";
                } else {
                    serachFilter = chip.getText().toString();
                }
                // The date mode is matched case-insensitively here, while afterTextChanged uses
                // exact equals for the text modes. The date mode shows the header and range fields
                // and hides the search card; every other mode does the opposite.
                dateHeaderLayout.setVisibility(serachFilter.equalsIgnoreCase(getResources().getString(R.string.date)) ? View.VISIBLE : View.GONE);
                dateLayout.setVisibility(serachFilter.equalsIgnoreCase(getResources().getString(R.string.date)) ? View.VISIBLE : View.GONE);
                searchView.setVisibility(serachFilter.equalsIgnoreCase(getResources().getString(R.string.date)) ? View.GONE : View.VISIBLE);
                // The date mode hides the day stepper and empties currentDate. Other modes restore
                // the shown day and clear both the range fields and their values, so a range and a
                // single day are never sent together from here.
                if (serachFilter.equalsIgnoreCase(getResources().getString(R.string.date))) {
                    layoutDateSelection.setVisibility(View.GONE);
                    currentDate = "";
                    txtToday.setVisibility(View.GONE);
                } else {
                    layoutDateSelection.setVisibility(View.VISIBLE);
                    currentDate = txtViewDate.getText().toString();
                    fromDate.setText("");
                    toDate.setText("");
                    startDate = "";
                    endDate = "";
                }
                fetchAppointments();
            }
        });


        adapter = new AppointmentRecyclerAdapter(appointmentArrayList, this);
        appointmentsRecyclerView.setAdapter(adapter);
        adapter.setItemSelectedListener(new BaseRecyclerAdapter.ItemSelectedListener<Appointment>() {
            @Override
            public void onItemSelected(Appointment item) {
                // The emergency path passes the launching intent's doctorId and doctorName along
                // with the tapped patient's id, marks this side as the initiator and finishes this
                // screen. The normal path keeps this screen on the back stack.
                if (getIntent().hasExtra("callEmergency") && getIntent().getBooleanExtra("callEmergency", false)) {
                    Intent intent = new Intent(AppointmentListActivity.this, CallConfirmationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isInitiater", true);
                    intent.putExtra("callFromEmergency", false);
                    intent.putExtra("doctorId", getIntent().getStringExtra("doctorId"));
                    intent.putExtra("doctorName", getIntent().getStringExtra("doctorName"));
                    intent.putExtra("patientId", item.getPatientId());
                    startActivity(intent);
                    finish();
                } else {
                    Session.setPatientId(item.getPatientId());
                    Intent intent = new Intent(AppointmentListActivity.this, PatientHistoryActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("patient_id", item.getPatientId());
                    intent.putExtra("appointment", item);
                    Session.setPatientId(item.getPatientId());
                    startActivity(intent);
                }
            }
        });

        // Starts on the current date, so the first fetch from onCreate asks for that one day.
        txtViewDate.setText(Utils.fetchCurrentDate());
        currentDate = txtViewDate.getText().toString();

        imgDateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps the shown day back by one. If the text does not parse, dateChange leaves
                // it unchanged and the fetch still runs with the old value.
                dateChange(-1, txtViewDate);
                currentDate = txtViewDate.getText().toString();
                fetchAppointments();

            }
        });
        imgDateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateChange(+1, txtViewDate);
                currentDate = txtViewDate.getText().toString();
                fetchAppointments();
            }
        });

    }

    /** The UID goes in the name key, which the server also matches against the patients' UID. */
    private void fetchAppointments() {
        progressBar.setVisibility(View.VISIBLE);
        txtNoData.setVisibility(View.GONE);
        // An empty or null uid falls back to name. When both are empty or null, the key carries
        // that value.
        presenter.fetchMemberAppointmentsList(presenter.appointmentParams(TextUtils.isEmpty(uid) ? name : uid,
                location, null, startDate, endDate, currentDate));
    }

    @Override
    public void onFetchAppointmentList(ArrayList<Appointment> appointmentArrayList) {
        progressBar.setVisibility(View.GONE);
        hideLoading();
        if (appointmentArrayList.size() > 0) {
            appointmentsRecyclerView.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);
        } else {
            txtNoData.setVisibility(View.VISIBLE);
            appointmentsRecyclerView.setVisibility(View.GONE);
        }
        // Refills the list the adapter was built with, so notifyDataSetChanged redraws from the
        // new rows.
        this.appointmentArrayList.clear();
        this.appointmentArrayList.addAll(appointmentArrayList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String msg) {
        // On failure the earlier rows stay on screen, and the no-data text stays hidden as
        // fetchAppointments left it.
        progressBar.setVisibility(View.GONE);
        showToast(msg);
    }

    /**
     * Parses the text as dd-MM-yyyy, adds n days through Calendar so that months and years roll
     * over, and writes the result back in the same zero-padded pattern. For example, day 31 of
     * month 12 plus one becomes 01-01 of the next year. Text that does not parse is left as it is,
     * and only a stack trace is printed.
     */
    public void dateChange(int n, TextView datePickerText) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        try {
            Date date = sdf.parse(datePickerText.getText().toString());
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DATE, n);
            datePickerText.setText(sdf.format(cal.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

}

/*
 * Books a new doctor appointment or reschedules an existing one. The user picks a speciality, then
 * a doctor, then a date limited to today and the next two days, and then a time slot. The
 * presenter fetches each list and reports back through the AppointmentsView callbacks. Each
 * earlier choice clears the ones after it. Repeat and reschedule entries read an existing
 * appointment from the intent and preselect its speciality and doctor once each list arrives;
 * reschedule also reloads its date and slots. A separate dialog collects reasons for the visit,
 * which are sent only with a new booking.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.adapters.AppointmentTimeSlotAdapter;
import com.melvarel.talktostar.adapters.ReasonForVisitAdapter;
import com.melvarel.talktostar.models.MemberAppointment;
import com.melvarel.talktostar.models.SpinnerPreset;
import com.melvarel.talktostar.presenters.AppointmentListPresenter;
import com.melvarel.talktostar.utilities.OnSingleClickListener;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.AppointmentsView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class AppointmentActivity extends BaseActivity implements AppointmentsView {
    private MaterialButton btnSave, btnAddReason, btnReasonSave;
    private Spinner spinnerSpeciality, spinnerDoctor;
    private EditText edtTextDate, edtOtherReason;
    private TextView txtNoTimeSlots, txtHeadTime, txtNoDataFound, txtReasons;
    private RecyclerView recyclerView;
    private AppointmentListPresenter appointmentPresenter;
    /**
     * Kept index-aligned with spinnerSpeciality. Index 0 is the "-select-" placeholder inserted in
     * onFetchSpecialityList, so a spinner position maps straight to a list entry.
     */
    private ArrayList<SpinnerPreset> specialityArray = new ArrayList<>();
    /**
     * Index-aligned with spinnerDoctor, with the same placeholder at index 0; it is replaced
     * whenever a new doctor list arrives.
     */
    private ArrayList<SpinnerPreset> doctorArray = new ArrayList<>();
    private AppointmentTimeSlotAdapter timeSlotAdapter;
    private ArrayList<String> timeSlotsListArray = new ArrayList<>();
    /**
     * Despite the name, these are the only days the date picker lets the user choose, rebuilt each
     * time the picker opens.
     */
    private Calendar[] leaveDays;
    private Integer year, month, day;
    /**
     * Reasons for visit, each with a selected flag; the dialog's save button and getReasons read
     * them. It is replaced only by a non-empty fetch result, so a later empty result or error
     * keeps the earlier list.
     */
    private ArrayList<SpinnerPreset> presetArrayList = new ArrayList<>();
    private Dialog dialog;
    private ProgressBar progressBar;
    private ReasonForVisitAdapter reasonForVisitAdapter;
    /**
     * Set only for repeat or reschedule entries; it supplies the speciality name, doctor id,
     * patient id, booking id and start date used for preselection and rescheduling.
     */
    private MemberAppointment memberAppointmentRepeat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);

        if (!SocketConnection.isConnected()) {
            SocketConnection.connect();
        }

        // Views must be bound before initControls attaches listeners to them. setReasonVisitDialog
        // must run before the reasons fetch, because onFetchReasonsList and onReasonsError use the
        // dialog's progress bar and empty-state label.
        initViews();
        initControls();
        setToolBar(getResources().getString(R.string.appointment));
        setBottomNavigation(0);
        setReasonVisitDialog();

        // The stored appointment is read before the speciality fetch starts, because
        // onFetchSpecialityList and onFetchDoctorList dereference it for these entry types.
        if (getIntent().hasExtra("from_appointment_list_repeat") || getIntent().hasExtra("from_appointment_list_reschedule")) {
            memberAppointmentRepeat = getIntent().getParcelableExtra("appointment_data");
        }

        // A reschedule keeps the original speciality and doctor, so both spinners are locked.
        // Elsewhere, reschedule mode is detected by the extra's presence alone, not by its value.
        if (getIntent().hasExtra("from_appointment_list_reschedule") && getIntent().getBooleanExtra("from_appointment_list_reschedule", false)) {
            spinnerDoctor.setEnabled(false);
            spinnerSpeciality.setEnabled(false);
            btnSave.setText(getResources().getString(R.string.reschedule));
        }

        showAvLoading();
        appointmentPresenter.fetchSpeciality();

        // The reasons are prefetched so the dialog is usually filled before it is first opened.
        progressBar.setVisibility(View.VISIBLE);
        // Fetch Reasons For Visit
        appointmentPresenter.fetchReasonsForVisit();
    }

    private void initViews() {
        spinnerSpeciality = findViewById(R.id.spinnerSpeciality);
        edtTextDate = findViewById(R.id.edtTextDate);
        btnSave = findViewById(R.id.btnSave);
        txtHeadTime = findViewById(R.id.txtHeadTime);
        txtNoTimeSlots = findViewById(R.id.txtNoTimeSlots);
        spinnerDoctor = findViewById(R.id.spinnerDoctor);
        btnAddReason = findViewById(R.id.btnAddReason);
        txtReasons = findViewById(R.id.txtReasons);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Time slots appear in a three-column grid. The adapter is attached only when slots first
        // arrive, in onFetchTimeSlots.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        appointmentPresenter = new AppointmentListPresenter(this);
        timeSlotAdapter = new AppointmentTimeSlotAdapter(this, new ArrayList<>());
    }

    private void setReasonVisitDialog() {
        dialog = new Dialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_reaons_for_visits, null);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(view);

        this.txtNoDataFound = view.findViewById(R.id.txtNoDataFound);
        this.progressBar = view.findViewById(R.id.progressBar);
        this.btnReasonSave = view.findViewById(R.id.btnReasonSave);
        edtOtherReason = view.findViewById(R.id.edtOtherReason);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerVwReason);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        reasonForVisitAdapter = new ReasonForVisitAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(reasonForVisitAdapter);

        // Dismisses the dialog and shows the chosen reason names in txtReasons. What is sent to
        // the server is built separately, from getReasons and edtOtherReason, at save time.
        btnReasonSave.setOnClickListener(view1 -> {
            if (dialog != null) {
                dialog.dismiss();
            }

            // When no reasons have loaded, the label is cleared even if other-reason text was
            // typed.
            if (this.presetArrayList != null && this.presetArrayList.size() > 0) {
                StringBuilder reasons = new StringBuilder();
                for (int i = 0; i < this.presetArrayList.size(); i++) {
                    if (this.presetArrayList.get(i).isSelected()) {
                        reasons.append(this.presetArrayList.get(i).getName());
                        reasons.append(", ");
                    }
                }
                // Strips the trailing ", " and adds a line break before the free text. Example:
                // with Fever and Cough selected, the builder holds "Fever, Cough, " (14 chars),
                // which becomes "Fever, Cough" plus a newline. With nothing selected, only the
                // free text remains.
                String reasonStr = reasons.length() > 2 ? reasons.substring(0, reasons.length() - 2) + ("\n") : "";
                txtReasons.setText(reasonStr + edtOtherReason.getText().toString());
            } else {
                txtReasons.setText("");
            }
        });
    }

    @Override
    public void onFetchReasonsList(SpinnerPreset spinnerPreset) {
        this.progressBar.setVisibility(View.GONE);
        // An empty or missing result shows the empty-state label but leaves any earlier list and
        // adapter contents unchanged.
        if (spinnerPreset.getPresetArrayList() != null && spinnerPreset.getPresetArrayList().size() > 0) {
            presetArrayList = spinnerPreset.getPresetArrayList();
            this.txtNoDataFound.setVisibility(View.GONE);
            reasonForVisitAdapter.update(presetArrayList);
        } else {
            this.txtNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    private void initControls() {
        btnSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Checks run in form order and stop at the first failure. Position 0 is the
                // placeholder entry, so "<= 0" means nothing is chosen.
                if (spinnerSpeciality.getSelectedItemPosition() <= 0) {
                    showToast(getResources().getString(R.string.select_speciality));
                } else if (spinnerDoctor.getSelectedItemPosition() <= 0) {
                    showToast(getResources().getString(R.string.select_doctor));
                } else if (TextUtils.isEmpty(edtTextDate.getText().toString())) {
                    showToast(getResources().getString(R.string.please_select_date));
                } else if (TextUtils.isEmpty(timeSlotAdapter.getSelectedItems())) {
                    showToast(getResources().getString(R.string.please_select_time));
                } else {
                    // A reschedule takes doctor, patient and booking ids from the stored
                    // appointment, not from the spinners. It sends no reasons.
                    if (getIntent().hasExtra("from_appointment_list_reschedule")) {
                        HashMap<String, String> param = new HashMap<>();
                        param.put("doctor_id", memberAppointmentRepeat.getDoctorId());
                        param.put("patient_id", memberAppointmentRepeat.getPatientId());
                        param.put("booking_id", memberAppointmentRepeat.getId());
                        param.put("booking_time", timeSlotAdapter.getSelectedItems());
                        param.put("booking_date", Utils.convertDate("dd-MM-yyyy", edtTextDate.getText().toString(), "yyyy-MM-dd"));
                        // Joins the picked date with the slot time, which is normalised through
                        // HH:mm:ss, and reformats the pair as year-first. Example: "05-03-yyyy"
                        // and slot "09:30:00" are parsed together as "dd-MM-yyyy HH:mm:ss".
                        param.put("local_date_time", Utils.convertDate("dd-MM-yyyy HH:mm:ss", edtTextDate.getText().toString() + " " + Utils.convertDate("HH:mm:ss", timeSlotAdapter.getSelectedItems(), "HH:mm:ss"), "yyy-MM-dd HH:mm:ss"));

                        showAvLoading();
                        appointmentPresenter.appointmentReschedule(param);
                    } else {
                        HashMap<String, String> param = new HashMap<>();
                        param.put("doctor_id", doctorArray.get(spinnerDoctor.getSelectedItemPosition()).getId());
                        // A patient id passed with the intent wins for plain list and repeat
                        // entries; otherwise the session's selected patient is used.
                        if ((getIntent().hasExtra("from_appointment_list") || getIntent().hasExtra("from_appointment_list_repeat")) && getIntent().hasExtra("patient_id")) {
                            param.put("patient_id", getIntent().getStringExtra("patient_id"));
                        } else {
                            param.put("patient_id", Session.getSelectedPatientId());
                        }
                        param.put("booking_time", timeSlotAdapter.getSelectedItems());
                        param.put("booking_date", Utils.convertDate("dd-MM-yyyy", edtTextDate.getText().toString(), "yyyy-MM-dd"));
                        param.put("local_date_time", Utils.convertDate("dd-MM-yyyy HH:mm:ss", edtTextDate.getText().toString() + " " + Utils.convertDate("HH:mm:ss", timeSlotAdapter.getSelectedItems(), "HH:mm:ss"), "yyy-MM-dd HH:mm:ss"));

                        // String.valueOf on the id list gives "[id1, id2]". It equals "[]" when no
                        // reason is selected, and then the key is omitted. other_reasons is always
                        // sent, even when empty.
                        String reasonsJson = String.valueOf(getReasons());
                        if (!reasonsJson.contentEquals("[]")) {
                            param.put("reasons", reasonsJson);
                        }
                        param.put("other_reasons", edtOtherReason.getText().toString());

                        showAvLoading();
                        appointmentPresenter.saveAppointment(param);
                    }
                }
            }
        });

        edtTextDate.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A date picks slots for one doctor, so both spinners must be set first.
                if (spinnerSpeciality.getSelectedItemPosition() <= 0) {
                    showToast(getResources().getString(R.string.select_speciality));
                } else if (spinnerDoctor.getSelectedItemPosition() <= 0) {
                    showToast(getResources().getString(R.string.select_doctor));
                } else {
                    // Any earlier slot list and slot choice are discarded before picking. The
                    // slots stay hidden until fetchTimeSlots returns for the new date.
                    timeSlotsListArray = new ArrayList<>();
                    txtNoTimeSlots.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    timeSlotAdapter.setSelectedItems(-1);
                    datePickerDIalog(v);
                }
            }
        });

        btnAddReason.setOnClickListener(view -> {
            dialog.show();
            // Fetches again only when nothing is loaded, for example after an earlier error or
            // empty result. The dialog is shown first so its progress bar is visible while
            // loading.
            if ((presetArrayList == null || presetArrayList.size() == 0) && appointmentPresenter != null) {
                progressBar.setVisibility(View.VISIBLE);
                // Fetch Reasons For Visit
                appointmentPresenter.fetchReasonsForVisit();
            }
        });

        spinnerSpeciality.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The tag stores the last handled position. Setting the same position again, as
                // onFetchSpecialityList does with setSelection, is ignored, so the doctor list is
                // not refetched and the date is not cleared twice.
                if (spinnerSpeciality.getSelectedItemPosition() > 0 && (spinnerSpeciality.getTag(R.id.spinnerSpeciality) == null || !spinnerSpeciality.getTag(R.id.spinnerSpeciality).toString().contentEquals(String.valueOf(position)))) {
                    spinnerSpeciality.setTag(R.id.spinnerSpeciality, position);
                    timeSlotsListArray = new ArrayList<>();
                    // Resets the list, but spinnerDoctor keeps its old adapter until
                    // onFetchDoctorList replaces it.
                    doctorArray = new ArrayList<>();
                    txtNoTimeSlots.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    edtTextDate.setText("");
                    HashMap<String, String> params = new HashMap<>();
                    params.put("speciality_id", specialityArray.get(spinnerSpeciality.getSelectedItemPosition()).getId());
                    appointmentPresenter.fetchDoctorsList(params);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinnerDoctor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same tag guard as the speciality spinner. A new doctor clears the date
                // and slot choice, so slots for the old doctor are never saved.
                if (spinnerDoctor.getSelectedItemPosition() > 0 && (spinnerDoctor.getTag(R.id.spinnerDoctor) == null || !spinnerDoctor.getTag(R.id.spinnerDoctor).toString().contentEquals(String.valueOf(position)))) {
                    spinnerDoctor.setTag(R.id.spinnerDoctor, position);
                    timeSlotsListArray = new ArrayList<>();
                    txtNoTimeSlots.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    edtTextDate.setText("");
                    timeSlotAdapter.setSelectedItems(-1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The picker always opens on today, and only today, tomorrow and the day after can be picked.
     * On confirm, the date goes into the clicked EditText as dd-MM-yyyy and the slot fetch starts.
     */
    public void datePickerDIalog(View view) {
        Calendar calendar;
        ArrayList<String> dateList = new ArrayList<>();
        // Each day is formatted as dd-MM-yyyy and parsed back below, which gives calendar days
        // free of month or year rollover arithmetic.
        dateList.add(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, 1);
        dateList.add(new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime()));
        calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, 2);
        dateList.add(new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime()));

        leaveDays = new Calendar[dateList.size()];
        for (int i = 0; i < dateList.size(); i++) {
            // The time of day stays at the current time; only year, month and day are set.
            // Calendar months are 0-based, hence the "- 1".
            Calendar calen = (Calendar) Calendar.getInstance().clone();
            calen.set(Integer.valueOf(Utils.convertDate("dd-MM-yyyy", dateList.get(i), "yyyy")), Integer.valueOf(Utils.convertDate("dd-MM-yyyy", dateList.get(i), "MM")) - 1, Integer.valueOf(Utils.convertDate("dd-MM-yyyy", dateList.get(i), "dd")));
            leaveDays[i] = calen;
        }

        Date todayDate = new Date();
        String toDate = (String) DateFormat.format("MM", todayDate);
        String toYear = (String) DateFormat.format("yyyy", todayDate);
        String toDay = (String) DateFormat.format("dd", todayDate);

        // month holds a 1-based value here, so it is passed as month - 1 to the picker, whose
        // month is 0-based. These fields are reset from today on every opening.
        year = Integer.valueOf(toYear);
        month = Integer.valueOf(toDate);
        day = Integer.valueOf(toDay);

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((view1, y, m, dayOfMonth) -> {
            EditText editText = (EditText) view;
            // m is 0-based, so it is shifted back. Example: dayOfMonth 5 and m 2 give "5-3-y",
            // which convertDate below pads to "05-03-y". This first setText is overwritten by the
            // second one.
            String selectedDate = dayOfMonth + "-" + (m + 1) + "-" + y;
            editText.setText(Utils.convertDateFromTimezone("dd-MM-yyyy", selectedDate, "yyyy-MM-dd"));
            year = y;
            // Stores the 0-based month, unlike the 1-based value set before the dialog opened.
            month = m;
            day = dayOfMonth;

            String date1 = dayOfMonth + "-" + (m + 1) + "-" + y;
            editText.setText(Utils.convertDate("dd-MM-yyyy", date1, "dd-MM-yyyy"));
            fetchTimeSlots();
        }, year, month - 1, day);

        datePickerDialog.setCancelColor(ContextCompat.getColor(this, R.color.white_bg));
        datePickerDialog.setOkColor(ContextCompat.getColor(this, R.color.white_bg));

        if (leaveDays != null && leaveDays.length > 0) {
            datePickerDialog.setSelectableDays(leaveDays);
        }
        datePickerDialog.show(getFragmentManager(), "tag");
    }

    /**
     * Collects ids of selected reasons in list order. An empty list produces the "[]" that the
     * save handler skips.
     */
    private ArrayList<String> getReasons() {
        ArrayList<String> reasonsIds = new ArrayList<>();
        for (int i = 0; i < presetArrayList.size(); i++) {
            SpinnerPreset presetDataList = presetArrayList.get(i);
            if (presetDataList.isSelected()) {
                reasonsIds.add(presetDataList.getId());
            }
        }
        return reasonsIds;
    }

    @Override
    public void onSuccess(MemberAppointment memberAppointment) {
        // Only a response carrying a booking id is forwarded to the socket connection; the toast
        // and close happen either way.
        if (memberAppointment != null && memberAppointment.getBookingsDetails() != null && memberAppointment.getBookingsDetails().getBookingId() != null) {
            SocketConnection.quickAppointment(memberAppointment.getBookingsDetails().getBookingId());
        }

        hideAvLoading();
        if (getIntent().hasExtra("from_appointment_list_reschedule")) {
            showToast(getResources().getString(R.string.appointment_rescheduled));
        } else {
            showToast(getResources().getString(R.string.appointment_booked));
        }
        // Closes the screen after either a booking or a reschedule succeeds.
        finish();
    }

    @Override
    public void onError(String message) {
        // Runs the base class handling and also clears this screen's loading indicator, which was
        // shown before each presenter call.
        super.onError(message);
        hideAvLoading();
        showToast(message);
    }

    @Override
    public void onFetchSpecialityList(ArrayList<SpinnerPreset> specialityList) {
        hideAvLoading();
        // Adopts the callback's list and inserts the placeholder into it at index 0, shifting
        // every real speciality up by one position.
        specialityArray = specialityList;
        SpinnerPreset s = new SpinnerPreset();
        s.setId("-1");
        s.setName("-select-");
        specialityArray.add(0, s);
        ArrayAdapter<SpinnerPreset> dataAdapter = new ArrayAdapter<SpinnerPreset>(this, android.R.layout.simple_list_item_1, specialityArray);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinnerSpeciality.setAdapter(dataAdapter);

        // Preselects the stored appointment's speciality by name and sets the tag to the same
        // index, so the spinner listener skips it. The doctor fetch is started here instead.
        if (getIntent().hasExtra("from_appointment_list_repeat") || getIntent().hasExtra("from_appointment_list_reschedule")) {
            spinnerSpeciality.setSelection(getSpeciality(memberAppointmentRepeat.getSpeciality()));
            spinnerSpeciality.setTag(R.id.spinnerSpeciality, getSpeciality(memberAppointmentRepeat.getSpeciality()));
            HashMap<String, String> params = new HashMap<>();
            params.put("speciality_id", specialityArray.get(spinnerSpeciality.getSelectedItemPosition()).getId());
            appointmentPresenter.fetchDoctorsList(params);
        }
    }

    /**
     * Returns the first index whose name matches, or 0 (the placeholder) when none does, which
     * leaves the speciality unselected.
     */
    private int getSpeciality(String name) {
        int index = 0;
        for (int i = 0; i < specialityArray.size(); i++) {
            if (specialityArray.get(i).getName().contentEquals(name)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onFetchDoctorList(ArrayList<SpinnerPreset> doctorList) {
        hideAvLoading();
        // As with specialities, the placeholder takes index 0, so spinner positions line up with
        // doctorArray.
        doctorArray = doctorList;
        SpinnerPreset s = new SpinnerPreset();
        s.setId("-1");
        s.setName("-select-");
        doctorArray.add(0, s);
        ArrayAdapter<SpinnerPreset> dataAdapter = new ArrayAdapter<SpinnerPreset>(this, android.R.layout.simple_list_item_1, doctorArray);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinnerDoctor.setAdapter(dataAdapter);

        if (getIntent().hasExtra("from_appointment_list_repeat") || getIntent().hasExtra("from_appointment_list_reschedule")) {
            // Matches the doctor by id. The tag is set so the listener will not clear the date
            // that a reschedule loads next.
            spinnerDoctor.setSelection(getDoctor(memberAppointmentRepeat.getDoctorId()));
            spinnerDoctor.setTag(R.id.spinnerDoctor, getDoctor(memberAppointmentRepeat.getDoctorId()));
        }
        if (getIntent().hasExtra("from_appointment_list_reschedule")) {
            // The stored start date is reduced to dd-MM-yyyy, the form fetchTimeSlots and the save
            // handler expect in edtTextDate.
            edtTextDate.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss", memberAppointmentRepeat.getStarDate(), "dd-MM-yyyy"));
            fetchTimeSlots();
        }
    }

    /**
     * Needs a doctor selected and edtTextDate holding a dd-MM-yyyy date. The result arrives in
     * onFetchTimeSlots.
     */
    public void fetchTimeSlots() {
        HashMap<String, String> params = new HashMap<>();
        params.put("doctor_id", doctorArray.get(spinnerDoctor.getSelectedItemPosition()).getId());
        params.put("booking_date", Utils.convertDate("dd-MM-yyyy", edtTextDate.getText().toString(), "yyyy-MM-dd"));
        showAvLoading();
        timeSlotsListArray = new ArrayList<>();
        appointmentPresenter.fetchTimeSlots(params);
    }

    /**
     * Returns the first index whose id matches, or 0 (the placeholder) when the doctor is not in
     * the list.
     */
    private int getDoctor(String id) {
        int index = 0;
        for (int i = 0; i < doctorArray.size(); i++) {
            if (doctorArray.get(i).getId().contentEquals(id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onFetchTimeSlots(ArrayList<String> timeSlotsList) {
        hideAvLoading();
        txtHeadTime.setVisibility(View.VISIBLE);
        // On an empty result the list stays empty, as fetchTimeSlots reset it, and the adapter is
        // cleared. The "no slots" text is shown instead of the grid.
        if (timeSlotsList.size() > 0) {
            timeSlotsListArray = timeSlotsList;
            txtNoTimeSlots.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            txtNoTimeSlots.setVisibility(View.VISIBLE);
        }
        // The adapter is attached here on each result rather than at setup, so the grid stays
        // empty before the first slot fetch.
        recyclerView.setAdapter(timeSlotAdapter);
        timeSlotAdapter.update(timeSlotsListArray);
    }

    @Override
    public void onReasonsError(String error) {
        this.progressBar.setVisibility(View.GONE);
        // A failed retry keeps any earlier reasons visible; the empty-state label is shown only
        // when nothing was loaded before.
        if (presetArrayList == null || presetArrayList.size() == 0) {
            this.txtNoDataFound.setVisibility(View.VISIBLE);
        }
    }
}

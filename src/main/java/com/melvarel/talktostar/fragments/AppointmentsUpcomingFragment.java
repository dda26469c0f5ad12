/*
 * Shows the signed-in member's upcoming appointments for one selected day as a list that loads ten
 * at a time, and lets the user move the day, start a call, cancel or reschedule a booking. Every
 * list load goes through fetchDatas, which builds the request map and hands it to
 * AppointmentListPresenter; the presenter answers through the AppointmentsView callbacks, which
 * fill appointmentArrayList and the adapter or show an error. The selected day is held twice, as
 * dd-MM-yyyy text in txtViewDate and as yyyy-MM-dd in currentDate, and every date change must
 * update both before fetching. Cancel, reschedule and booking results all end by reloading the
 * first page.
 */
package com.melvarel.talktostar.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.MeetingActivity;
import com.melvarel.talktostar.activities.starhealth.AppointmentActivity;
import com.melvarel.talktostar.activities.starhealth.AppointmentsListActivity;
import com.melvarel.talktostar.adapters.AppointmentTimeSlotAdapter;
import com.melvarel.talktostar.adapters.AppointmentsAdapter;
import com.melvarel.talktostar.models.MemberAppointment;
import com.melvarel.talktostar.presenters.AppointmentListPresenter;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.AppointmentsView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view side of AppointmentListPresenter, so every network result arrives here through
 * the overridden AppointmentsView callbacks.
 */
public class AppointmentsUpcomingFragment extends BaseFragment implements AppointmentsView {
    private TextView txtNoData, txtViewDate, txtNoDataFound;
    private ProgressBar progressBar, progressBarTimeSlot;
    private ImageView imgDateLeft;
    private ImageView imgDateRight;
    private RecyclerView recyclerViewAppointments;
    private AppointmentsAdapter appointmentsAdapter;
    private AppointmentTimeSlotAdapter timeSlotAdapter;
    /**
     * Stays null until the first non-empty page arrives. Each load-more page is appended to it,
     * and a fresh load replaces it.
     */
    private ArrayList<MemberAppointment> appointmentArrayList;
    private AppointmentListPresenter listPresenter;
    /**
     * Selected day in yyyy-MM-dd form, sent as the "date" request field and compared with today to
     * lock the left arrow.
     */
    private String currentDate = "";
    /**
     * Server's total count for the day, kept as text and parsed when deciding whether another page
     * exists. It changes only when a non-empty page arrives.
     */
    private String dataCount = "0";
    private MaterialButton btnReschedule;
    /**
     * Time-slot dialog built by setUpTimeSlotDialog. It is separate from the local confirmation
     * dialog in showCancelData.
     */
    private Dialog dialog;
    private ArrayList<String> timeSlotsList;
    /**
     * Set before each request and cleared in both the result and error callbacks, so scrolling
     * cannot start a second page load while one is pending.
     */
    private boolean isLoading = false;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_upcoming_appointments;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Builds the reschedule time-slot dialog once and keeps its views in fields. fetchTimeSlots,
     * onFetchTimeSlots and showRescheduleData read those fields, so this must run before them.
     */
    private void setUpTimeSlotDialog() {
        dialog = new Dialog(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.diaog_timeslot_selection, null);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(dialogView);

        txtNoDataFound = dialogView.findViewById(R.id.txtNoDataFound);
        progressBarTimeSlot = dialogView.findViewById(R.id.progressBar);
        btnReschedule = dialogView.findViewById(R.id.btnReschedule);
        timeSlotAdapter = new AppointmentTimeSlotAdapter(getActivity(), new ArrayList<>());
        RecyclerView recyclerTimeSlotList = dialogView.findViewById(R.id.recyclerTimeSlot);
        // Shows slots as a three-column grid.
        recyclerTimeSlotList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerTimeSlotList.setHasFixedSize(true);
        recyclerTimeSlotList.setAdapter(timeSlotAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page one each time the fragment returns to the foreground, so changes made in
        // other screens appear.
        fetchDatas(false);
    }

    private void initViews() {
        txtNoData = getView().findViewById(R.id.txtNoData);
        progressBar = getView().findViewById(R.id.progressBar);
        txtViewDate = getView().findViewById(R.id.txtViewDate);
        imgDateLeft = getView().findViewById(R.id.imgDateLeft);
        imgDateRight = getView().findViewById(R.id.imgDateRight);

        recyclerViewAppointments = getView().findViewById(R.id.recyclerViewAppointments);
        recyclerViewAppointments.setHasFixedSize(true);
        recyclerViewAppointments.setLayoutManager(new LinearLayoutManager(getActivity()));
        listPresenter = new AppointmentListPresenter(this);

        appointmentsAdapter = new AppointmentsAdapter(getActivity(), new ArrayList<>(), new AppointmentsAdapter.EventClickListeners() {
            @Override
            public void onCallTapped(int position) {
                // When the socket is down, this tap only starts connecting and shows a notice. The
                // user has to tap again once it is connected to place the call.
                if (SocketConnection.isConnected()) {
                    initiateCall(position);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.connecting_to_server), Toast.LENGTH_SHORT).show();
                    SocketConnection.connect();
                }
            }

            @Override
            public void onRepeatTapped(int position) {
            }

            @Override
            public void onCancelTapped(int position) {
                showCancelData(position);
            }

            @Override
            public void onRescheduleTapped(int position) {
                // Passes the whole appointment plus a flag so AppointmentActivity opens in
                // reschedule mode for this patient.
                startActivity(new Intent(getActivity(), AppointmentActivity.class)
                        .putExtra("appointment_data", (Parcelable) appointmentArrayList.get(position))
                        .putExtra("from_appointment_list_reschedule", true)
                        .putExtra("patient_id", appointmentArrayList.get(position).getPatientId()));
            }
        });

        recyclerViewAppointments.setAdapter(appointmentsAdapter);
        recyclerViewAppointments.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getChildCount();

                final int totalItemCount = ((LinearLayoutManager) recyclerView.getLayoutManager()).getItemCount();
                int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // Load the next page once the end is reached and more items remain on the server
                if (dy > 0) {

                    // Treats the end as reached when the first visible position plus the visible
                    // child count covers the adapter size. For example, first visible 6 with 4
                    // children against 10 items gives 10 >= 10.
                    if (!isLoading && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        // Asks for more only while the server total is above what is held. With
                        // dataCount "25" and 10 items loaded, the next request uses start 10.
                        if (Integer.valueOf(dataCount) > appointmentArrayList.size()) {
                            fetchDatas(true);
                        }
                    }
                }
            }
        });
        // Starts on today. setCurrentDate then copies it into currentDate, so checkButtonDisable
        // sees today and disables the left arrow.
        txtViewDate.setText(Utils.fetchCurrentDateTime("dd-MM-yyyy"));
        setCurrentDate();
        checkButtonDisable();

        // Both arrows follow the same order: shift the text, derive currentDate from it, refresh
        // the arrow state, then fetch. Fetching before setCurrentDate would request the previous
        // day.
        imgDateLeft.setOnClickListener(view -> {
            dateChange(-1, txtViewDate);
            setCurrentDate();
            progressBar.setVisibility(View.VISIBLE);
            checkButtonDisable();
            fetchDatas(false);

        });

        imgDateRight.setOnClickListener(view -> {
            dateChange(1, txtViewDate);
            setCurrentDate();
            progressBar.setVisibility(View.VISIBLE);
            checkButtonDisable();
            fetchDatas(false);
        });

        txtViewDate.setOnClickListener(view -> {
            if (getActivity() != null)
                ((AppointmentsListActivity) getActivity()).showDatePickerDialog(view, false, true, (view1, year, month, dayOfMonth) -> {
                    String myFormat = "dd-MM-yyyy";

                    // The picker's month is zero-based, hence month + 1. The pieces are not
                    // zero-padded, so day 5 of month index 2 builds "5-3-" plus the year before it
                    // is reformatted.
                    txtViewDate.setText(Utils.convertDateFromTimezone(myFormat, String.valueOf(dayOfMonth) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year), myFormat));
                    // currentDate is derived from the text just set, keeping both forms of the day
                    // in step.
                    currentDate = Utils.convertDate(myFormat, txtViewDate.getText().toString(), "yyyy-MM-dd");
                    progressBar.setVisibility(View.VISIBLE);
                    checkButtonDisable();
                    fetchDatas(false);
                });

        });

    }

    /**
     * Asks for confirmation in its own dialog. Only the yes button sends the cancel request,
     * identified by user, patient and booking id. The presenter's answer then comes back through
     * onSuccessUpdate or onError.
     */
    private void showCancelData(int index) {
        MemberAppointment memberAppointment = appointmentArrayList.get(index);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.confirmation_screen, null);
        // This local dialog shadows the time-slot dialog field, so onDestroy does not dismiss it.
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(dialogView);

        Button btnYes = dialogView.findViewById(R.id.btnOk);
        Button btnNo = dialogView.findViewById(R.id.btnCancel);
        TextView txtHead = dialogView.findViewById(R.id.txtHead);
        TextView txtHead2 = dialogView.findViewById(R.id.txtHeadData);
        txtHead2.setText(getResources().getString(R.string.cancel));
        txtHead.setText(getResources().getString(R.string.cancel_apponitment));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Listeners are attached after show. This still works because clicks can only arrive once
        // the main thread is free.
        dialog.show();
        btnYes.setOnClickListener(v -> {
            dialog.dismiss();
            showProgressBar(getActivity());
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", Session.getUserId());
            hashMap.put("patient_id", memberAppointment.getPatientId());
            hashMap.put("booking_id", memberAppointment.getId());
            listPresenter.cancelBooking(hashMap);
        });

        btnNo.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Depends on setUpTimeSlotDialog having run. Without it, dialog and btnReschedule are null and
     * nothing is shown or wired.
     */
    private void showRescheduleData(int position) {
        if (dialog != null) {
            dialog.show();
        }


        if (btnReschedule != null) {
            btnReschedule.setOnClickListener(v -> {
                // getSelectedItems returns the chosen slot as text, and an empty value means no
                // slot was picked.
                if (TextUtils.isEmpty(timeSlotAdapter.getSelectedItems()))
                    showToast("Please select Time");
                else {
                    if (dialog != null)
                        dialog.hide();
                    MemberAppointment memberAppointment = appointmentArrayList.get(position);

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("doctor_id", memberAppointment.getDoctorId());
                    hashMap.put("patient_id", memberAppointment.getPatientId());
                    hashMap.put("booking_id", memberAppointment.getId());
                    hashMap.put("booking_time", timeSlotAdapter.getSelectedItems());
                    // The new booking keeps the appointment's original day and takes the time from
                    // the chosen slot.
                    hashMap.put("booking_date", Utils.convertDate("yyyy-MM-dd HH:mm:ss", memberAppointment.getStarDate(), "yyyy-MM-dd"));
                    // Joins the original day and the selected slot into one date-time string for
                    // the local_date_time field.
                    hashMap.put("local_date_time", Utils.convertDate("yyyy-MM-dd HH:mm:ss", Utils.convertDate("yyyy-MM-dd HH:mm:ss", memberAppointment.getStarDate(), "yyyy-MM-dd") + " " + timeSlotAdapter.getSelectedItems(), "yyy-MM-dd HH:mm:ss"));
                    showProgressBar(getActivity());

                    listPresenter.appointmentReschedule(hashMap);
                }
            });
        }
    }

    /**
     * Asks for the doctor's free slots on the appointment's own day. It needs progressBarTimeSlot
     * from setUpTimeSlotDialog, and the result arrives in onFetchTimeSlots.
     */
    public void fetchTimeSlots(int position) {


        MemberAppointment memberAppointment = appointmentArrayList.get(position);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("doctor_id", memberAppointment.getDoctorId());
        hashMap.put("booking_date", Utils.convertDate("yyyy-MM-dd HH:mm:ss", memberAppointment.getStarDate(), "yyyy-MM-dd"));

        progressBarTimeSlot.setVisibility(View.VISIBLE);
        listPresenter.fetchTimeSlots(hashMap);
    }

    @Override
    public void onFetchTimeSlots(ArrayList<String> timeSlotsList) {

        progressBarTimeSlot.setVisibility(View.GONE);
        // An empty result only shows the no-data text. The adapter and timeSlotsList keep whatever
        // slots they held before.
        if (timeSlotsList.size() > 0) {
            this.timeSlotsList = timeSlotsList;
            txtNoDataFound.setVisibility(View.GONE);
            timeSlotAdapter.update(this.timeSlotsList);
        } else {
            txtNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccessUpdate(String message) {
        // Serves cancel and reschedule results: it closes the blocking progress from those flows
        // and reloads page one.
        hideProgressBar();
        showToast(message);
        fetchDatas(false);
    }


    @Override
    public void onSuccess(MemberAppointment memberAppointment) {
        // Drops the slots from the last selection so they are not reused after a booking.
        if (timeSlotsList != null)
            timeSlotsList.clear();

        // The socket is told about the booking only when the response carries a booking id. The
        // toast and refresh run either way.
        if (memberAppointment != null && memberAppointment.getBookingsDetails() != null && memberAppointment.getBookingsDetails().getBookingId() != null)
            SocketConnection.quickAppointment(memberAppointment.getBookingsDetails().getBookingId());
        hideProgressBar();
        showToast(getResources().getString(R.string.appointment_booked));

        fetchDatas(false);
    }

    /**
     * Moves a dd-MM-yyyy date held in the TextView by the given number of days, with Calendar
     * handling month and year rollover: day 31 of a 31-day month plus one becomes day 01 of the
     * next month. If the text does not parse, the stack trace is printed and the text stays
     * unchanged.
     */
    public static void dateChange(int addingNumeric, TextView textView) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;
        Calendar calendar;
        try {
            date = formatter.parse(textView.getText().toString());
            calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, addingNumeric);
            textView.setText(formatter.format(calendar.getTime()));

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    private void checkButtonDisable() {

        // Disables and dims the left arrow only when the selected day is today. Any other day,
        // earlier or later, leaves it enabled.
        if (currentDate.contentEquals(Utils.fetchCurrentDateTime("yyyy-MM-dd"))) {
            imgDateLeft.setEnabled(false);
            imgDateLeft.setAlpha(0.5f);
        } else {
            imgDateLeft.setEnabled(true);
            imgDateLeft.setAlpha(1.0f);
        }

    }

    private void setCurrentDate() {
        currentDate = Utils.convertDate("dd-MM-yyyy", txtViewDate.getText().toString(), "yyyy-MM-dd");
    }

    /**
     * With isMore false the request starts at 0, and the result replaces the list. With isMore
     * true it starts at the current list size, and the result is appended. Either way the page
     * size is 10 for the selected day.
     */
    private void fetchDatas(boolean isMore) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("patient_id", Session.getLoginPatientId());
        hashMap.put("start", isMore ? String.valueOf(appointmentArrayList.size()) : "0");
        hashMap.put("limit", "10");
        hashMap.put("date", currentDate);
        progressBar.setVisibility(View.VISIBLE);
        // The no-data text is hidden while loading and shown again only if a fresh load comes back
        // empty.
        txtNoData.setVisibility(View.GONE);
        isLoading = true;
        listPresenter.fetchTeleAppointments(hashMap, isMore);
    }


    @Override
    public void onFetchAppointmentsList(MemberAppointment memberAppointment, boolean isLoadMore) {

        // The progress bar is null-checked because this callback can arrive after the view has
        // gone.
        isLoading = false;
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (memberAppointment.getUpcomingAppointmentList() != null && memberAppointment.getUpcomingAppointmentList().size() > 0) {
            // A fresh load starts a new list. A load-more page is appended to the existing one.
            if (!isLoadMore)
                appointmentArrayList = new ArrayList<>();
            dataCount = memberAppointment.getNewTotalCount();
            appointmentArrayList.addAll(memberAppointment.getUpcomingAppointmentList());
            recyclerViewAppointments.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);
            appointmentsAdapter.update(appointmentArrayList);
        } else if (!isLoadMore) {
            recyclerViewAppointments.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onError(String message) {
        // Resetting isLoading here lets scrolling trigger the page request again after a failure.
        isLoading = false;
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        showToast(message);

    }

    @Override
    public void onDestroy() {
        // Dismisses the time-slot dialog so its window does not outlive the fragment.
        if (dialog != null)
            dialog.dismiss();
        super.onDestroy();
    }


    /**
     * Sends the appointment's ids and names as a JSON string to MeetingActivity, which is opened
     * as the side that starts the call.
     */
    private void initiateCall(int position) {


        MemberAppointment memberAppointment = appointmentArrayList.get(position);

        try {
            JSONObject requestData = new JSONObject();
            requestData.put("sender_id", memberAppointment.getUserId());
            requestData.put("sender_name", memberAppointment.getName());
            requestData.put("patient_id", memberAppointment.getPatientId());
            requestData.put("appointment_id", memberAppointment.getId());
            requestData.put("receiver_id", memberAppointment.getDoctorUserId());
            // The call-to-doctor flag is set in Session just before MeetingActivity starts.
            Session.setCallToDoctor(true);
            Intent intent = new Intent(getActivity(), MeetingActivity.class);
            intent.putExtra("isInitiater", true);
            intent.putExtra("appointmentCall", true);
            intent.putExtra("appointment_data", requestData.toString());
            startActivity(intent);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}

package com.melvarel.talktostar.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.AppointmentActivity;
import com.melvarel.talktostar.adapters.AppointmentsAdapter;
import com.melvarel.talktostar.models.MemberAppointment;
import com.melvarel.talktostar.presenters.AppointmentListPresenter;
import com.melvarel.talktostar.views.AppointmentsView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The History tab: past appointments, 10 a page. It sends the Upcoming tab's request without a
 * date, so no day is singled out, and reads the reply's history list and count. A past
 * appointment can be booked again ("repeat").
 */
public class AppointmentsHistoryFragment extends BaseFragment implements AppointmentsView {
    private TextView txtNoData;
    private ProgressBar progressBar;
    private RecyclerView recyclerViewAppointments;
    private AppointmentsAdapter appointmentsAdapter;
    private ArrayList<MemberAppointment> appointmentArrayList = new ArrayList<>();
    private AppointmentListPresenter listPresenter;
    private String dataCount = "0";

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_history_appointments;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchDatas(false);
    }

    private void initViews() {
        txtNoData = getView().findViewById(R.id.txtNoData);
        progressBar = getView().findViewById(R.id.progressBar);
        recyclerViewAppointments = getView().findViewById(R.id.recyclerViewAppointments);
        recyclerViewAppointments.setHasFixedSize(true);
        recyclerViewAppointments.setLayoutManager(new LinearLayoutManager(getActivity()));
        listPresenter = new AppointmentListPresenter(this);

        // Call, reschedule and cancel show only when the server flags them, which it does for
        // upcoming appointments, not for past ones.
        appointmentsAdapter = new AppointmentsAdapter(getActivity(), appointmentArrayList, new AppointmentsAdapter.EventClickListeners() {
            @Override
            public void onCallTapped(int position) {
            }

            @Override
            public void onRescheduleTapped(int position) {
            }

            @Override
            public void onCancelTapped(int position) {
            }

            @Override
            public void onRepeatTapped(int position) {
                // AppointmentActivity preselects the speciality and doctor of this appointment.
                startActivity(new Intent(getActivity(), AppointmentActivity.class)
                        .putExtra("appointment_data", appointmentArrayList.get(position))
                        .putExtra("from_appointment_list_repeat", true)
                        .putExtra("patient_id", appointmentArrayList.get(position).getPatientId()));
            }
        });
        recyclerViewAppointments.setAdapter(appointmentsAdapter);

        recyclerViewAppointments.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Next page once the last row is on screen and the server holds more rows.
                if (dy > 0 && layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount()
                        && Integer.valueOf(dataCount) > appointmentArrayList.size() && progressBar.getVisibility() != View.VISIBLE) {
                    fetchDatas(true);
                }
            }
        });
    }

    private void fetchDatas(boolean isMore) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", Session.getUserId());
        hashMap.put("patient_id", Session.getLoginPatientId());
        // A follow-up page starts after the rows already held.
        hashMap.put("start", isMore ? String.valueOf(appointmentArrayList.size()) : "0");
        hashMap.put("limit", "10");
        progressBar.setVisibility(View.VISIBLE);
        txtNoData.setVisibility(View.GONE);
        listPresenter.fetchTeleAppointments(hashMap, isMore);
    }

    @Override
    public void onFetchAppointmentsList(MemberAppointment memberAppointment, boolean isLoadMore) {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        // A fresh load replaces the list and a load-more appends to it; the adapter keeps the same
        // list, so tapped positions always index the rows shown.
        if (!isLoadMore)
            appointmentArrayList.clear();
        if (memberAppointment.getAppointmentHistoryArrayList() != null) {
            appointmentArrayList.addAll(memberAppointment.getAppointmentHistoryArrayList());
            dataCount = memberAppointment.getTotalHistoryCount();
        }
        appointmentsAdapter.update(appointmentArrayList);
        recyclerViewAppointments.setVisibility(appointmentArrayList.size() > 0 ? View.VISIBLE : View.GONE);
        txtNoData.setVisibility(appointmentArrayList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onError(String message) {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        showToast(message);
    }
}

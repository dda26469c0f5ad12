/*
 * Shows a patient's other records, filtered by start date, end date and doctor name.
 * onActivityCreated creates the presenter and then wires the views. Each filter change stores its
 * field and asks the presenter again with all three fields, and onResume also fetches. Results
 * come back through the OtherRecordsView methods: setOtherDocuments rebuilds the list and
 * showErrorMessage shows a toast. The upload button opens UploadActivity with ResultType 5.
 */
package com.melvarel.talktostar.fragments.PatientRecords;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.activities.RecordImageViewerActivity;
import com.melvarel.talktostar.activities.UploadActivity;
import com.melvarel.talktostar.adapters.OtherRecordRecyclerAdapter;
import com.melvarel.talktostar.fragments.BaseFragment;
import com.melvarel.talktostar.models.OtherRecord;
import com.melvarel.talktostar.presenters.OtherRecordsPresenter;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.OtherRecordsView;

import java.util.ArrayList;

public class OtherRecordsFragment extends BaseFragment implements OtherRecordsView {

    private RecyclerView othersRecyclerView;
    private OtherRecordsPresenter otherRecordsPresenter;
    private TextView emptyTextView;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Filter values sent with every fetch. They start empty and are sent that way until the user
     * sets one.
     */
    String startDate = "", endDate = "", doctorName = "";

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_record;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before findViews, because the listeners and the first fetch in onResume use the
        // presenter.
        otherRecordsPresenter = new OtherRecordsPresenter(this);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so a record uploaded in UploadActivity shows up after
        // returning.
        fetchPatientOtherRecords();
    }

    private void findViews() {
        othersRecyclerView = (RecyclerView) getView().findViewById(R.id.recordRecyclerView);
        emptyTextView = (TextView) getView().findViewById(R.id.empty_view);
        coordinatorLayout = (CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout);
        FloatingActionButton uploadButton =
                (FloatingActionButton) getView().findViewById(R.id.fab_upload);
        EditText txtStartDate = (EditText) getView().findViewById(R.id.txtStartDate);
        EditText txtEndDate = (EditText) getView().findViewById(R.id.txtEndDate);
        SearchView doctorSearchView = (SearchView) getView().findViewById(R.id.doctorSearchView);

        txtStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((BaseActivity) getActivity()).showDatePickerDialog(view, false, false, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                        EditText editText = (EditText) view;
                        // Months from DatePicker start at 0, hence the +1. For example, dayOfMonth
                        // 9 and month 0 give "9-1-" plus the year. That string is converted from
                        // dd-MM-yyyy to the yyyy-MM-dd pattern.
                        editText.setText(Utils.convertDateFromTimezone("dd-MM-yyyy", String.valueOf(dayOfMonth) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year), "yyyy-MM-dd"));
                        startDate = editText.getText().toString().trim();
                        // Refetches with the new start date and the other two filters unchanged.
                        fetchPatientOtherRecords();
                    }
                });
            }
        });

        txtEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((BaseActivity) getActivity()).showDatePickerDialog(view, false, false, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        EditText editText = (EditText) view;
                        editText.setText(Utils.convertDateFromTimezone("dd-MM-yyyy", String.valueOf(dayOfMonth) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year), "yyyy-MM-dd"));
                        // Same conversion as the start date. The two dates are not checked against
                        // each other.
                        endDate = editText.getText().toString().trim();
                        fetchPatientOtherRecords();
                    }
                });
            }
        });
        doctorSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting does not fetch. Each text change has already started a request.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchName) {
                // Fires on every keystroke, and cleared text sends an empty name. The presenter is
                // called directly, so no progress bar is shown for typing.
                doctorName = searchName;
                otherRecordsPresenter.fetchPatientOtherDocuments(startDate,endDate,doctorName);
                return false;
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // The layout manager is set here, before any adapter is attached in setOtherDocuments.
        othersRecyclerView.setLayoutManager(linearLayoutManager);
        uploadButton.setOnClickListener(uploadClickListener);
    }

    private void fetchPatientOtherRecords() {
        // The progress bar is hidden again in setOtherDocuments or showErrorMessage.
        showProgressBar(getActivity());
        // Sends the current values of all three filter fields.
        otherRecordsPresenter.fetchPatientOtherDocuments(startDate,endDate,doctorName);
    }

    /**
     * Created with the fragment, before findViews attaches it. It passes ResultType 5 and the
     * other string as the upload name.
     */
    View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), UploadActivity.class)
                    .putExtra("ResultType", 5)
                    .putExtra("name", getActivity().getResources().getString(R.string.other)));
        }
    };

    @Override
    public void setOtherDocuments(OtherRecord otherDocuments) {
        // Results that arrive while the fragment is not attached to an activity are dropped.
        if (isAdded()) {
            hideProgressBar();
            ArrayList<OtherRecord> otherDocumentsList = new ArrayList<>();
            // Copies the records into a new list. getOtherRecords must not return null, because
            // addAll throws NullPointerException on null.
            otherDocumentsList.addAll(otherDocuments.getOtherRecords());
            // The two visibility lines always show exactly one of the empty view and the list.
            emptyTextView.setVisibility(otherDocumentsList.size() == 0 ? View.VISIBLE : View.GONE);
            othersRecyclerView.setVisibility(otherDocumentsList.size() == 0 ? View.GONE : View.VISIBLE);
            if (otherDocumentsList.size() > 0) {

                // A new adapter is built for each non-empty response. On an empty response the
                // previous adapter stays attached, but the list is hidden.
                OtherRecordRecyclerAdapter otherRecordRecyclerAdapter = new OtherRecordRecyclerAdapter(
                        otherDocumentsList, getActivity());
                othersRecyclerView.setAdapter(otherRecordRecyclerAdapter);
                otherRecordRecyclerAdapter
                        .setItemSelectedListener(new OtherRecordRecyclerAdapter.ItemSelectedListener<OtherRecord>() {
                            @Override
                            public void onItemSelected(OtherRecord otherRecord) {
                                // Rows without file paths ignore taps. Otherwise the viewer opens
                                // with the record's title.
                                if (otherRecord.getFilePath() != null && otherRecord.getFilePath().size() > 0) {
                                    startActivity(new Intent(getActivity(), RecordImageViewerActivity.class)
                                            .putExtra("image_paths", otherRecord.getFilePath())
                                            .putExtra("title", otherRecord.getTitle()));
                                }
                            }
                        });

            }
        }
    }

    /**
     * Failures show the message; the progress bar is closed.
     */
    @Override
    public void showErrorMessage(String errorMessage) {
        // The list and empty view are left as the last successful response set them.
        hideProgressBar();
        showToast(errorMessage);
    }

}

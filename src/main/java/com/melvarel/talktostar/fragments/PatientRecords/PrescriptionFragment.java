/*
 * Shows a patient's prescriptions and uploaded prescription documents in one list, filtered by
 * start date, end date and doctor name. The recycler, empty view and coordinator fields come from
 * BaseListFragment and are assigned in findViews. Fetches show a loading dialog through
 * BaseActivity, and results hide it through PatientRecordsActivity, so the host must be castable
 * to both. The presenter reports back through the PrescriptionView methods, setPrescriptionList
 * and showErrorMessage. The upload button opens UploadActivity with ResultType 3.
 */
package com.melvarel.talktostar.fragments.PatientRecords;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.melvarel.talktostar.activities.PatientRecordsActivity;
import com.melvarel.talktostar.activities.RecordImageViewerActivity;
import com.melvarel.talktostar.activities.UploadActivity;
import com.melvarel.talktostar.adapters.PrescriptionRecyclerAdapter;
import com.melvarel.talktostar.models.Prescription;
import com.melvarel.talktostar.presenters.PrescriptionPresenter;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.PrescriptionView;

import java.util.ArrayList;

public class PrescriptionFragment extends BaseListFragment implements PrescriptionView {

    private PrescriptionPresenter prescriptionPresenter;
    /**
     * Filter values sent with every fetch. They start empty, and a new instance starts with them
     * empty again.
     */
    String startDate = "", endDate = "", doctorName = "";
    /**
     * Kept as a field, unlike in the other record fragments, and assigned in findViews.
     */
    SearchView doctorSearchView;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_record;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("starhealth", "OActivity Created Prescription- " + savedInstanceState);
        // Must exist before findViews attaches listeners that call it, and before the fetch in
        // onResume.
        prescriptionPresenter = new PrescriptionPresenter(this);
        findViews();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("starhealthsocket", "onResume: ");
        // Reloads on every resume, including a return from UploadActivity.
        fetchPatientPrescriptions();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.d("starhealth", "OnSaved Instance Prescription");
        // Only logs and delegates. No filter value is written to the bundle.
        super.onSaveInstanceState(savedInstanceState);
    }

    private void fetchPatientPrescriptions() {
        ((BaseActivity) getActivity()).showLoading(getActivity(), getResources().getString(R.string.msg_please_wait));
        prescriptionPresenter.fetchPatientPrescription(startDate, endDate, doctorName);
    }

    @Override
    public void setPrescriptionList(Prescription prescription) {
        // Responses that arrive while the fragment is detached are ignored, and the dialog is not
        // closed here in that case.
        if (isAdded()) {
            ((PatientRecordsActivity) getActivity()).hideLoading();
            // Prescriptions and uploaded prescription documents shown in one list
            ArrayList prescriptions = new ArrayList<>();
            // Prescriptions come first, then documents, in one raw list. Both getters must return
            // non-null lists, or addAll throws NullPointerException.
            prescriptions.addAll(prescription.getPrescriptions());
            prescriptions.addAll(prescription.getPrescriptionDocuments());
            // Exactly one of the empty view and the list is visible. An empty result leaves the
            // old adapter attached but hidden.
            emptyTextView.setVisibility(prescriptions.size() == 0 ? View.VISIBLE : View.GONE);
            baseRecyclerView.setVisibility(prescriptions.size() == 0 ? View.GONE : View.VISIBLE);
            if (prescriptions.size() > 0) {
                // A new adapter is built for each non-empty response. Image taps inside a row open
                // the viewer with those paths and no title.
                PrescriptionRecyclerAdapter prescriptionRecyclerAdapter =
                        new PrescriptionRecyclerAdapter(prescriptions, getActivity(), new PrescriptionRecyclerAdapter.PrescriptionEvents() {
                            @Override
                            public void onImageClick(ArrayList<String> filePaths) {
                                startActivity(new Intent(getActivity(), RecordImageViewerActivity.class)
                                        .putExtra("image_paths", filePaths));
                            }
                        });
                baseRecyclerView.setAdapter(prescriptionRecyclerAdapter);
                prescriptionRecyclerAdapter
                        .setItemSelectedListener(new PrescriptionRecyclerAdapter.ItemSelectedListener<Prescription>() {
                            @Override
                            public void onItemSelected(Prescription prescriptionItem) {
                                // Tapping a row with null or empty file paths does nothing.
                                // Otherwise the viewer opens with the note as its title.
                                if (prescriptionItem.getFilePath() != null && prescriptionItem.getFilePath().size() > 0) {
                                    startActivity(new Intent(getActivity(), RecordImageViewerActivity.class)
                                            .putExtra("image_paths", prescriptionItem.getFilePath())
                                            .putExtra("title", prescriptionItem.getNote()));
                                }
                            }
                        });
            }
        }
    }


    @Override
    public void showErrorMessage(String errorMessage) {
        // When the fragment is not attached, both the dialog close and the toast are skipped.
        if (isAdded()) {
            ((PatientRecordsActivity) getActivity()).hideLoading();
            showToast(errorMessage);
        }
    }

    private void findViews() {
        // These fields are declared in BaseListFragment, and setPrescriptionList reads them.
        baseRecyclerView = (RecyclerView) getView().findViewById(R.id.recordRecyclerView);
        emptyTextView = (TextView) getView().findViewById(R.id.empty_view);
        coordinatorLayout = (CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout);
        FloatingActionButton uploadButton = (FloatingActionButton) getView().findViewById(R.id.fab_upload);
        doctorSearchView = (SearchView) getView().findViewById(R.id.doctorSearchView);
        EditText txtStartDate = (EditText) getView().findViewById(R.id.txtStartDate);
        EditText txtEndDate = (EditText) getView().findViewById(R.id.txtEndDate);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        baseRecyclerView.setLayoutManager(linearLayoutManager);
        uploadButton.setOnClickListener(uploadClickListener);
        txtStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((BaseActivity) getActivity()).showDatePickerDialog(view, false, false, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                        EditText editText = (EditText) view;
                        // Months from DatePicker start at 0, so 1 is added. For example,
                        // dayOfMonth 12 and month 10 give "12-11-" plus the year. That string is
                        // converted from dd-MM-yyyy to the yyyy-MM-dd pattern.
                        editText.setText(Utils.convertDateFromTimezone("dd-MM-yyyy", String.valueOf(dayOfMonth) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year), "yyyy-MM-dd"));
                        // Read back from the field's text, trimmed, so the filter matches what the
                        // field shows.
                        startDate = editText.getText().toString().trim();
                        fetchPatientPrescriptions();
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
                        // Same conversion as the start date. The pair is not checked for order.
                        endDate = editText.getText().toString().trim();
                        fetchPatientPrescriptions();
                    }
                });
            }
        });

        doctorSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit starts no fetch, because typing has already fetched for each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchName) {
                // Runs on every keystroke, and an empty query sends an empty name. The presenter
                // is called directly, so no loading dialog opens while typing.
                doctorName = searchName.toString();
                prescriptionPresenter.fetchPatientPrescription(startDate, endDate, doctorName);
                return false;
            }
        });
    }

    View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Passes ResultType 3 and the prescription string as the upload name.
            startActivity(new Intent(getActivity(), UploadActivity.class)
                    .putExtra("ResultType", 3)
                    .putExtra("name", getActivity().getResources().getString(R.string.prescription)));
        }
    };
}

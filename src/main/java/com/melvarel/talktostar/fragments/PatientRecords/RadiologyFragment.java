/*
 * Shows a patient's radiology orders and radiology documents in one list and lets the user narrow
 * it by start date, end date, doctor name and a result checkbox. Each filter control stores its
 * value in a field and asks RadiologyPresenter for a fresh result using all four current values;
 * the presenter is given this fragment as its view. The presenter answers through
 * setRadiologyOrders, which merges both lists into a new adapter, or through showErrorMessage.
 * Tapping a row that has files opens RecordImageViewerActivity, and the upload button opens
 * UploadActivity. onResume fetches again on every return.
 */
package com.melvarel.talktostar.fragments.PatientRecords;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.activities.RecordImageViewerActivity;
import com.melvarel.talktostar.activities.UploadActivity;
import com.melvarel.talktostar.adapters.RadiologyOrderRecyclerAdapter;
import com.melvarel.talktostar.fragments.BaseFragment;
import com.melvarel.talktostar.models.RadiologyOrder;
import com.melvarel.talktostar.presenters.RadiologyPresenter;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.RadiologyView;

import java.util.ArrayList;

/*
 * This is Radiology Fragment class.
 * This class inflate the view for Doctor's Prescription for Radiology Tests.
 * */

public class RadiologyFragment extends BaseFragment implements RadiologyView {
    private RadiologyPresenter radiologyPresenter;
    private RecyclerView radiologyOrderRecyclerView;
    private TextView emptyTextView;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout layoutCheckBox;
    private CheckBox chkBoxResult;

    /**
     * These are the current filter values, sent together on every fetch. They start empty and keep
     * their last value between fetches. resultStatus holds "1" while the result checkbox is ticked
     * and "0" otherwise.
     */
    String startDate = "";
    String endDate = "";
    String doctorName = "";
    String resultStatus = "0";

    /**
     * Returns a new fragment with no arguments on each call; it does not hand back this instance.
     */
    public RadiologyFragment newInstance() {
        return new RadiologyFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is created before findViews because the setChecked call below can fire the
        // checkbox listener, which fetches through the presenter.
        radiologyPresenter = new RadiologyPresenter(this);
        findViews();

        // Restores the tick when the field already holds "1", as when this instance outlives its
        // view. Because findViews has already attached the listener, this change also triggers a
        // fetch.
        if (resultStatus.equals("1")) {
            chkBoxResult.setChecked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list reflects anything added in UploadActivity once the
        // user returns.
        fetchPatientRadiologyOrders();
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_record;
    }

    private void findViews() {
        // getView is non-null here because onActivityCreated runs after the fragment's view
        // exists.
        radiologyOrderRecyclerView = (RecyclerView) getView().findViewById(R.id.recordRecyclerView);
        emptyTextView = (TextView) getView().findViewById(R.id.empty_view);
        coordinatorLayout = (CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout);
        chkBoxResult = getView().findViewById(R.id.chkBoxResult);
        chkBoxResult.setVisibility(View.VISIBLE);
        FloatingActionButton fab_upload = (FloatingActionButton) getView().findViewById(R.id.fab_upload);

        EditText txtStartDate = getView().findViewById(R.id.txtStartDate);
        EditText txtEndDate = getView().findViewById(R.id.txtEndDate);
        SearchView doctorSearchView = getView().findViewById(R.id.doctorSearchView);



        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        radiologyOrderRecyclerView.setLayoutManager(linearLayoutManager);

        fab_upload.setOnClickListener(uploadClickListener);

        txtStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showDatePickerDialog(v, false, false, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // v is the EditText that was tapped. The picker gives a zero-based month,
                        // so one is added: dayOfMonth 5 with month 2 builds "5-3-" followed by the
                        // year, in the shape of the dd-MM-yyyy pattern. Utils then reformats it
                        // with the yyyy-MM-dd pattern before it is shown.
                        EditText txtView = (EditText) v;
                        txtView.setText(Utils.convertDateFromTimezone("dd-MM-yyyy", String.valueOf(dayOfMonth) + "-" + String.valueOf(month+1) + "-" + String.valueOf(year),"yyyy-MM-dd"));

                        // The filter is read back from the field, so it is exactly the text Utils
                        // produced, trimmed.
                        startDate = txtView.getText().toString().trim();
                        fetchPatientRadiologyOrders();
                    }
                });
            }
        });

        txtEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showDatePickerDialog(v, false, false, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                        // Uses the same conversion as the start date. The result becomes the
                        // end-date filter and triggers a fetch with the other filters unchanged.
                        EditText txtView = (EditText) v;
                        txtView.setText(Utils.convertDateFromTimezone("dd-MM-yyyy",String.valueOf(dayOfMonth) + "-" + String.valueOf(month+1) + "-" + String.valueOf(year),"yyyy-MM-dd"));
                        endDate = txtView.getText().toString().trim();
                        fetchPatientRadiologyOrders();
                    }
                });
            }
        });

        chkBoxResult.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // Each toggle maps to "1" or "0" and refetches immediately.
                if(isChecked) {
                    resultStatus = "1";
                    fetchPatientRadiologyOrders();
                }
                else {
                    resultStatus = "0";
                    fetchPatientRadiologyOrders();
                }

            }
        });

        doctorSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to SearchView's default handling; filtering
                // happens on each text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke, including clearing the text, sends a request straight to the
                // presenter with the current dates and status. Unlike fetchPatientRadiologyOrders,
                // this path does not show the progress bar.
                doctorName = newText.toString();
                radiologyPresenter.fetchPatientRadiologyOrders(startDate, endDate, doctorName,resultStatus);
                return false;
            }
        });
    }

    private void fetchPatientRadiologyOrders() {
        // The bar is hidden again in setRadiologyOrders or showErrorMessage when the presenter
        // answers.
        showProgressBar(getActivity());
        radiologyPresenter.fetchPatientRadiologyOrders(startDate, endDate, doctorName,resultStatus);
    }

    @Override
    public void setRadiologyOrders(RadiologyOrder radiologyOrder) {
        // A result that arrives after the fragment has left its activity is dropped, and the
        // progress bar is not touched in that case.
        if (getActivity() != null) {
            hideProgressBar();
            // Orders come first, then documents, in a raw list: two orders and three documents
            // give five rows, with the orders at positions 0 and 1.
            ArrayList recordsModelList = new ArrayList<>();
            recordsModelList.addAll(radiologyOrder.getRadiologyOrders());
            recordsModelList.addAll(radiologyOrder.getRadiologyDocuments());
            // An empty result shows the empty text and hides the list.
            emptyTextView.setVisibility(recordsModelList.size() == 0 ? View.VISIBLE : View.GONE);
            radiologyOrderRecyclerView.setVisibility(recordsModelList.size() == 0 ? View.GONE : View.VISIBLE);

            // With no rows, no new adapter is built; the hidden list keeps whatever adapter it
            // had.
            if (recordsModelList.size() > 0) {
                // A new adapter is built for each result. Its callback opens the image viewer with
                // the paths it is given.
                final RadiologyOrderRecyclerAdapter orderRecyclerAdapter = new RadiologyOrderRecyclerAdapter(recordsModelList, getActivity(),
                        imagePaths -> startActivity(new Intent(getActivity(), RecordImageViewerActivity.class).putExtra("image_paths", imagePaths)));
                radiologyOrderRecyclerView.setAdapter(orderRecyclerAdapter);
                orderRecyclerAdapter.setItemSelectedListener(recordsModel -> {
                    // Only rows with at least one file path open the viewer, with the row's note
                    // as the title; taps on other rows do nothing.
                    if (recordsModel.getFilePath() != null && recordsModel.getFilePath().size() > 0) {
                        startActivity(new Intent(getActivity(), RecordImageViewerActivity.class)
                                .putExtra("image_paths", recordsModel.getFilePath()).putExtra("title", recordsModel.getNote()));
                    }
                });
            }
        }
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        // Hides the progress bar and shows the message while the fragment is attached.
        hideProgressBar();
        showToast(errorMessage);
    }

    View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
            public void onClick(View v) {
            // Opens the upload screen with ResultType 2 and the localized radiology label.
            // onResume reloads the list after that screen closes.
            startActivity(new Intent(getActivity(), UploadActivity.class).putExtra("ResultType",2).putExtra("name", getActivity().getResources().getString(R.string.radiology)));
        }
    };
}

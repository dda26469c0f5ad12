/*
 * Shows a patient's lab orders and uploaded lab documents in one list, filtered by start date, end
 * date, doctor name and a result flag. onActivityCreated creates the presenter and then wires the
 * views. Each filter change writes its field and asks the presenter again with all four fields, so
 * one change keeps the other three as they are. onResume also runs a fetch. Results come back
 * through the LabOrderView methods: setLabOrders rebuilds the list and showErrorMessage shows a
 * toast, and both hide the progress bar.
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
import com.melvarel.talktostar.adapters.LabOrderRecyclerAdapter;
import com.melvarel.talktostar.fragments.BaseFragment;
import com.melvarel.talktostar.models.LabOrder;
import com.melvarel.talktostar.presenters.LabOrderPresenter;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.LabOrderView;

import java.util.ArrayList;

public class LabOrderFragment extends BaseFragment implements LabOrderView {

    private RecyclerView labOrderRecyclerView;
    private LabOrderPresenter labOrderPresenter;
    private TextView emptyTextView;
    private CoordinatorLayout coordinatorLayout;
    private LabOrderRecyclerAdapter labOrderRecyclerAdapter;
    private CheckBox chkBoxResult;
    /**
     * Filter values sent with every fetch. They start empty and are sent that way until a date is
     * picked or search text is typed.
     */
    String startDate = "", endDate = "", doctorName = "";
    /**
     * Mirrors chkBoxResult: "1" when it is checked, "0" when it is not. It is kept as a string
     * because the presenter takes it as one.
     */
    String resultStatus = "0";
    /**
     * Holds the most recent LabOrder passed to setLabOrders, and is replaced on each response.
     */
    private LabOrder labOrderList = new LabOrder();

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_record;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter must exist before findViews attaches listeners that call it, and before
        // onResume makes the first fetch.
        labOrderPresenter = new LabOrderPresenter(this);
        findViews();

        // The field outlives the view, so when this instance builds its view again the earlier
        // choice is restored. The listener is already attached, so checking the box also runs it,
        // which sets "1" and starts a fetch.
        if (resultStatus.equals("1")) {
            chkBoxResult.setChecked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from UploadActivity, so the list is reloaded
        // each time the screen comes back.
        fetchPatientLabOrders();
    }

    private void findViews() {
        labOrderRecyclerView = (RecyclerView) getView().findViewById(R.id.recordRecyclerView);
        emptyTextView = (TextView) getView().findViewById(R.id.empty_view);
        coordinatorLayout = (CoordinatorLayout) getView().findViewById(R.id.coordinatorLayout);
        chkBoxResult = (CheckBox) getView().findViewById(R.id.chkBoxResult);
        // All three record fragments here use fragment_record, but only this one makes the result
        // checkbox visible.
        chkBoxResult.setVisibility(View.VISIBLE);
        FloatingActionButton uploadButton = (FloatingActionButton) getView().findViewById(R.id.fab_upload);
        SearchView doctorSearchView = (SearchView) getView().findViewById(R.id.doctorSearchView);
        EditText txtStartDate = (EditText) getView().findViewById(R.id.txtStartDate);
        EditText txtEndDate = (EditText) getView().findViewById(R.id.txtEndDate);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        labOrderRecyclerView.setLayoutManager(linearLayoutManager);
        uploadButton.setOnClickListener(uploadClickListener);


        txtStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ((BaseActivity) getActivity()).showDatePickerDialog(view, false, false, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                        EditText editText = (EditText) view;
                        // DatePicker months start at 0, so one is added. For example, dayOfMonth 5
                        // and month 2 give "5-3-" followed by the year, with no zero padding. That
                        // string is converted from the dd-MM-yyyy pattern to the yyyy-MM-dd
                        // pattern.
                        editText.setText(Utils.convertDateFromTimezone("dd-MM-yyyy", String.valueOf(dayOfMonth) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year), "yyyy-MM-dd"));
                        // The filter is read back from the field's text, so it holds exactly the
                        // converted value, trimmed.
                        startDate = editText.getText().toString().trim();
                        // Refetches with the new start date and the unchanged end date, doctor
                        // name and result flag.
                        fetchPatientLabOrders();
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
                        // Same conversion as the start date. Neither handler checks that the start
                        // date comes before the end date.
                        endDate = editText.getText().toString().trim();
                        fetchPatientLabOrders();
                    }
                });
            }
        });

        chkBoxResult.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Both branches refetch. Only the value sent as resultStatus differs.
                if (isChecked) {
                    resultStatus = "1";
                    fetchPatientLabOrders();
                } else {
                    resultStatus = "0";
                    fetchPatientLabOrders();
                }
            }
        });

        doctorSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling. Submitting
                // starts no fetch, because every text change already triggered one.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String searchName) {
                // Runs on every keystroke, and clearing the box sends an empty name. It calls the
                // presenter directly, so no progress bar is shown while typing. Date and checkbox
                // changes go through fetchPatientLabOrders instead.
                doctorName = searchName.toString();
                labOrderPresenter.fetchPatientLabOrder(startDate, endDate, doctorName, resultStatus);
                return false;
            }
        });
    }

    private void fetchPatientLabOrders() {
        // Shown before the request. It is hidden again in setLabOrders or showErrorMessage.
        showProgressBar(getActivity());
        labOrderPresenter.fetchPatientLabOrder(startDate, endDate, doctorName, resultStatus);
    }

    /**
     * A field initializer, so the listener already exists when findViews attaches it.
     * UploadActivity receives ResultType 1 and the reports string as its name.
     */
    View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getActivity(), UploadActivity.class)
                    .putExtra("ResultType", 1)
                    .putExtra("name", getActivity().getResources().getString(R.string.reports)));
        }
    };

    @Override
    public void setLabOrders(LabOrder labOrderList) {
        // A response can arrive after the fragment has left its activity. In that case nothing is
        // touched, not even the progress bar.
        if (getActivity() != null) {
            hideProgressBar();
            this.labOrderList = labOrderList;
            // Lab orders and uploaded lab documents shown in one list
            ArrayList labOrders = new ArrayList<>();
            // Lab orders come first, then documents, in one raw list. Both getters must return
            // non-null lists, because addAll throws NullPointerException on null.
            labOrders.addAll(labOrderList.getLabOrders());
            labOrders.addAll(labOrderList.getLabOrderDocuments());
            // When the list is empty, the empty view replaces the list. The old adapter stays
            // attached but is hidden.
            if (labOrders.size() == 0) {
                emptyTextView.setVisibility(View.VISIBLE);
                labOrderRecyclerView.setVisibility(View.GONE);
            } else {
                emptyTextView.setVisibility(View.GONE);
                labOrderRecyclerView.setVisibility(View.VISIBLE);
                // A new adapter is built for every response and replaces the previous one.
                labOrderRecyclerAdapter = new LabOrderRecyclerAdapter(labOrders, getActivity(), new LabOrderRecyclerAdapter.LabOrderEvents() {
                    @Override
                    public void onImageClick(ArrayList<String> filePaths) {
                        // The adapter reports image taps with their file paths. These open the
                        // viewer without a title.
                        startActivity(new Intent(getActivity(), RecordImageViewerActivity.class)
                                .putExtra("image_paths", filePaths));
                    }
                });
                labOrderRecyclerView.setAdapter(labOrderRecyclerAdapter);
                labOrderRecyclerAdapter
                        .setItemSelectedListener(new LabOrderRecyclerAdapter.ItemSelectedListener<LabOrder>() {
                            @Override
                            public void onItemSelected(LabOrder labOrderItem) {
                                // Rows with null or empty file paths do nothing when tapped.
                                // Otherwise the viewer opens with the order's note as its title.
                                if (labOrderItem.getFilePath() != null && labOrderItem.getFilePath().size() > 0) {
                                    startActivity(new Intent(getActivity(), RecordImageViewerActivity.class)
                                            .putExtra("image_paths", labOrderItem.getFilePath())
                                            .putExtra("title", labOrderItem.getNote()));
                                }
                            }
                        });

            }
        }
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        // The list and empty view keep whatever the last successful response left.
        hideProgressBar();
        showToast(errorMessage);
    }
}

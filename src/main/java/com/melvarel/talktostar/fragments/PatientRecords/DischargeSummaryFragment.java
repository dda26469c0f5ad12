/*
 * Shows a patient's discharge summaries filtered by start date, end date and doctor name, and
 * opens their PDF files. Each filter change updates one of three string fields and asks
 * DischargeSummaryPresenter to fetch again. The presenter answers through setDischargeSummaryList,
 * which fills the recycler, or through showErrorMessage, which shows a toast. Tapping a file
 * either opens a local copy in PDFViewerFragment or queues it with DownloadManager. A broadcast
 * receiver, registered between onResume and onPause, then opens the file once the download
 * succeeds.
 */
package com.melvarel.talktostar.fragments.PatientRecords;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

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
import com.melvarel.talktostar.adapters.DischargeSummaryRecyclerAdapter;
import com.melvarel.talktostar.fragments.BaseFragment;
import com.melvarel.talktostar.models.DischargeSummary;
import com.melvarel.talktostar.presenters.DischargeSummaryPresenter;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.utilities.FileUtils;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.DischargeSummaryView;

import java.io.File;
import java.util.ArrayList;

public class DischargeSummaryFragment extends BaseFragment implements DischargeSummaryView {

    private RecyclerView dischargeSummaryRecyclerView;
    private DischargeSummaryPresenter dischargeSummaryPresenter;
    private CoordinatorLayout coordinatorLayout;
    private TextView emptyTextView;
    /**
     * Filter values sent with every fetch. Each one changes only when its own control changes, so
     * the other two keep their last values.
     */
    String startDate = "", endDate = "", doctorName = "";
    private long enqueue;
    /**
     * Download service handle, assigned when a file is queued and then read by downloadReceiver to
     * look up the finished download.
     */
    private DownloadManager dm;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_record;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        dischargeSummaryPresenter = new DischargeSummaryPresenter(this);
    }

    private void findViews() {
        FloatingActionButton fabUpload = getView().findViewById(R.id.fab_upload);
        EditText txtStartDate = getView().findViewById(R.id.txtStartDate);
        EditText txtEndDate = getView().findViewById(R.id.txtEndDate);
        SearchView searchView = getView().findViewById(R.id.doctorSearchView);
        dischargeSummaryRecyclerView = getView().findViewById(R.id.recordRecyclerView);
        coordinatorLayout = getView().findViewById(R.id.coordinatorLayout);
        emptyTextView = getView().findViewById(R.id.empty_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        dischargeSummaryRecyclerView.setLayoutManager(linearLayoutManager);

        fabUpload.setOnClickListener(uploadClickListener);

        txtStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showDatePickerDialog(v, false, false, (DatePicker view, int year, int month, int dayOfMonth) -> {
                    EditText editText = (EditText) v;
                    // DatePicker months are zero-based, so month + 1 is used. For example, day 5
                    // with month index 2 is built as 5-3-year before Utils.convertDateFromTimezone
                    // reformats it with the two patterns given.
                    editText.setText(Utils.convertDateFromTimezone("dd-MM-yyyy", String.valueOf(dayOfMonth) + "-" + String.valueOf((month + 1)) + "-" + String.valueOf(year), "yyyy-MM-dd"));
                    // The filter takes the text now shown in the field, so it is sent in the same
                    // format the field displays.
                    startDate = editText.getText().toString().trim();
                    fetchPatientDischargeSummary();
                });
            }
        });

        txtEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).showDatePickerDialog(v, false, false, (DatePicker view, int year, int month, int dayOfMonth) -> {
                    EditText editText = (EditText) v;
                    editText.setText(Utils.convertDateFromTimezone("dd-MM-yyyy", String.valueOf(dayOfMonth) + "-" + String.valueOf((month + 1)) + "-" + String.valueOf(year), "yyyy-MM-dd"));
                    // Same flow as the start date, but it sets endDate. Each pick triggers a new
                    // fetch with the progress bar shown.
                    endDate = editText.getText().toString().trim();
                    fetchPatientDischargeSummary();
                });
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke refetches with the current dates. This path calls the presenter
                // directly without showing the progress bar, but the list callbacks still hide it.
                doctorName = newText;
                dischargeSummaryPresenter.fetchPatientDischargeSummary(startDate,endDate,doctorName);
                return false;
            }
        });

    }

    /**
     * Shows the progress bar and asks the presenter for summaries with the current three filters.
     * setDischargeSummaryList or showErrorMessage hides the bar again.
     */
    public void fetchPatientDischargeSummary() {
        showProgressBar(getActivity());
        dischargeSummaryPresenter.fetchPatientDischargeSummary(startDate,endDate,doctorName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here and removed in onPause, so a download that completes
        // while the fragment is paused is not opened automatically. The list is refetched on each
        // resume, which also refreshes it after returning from the upload screen.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        fetchPatientDischargeSummary();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This must pair with the registration in onResume, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(downloadReceiver);
    }


    View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the upload screen with ResultType 6 and the notes string as its name extra.
            // The new upload then appears through the refetch in onResume.
            startActivity(new Intent(getActivity(), UploadActivity.class).putExtra("ResultType", 6).putExtra("name", getActivity().getResources().getString(R.string.notes)));
        }
    };

    @Override
    public void setDischargeSummaryList(DischargeSummary dischargeSummaries) {
        // The presenter may answer after the fragment is detached. At that point getActivity() and
        // the views can no longer be used, so the result is dropped.
        if (!isAdded())
            return;

        hideProgressBar();

        // Merges the three lists from the one response in the order clinical summaries, discharge
        // summaries, documents, and the adapter receives them in that order. If the merge is
        // empty, the empty text is shown instead of the list.
        ArrayList<DischargeSummary> dischargeSummariesList = new ArrayList<>();
        dischargeSummariesList.addAll(dischargeSummaries.getClinicalSummary());
        dischargeSummariesList.addAll(dischargeSummaries.getDischargeSummaries());
        dischargeSummariesList.addAll(dischargeSummaries.getDischargeSummaryDocuments());
        if (dischargeSummariesList.size() == 0) {
            emptyTextView.setVisibility(View.VISIBLE);
            dischargeSummaryRecyclerView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            dischargeSummaryRecyclerView.setVisibility(View.VISIBLE);
            // A new adapter is built for each response, so the recycler is replaced rather than
            // updated in place.
            DischargeSummaryRecyclerAdapter DischargeSummaryRecyclerAdapter = new DischargeSummaryRecyclerAdapter(dischargeSummariesList, getActivity(), new DischargeSummaryRecyclerAdapter.DischargeSummaryEvents() {
                @Override
                public void onFileDownloadClick(String fileName) {

                    if (!TextUtils.isEmpty(fileName)) {
                        // Files are kept by name under the app's external Downloads folder, the
                        // same place downloadDischargeSummaryFile saves them. A second tap
                        // therefore opens the local copy instead of downloading again. An empty
                        // name is ignored.
                        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);
                        if (!file.exists())
                            downloadDischargeSummaryFile(fileName);
                        else
                            showPDF(file.getPath());
                    }
                }

                @Override
                public void onImageClick(DischargeSummary dischargeSummary) {
                    if (dischargeSummary != null) {
                        startActivity(new Intent(getActivity(), RecordImageViewerActivity.class)
                                .putExtra("image_paths", dischargeSummary.getFilePath())
                                .putExtra("title", dischargeSummary.getNote()));
                    }
                }

            });
            dischargeSummaryRecyclerView.setAdapter(DischargeSummaryRecyclerAdapter);
        }
    }

    @Override
    public void showErrorMessage(String message) {
        if (!isAdded())
            return;
        hideProgressBar();
        showToast(message);
    }

    /**
     * Opens the given path in a PDFViewerFragment placed in the activity's content container. The
     * host must be a PatientRecordsActivity for the cast to succeed.
     */
    private void showPDF(String fileName) {
        ((PatientRecordsActivity) getActivity()).replaceFragment(R.id.content, PDFViewerFragment.newInstance(fileName), "", true);

    }

    private void downloadDischargeSummaryFile(String fileName) {
        dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // The summaries are files of the API server, in its files folder.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(DataManager.getDataManager().getBASE_URL()).buildUpon().path("/files/" + fileName).build());
        // Saving under the same file name in the Downloads folder is what lets onFileDownloadClick
        // find the file on a later tap.
        request.setDestinationInExternalFilesDir(getActivity(), Environment.DIRECTORY_DOWNLOADS, fileName);
        enqueue = dm.enqueue(request);
    }

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // If the extra is missing, the id defaults to 0.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                // The status is read for the id carried by the broadcast.
                query.setFilterById(downloadId);
                Cursor c = dm.query(query);
                // Only a row whose status is successful is opened; other outcomes do nothing. The
                // cursor is closed whether or not a row was found.
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // FileUtils.getPath turns the local URI reported by DownloadManager into a
                        // file path before it is handed to the PDF viewer.
                        showPDF(FileUtils.getPath(getActivity(), Uri.parse(uriString)));
                    }
                }
                c.close();
            }
        }
    };
}

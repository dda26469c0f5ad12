package com.melvarel.talktostar.fragments.PatientRecords;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.fragments.BaseFragment;

/**
 * Holds a file path taken from its arguments and inflates fragment_pdf_viewer.
 */
public class PDFViewerFragment extends BaseFragment {

    private static String FILE_PATH = "FilePath";
    private String filePath;

    /**
     * Storing the path in the arguments bundle lets it survive fragment recreation.
     */
    public static PDFViewerFragment newInstance(String url) {

        Bundle args = new Bundle();
        PDFViewerFragment fragment = new PDFViewerFragment();
        args.putString(FILE_PATH,url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are null when the fragment is built without newInstance. filePath then stays
        // null.
        if(getArguments() != null) {
            this.filePath = getArguments().getString(FILE_PATH);

        }
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_pdf_viewer;
    }
}

package com.melvarel.talktostar.fragments.PatientRecords;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.github.barteksc.pdfviewer.PDFView;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.fragments.BaseFragment;

import java.io.File;

/**
 * Shows the PDF file whose path it takes from its arguments, in a PDFView laid into
 * fragment_pdf_viewer.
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
        // null and nothing is shown.
        if(getArguments() != null) {
            this.filePath = getArguments().getString(FILE_PATH);
            PDFView pdfView = new PDFView(getActivity(), null);
            ((ViewGroup) getView()).addView(pdfView);
            pdfView.fromFile(new File(filePath)).load();
        }
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_pdf_viewer;
    }
}

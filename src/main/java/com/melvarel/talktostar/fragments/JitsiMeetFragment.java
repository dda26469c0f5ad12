package com.melvarel.talktostar.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.jitsi.meet.sdk.JitsiMeetView;

/**
 * Holds the conference view of JitsyVideoViewActivity. It is declared in activity_jitsy_video, so
 * the view exists as soon as the activity has set its layout.
 */
public class JitsiMeetFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new JitsiMeetView(requireActivity());
    }

    public JitsiMeetView getJitsiView() {
        return (JitsiMeetView) getView();
    }
}

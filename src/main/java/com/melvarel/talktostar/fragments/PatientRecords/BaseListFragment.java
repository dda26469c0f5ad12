/*
 * Provides a shared list screen for record fragments. It inflates the base list layout and, once
 * the activity exists, looks up the recycler, floating add button, coordinator layout and
 * empty-state text into protected fields that subclasses fill and show. The recycler gets a
 * vertical linear layout manager, so a subclass only has to set an adapter.
 */
package com.melvarel.talktostar.fragments.PatientRecords;

import android.os.Bundle;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.fragments.BaseFragment;

public class BaseListFragment extends BaseFragment {
    protected RecyclerView baseRecyclerView;
    protected FloatingActionButton fabAdd;
    protected CoordinatorLayout coordinatorLayout;
    protected TextView emptyTextView;

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_base_list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView() returns the inflated layout only after the
        // view has been created, which has happened by the time onActivityCreated runs.
        findViews();
    }

    private void findViews() {
        baseRecyclerView = getView().findViewById(R.id.baseRecyclerView);
        coordinatorLayout = getView().findViewById(R.id.coordinatorLayout);
        emptyTextView = getView().findViewById(R.id.empty_view);
        fabAdd = getView().findViewById(R.id.fab_add);

        // The layout manager is set only when the layout actually contains the recycler id.
        if (baseRecyclerView != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            baseRecyclerView.setLayoutManager(linearLayoutManager);
        }
    }


}

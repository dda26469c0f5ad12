/*
 * Shows a list of patients in a RecyclerView and passes taps back through ClickListener by row
 * position. The constructor takes the shared list and the listener. onCreateViewHolder inflates
 * one row layout, and EventHolder finds its views once. onBindViewHolder fills those views and
 * wires the tap handlers from the list item at that position. update swaps the backing list.
 */
package com.melvarel.talktostar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.Patient;
import com.melvarel.talktostar.utilities.OnSingleClickListener;

import java.util.ArrayList;

public class PatientAdapter extends RecyclerView.Adapter<PatientAdapter.EventHolder> {

    /**
     * Read by both getItemCount and onBindViewHolder, so row count and row content always come
     * from the same list.
     */
    private ArrayList<Patient> patientArrayList;

    private ClickListener eventActions;

    public PatientAdapter(ArrayList<Patient> patientArrayList, ClickListener eventActions) {

        this.patientArrayList = patientArrayList;
        this.eventActions = eventActions;
    }

    @NonNull
    @Override
    public EventHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_patients, parent, false);
        return new EventHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final EventHolder holder, final int position) {

        // Throws IndexOutOfBoundsException if the list was swapped for a shorter one before this
        // row is rebound.
        final Patient patient = patientArrayList.get(position);

        // Each listener captures the position at bind time, so a tap reports the index this row
        // had when it was last bound. The image area and the content area both report
        // onItemTapped.
        holder.layoutImage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                eventActions.onItemTapped(position);
            }
        });

        holder.layoutContent.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                eventActions.onItemTapped(position);
            }
        });

        // Only the edit area routes to onEditTapped, which lets the listener tell editing apart
        // from opening.
        holder.layoutEdit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                eventActions.onEditTapped(position);
            }
        });

        // An empty name shows as "Unknown"; for example "" becomes "Unknown", while "A" stays "A".
        // A null name would throw here.
        holder.patientName.setText(patient.getPatientName().contentEquals("") ? "Unknown" : patient.getPatientName());
        // The leading space separates the value from whatever label the layout places before it.
        holder.patientFin.setText(" " + patient.getFin());
        holder.patientMrn.setText(" " + patient.getMrn());
    }

    @Override
    public int getItemCount() {
        return patientArrayList.size();
    }

    public class EventHolder extends RecyclerView.ViewHolder {

        TextView patientName, patientFin, patientMrn;


        LinearLayout layoutContent;
        RelativeLayout layoutImage, layoutEdit;

        public EventHolder(View view) {

            super(view);

            patientName = view.findViewById(R.id.textPatientName);
            patientFin = view.findViewById(R.id.patientFin);
            patientMrn = view.findViewById(R.id.patientMrn);
            layoutEdit = view.findViewById(R.id.layoutEdit);

            layoutContent = view.findViewById(R.id.layoutContent);
            layoutImage = view.findViewById(R.id.layoutImage);

        }
    }

    /**
     * Replaces the list that getItemCount and onBindViewHolder read. No notify call is made here,
     * so rows keep showing old data until the adapter is next refreshed.
     */
    public void update(ArrayList<Patient> patientArrayList) {

        this.patientArrayList = patientArrayList;
    }

    public interface ClickListener {
        void onItemTapped(int position);

        void onEditTapped(int position);
    }
}

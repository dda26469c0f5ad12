/*
 * Shows intake medication records as rows giving the medicine name, form, strength, route and
 * start and end dates. The adapter keeps a reference to the caller's list, and update swaps in a
 * new list and redraws every row. A tap on a row's layout reports the row position to
 * ClickListener, so the caller looks the item up in its own list.
 */
package com.melvarel.talktostar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.IntakeMedication;

import java.util.ArrayList;

public class IntakePastMedicationListAdapter extends RecyclerView.Adapter<IntakePastMedicationListAdapter.EventHolder> {
    /**
     * This is the caller's list object, since assignment does not copy it, so edits the caller
     * makes show only after update or another notify call.
     */
    private ArrayList<IntakeMedication> intakePastMedicationArrayList;
    private IntakePastMedicationListAdapter.ClickListener clickListener;

    public IntakePastMedicationListAdapter(ArrayList<IntakeMedication> intakePastMedicationArrayList, final IntakePastMedicationListAdapter.ClickListener clickListener) {
        this.intakePastMedicationArrayList = intakePastMedicationArrayList;
        this.clickListener = clickListener;
    }


    @Override
    public IntakePastMedicationListAdapter.EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false applies the parent's layout params but leaves
        // attaching the row to the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_intake_past_medications, parent, false);
        return new IntakePastMedicationListAdapter.EventHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final IntakePastMedicationListAdapter.EventHolder holder, int position) {
        // The item is read at the holder's current adapter position, while the click below reports
        // the position passed in for this bind.
        final IntakeMedication intakeMedication = intakePastMedicationArrayList.get(holder.getAdapterPosition());
        holder.medicationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets only an index and must resolve it against the same list the
                // adapter was given.
                clickListener.onItemTapped(position);
            }
        });
        // Every text view is set on each bind because a recycled holder still shows the previous
        // medication's values.
        holder.medicationName.setText(intakeMedication.getMedicineName());
        holder.form.setText(intakeMedication.getForm());
        holder.strength.setText(intakeMedication.getStrength());
        holder.route.setText(intakeMedication.getRouteName());
        holder.startDate.setText(intakeMedication.getStart_date());
        holder.endDate.setText(intakeMedication.getEndDate());
    }

    @Override
    public int getItemCount() {
        return intakePastMedicationArrayList.size();
    }

    public void update(ArrayList<IntakeMedication> intakePastMedicationArrayList) {
        this.intakePastMedicationArrayList = intakePastMedicationArrayList;
        // No per-item change is computed, so notifyDataSetChanged rebinds every visible row.
        notifyDataSetChanged();
    }


    /**
     * Caches the row's child views once at creation so that binding a recycled row needs no
     * further findViewById lookups.
     */
    public class EventHolder extends RecyclerView.ViewHolder {
        private final TextView medicationName;
        private final TextView form;
        private final TextView strength;
        private final TextView route;
        private final TextView startDate;
        private final TextView endDate;
        private final LinearLayout medicationLayout;

        public EventHolder(View itemView) {
            super(itemView);
            medicationLayout = itemView.findViewById(R.id.medicationLayout);
            medicationName = itemView.findViewById(R.id.medicationName);
            form = itemView.findViewById(R.id.form);
            strength = itemView.findViewById(R.id.strength);
            route = itemView.findViewById(R.id.route);
            startDate = itemView.findViewById(R.id.startDate);
            endDate = itemView.findViewById(R.id.endDate);
        }

    }

    public interface ClickListener {
        public void onItemTapped(int position);
    }
}

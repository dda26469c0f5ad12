/*
 * Shows intake medication entries in list_item_intake_active_medications rows and reports taps on
 * the row, its delete button and its sig button to the ClickListener as positions. The adapter
 * keeps the caller's list reference rather than a copy. update swaps in a new list and redraws
 * every row.
 */
package com.melvarel.talktostar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.IntakeMedication;

import java.util.ArrayList;

public class IntakeActiveMedicationListAdapter extends RecyclerView.Adapter<IntakeActiveMedicationListAdapter.EventHolder> {

    /**
     * Read directly by getItemCount and onBindViewHolder, so it must be non-null. If the caller
     * edits it in place, the caller must notify the adapter.
     */
    private ArrayList<IntakeMedication> intakeMedicationArrayList;
    private ClickListener clickListener;

    public IntakeActiveMedicationListAdapter(ArrayList<IntakeMedication> intakeMedicationArrayList,
                                             ClickListener clickListener) {
        this.intakeMedicationArrayList = intakeMedicationArrayList;
        this.clickListener = clickListener;
    }

    /**
     * Every callback gets the index in the current list that was captured when the row was last
     * bound.
     */
    public interface ClickListener {
        void onItemTapped(int position);

        void onItemDeleteTapped(int position);

        void onSigButtonTapped(int position);
    }

    public class EventHolder extends RecyclerView.ViewHolder {
        private final LinearLayout medicationLayout;
        private final Button sigButton;
        private final ImageButton deleteButton;
        private final TextView medicationName;
        private final TextView quantity;
        private final TextView patientNote;
        private final TextView refill;
        private final TextView form;
        private final TextView strength;
        private final TextView startDate;

        public EventHolder(View itemView) {
            super(itemView);
            medicationLayout = itemView.findViewById(R.id.medicationLayout);
            sigButton = itemView.findViewById(R.id.sigButton);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            medicationName = itemView.findViewById(R.id.medicationName);
            form = itemView.findViewById(R.id.form);
            strength = itemView.findViewById(R.id.strength);
            quantity = itemView.findViewById(R.id.quantity);
            patientNote = itemView.findViewById(R.id.patientNote);
            refill = itemView.findViewById(R.id.refill);
            startDate = itemView.findViewById(R.id.startDate);
        }
    }

    @Override
    public EventHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_intake_active_medications, parent, false);
        return new EventHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EventHolder holder, final int position) {
        // The item is fetched by the holder's adapter position, while the listeners below capture
        // the position parameter. If rows move without being rebound, taps keep reporting the
        // position from the last bind.
        int currentPosition = holder.getAdapterPosition();
        IntakeMedication intakeMedication = intakeMedicationArrayList.get(currentPosition);
        // Each model getter goes straight into its TextView with no formatting, so quantity,
        // refills and start date appear exactly as stored.
        holder.medicationName.setText(intakeMedication.getMedicineName());
        holder.form.setText(intakeMedication.getForm());
        holder.strength.setText(intakeMedication.getStrength());
        holder.quantity.setText(intakeMedication.getQuantity());
        holder.patientNote.setText(intakeMedication.getNotes());
        holder.refill.setText(intakeMedication.getRefills());
        holder.startDate.setText(intakeMedication.getStart_date());

        holder.medicationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new listener is set on every bind, replacing the one left from the holder's
                // previous item.
                clickListener.onItemTapped(position);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemDeleteTapped(position);
            }
        });

        holder.sigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onSigButtonTapped(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return intakeMedicationArrayList.size();
    }

    /**
     * The list reference is replaced, not copied. notifyDataSetChanged rebinds every visible row
     * without item animations, which refreshes the positions the listeners capture.
     */
    public void update(ArrayList<IntakeMedication> intakeMedicationArrayList) {
        this.intakeMedicationArrayList = intakeMedicationArrayList;
        notifyDataSetChanged();
    }
}

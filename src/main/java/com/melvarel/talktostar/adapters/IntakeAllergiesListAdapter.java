/*
 * Shows intake allergy entries in list_item_intake_allergy rows, each with medicine name, reaction
 * and status. Taps on the row and on its delete button go to the ClickListener as positions.
 * update replaces the held list and redraws all rows.
 */
package com.melvarel.talktostar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.IntakeAllergy;

import java.util.ArrayList;

public class IntakeAllergiesListAdapter extends RecyclerView.Adapter<IntakeAllergiesListAdapter.EventHolder> {

    /**
     * Held by reference and read on every bind and count, so it must be non-null.
     */
    private ArrayList<IntakeAllergy> intakeAllergyArrayList;
    private ClickListener clickListener;

    public IntakeAllergiesListAdapter(ArrayList<IntakeAllergy> intakeAllergyArrayList,
                                      ClickListener clickListener) {
        this.intakeAllergyArrayList = intakeAllergyArrayList;
        this.clickListener = clickListener;
    }

    /**
     * Positions are indexes into the current list as captured at the row's last bind.
     */
    public interface ClickListener {
        void onItemTapped(int position);

        void onItemDeleteTapped(int position);

    }

    public class EventHolder extends RecyclerView.ViewHolder {
        /**
         * The row reuses the medication layout ids, so the allergy's container and name view are
         * named after medications.
         */
        private final LinearLayout medicationLayout;
        private final ImageButton deleteButton;
        private final TextView medicationName;
        private final TextView reaction;
        private final TextView status;

        public EventHolder(View itemView) {
            super(itemView);
            medicationLayout = itemView.findViewById(R.id.medicationLayout);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            medicationName = itemView.findViewById(R.id.medicationName);
            reaction = itemView.findViewById(R.id.reaction);
            status = itemView.findViewById(R.id.status);

        }
    }

    @Override
    public EventHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_intake_allergy, parent, false);
        return new EventHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EventHolder holder, final int position) {
        // The row is read by adapter position, but the listeners capture the bind-time position.
        // These match on a fresh bind and can drift if rows move without a rebind.
        int currentPosition = holder.getAdapterPosition();
        // Despite its name, this variable holds an IntakeAllergy.
        IntakeAllergy intakeMedication = intakeAllergyArrayList.get(currentPosition);
        holder.medicationName.setText(intakeMedication.getMedicineName());
        holder.reaction.setText(intakeMedication.getReaction());
        holder.status.setText(intakeMedication.getStatus());

        holder.medicationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemTapped(position);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemDeleteTapped(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return intakeAllergyArrayList.size();
    }

    /**
     * Swaps the list reference and rebinds every row, which also refreshes each listener's
     * captured position.
     */
    public void update(ArrayList<IntakeAllergy> intakeAllergyArrayList) {
        this.intakeAllergyArrayList = intakeAllergyArrayList;
        notifyDataSetChanged();
    }
}

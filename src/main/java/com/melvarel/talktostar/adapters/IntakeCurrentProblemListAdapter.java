/*
 * Shows ICD code entries as current problems in list_item_intake_current_problem rows, with one
 * title per row. The only tap reported is the delete button, which goes to
 * ClickListener.onDeleteItemTapped as a position. update replaces the held list and redraws every
 * row.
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
import com.melvarel.talktostar.models.ICDCode;

import java.util.ArrayList;

public class IntakeCurrentProblemListAdapter extends RecyclerView.Adapter<IntakeCurrentProblemListAdapter.EventHolder> {

    /**
     * Held by reference, not copied; it must be non-null because getItemCount reads its size.
     */
    private ArrayList<ICDCode> icdCodeArrayList;
    private ClickListener clickListener;

    public IntakeCurrentProblemListAdapter(ArrayList<ICDCode> icdCodeArrayList,
                                           ClickListener clickListener) {
        this.icdCodeArrayList = icdCodeArrayList;
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onDeleteItemTapped(int position);
    }

    public class EventHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up but given no listener, so a tap on the row itself does nothing.
         */
        private final LinearLayout problemLayout;
        private final ImageButton deleteButton;
        private final TextView problemName;

        public EventHolder(View itemView) {
            super(itemView);
            problemLayout = itemView.findViewById(R.id.problemLayout);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            problemName = itemView.findViewById(R.id.problemName);
        }
    }

    @Override
    public EventHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_intake_current_problem, parent, false);
        return new EventHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EventHolder holder, final int position) {
        // The item is read by adapter position while the delete listener keeps the bind-time
        // position; a later rebind refreshes it.
        int currentPosition = holder.getAdapterPosition();
        ICDCode icdCode = icdCodeArrayList.get(currentPosition);
        // Only the code's title is shown; no other field of the ICD code reaches the row.
        holder.problemName.setText(icdCode.getTitle());
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onDeleteItemTapped(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return icdCodeArrayList.size();
    }

    /**
     * Replaces the list and calls notifyDataSetChanged, so every visible row is rebound with new
     * positions.
     */
    public void update(ArrayList<ICDCode> icdCodeArrayList) {
        this.icdCodeArrayList = icdCodeArrayList;
        notifyDataSetChanged();
    }
}

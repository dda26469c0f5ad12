/*
 * Lists named values, each with an edit button and a delete button. Both buttons report the row
 * position to ClickListener, and get lets the caller fetch the OtherValue at that position. update
 * replaces the list and rebinds every row.
 */
package com.melvarel.talktostar.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.OtherValue;

import java.util.ArrayList;

public class OthersListAdapter extends RecyclerView.Adapter<OthersListAdapter.EventHolder> {
    private ArrayList<OtherValue> otherValueArrayList;
    private ClickListener clickListener;

    public OthersListAdapter(ArrayList<OtherValue> otherValueArrayList, final ClickListener clickListener) {
        this.otherValueArrayList = otherValueArrayList;
        this.clickListener = clickListener;
    }


    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_others, parent, false);
        return new EventHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final EventHolder holder, int position) {
        // The item comes from the holder's current adapter position, while both callbacks use the
        // position captured for this bind.
        OtherValue otherValue = otherValueArrayList.get(holder.getAdapterPosition());
        holder.name.setText(otherValue.getName());
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The captured positions match the list as long as every change goes through
                // update, which rebinds all rows.
                clickListener.onEditItemTapped(position);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onDeleteItemTapped(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return otherValueArrayList.size();
    }

    public void update(ArrayList<OtherValue> otherValueArrayList) {
        this.otherValueArrayList = otherValueArrayList;
        // Rebinding everything refreshes the position captured in each row's edit and delete
        // callbacks.
        notifyDataSetChanged();
    }

    public OtherValue get(int position) {
        // ArrayList throws IndexOutOfBoundsException for any position outside 0 to size-1.
        return otherValueArrayList.get(position);
    }


    public class EventHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final ImageButton editButton;
        private final ImageButton deleteButton;
        private final LinearLayout problemLayout;

        public EventHolder(View itemView) {
            super(itemView);
            problemLayout = itemView.findViewById(R.id.problemLayout);
            editButton = itemView.findViewById(R.id.editButton);
            deleteButton = itemView.findViewById(R.id.deleteButton);
            name = itemView.findViewById(R.id.name);
        }

    }

    public interface ClickListener {
        public void onEditItemTapped(int position);
        public void onDeleteItemTapped(int position);
    }
}

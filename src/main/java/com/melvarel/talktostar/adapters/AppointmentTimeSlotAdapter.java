/*
 * Shows appointment time slots as selectable cards and keeps at most one selected, tracked by
 * index in selectedPosition, where -1 means none. A card tap records its index and redraws all
 * rows so only that card gets the dark colour. getSelectedItems hands back the raw slot string for
 * the chosen index.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class AppointmentTimeSlotAdapter extends RecyclerView.Adapter<AppointmentTimeSlotAdapter.TimeHolder> {

    private int selectedPosition = -1;
    private Context context;
    private ArrayList<String> timeSlots;

    public class TimeHolder extends RecyclerView.ViewHolder {

        private TextView txtTime;
        private CardView cardView;

        public TimeHolder(@NonNull View itemView) {
            super(itemView);
            txtTime = itemView.findViewById(R.id.txtTime);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }

    public AppointmentTimeSlotAdapter(Context context, ArrayList<String> timeSlots) {

        this.context = context;
        this.timeSlots = timeSlots;
    }

    @Override
    public int getItemCount() {
        return timeSlots.size();
    }

    @NonNull
    @Override
    public TimeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_time_slot, parent, false);

        return new TimeHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TimeHolder holder, int position) {

        // Slots are stored as HH:mm:ss strings and shown in 12-hour form with AM/PM, so 14:30:00
        // is displayed as 02:30 PM.
        holder.txtTime.setText(Utils.convertDate("HH:mm:ss", timeSlots.get(position), "hh:mm a"));

        if (selectedPosition == position) {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.dark_blue));
        } else {
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.start_blue));
        }

        holder.cardView.setOnClickListener(view -> {

            // The card is coloured at once, then notifyDataSetChanged rebinds every row so the
            // previously selected card goes back to the light colour.
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.dark_blue));
            selectedPosition = position;
            notifyDataSetChanged();
        });
    }

    /**
     * Only records the index; the highlight changes when the rows are next bound.
     */
    public void setSelectedItems(int position) {selectedPosition = position;}

    /**
     * Returns the stored slot in its unformatted HH:mm:ss form, or an empty string when nothing is
     * selected.
     */
    public String getSelectedItems() {
        if (selectedPosition == -1) {
            return "";
        } else
            return timeSlots.get(selectedPosition);
    }

    public void update(ArrayList<String> timeSlots) {
        this.timeSlots = timeSlots;
    }
}

/*
 * Shows a list of alert messages in a RecyclerView, one inflated list_item_alerts row per
 * AlertsMessages entry, filled with its title, message and creation time. The adapter reads
 * straight from the list it was given, and update swaps in a new list and redraws every row.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.AlertsMessages;

import java.util.ArrayList;

public class AlertMessageAdapter extends RecyclerView.Adapter<AlertMessageAdapter.AlertHolder> {

    private Context context;
    private ArrayList<AlertsMessages> alertsMessagesArray;


    public AlertMessageAdapter(Context context, ArrayList<AlertsMessages> alertsMessagesArray){
        this.context = context;
        this.alertsMessagesArray = alertsMessagesArray;
    }

    @Override
    public int getItemCount() {
        return alertsMessagesArray.size();
    }

    @NonNull
    @Override
    public AlertHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated with the constructor's context, and false leaves attaching the row to
        // parent to the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_alerts, parent, false);
        return new AlertHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlertHolder holder, int position) {
        AlertsMessages alert = alertsMessagesArray.get(position);
        holder.txtTitle.setText(alert.getTitle());
        holder.txtMessage.setText(alert.getMessage());
        holder.txtDate.setText(alert.getCreatedAt());
    }

    /**
     * Replaces the backing list reference and calls notifyDataSetChanged, so every visible row is
     * rebound from the new list.
     */
    public void update(ArrayList<AlertsMessages> alertsMessagesArray){
        this.alertsMessagesArray = alertsMessagesArray;
        notifyDataSetChanged();
    }

    public class AlertHolder extends RecyclerView.ViewHolder{

        private TextView txtTitle, txtMessage, txtDate;

        /**
         * Looks up the three text views once per inflated row, so binding only has to set text.
         */
        public AlertHolder(@NonNull View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtMessage = itemView.findViewById(R.id.txtMessage);
            txtDate = itemView.findViewById(R.id.txtDate);
        }
    }
}

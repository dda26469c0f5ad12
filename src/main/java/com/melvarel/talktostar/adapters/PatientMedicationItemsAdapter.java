/*
 * Shows a read-only list of medication items, each with a start date, stop date, description and
 * quantity. The list is fixed at construction, and rows have no click handling.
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
import com.melvarel.talktostar.models.MedicationItems;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class PatientMedicationItemsAdapter extends RecyclerView.Adapter<PatientMedicationItemsAdapter.OrdersHolder> {

    private ArrayList<MedicationItems> labArrayList;
    private Context context;


    /**
     * The context comes first here, unlike in the uploads adapter. It is used to inflate each row.
     */
    public PatientMedicationItemsAdapter(Context context, ArrayList<MedicationItems> labArrayList) {
        this.labArrayList = labArrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public OrdersHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_history_medication_items, parent, false);
        OrdersHolder holder = new OrdersHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull OrdersHolder holder, int position) {
        MedicationItems lab = labArrayList.get(position);
        // Start and stop dates are date-only strings, converted from "yyyy-MM-dd" to "dd-MM-yyyy".
        // For example, the pattern turns the year-month-day order into day-month-year.
        holder.txtSDate.setText(Utils.convertDate("yyyy-MM-dd", lab.getStartDate(), "dd-MM-yyyy"));
        holder.txtEDate.setText(Utils.convertDate("yyyy-MM-dd", lab.getStopDate(), "dd-MM-yyyy"));
        holder.txtMedication.setText(lab.getItemDescription());
        holder.txtQuantity.setText(lab.getQuantity());
    }

    @Override
    public int getItemCount() {
        // Row count equals the item list size, so the list must be non-null.
        return labArrayList.size();
    }


    public class OrdersHolder extends RecyclerView.ViewHolder {

        private TextView txtSDate, txtEDate, txtMedication, txtQuantity;

        public OrdersHolder(@NonNull View itemView) {
            super(itemView);

            txtSDate = itemView.findViewById(R.id.txtSDate);
            txtMedication = itemView.findViewById(R.id.txtMedication);
            txtEDate = itemView.findViewById(R.id.txtEDate);
            txtQuantity = itemView.findViewById(R.id.txtQuantity);

        }
    }
}

/*
 * Shows lab or radiology order history. Each row gives the order's date and doctor and holds a
 * nested list of that order's services. For every bound row, onBindViewHolder builds a
 * PatientHistoryInvestigationAdapter from the order's item list. It passes along this adapter's
 * type and the order id, which together decide what the nested rows send when an upload is
 * started.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.LabRadiologyMaster;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class PatientHistoryOrdersAdapter extends RecyclerView.Adapter<PatientHistoryOrdersAdapter.OrdersHolder> {


    private ArrayList<LabRadiologyMaster> labArrayList;
    private Context context;
    /**
     * Handed unchanged to every nested adapter this class creates.
     */
    private int type;

    public PatientHistoryOrdersAdapter(Context context, ArrayList<LabRadiologyMaster> labArrayList, int type) {

        this.labArrayList = labArrayList;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getItemCount() {
        return labArrayList.size();
    }

    @Override
    public OrdersHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_history_orders, parent, false);
        return new OrdersHolder(view);
    }

    @Override
    public void onBindViewHolder(OrdersHolder holder, int position) {

        LabRadiologyMaster master = labArrayList.get(position);
        holder.txtDate.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss", master.getCreatedAt(), "dd-MM-yyyy hh:mm a"));
        holder.txtDocName.setText(master.getDoctorName());

        // A new nested adapter is built on each bind, because a recycled holder must show the
        // items of its new order. The order id becomes the investigationId for the upload
        // launches.
        PatientHistoryInvestigationAdapter adapter = new PatientHistoryInvestigationAdapter(context, master.getLabRadiologyArrayList(), type, master.getId());
        holder.recyclerVwinvestigation.setAdapter(adapter);

    }

    public class OrdersHolder extends RecyclerView.ViewHolder {

        private TextView txtDate, txtDocName;
        private RecyclerView recyclerVwinvestigation;

        public OrdersHolder(View view) {

            super(view);
            txtDate = view.findViewById(R.id.txtDate);
            txtDocName = view.findViewById(R.id.txtDocName);
            recyclerVwinvestigation = view.findViewById(R.id.recyclerVwinvestigation);

            // Set once per holder, since a RecyclerView needs a layout manager before it shows
            // rows. Rebinding only swaps the adapter.
            recyclerVwinvestigation.setLayoutManager(new LinearLayoutManager(context));
            recyclerVwinvestigation.setHasFixedSize(true);

        }
    }
}

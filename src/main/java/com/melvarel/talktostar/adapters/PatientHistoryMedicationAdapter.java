/*
 * Shows a history of medication orders, one card per entry with its creation date and doctor name.
 * Taps on the card or the download icon are reported to OnEventListener by row position. The host
 * then decides what opening or downloading means. update replaces the list and redraws every row.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.LabRadiologyMaster;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class PatientHistoryMedicationAdapter extends RecyclerView.Adapter<PatientHistoryMedicationAdapter.OrdersHolder> {


    private ArrayList<LabRadiologyMaster> masterArrayList;
    private Context context;
    private OnEventListener eventListener;

    public void update(ArrayList<LabRadiologyMaster> masterArrayList) {

        this.masterArrayList = masterArrayList;
        // Without this notify the RecyclerView would keep its old row count and contents after the
        // list swap.
        notifyDataSetChanged();
    }

    public PatientHistoryMedicationAdapter(Context context, ArrayList<LabRadiologyMaster> masterArrayList, OnEventListener eventListener) {

        this.masterArrayList = masterArrayList;
        this.context = context;
        this.eventListener = eventListener;
    }

    @Override
    public int getItemCount() {
        return masterArrayList.size();
    }

    @Override
    public OrdersHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_history_medication, parent, false);
        return new OrdersHolder(view);
    }

    @Override
    public void onBindViewHolder(OrdersHolder holder, int position) {

        LabRadiologyMaster master = masterArrayList.get(position);

        // Turns the 24-hour "yyyy-MM-dd HH:mm:ss" creation time into "dd-MM-yyyy hh:mm a", a
        // 12-hour display with an AM/PM marker.
        holder.txtDate.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss", master.getCreatedAt(), "dd-MM-yyyy hh:mm a"));
        holder.txtDocName.setText(master.getDoctorName());

        // The position is captured when the row is bound. Tapping the card and tapping the
        // download icon send different callbacks, so the listener can tell them apart.
        holder.cardView.setOnClickListener(view -> {

            eventListener.onItemTapped(position);
        });

        holder.btnDwnldPrescription.setOnClickListener(view -> {

            eventListener.onDownloadTapped(position);
        });
    }

    public class OrdersHolder extends RecyclerView.ViewHolder {

        private TextView txtDate, txtDocName;

        private CardView cardView;
        private ImageView btnDwnldPrescription;

        public OrdersHolder(View view) {

            super(view);
            txtDate = view.findViewById(R.id.txtDate);
            txtDocName = view.findViewById(R.id.txtDocName);
            cardView = view.findViewById(R.id.cardView);
            btnDwnldPrescription = view.findViewById(R.id.btnDwnldPrescription);
        }
    }

    public interface OnEventListener {

        void onItemTapped(int position);

        void onDownloadTapped(int position);
    }
}

/*
 * Shows a vital's past readings in a dialog list, one item_vital_history_dialog row per VitalData,
 * giving who added it, its unit, its value and its date.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.VitalData;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class VitalsHistoryDialogAdapter extends RecyclerView.Adapter<VitalsHistoryDialogAdapter.VitalsHolder> {
    /**
     * Held by reference and never replaced, so when the caller changes this list it must notify
     * the adapter itself.
     */
    private ArrayList<VitalData> vitalHistoriesArray;
    private Context context;

    public class VitalsHolder extends RecyclerView.ViewHolder {
        private TextView txtPhysician;
        private TextView txtUnit;
        private TextView txtValue;
        private TextView txtDate;

        public VitalsHolder(View view) {
            super(view);
            txtPhysician = view.findViewById(R.id.txtPhysician);
            txtUnit = view.findViewById(R.id.txtUnit);
            txtValue = view.findViewById(R.id.txtValue);
            txtDate = view.findViewById(R.id.txtDate);
        }
    }

    public VitalsHistoryDialogAdapter(Context context, ArrayList<VitalData> vitalHistoriesArrayList) {
        this.context = context;
        vitalHistoriesArray = vitalHistoriesArrayList;
    }

    @Override
    public int getItemCount() {
        return vitalHistoriesArray.size();
    }

    @Override
    public VitalsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_vital_history_dialog, parent, false);
        return new VitalsHolder(view);
    }

    @Override
    public void onBindViewHolder(VitalsHolder holder, int position) {
        // Rows are recycled, so all four text views are set on every bind.
        VitalData historyData = vitalHistoriesArray.get(position);

        holder.txtPhysician.setText(historyData.getAddedBy());
        holder.txtUnit.setText(historyData.getVitalUnit());
        holder.txtValue.setText(historyData.getVitalValue());
        // The stored timestamp is passed with its read pattern yyyy-MM-dd HH:mm:ss and the display
        // pattern dd-MM-yyyy, asking for a date shown as day, month and year without the time.
        String caldate = Utils.convertDateZone("yyyy-MM-dd HH:mm:ss", historyData.getVitalDate(), "dd-MM-yyyy");
        holder.txtDate.setText(caldate);
    }
}

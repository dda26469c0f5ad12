/*
 * A BaseAdapter for medicine search results that shows each medicine's name and chemical name. A
 * tap passes the Medicine object itself, not its index, to Events. update swaps the backing list.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.Medicine;

import java.util.ArrayList;

public class MedicineSearchAdapter extends BaseAdapter {
    public ArrayList<Medicine> data = new ArrayList<>();
    private Context mContext;
    Events events;

    public MedicineSearchAdapter(Context context, ArrayList<Medicine> data, Events events) {
        this.mContext = context;
        this.data = data;
        this.events = events;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new holder is built on every call and all three views are looked up each time. Only
        // the row view itself is reused through convertView.
        ViewHolder viewHolder = new ViewHolder();

        if (convertView == null) {
            // Inflating with a null parent means the root element's layout params from XML are not
            // applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_medicine, null);
        }

        viewHolder.layoutMedicine = convertView.findViewById(R.id.layout_medicine);
        viewHolder.medicineName = convertView.findViewById(R.id.medicineName);
        viewHolder.chemicalName = convertView.findViewById(R.id.chemicalName);

        Medicine medicine = data.get(position);
        viewHolder.medicineName.setText(medicine.getMedicineName());

        // A null or empty chemical name shows the fixed "Chemical Name NA" text.
        viewHolder.chemicalName.setText(TextUtils.isEmpty(medicine.getChemicalName()) ? "Chemical Name NA" : medicine.getChemicalName());

        viewHolder.layoutMedicine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the bound object, so a later change to the list cannot
                // make it report the wrong medicine.
                events.onItemTapped(medicine);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView medicineName, chemicalName;
        LinearLayout layoutMedicine;
    }

    public void update(ArrayList<Medicine> data) {
        // Replaces the backing list reference only, and this method sends no change notification
        // itself.
        this.data = data;
    }


    public interface Events {
        public void onItemTapped(Medicine medicine);
    }

}

/*
 * Shows SpinnerPreset entries as a checklist and writes each checkbox change straight back into
 * that preset's selected flag, so the caller reads selections from its own list objects. Each bind
 * first sets the checkbox from the model and only then attaches the write-back listener. update
 * replaces the list and redraws every row, and the selected flags stay as stored in the models.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.SpinnerPreset;

import java.util.ArrayList;

public class ReasonForVisitAdapter extends RecyclerView.Adapter<ReasonForVisitAdapter.ReasonHolder> {
    /**
     * Held by reference; the selected flags of these objects are changed in place.
     */
    private ArrayList<SpinnerPreset> spinnerPresetsArray;
    private Context context;

    public ReasonForVisitAdapter(Context context, ArrayList<SpinnerPreset> spinnerPresetsArray) {
        this.context = context;
        this.spinnerPresetsArray = spinnerPresetsArray;
    }

    @Override
    public int getItemCount() {
        return spinnerPresetsArray.size();
    }

    @NonNull
    @Override
    public ReasonHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                           int viewType) {

        return new ReasonHolder(LayoutInflater.from(context).inflate(R.layout.list_reason_for_visit,
                                                                     parent,
                                                                     false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReasonHolder holder,
                                 int position) {

        SpinnerPreset spinnerPreset = spinnerPresetsArray.get(position);
        // Detach the recycled listener so setChecked does not update the previously bound item
        holder.chkReason.setOnCheckedChangeListener(null);
        holder.chkReason.setChecked(spinnerPreset.isSelected());
        holder.chkReason.setText(spinnerPreset.getName());
        // Bound to this bind's preset; a toggle changes only that object's flag and notifies
        // nothing else.
        holder.chkReason.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                spinnerPreset.setSelected(isChecked);
            }
        });
    }

    public void update(ArrayList<SpinnerPreset> spinnerPresetsArray) {
        this.spinnerPresetsArray = spinnerPresetsArray;
        // Full rebind, so each checkbox shows the selected flag of the new list's objects.
        notifyDataSetChanged();
    }

    public class ReasonHolder extends RecyclerView.ViewHolder {
        CheckBox chkReason;

        public ReasonHolder(@NonNull View itemView) {
            super(itemView);

            chkReason = itemView.findViewById(R.id.chkReason);
        }
    }
}

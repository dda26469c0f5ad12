/*
 * Lists the lab or radiology services of one investigation, showing each service's encounter date
 * and description. Each row has an upload button that opens PatientUploadsActivity for that
 * service. The type and the investigation id are fixed per adapter and go into every launch, and
 * the service id comes from the row's item.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.activities.PatientUploadsActivity;
import com.melvarel.talktostar.models.LabRadiology;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class PatientHistoryInvestigationAdapter extends RecyclerView.Adapter<PatientHistoryInvestigationAdapter.InvestigationHolder> {


    private Context context;
    private ArrayList<LabRadiology> labRadiologyArrayList;
    /**
     * Passed on to PatientUploadsActivity as a string extra, not used for display.
     */
    private int type;
    /**
     * Identifies the parent investigation for every row; the same value is sent with each upload
     * launch.
     */
    private String investigationId;

    public PatientHistoryInvestigationAdapter(Context context, ArrayList<LabRadiology> labRadiologyArrayList, int type, String investigationId) {

        this.context = context;
        this.labRadiologyArrayList = labRadiologyArrayList;
        this.type = type;
        this.investigationId = investigationId;
    }

    @Override
    public int getItemCount() {
        return labRadiologyArrayList.size();
    }

    @Override
    public InvestigationHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.list_labradiology_investigation, parent, false);
        return new InvestigationHolder(view);
    }

    @Override
    public void onBindViewHolder(InvestigationHolder holder, int position) {

        LabRadiology labRadiology = labRadiologyArrayList.get(position);
        // Parses the stored 24-hour "yyyy-MM-dd HH:mm:ss" text and shows it as day-month-year with
        // a 12-hour clock and an AM/PM marker.
        holder.txtDate.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss", labRadiology.getEncounterDate(), "dd-MM-yyyy hh:mm a"));
        holder.txtDescription.setText(labRadiology.getServiceDesc());
        holder.btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Log.e takes a non-null message, so a null investigation id or service id would
                // fail here before the activity starts.
                Log.e("investigationId", investigationId);
                Log.e("service id!", labRadiology.getServiceId());
                // The extras carry flag false, the type as text, the row's service id and the
                // investigation id. The context must be able to start activities.
                context.startActivity(new Intent(context, PatientUploadsActivity.class).putExtra("flag", false).putExtra("type", String.valueOf(type)).putExtra("service_id", labRadiology.getServiceId()).putExtra("investigationId", investigationId));

            }
        });
    }

    public class InvestigationHolder extends RecyclerView.ViewHolder {

        private TextView txtDate, txtDescription;
        ImageButton btnUpload;

        public InvestigationHolder(View view) {

            super(view);
            txtDate = view.findViewById(R.id.txtDate);
            txtDescription = view.findViewById(R.id.txtDescription);
            btnUpload = view.findViewById(R.id.btnUpload);
        }
    }
}

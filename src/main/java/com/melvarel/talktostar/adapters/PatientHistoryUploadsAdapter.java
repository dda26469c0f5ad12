/*
 * Lists the uploaded records of one encounter, each showing its date, time and description, and
 * reports taps on a record back to its owner. The owner supplies a HistoryEventListener, and each
 * card tap calls it with that record's position in the list. The list can be swapped later with
 * update(), which redraws every row.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.UploadRecord;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class PatientHistoryUploadsAdapter extends RecyclerView.Adapter<PatientHistoryUploadsAdapter.UploadsHolder> {

    private ArrayList<UploadRecord> recordArrayList;
    private Context context;
    private HistoryEventListener eventListener;

    public PatientHistoryUploadsAdapter(ArrayList<UploadRecord> recordArrayList, Context context, HistoryEventListener eventListener) {
        this.recordArrayList = recordArrayList;
        this.context = context;
        this.eventListener = eventListener;
    }

    @NonNull
    @Override
    public UploadsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates from the adapter's stored context, not the parent's, so that context must be
        // able to inflate app layouts.
        View view = LayoutInflater.from(context).inflate(R.layout.item_patient_history_records, parent, false);
        UploadsHolder holder = new UploadsHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull UploadsHolder holder, int position) {
        UploadRecord uploadRecord = recordArrayList.get(position);
        // A null date clears both fields, because recycled holders would otherwise keep the
        // previous record's text. A present date is read as "yyyy-MM-dd HH:mm:ss" and split into a
        // "dd-MM-yyyy" date and an "hh:mm a" time.
        if (uploadRecord.getDate() != null) {
            holder.txtDate.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss", uploadRecord.getDate(), "dd-MM-yyyy"));
            holder.txtTime.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss", uploadRecord.getDate(), "hh:mm a"));

        } else {
            holder.txtDate.setText("");
            holder.txtTime.setText("");
        }
        // TextUtils.isEmpty is true for both null and "", so either case shows a blank
        // description.
        if (!TextUtils.isEmpty(uploadRecord.getDescription())) {
            holder.txtVwData.setText(uploadRecord.getDescription());
        } else {
            holder.txtVwData.setText("");
        }
        holder.cardUpload.setOnClickListener(v -> {
            // The position captured at bind time is the index sent to the listener. The parent
            // adapter pairs it with its own row position.
            eventListener.onImageTapped(position);
        });
    }

    @Override
    public int getItemCount() {
        return recordArrayList.size();
    }

    public void update(ArrayList<UploadRecord> recordArrayList) {
        this.recordArrayList = recordArrayList;
        // The new list is assigned first and then every row is redrawn, so getItemCount reports
        // the new size.
        notifyDataSetChanged();
    }

    public class UploadsHolder extends RecyclerView.ViewHolder {

        private TextView txtDate, txtVwData, txtTime;
        private CardView cardUpload;

        public UploadsHolder(@NonNull View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtTime = itemView.findViewById(R.id.txtTime);
            txtVwData = itemView.findViewById(R.id.txtVwData);
            cardUpload = itemView.findViewById(R.id.cardUpload);
        }
    }

    public interface HistoryEventListener {
        /**
         * position is the index of the tapped record in the current list.
         */
        void onImageTapped(int position);
    }
}

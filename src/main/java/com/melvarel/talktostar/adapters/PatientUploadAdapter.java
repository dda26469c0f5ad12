/*
 * Shows patient records as RecyclerView cards with a thumbnail, upload date and time, and notes,
 * and sends taps back to a caller-supplied UploadEventListener. PatientHolder caches the row views
 * and also stores the image view's scale type from the layout, so each bind can restore it.
 * onBindViewHolder picks one of three thumbnails from the MIME type of the record URL: a PDF icon,
 * a Glide-loaded image or a fallback icon. It then wires the edit, delete and card taps. update
 * swaps in a new list by reference and redraws every row.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.activities.starhealth.PdfDownloaderActivity;
import com.melvarel.talktostar.models.PatientRecord;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class PatientUploadAdapter extends RecyclerView.Adapter<PatientUploadAdapter.PatientHolder> {

    /**
     * Read by getItemCount and onBindViewHolder; update replaces the whole list.
     */
    private ArrayList<PatientRecord> patientRecords;
    private UploadEventListener eventListener;
    private Context context;
    /**
     * When false, the edit control is hidden so the same adapter can back a read-only listing; the
     * delete control is shown in both modes.
     */
    private boolean isFromUploadScreen;

    public PatientUploadAdapter(Context context,
                                boolean isFromUploadScreen,
                                ArrayList<PatientRecord> patientRecords,
                                UploadEventListener eventListener) {
        this.context = context;
        this.patientRecords = patientRecords;
        this.eventListener = eventListener;
        this.isFromUploadScreen = isFromUploadScreen;
    }

    @Override
    public int getItemCount() {
        return patientRecords.size();
    }

    @NonNull
    @Override
    public PatientHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                            int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        return new PatientHolder(LayoutInflater.from(context).inflate(R.layout.list_patient_upload,
                parent,
                false));
    }

    @Override
    public void onBindViewHolder(@NonNull PatientHolder holder,
                                 int position) {

        PatientRecord patientRecord = patientRecords.get(position);
        // The thumbnail is loaded only when the URL is non-empty and a MIME type resolves for it.
        // Otherwise imgRecord is reset to the upload thumbnail.
        if (!TextUtils.isEmpty(patientRecord.getRecordUrl()) && Utils.getMimeType(patientRecord.getRecordUrl()) != null) {
            // PDFs get a static drawable stretched with FIT_XY, and Glide is not used for them.
            if (Utils.getMimeType(patientRecord.getRecordUrl()).contains("application/pdf")) {
                holder.imgRecord.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.imgRecord.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pdf_image));
            } else {
                // Restoring defaultScaleType undoes a FIT_XY that an earlier PDF row may have left
                // on this recycled holder.
                holder.imgRecord.setScaleType(holder.defaultScaleType);
                Glide.with(context)
                        .load(patientRecord.getRecordUrl())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.ic_upload_thumbnail)
                                .error(R.drawable.ic_upload_thumbnail))
                        .into(holder.imgRecord);
            }
        } else {
            // Clearing cancels any pending Glide load on this reused view, so a late image from a
            // previous row cannot replace the fallback thumbnail.
            Glide.with(context).clear(holder.imgRecord);
            holder.imgRecord.setScaleType(holder.defaultScaleType);
            holder.imgRecord.setImageResource(R.drawable.ic_upload_thumbnail);
        }

        // The same stored timestamp, parsed with one input pattern, is split into a day-month-year
        // label here and a 12-hour clock label with AM/PM below.
        holder.txtDate.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss",
                patientRecord.getUploadDate(),
                "dd-MM-yyyy"));

        holder.txtTime.setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss",
                patientRecord.getUploadDate(),
                "hh:mm a"));

        // Empty notes are written as an empty string so a recycled row never keeps the previous
        // record's description.
        if(!TextUtils.isEmpty(patientRecord.getDescription())){
            holder.notes.setText(patientRecord.getDescription());
        }
        else{
            holder.notes.setText("");
        }

        // Set on every bind in both directions because holders are reused across rows.
        holder.layoutEdit.setVisibility((isFromUploadScreen) ? View.VISIBLE : View.GONE);
        // The callbacks receive the position captured at bind time, which indexes the
        // patientRecords list current at that bind.
        holder.layoutEdit.setOnClickListener(view -> eventListener.onEditTapped(position));
        holder.layoutDelete.setOnClickListener(view -> eventListener.onDeleteTapped(position));
        // The MIME type is worked out again at tap time. PDFs open PdfDownloaderActivity with the
        // URL under "pdf_view_url". Every other record goes to onImageTapped, including one whose
        // type cannot be resolved.
        holder.cardView.setOnClickListener(view -> {
            String mimeType = Utils.getMimeType(patientRecord.getRecordUrl());
            if (mimeType != null && mimeType.contains("application/pdf")) {
                context.startActivity(new Intent(context,
                        PdfDownloaderActivity.class).putExtra("pdf_view_url", patientRecord.getRecordUrl()));
            } else {
                eventListener.onImageTapped(position);
            }
        });
    }

    /**
     * notifyDataSetChanged rebinds every visible row.
     */
    public void update(ArrayList<PatientRecord> patientRecords) {
        this.patientRecords = patientRecords;
        notifyDataSetChanged();
    }

    public class PatientHolder extends RecyclerView.ViewHolder {
        private ImageView imgRecord;
        private TextView txtDate;
        private TextView txtTime;
        private LinearLayout layoutEdit;
        private LinearLayout layoutDelete;
        private TextView notes;
        private CardView cardView;
        /**
         * Captured right after inflation, before any bind changes it, so it always holds the
         * layout's own scale type.
         */
        private ImageView.ScaleType defaultScaleType;

        public PatientHolder(@NonNull View itemView) {
            super(itemView);

            imgRecord = itemView.findViewById(R.id.imgRecord);
            defaultScaleType = imgRecord.getScaleType();
            txtDate = itemView.findViewById(R.id.txtDate);
            txtTime = itemView.findViewById(R.id.txtTime);
            layoutEdit = itemView.findViewById(R.id.layoutEdit);
            layoutDelete = itemView.findViewById(R.id.layoutDelete);
            notes = itemView.findViewById(R.id.text_notes);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }

    /**
     * Implemented by the hosting screen; each callback gets the tapped row's position.
     */
    public interface UploadEventListener {
        void onEditTapped(int position);
        void onDeleteTapped(int position);
        void onImageTapped(int position);
    }
}

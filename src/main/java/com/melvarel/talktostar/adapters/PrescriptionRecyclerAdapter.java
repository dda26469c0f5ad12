/*
 * Renders Prescription entries into the shared list_record_item row through BaseRecyclerAdapter,
 * which takes the list and context and calls the createViewHolder and getLayoutId hooks defined
 * here. PrescriptionViewHolder.setItem fills in the note, the uploader label, the formatted date
 * and the attachment count. When the image icon is tapped, it hands the prescription's file path
 * list to an optional PrescriptionEvents listener. The pending-status view in the shared layout is
 * always hidden for prescriptions.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.Prescription;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class PrescriptionRecyclerAdapter extends BaseRecyclerAdapter<Prescription> {

    /**
     * May be null; the image tap handler checks it before calling.
     */
    private PrescriptionEvents prescriptionEvents;

    public PrescriptionRecyclerAdapter(ArrayList<Prescription> records,
                                       Context context,
                                       PrescriptionEvents prescriptionEvents) {
        super(records, context);
        this.prescriptionEvents = prescriptionEvents;
    }

    @Override
    public RecyclerViewHolder createViewHolder(View itemView) {
        return new PrescriptionViewHolder(itemView);
    }

    @Override
    public int getLayoutId() {
        // RadiologyOrderRecyclerAdapter uses the same layout, which is why the view ids carry
        // generic record names.
        return R.layout.list_record_item;
    }


    private class PrescriptionViewHolder extends RecyclerViewHolder<Prescription> {

        TextView recordItemName;
        TextView uploadedBy;
        TextView recordItem_Date;
        TextView recordImageCount;
        ImageView recordItemImageView;
        TextView pendingStatus;
        RelativeLayout layoutMaster;

        public PrescriptionViewHolder(View view) {
            super(view);
            recordItemName = view.findViewById(R.id.recordItemName);
            uploadedBy = view.findViewById(R.id.uploadedBy);
            recordItem_Date = view.findViewById(R.id.recordItem_DateTextView);
            recordImageCount = view.findViewById(R.id.recordImageCount);
            recordItemImageView = view.findViewById(R.id.recordItemImageView);
            pendingStatus = view.findViewById(R.id.pendingStatusTextView);
            layoutMaster = view.findViewById(R.id.layoutMaster);
        }


        @Override
        public void setItem(final Prescription prescription, int position) {
            // An empty note hides the title view; the text is only written when there is a note to
            // show.
            recordItemName.setVisibility(TextUtils.isEmpty(prescription.getNote()) ? View.GONE : View.VISIBLE);

            if (!TextUtils.isEmpty(prescription.getNote())) {
                recordItemName.setText(prescription.getNote());
            }

            // getCreatedBy() must be non-null, because contentEquals is called on it. Own uploads
            // are matched against the user id and shown as the doctor name plus the "self"
            // suffix.
            if (prescription.getCreatedBy().contentEquals(Session.getUserId())) {
                uploadedBy.setText(prescription.getDoctorName() + mContext.getResources().getString(R.string.self));
            } else {
                // Uploads by other users show getAddedBy instead of the doctor name.
                uploadedBy.setText(prescription.getAddedBy());
            }

            // A null date blanks the field so a recycled row does not keep the old text; the
            // output pattern spells out the month name and a 12-hour time.
            if (prescription.getPrescriptionDate() != null) {
                recordItem_Date.setText(Utils.convertDateZone("yyyy-MM-dd HH:mm:ss",
                        prescription.getPrescriptionDate(),
                        "MMMM dd, yyyy  hh:mm a"));
            } else {
                recordItem_Date.setText("");
            }

            // Hidden on every bind; this adapter never shows the pending badge.
            pendingStatus.setVisibility(View.GONE);

            // A null path list hides both the icon and the count, while an empty non-null list
            // still shows the icon with a count of "0".
            recordItemImageView.setVisibility(prescription.getFilePath() == null ? View.GONE : View.VISIBLE);
            recordImageCount.setVisibility(prescription.getFilePath() == null ? View.GONE : View.VISIBLE);
            if (prescription.getFilePath() != null) {
                recordImageCount.setText(String.valueOf(prescription.getFilePath().size()));
            }
            // Re-set on every bind and bound to this prescription; the listener receives the
            // model's own list instance, not a copy.
            recordItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (prescriptionEvents != null) {
                        prescriptionEvents.onImageClick(prescription.getFilePath());
                    }
                }
            });
        }
    }

    /**
     * Receives the file path list of the tapped prescription.
     */
    public interface PrescriptionEvents {
        void onImageClick(ArrayList<String> filePaths);
    }
}

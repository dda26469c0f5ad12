/*
 * Renders RadiologyOrder entries into list_record_item through BaseRecyclerAdapter, using the same
 * row layout as PrescriptionRecyclerAdapter. setItem takes the title from the name or the note,
 * labels the uploader, formats the order date and shows a pending badge for status "0". It also
 * shows an attachment count. Tapping the image icon passes a fresh copy of the file path list to
 * RadiologyEvents.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.RadiologyOrder;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class RadiologyOrderRecyclerAdapter extends BaseRecyclerAdapter<RadiologyOrder> {

    /**
     * Called directly from the image tap handler, with no null check.
     */
    private RadiologyEvents radiologyEvents;

    public RadiologyOrderRecyclerAdapter(ArrayList<RadiologyOrder> records,
                                       Context context,
                                       RadiologyEvents radiologyEvents){
        super(records, context);
        this.radiologyEvents = radiologyEvents;
    }

    @Override
    public RecyclerViewHolder createViewHolder(View itemView) {
        return new RadiologyViewHolder(itemView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_record_item;
    }

    private class RadiologyViewHolder extends RecyclerViewHolder<RadiologyOrder>{

        TextView recordItemName;
        TextView uploadedBy;
        TextView recordItem_Date;
        TextView recordImageCount;
        ImageView recordItemImageView;
        TextView pendingStatus;

        public RadiologyViewHolder(View view) {
            super(view);
            recordItemName = view.findViewById(R.id.recordItemName);
            uploadedBy = view.findViewById(R.id.uploadedBy);
            recordItem_Date = view.findViewById(R.id.recordItem_DateTextView);
            recordImageCount = view.findViewById(R.id.recordImageCount);
            recordItemImageView = view.findViewById(R.id.recordItemImageView);
            pendingStatus = view.findViewById(R.id.pendingStatusTextView);
        }


        @Override
        public void setItem(RadiologyOrder radiologyOrder, int position) {
            // The name is used when it is non-empty; otherwise the note is used as is.
            recordItemName.setText(!TextUtils.isEmpty(radiologyOrder.getName()) ? radiologyOrder.getName() : radiologyOrder.getNote());

            // getCreatedBy() must be non-null. Ownership is matched against the user id.
            if(radiologyOrder.getCreatedBy().contentEquals(Session.getUserId())){
                uploadedBy.setText(radiologyOrder.getDoctorName() + mContext.getResources().getString(R.string.self));
            }

            else{
                // Both branches show the doctor name; only the appended "self" suffix differs.
                uploadedBy.setText(radiologyOrder.getDoctorName());
            }

            if(radiologyOrder.getRadiologyOrderDate() != null){
                recordItem_Date.setText(Utils.convertDateZone("yyyy-MM-dd HH:mm:ss", radiologyOrder.getRadiologyOrderDate(), "MMMM dd, yyyy   hh:mm a"));
            }
            else{
                recordItem_Date.setText("");
            }

            // Only a status exactly equal to "0" shows the badge; null or any other value hides
            // it, on every bind.
            pendingStatus.setVisibility((radiologyOrder.getStatus() != null) && ((radiologyOrder.getStatus().equals("0"))) ? View.VISIBLE : View.GONE);
            // A null path list hides both the icon and the count, while an empty list shows a
            // count of "0".
            recordItemImageView.setVisibility(radiologyOrder.getFilePath() == null ? View.GONE : View.VISIBLE);
            recordImageCount.setVisibility(radiologyOrder.getFilePath() == null ? View.GONE : View.VISIBLE);

            if(radiologyOrder.getFilePath() != null){
                recordImageCount.setText(String.valueOf(radiologyOrder.getFilePath().size()));
            }

            recordItemImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at tap time, and a new ArrayList is passed so the receiver can
                    // change it without touching the model's list.
                    if(radiologyOrder.getFilePath() != null){
                        radiologyEvents.onImageClick(new ArrayList<String>(radiologyOrder.getFilePath()));
                    }
                }
            });
        }
    }

    /**
     * Each tap delivers its own copy of the order's file paths.
     */
    public interface RadiologyEvents{
        void onImageClick(ArrayList<String> filePaths);
    }
}

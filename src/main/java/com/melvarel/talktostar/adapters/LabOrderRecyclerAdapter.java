/*
 * Binds lab orders into the shared record-row layout through BaseRecyclerAdapter, which takes the
 * layout from getLayoutId and a holder from createViewHolder and then calls setItem for each row.
 * A row shows the order title, who created it, a formatted date, an attachment count and a pending
 * badge. Tapping the image icon passes the order's file paths to LabOrderEvents.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.LabOrder;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class LabOrderRecyclerAdapter extends BaseRecyclerAdapter<LabOrder> {

    /**
     * Receives image taps from every holder's click listener.
     */
    private LabOrderRecyclerAdapter.LabOrderEvents labOrderEvents;

    public LabOrderRecyclerAdapter(ArrayList<LabOrder> dataArray, Context context, LabOrderRecyclerAdapter.LabOrderEvents labOrderEvents) {
        super(dataArray, context);
        this.labOrderEvents = labOrderEvents;
    }

    @Override
    public int getLayoutId() {
       return R.layout.list_record_item;
    }

    @Override
    public RecyclerViewHolder createViewHolder(View itemView) {
        return new LabOrderRecyclerAdapter.LabOrderViewHolder(itemView);
    }

    //Lab order View Holder class
    private class LabOrderViewHolder extends BaseRecyclerAdapter<LabOrder>.RecyclerViewHolder<LabOrder> {

        TextView recordItemName, uploadedBy, recordItem_Date, recordImageCount, pendingStatus;
        ImageView recordItemImageView;

        public LabOrderViewHolder(View itemView) {
            super(itemView);
            recordItemName = itemView.findViewById(R.id.recordItemName);
            uploadedBy = itemView.findViewById(R.id.uploadedBy);
            recordItem_Date = itemView.findViewById(R.id.recordItem_DateTextView);
            recordImageCount = itemView.findViewById(R.id.recordImageCount);
            recordItemImageView = itemView.findViewById(R.id.recordItemImageView);
            pendingStatus = itemView.findViewById(R.id.pendingStatusTextView);
        }

        @Override
        public void setItem(LabOrder data, int pos) {
            // A non-empty order type gives the title "type:name", for example "Blood:CBC". A null
            // or empty type, both of which TextUtils.isEmpty accepts, falls back to the note
            // instead.
            recordItemName.setText(!TextUtils.isEmpty(data.getOrderType())? data.getOrderType() + ":" + data.getOrderName() : data.getNote());
            // An order created by the current session user shows the doctor name followed by the
            // self string resource. contentEquals is called on getCreatedBy, so that value has to
            // be non-null.
            if (data.getCreatedBy().contentEquals(Session.getUserId())) {
                uploadedBy.setText(data.getDoctorName() + mContext.getResources().getString((R.string.self)));
            } else {
                uploadedBy.setText(data.getDoctorName());
            }

            // Converts "yyyy-MM-dd HH:mm:ss" to a month-name date with a 12-hour clock; cleared
            // when no date is set.
            if (data.getLabOrderDate() != null) {
                recordItem_Date.setText(Utils.convertDateZone("yyyy-MM-dd HH:mm:ss", data.getLabOrderDate(), "MMMM dd, yyyy  hh:mm a"));
            } else {
                recordItem_Date.setText("");
            }
            // The icon and count are shown whenever a file path list exists, so an empty list
            // still shows them with a count of 0.
            recordItemImageView.setVisibility(data.getFilePath()==null? View.GONE : View.VISIBLE);
            recordImageCount.setVisibility(data.getFilePath()==null? View.GONE : View.VISIBLE);
            // The null check comes first, so a missing status hides the badge instead of throwing.
            // Only the exact string "0" shows the badge.
            pendingStatus.setVisibility(data.getStatus()!=null && data.getStatus().equals("0")? View.VISIBLE : View.GONE);
            if(data.getFilePath()!=null) {
                // The count is the number of paths, so a list of three paths shows "3".
                recordImageCount.setText(String.valueOf(data.getFilePath().size()));
            }


            //image onClick event
            recordItemImageView.setOnClickListener(v -> {
                // The lambda captures this bind's order, and rebinding a recycled holder replaces
                // it with a listener for the new order.
                labOrderEvents.onImageClick(data.getFilePath());
            });
        }
    }

    public interface LabOrderEvents {
        public void onImageClick(ArrayList<String> filePaths);
    }
}

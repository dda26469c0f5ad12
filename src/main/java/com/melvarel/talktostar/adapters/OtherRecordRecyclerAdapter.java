/*
 * Binds other records into the shared record-row layout through BaseRecyclerAdapter, which calls
 * setItem for each row. A row shows the record title, who uploaded it, the upload date and an
 * attachment count. The pending badge is always hidden here, and no click listener is attached to
 * the image icon.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.OtherRecord;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class OtherRecordRecyclerAdapter extends BaseRecyclerAdapter<OtherRecord> {

    public OtherRecordRecyclerAdapter(ArrayList<OtherRecord> dataArray, Context context) {
        super(dataArray, context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_record_item;
    }

    @Override
    public RecyclerViewHolder createViewHolder(View itemView) {
        return new OtherRecordRecyclerAdapter.OtherRecordViewHolder(itemView);
    }

    //Other record View Holder class
    private class OtherRecordViewHolder extends BaseRecyclerAdapter<OtherRecord>.RecyclerViewHolder<OtherRecord> {

        TextView recordItemName, uploadedBy, recordItem_Date, recordImageCount, pendingStatus;
        ImageView recordItemImageView;

        public OtherRecordViewHolder(View itemView) {
            super(itemView);
            recordItemName = itemView.findViewById(R.id.recordItemName);
            uploadedBy = itemView.findViewById(R.id.uploadedBy);
            recordItem_Date = itemView.findViewById(R.id.recordItem_DateTextView);
            recordImageCount = itemView.findViewById(R.id.recordImageCount);
            recordItemImageView = itemView.findViewById(R.id.recordItemImageView);
            pendingStatus = itemView.findViewById(R.id.pendingStatusTextView);
        }

        @Override
        public void setItem(OtherRecord data, int pos) {
            recordItemName.setText(data.getTitle());
            // A record created by the current session user shows the doctor name followed by the
            // self string resource. getCreatedBy has to be non-null for contentEquals.
            if (data.getCreatedBy().contentEquals(Session.getUserId())) {
                uploadedBy.setText(data.getDoctorName() + mContext.getResources().getString((R.string.self)));
            } else {
                uploadedBy.setText(data.getDoctorName());
            }
            // Converts the "yyyy-MM-dd HH:mm:ss" upload date into a month-name date with a 12-hour
            // clock, for example "March 05, 2021  02:30 PM".
            recordItem_Date.setText(Utils.convertDateZone("yyyy-MM-dd HH:mm:ss", data.getUploadedDate(), "MMMM dd, yyyy  hh:mm a"));

            // The icon and count appear only when a file path list exists, and the count below is
            // that list's size.
            recordItemImageView.setVisibility(data.getFilePath()==null? View.GONE : View.VISIBLE);
            recordImageCount.setVisibility(data.getFilePath()==null? View.GONE : View.VISIBLE);
            // The shared row layout carries a pending badge that these records never show, so it
            // is hidden on every bind.
            pendingStatus.setVisibility(View.GONE);
            if(data.getFilePath()!=null) {
                recordImageCount.setText(String.valueOf(data.getFilePath().size()));
            }
        }
    }

    public interface OtherRecordEvents {
        public void onImageClick(ArrayList<String> filePaths);
    }
}

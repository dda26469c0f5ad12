/*
 * Binds discharge summaries into list_record_item rows on top of BaseRecyclerAdapter:
 * createViewHolder wraps each row view in a holder whose setItem fills it from one
 * DischargeSummary. Each row shows the uploader and the formatted discharge date. When files are
 * attached it also shows an image icon with a file count. Taps on the icon go to the
 * DischargeSummaryEvents listener given to the constructor, either as a file download or as an
 * image view.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.models.DischargeSummary;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class DischargeSummaryRecyclerAdapter extends BaseRecyclerAdapter<DischargeSummary> {

    //Instance Variables
    private DischargeSummaryEvents dischargeSummaryEvents;

    //Overridden  methods
    @Override
    public int getLayoutId() {
        return R.layout.list_record_item;
    }

    //Constructor
    public DischargeSummaryRecyclerAdapter(ArrayList<DischargeSummary> list, Context mContext , DischargeSummaryEvents dischargeSummaryEvents) {
        super(list, mContext);
        this.dischargeSummaryEvents = dischargeSummaryEvents;
    }


    //Implementation of abstract methods
    @Override
    public RecyclerViewHolder createViewHolder(View v){
        return new DischargeSummaryViewHolder(v);
    }

    //ViewHolder
    private class DischargeSummaryViewHolder extends RecyclerViewHolder<DischargeSummary>{

        TextView recordItemName;

        TextView uploadedBy;

        TextView recordItem_Date;

        TextView pendingStatus;

        TextView recordImageCount;

        ImageView recordItemImageView;

        public DischargeSummaryViewHolder(View itemView) {
            super(itemView);
            recordItemName = itemView.findViewById(R.id.recordItemName);
            uploadedBy = itemView.findViewById(R.id.uploadedBy);
            recordItem_Date = itemView.findViewById(R.id.recordItem_DateTextView);
            recordImageCount = itemView.findViewById(R.id.recordImageCount);
            recordItemImageView = itemView.findViewById(R.id.recordItemImageView);
            pendingStatus = itemView.findViewById(R.id.pendingStatusTextView);
        }

        @Override
        public void setItem(DischargeSummary dischargeSummary, int position) {
            // This row type never shows the record name or pending status, so both are hidden on
            // every bind.
            recordItemName.setVisibility(View.GONE);
            pendingStatus.setVisibility(View.GONE);
            // getCreatedBy() must be non-null here. When it equals the session user id, the self
            // string is appended straight after the uploader name, so any spacing must come from
            // the string resource.
            if(dischargeSummary.getCreatedBy().contentEquals(Session.getUserId()))
                uploadedBy.setText(dischargeSummary.getUploadedBy()+mContext.getResources().getString(R.string.self));
            else
                uploadedBy.setText(dischargeSummary.getUploadedBy());

            // The date must be in "yyyy-MM-dd HH:mm:ss" and is shown as month name, day, year and
            // 12-hour time. With no date, the date view is cleared.
            if(dischargeSummary.getDichargeDate() != null){
                String recordDate = Utils.convertDateZone("yyyy-MM-dd HH:mm:ss",dischargeSummary.getDichargeDate(),"MMMM dd, yyyy  hh:mm a");
                recordItem_Date.setText(recordDate);
            }
            else
                recordItem_Date.setText("");
            // The icon shows if either the path list or the file name is present, so a row with
            // only a file name gets an icon but no count.
            if(dischargeSummary.getFilePath() != null || dischargeSummary.getFileName() != null)
                recordItemImageView.setVisibility(View.VISIBLE);
            else
                recordItemImageView.setVisibility(View.GONE);
            if(dischargeSummary.getFilePath() != null){
                recordImageCount.setVisibility(View.VISIBLE);
                // The count is the size of the path list, so an empty list shows 0.
                recordImageCount.setText(String.valueOf(dischargeSummary.getFilePath().size()));
            }
            else
                recordImageCount.setVisibility(View.GONE);


            // The listener is set on every bind so it acts on the summary now in this row. An
            // isPatient value of exactly f sends the file name to onFileDownloadClick; null or any
            // other value passes the whole summary to onImageClick.
            recordItemImageView.setOnClickListener(view -> {
                if(dischargeSummary.getIsPatient() != null && dischargeSummary.getIsPatient().equals("f")){
                    dischargeSummaryEvents.onFileDownloadClick(dischargeSummary.getFileName());
                }else
                    dischargeSummaryEvents.onImageClick(dischargeSummary);
            });
        }
    }
    public interface  DischargeSummaryEvents{
        void onImageClick(DischargeSummary dischargeSummary);
        void onFileDownloadClick(String filePath);

    }
}

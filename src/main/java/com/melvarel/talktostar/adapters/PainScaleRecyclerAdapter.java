/*
 * Shows marked images as thumbnails with a date and a time through BaseRecyclerAdapter. Glide
 * loads each image's file path into its thumbnail. The stored date goes through
 * Utils.convertTimeZone and is then formatted twice, once as a date and once as a time.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.MarkedImage;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;

public class PainScaleRecyclerAdapter extends BaseRecyclerAdapter<MarkedImage>{

    public PainScaleRecyclerAdapter(ArrayList<MarkedImage> dataArray, Context context) {
        super(dataArray, context);
    }

    @Override
    public RecyclerViewHolder createViewHolder(View itemView) {
        return new PainScaleViewHolder(itemView);
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_pain_scale;
    }

    class PainScaleViewHolder extends BaseRecyclerAdapter<MarkedImage>.RecyclerViewHolder<MarkedImage> {
        ImageView imageView;
        TextView date, time;

        public PainScaleViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgRecord);
            date = itemView.findViewById(R.id.txtDate);
            time = itemView.findViewById(R.id.txtTime);
        }

        @Override
        public void setItem(MarkedImage data, int pos) {
            // The same drawable serves as placeholder and error image, so a recycled row never
            // keeps the previous thumbnail while loading or after a failure.
            Glide.with(mContext).load(data.getFile_path())
                    .apply(new RequestOptions().placeholder(R.drawable.ic_upload_thumbnail).error(R.drawable.ic_upload_thumbnail))
                    .into(imageView);
            // The date shows as "dd-MM-yyyy". The time line uses "HH:mm" with " hrs" added, for
            // example "14:05 hrs".
            date. setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss", Utils.convertTimeZone(data.getDate()), "dd-MM-yyyy"));
            time. setText(Utils.convertDate("yyyy-MM-dd HH:mm:ss", Utils.convertTimeZone(data.getDate()), "HH:mm")+" hrs");
        }
    }
}

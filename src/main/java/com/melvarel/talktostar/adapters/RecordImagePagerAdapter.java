/*
 * Pages through a list of image paths or URLs in a ViewPager, one page per entry. instantiateItem
 * inflates item_image_pager, shows the progress bar, starts a Glide load into the image view and
 * adds the page to the container. The inflated view itself is the page key: isViewFromObject
 * matches it by identity and destroyItem removes it. The list is read by reference on every
 * getCount and instantiateItem call.
 */
package com.melvarel.talktostar.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melvarel.talktostar.R;

import java.util.ArrayList;

public class RecordImagePagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> mfilePaths;
    private LayoutInflater mLayoutInflater;

    public RecordImagePagerAdapter(Context context, ArrayList<String> filePaths){
        this.mContext = context;
        this.mfilePaths = filePaths;
        // Looked up once and reused for every page.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The object is the page view returned by instantiateItem; the container is cast to ViewPager
     * before the view is removed.
     */
    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        ((ViewPager) container).removeView((View)object);
    }

    @Override
    public int getCount() {
        return mfilePaths.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.item_image_pager, container, false);
        final ProgressBar progressBar = itemView.findViewById(R.id.progressBar);
        final ImageView recordImage = itemView.findViewById(R.id.itemImageView);
        // The progress bar stays visible until Glide reports success or failure.
        progressBar.setVisibility(View.VISIBLE);
        Glide.with(mContext)
                .load(mfilePaths.get(position))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide apply the result or the failure to the target
                        // itself; this listener only hides the progress bar.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(recordImage);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity works because instantiateItem returns the page view itself as the key.
        return view == object;
    }
}

/*
 * Shows the images whose paths come in the "image_paths" extra as swipeable pages, under a toolbar
 * titled from the "title" extra.
 */
package com.melvarel.talktostar.activities;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.adapters.RecordImagePagerAdapter;

import java.util.ArrayList;

public class RecordImageViewerActivity extends BaseActivity
{

    private ArrayList<String> files = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_record_image_viewer);
        setNavigationDrawer();
        initConnectionStatusViews();
        // The extra replaces the empty starter list and is handed to RecordImagePagerAdapter,
        // which supplies the pages.
        files = getIntent().getStringArrayListExtra("image_paths");
        String title = getIntent().getStringExtra("title");
        setToolBar(title);
        ViewPager mViewPager = findViewById(R.id.imageViewPager);
        RecordImagePagerAdapter pagerAdapter = new RecordImagePagerAdapter(this, files);
        mViewPager.setAdapter(pagerAdapter);

    }
}

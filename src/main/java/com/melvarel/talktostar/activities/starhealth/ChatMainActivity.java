/*
 * Chat hub with two tabs, recent threads and chat requests, plus a toolbar action that opens the
 * chat confirmation screen. A launch extra can start the pager on the requests tab.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.adapters.CustomViewPagerAdapter;
import com.melvarel.talktostar.fragments.ChatRecentThreadFragment;
import com.melvarel.talktostar.fragments.ChatRequestFragment;

public class ChatMainActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CustomViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_main);

        initViews();
        initControls();
        setToolBar(getResources().getString(R.string.chat));
        setBottomNavigation(3);
    }

    private void initViews(){
        findViewById(R.id.layoutArrowBack).setVisibility(View.GONE);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
    }

    private void initControls(){
        adapter = new CustomViewPagerAdapter(getSupportFragmentManager());
        // Tab order matters: index 0 is recent threads and index 1 is requests, which the extra
        // check below relies on.
        adapter.addFragment(new ChatRecentThreadFragment(), getResources().getString(R.string.chat));
        adapter.addFragment(new ChatRequestFragment(), getResources().getString(R.string.chat_request));

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // The extra must be both present and true. If it is absent or false, the pager stays on
        // the first tab.
        if (getIntent().hasExtra("fromChatRequestData") && getIntent().getBooleanExtra("fromChatRequestData", false)){
            viewPager.setCurrentItem(1);
        }
    }

    // The one way into ChatConfirmationActivity: asking a doctor for a chat now.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu.FIRST is the item id matched in onOptionsItemSelected. SHOW_AS_ACTION_ALWAYS keeps
        // the item in the toolbar rather than in the overflow menu.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.chat_confirmation).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            startActivity(new Intent(this, ChatConfirmationActivity.class));
            return true;
        }
        // Any other item, such as the home button, goes to the base handling.
        return super.onOptionsItemSelected(item);
    }
}

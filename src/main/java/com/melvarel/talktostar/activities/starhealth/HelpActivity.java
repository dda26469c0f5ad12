/*
 * Help screen that shows the app's version name, titles the toolbar and marks bottom-navigation
 * tab 1, next to the dashboard's tab 0.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.os.Bundle;
import android.widget.TextView;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.utilities.Utils;

public class HelpActivity extends BaseActivity {

    private TextView txtVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        txtVersion = findViewById(R.id.txtVersion);
        txtVersion.setText("Version " + Utils.getVersionName(this));
        setToolBar(getResources().getString(R.string.help));
        setBottomNavigation(1);
    }
}

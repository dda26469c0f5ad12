package com.melvarel.talktostar.activities.starhealth;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.material.button.MaterialButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.activities.LanguageActivity;

/**
 * Starts a new tele-consultation for the member selected on the dashboard. The call goes through
 * LanguageActivity in its first-run mode, which saves the language on a tap and opens the consent
 * screen with fromScreen 21. That screen's back returns here with CLEAR_TOP, so this activity is
 * not finished when the call flow starts.
 */
public class TeleCallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tele_call);
        // The title is the layout's own text.
        setToolBar();
        setBackNavigation();
        setBottomNavigation(0);

        MaterialButton btnStartCall = findViewById(R.id.btnStartCall);
        // No from_menu extra: LanguageActivity then runs its first-run branch.
        btnStartCall.setOnClickListener(view -> startActivity(new Intent(TeleCallActivity.this, LanguageActivity.class)));
    }
}

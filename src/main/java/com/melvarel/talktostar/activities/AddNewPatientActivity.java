package com.melvarel.talktostar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.melvarel.talktostar.R;

/**
 * Offers three ways to add a patient. Only the manual option gets a click handler here.
 */
public class AddNewPatientActivity extends BaseActivity {

    private Button readCard, scanQR, manual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_patient);
        setToolBar(getResources().getString(R.string.add_new_patient));
        setNavigationDrawer();
        initControls();
    }
    private void initControls()
    {
        readCard =findViewById(R.id.btn_read_card);
        scanQR = findViewById(R.id.btn_scanQR);
        manual = findViewById(R.id.btn_manual);
        // Opens the manual registration form on top of this screen.
        manual.setOnClickListener(v -> startActivity(new Intent(this,ManualRegistrationActivity.class)));
    }
}

/*
 * Opens the family-member history layout. On creation it reads a default filter label from
 * resources and keeps a reference to the filter chip group.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.chip.ChipGroup;
import com.melvarel.talktostar.R;

public class FamilyMemberHistory extends AppCompatActivity {

    private String serachFilter = "";
    private ChipGroup chipGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_member_history);

        initViews();
        initControls();
    }

    private void initViews() {
        serachFilter = getResources().getString(R.string.doctor_name);
        chipGroup = findViewById(R.id.chipGroup_filters);
    }

    private void initControls() {

    }
}

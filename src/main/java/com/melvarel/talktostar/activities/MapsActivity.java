package com.melvarel.talktostar.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.Appointment;
import com.melvarel.talktostar.utilities.Utils;

/**
 * Where the patient of the patient_data extra is: name, address and the city of the stored
 * coordinates. The app has no map of its own, so the button hands the coordinates to the device's
 * map app as a geo: link.
 */
public class MapsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        setToolBar(getResources().getString(R.string.location_text));

        Appointment appointment = getIntent().getParcelableExtra("patient_data");
        TextView txtPatientName = findViewById(R.id.txtPatientName);
        TextView txtAddress = findViewById(R.id.txtAddress);
        TextView txtLocation = findViewById(R.id.txtLocation);
        MaterialButton btnOpenMap = findViewById(R.id.btnOpenMap);

        txtPatientName.setText(appointment.getPatientName());
        txtAddress.setText(appointment.getAddress());

        // Same check as the appointment row: both coordinates must be present before parsing.
        if (!TextUtils.isEmpty(appointment.getLatitude()) && !TextUtils.isEmpty(appointment.getLongitude())) {
            double latitude = Double.parseDouble(appointment.getLatitude());
            double longitude = Double.parseDouble(appointment.getLongitude());
            txtLocation.setText(Utils.getCityFromLocation(this, latitude, longitude));
            btnOpenMap.setOnClickListener(view -> {
                // The pin is labelled with the patient's name, e.g. geo:13.7,100.5?q=13.7,100.5(Name).
                Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude
                        + "(" + Uri.encode(appointment.getPatientName()) + ")");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    showToast(getResources().getString(R.string.feature_not_available));
                }
            });
        } else {
            btnOpenMap.setVisibility(View.GONE);
        }
    }
}

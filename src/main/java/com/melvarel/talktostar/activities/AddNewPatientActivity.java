package com.melvarel.talktostar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.models.Appointment;

import java.io.IOException;

import cardreader.IdCardReader;
import qrscanner.QrScanner;

/**
 * Offers three ways to add a patient: by hand, from the ID card in the reader or from a scanned QR code.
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
        readCard.setOnClickListener(v -> {
            try {
                startActivity(new Intent(this, CardReaderRegisterActivity.class).putExtra("action", "registration")
                        .putExtra("card_details", IdCardReader.readDetails(this)).putExtra("bitmapImage", IdCardReader.readPhoto(this)));
            } catch (IOException e) {
                showToast(e.getMessage());
            }
        });
        // The QR code holds the patient as JSON with the keys of models.Appointment (patient_name, uid, sex, dob dd/MM/yyyy, address).
        scanQR.setOnClickListener(v -> {
            try {
                startActivity(new Intent(this, QRCodeRegistrationActivity.class).putExtra("appointment", new Gson().fromJson(QrScanner.scan(this), Appointment.class)));
            } catch (IOException | JsonParseException e) {
                showToast(e.getMessage());
            }
        });
    }
}

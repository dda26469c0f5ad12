/*
 * Collects a phone number, asks the server to send a one-time password to it, then hands the
 * number to OTPAuthenticationActivity. A GoogleApiClient with the Credentials API, auto-managed
 * with this activity's lifecycle, drives the phone-number hint picker. The first focus change on
 * the number field launches the picker, and onActivityResult puts the chosen number into the field
 * through setPhoneNumber. While the OTP request is in flight, the field and button are disabled,
 * and both callbacks re-enable them.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.button.MaterialButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.activities.AppCodeActivity;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;

import java.util.HashMap;

public class GenerateOTPActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set before the hint picker opens, so the picker is offered at most once per activity
     * instance, even if the user dismisses it.
     */
    private boolean autoSelection = false;
    private GoogleApiClient mCredentialsApiClient;
    /**
     * Request code that matches the picker's result in onActivityResult.
     */
    private static final int HINT = 1245;

    EditText edtPhoneNumber;
    MaterialButton btnGenerate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_otp);
        initViews();
        mCredentialsApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).enableAutoManage(this, this).addApi(Auth.CREDENTIALS_API).build();
    }

    public void requestPhoneNumber() {
        autoSelection = true;
        HintRequest hintRequest = new HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(mCredentialsApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), HINT, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
        }
    }

    public void setPhoneNumber(String number) {
        if (number != null) {
            // Strips a leading +91 so only the rest fills the field: +911234567890 becomes
            // 1234567890. Other numbers are used unchanged, and the cursor then moves to the end.
            if (number.startsWith("+91")) {
                edtPhoneNumber.setText(number.substring(3));
            } else {
                edtPhoneNumber.setText(number);
            }

            edtPhoneNumber.setSelection(edtPhoneNumber.getText().toString().length());
        }
    }

    private void initViews() {
        edtPhoneNumber = findViewById(R.id.edtPhoneNumber);
        btnGenerate = findViewById(R.id.btnGenerate);

        edtPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The listener fires on both focus gain and focus loss, so the first change either
                // way opens the picker.
                if (!autoSelection)
                    requestPhoneNumber();
            }
        });

        btnGenerate.setOnClickListener(view -> {
            // Only length is checked. Empty text and input shorter than 10 characters each get
            // their own toast, and anything longer is sent as typed.
            if (TextUtils.isEmpty(edtPhoneNumber.getText().toString())) {
                showToast(getResources().getString(R.string.enter_phone_number));
            } else if (edtPhoneNumber.getText().toString().length() < 10) {
                showToast(getResources().getString(R.string.enter_valid_phone));
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile_number", edtPhoneNumber.getText().toString());
                showAvLoading();
                hideKeyboard();
                // Blocks edits and repeat taps until a callback answers.
                edtPhoneNumber.setFocusable(false);
                btnGenerate.setClickable(false);
                DataManager.getDataManager().generateOTP(params, new RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String message) {
                        edtPhoneNumber.setFocusable(true);
                        btnGenerate.setClickable(true);
                        hideAvLoading();
                        showToast(message);
                        // CLEAR_TOP with NEW_TASK, plus finish, removes this screen from the back
                        // stack once the OTP is sent.
                        startActivity(new Intent(GenerateOTPActivity.this, OTPAuthenticationActivity.class)
                                .putExtra("phone_number", edtPhoneNumber.getText().toString())
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        // setFocusable(false) also clears focusable-in-touch-mode, so both are
                        // restored here to let the user edit and retry.
                        edtPhoneNumber.setFocusableInTouchMode(true);
                        edtPhoneNumber.setFocusable(true);
                        btnGenerate.setClickable(true);
                        hideAvLoading();
                        showToast(error);
                    }
                });
            }
        });
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("TiaMD ", "Connected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("TiaMD ", "GoogleApiClient is suspended with cause code: " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("TiaMD ", "GoogleApiClient failed to connect: " + connectionResult);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HINT) {
            if (resultCode == RESULT_OK) {
                // A picked credential's id holds the phone number. A cancelled picker only makes
                // the field focusable again.
                Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                String number = credential.getId();
                setPhoneNumber(number);
            } else {
                edtPhoneNumber.setFocusable(true);
            }
        }
    }

    /**
     * Counts taps on the logo over the activity's lifetime. The eighth tap resets the count and
     * opens AppCodeActivity through gotoFreshActivity.
     */
    private int tapCount = 0;

    public void onImageLogoClick(View view) {
        tapCount++;
        if (tapCount == 8) {
            tapCount = 0;
            gotoFreshActivity(AppCodeActivity.class);
        }
    }
}

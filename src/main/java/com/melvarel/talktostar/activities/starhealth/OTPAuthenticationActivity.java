/*
 * Checks the code entered for the number in the phone_number extra and sends it through
 * LoginPresenter together with the stored push token. The push token is fetched asynchronously in
 * onCreate, so a tap on verify before the fetch ends sends whatever token the session holds.
 * LoginView callbacks lead on from the check: onSuccessLogin saves the user and opens the
 * dashboard, onSuccessLoginFailed opens registration, and onError unlocks the button. The resend
 * link asks DataManager for a new code and unlocks itself on either outcome.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.models.User;
import com.melvarel.talktostar.presenters.LoginPresenter;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;
import com.melvarel.talktostar.views.LoginView;

import java.util.HashMap;

/**
 * Checks the OTP sent to the phone_number extra. A registered user goes on to the dashboard, a new
 * one ("301") to UserRegistrationActivity.
 */
public class OTPAuthenticationActivity extends BaseActivity implements LoginView {

    private EditText edtOtp;
    private MaterialButton btnVerify;
    private TextView txtResend;

    /**
     * Its callbacks arrive through the LoginView methods of this activity.
     */
    private LoginPresenter loginPresenter;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_authentication);
        // The number is both shown on screen and sent with verify and resend.
        phoneNumber = getIntent().getStringExtra("phone_number");
        loginPresenter = new LoginPresenter(this);
        initViews();

        // The push token is sent with the check and with the registration that may follow, as
        // LoginActivity does; on failure the session keeps its empty token.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            // A failure is only logged.
                            Log.w("", "getInstanceId failed", task.getException());
                            return;
                        }
                        // Only stored; a verify request sent earlier is not repeated with it.
                        Session.setFCMToken(task.getResult().getToken());
                    }
                });
    }

    private void initViews() {
        TextView txtPhoneNumber = findViewById(R.id.txtPhoneNumber);
        edtOtp = findViewById(R.id.edtOtp);
        btnVerify = findViewById(R.id.btnVerify);
        txtResend = findViewById(R.id.txtResend);

        txtPhoneNumber.setText(phoneNumber);

        btnVerify.setOnClickListener(view -> {
            // The code is sent as typed, with no empty check, alongside fixed app_type,
            // device_type and app_name values.
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", phoneNumber);
            params.put("otp", edtOtp.getText().toString());
            params.put("device_token", Session.getFCMToken());
            params.put("app_type", "Cart");
            params.put("device_type", "0");
            params.put("app_name", "starhealth");
            // Hidden again by onSuccessLogin, onSuccessLoginFailed or onError.
            showAvLoading();
            hideKeyboard();
            // Unlocked again by onError; on success this screen finishes.
            btnVerify.setClickable(false);
            loginPresenter.verifyOTP(params);
        });

        // Asks for a new code for the same number, as GenerateOTPActivity does.
        txtResend.setOnClickListener(view -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("mobile_number", phoneNumber);
            showAvLoading();
            // Locked while the request is pending; both callbacks unlock it, so repeated taps
            // cannot send overlapping requests.
            txtResend.setClickable(false);
            DataManager.getDataManager().generateOTP(params, new RetrofitCallback<String>() {
                @Override
                public void onSuccess(String message) {
                    txtResend.setClickable(true);
                    hideAvLoading();
                    showToast(message);
                }

                @Override
                public void onError(String error) {
                    txtResend.setClickable(true);
                    hideAvLoading();
                    showToast(error);
                }
            });
        });
    }

    @Override
    public void onSuccessLogin(User user) {
        hideAvLoading();
        // The user details are saved first, then SocketConnection gets this activity, and then the
        // dashboard opens. finish keeps this screen off the back stack.
        loginPresenter.saveUserDetails(user);
        SocketConnection.setUser(this);
        gotoFreshActivity(DashBoardActivity.class);
        finish();
    }

    /**
     * "301": the number is verified but has no profile yet. UserRegistrationActivity sends
     * Session.getUserId(), so the new user's id is stored first.
     */
    @Override
    public void onSuccessLoginFailed(User user) {
        hideAvLoading();
        Session.setUserId(user.getUserId());
        gotoFreshActivity(UserRegistrationActivity.class);
        finish();
    }

    @Override
    public void onError(String error) {
        // The base class reports the error; the button is made clickable again for another try.
        super.onError(error);
        btnVerify.setClickable(true);
        hideAvLoading();
    }
}

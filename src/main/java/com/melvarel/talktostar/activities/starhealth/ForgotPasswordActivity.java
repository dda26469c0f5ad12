/*
 * Password-recovery screen. The button sends the trimmed email to PassWordPresenter and shows a
 * wait indicator. The presenter answers through onSuccessForgot, which toasts and closes the
 * screen, or onError, which hides the indicator and toasts so the user can try again.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.android.material.button.MaterialButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.presenters.PassWordPresenter;
import com.melvarel.talktostar.views.PasswordView;

public class ForgotPasswordActivity extends BaseActivity implements PasswordView {

    private MaterialButton btnForgotPass;
    private EditText edtTextEmail;

    private PassWordPresenter passWordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password2);
        setToolBar(getResources().getString(R.string.forgot_password));
        passWordPresenter = new PassWordPresenter(this);
        btnForgotPass = findViewById(R.id.btnForgotPass);
        edtTextEmail = findViewById(R.id.edtTextEmail);


        btnForgotPass.setOnClickListener(view -> {
            // An empty field is rejected locally with a toast, and no request is made.
            if (!TextUtils.isEmpty(edtTextEmail.getText().toString())) {
                showLoading(this, getResources().getString(R.string.msg_please_wait));
                passWordPresenter.forgotPassWord(edtTextEmail.getText().toString().trim());
            } else {
                showToast(getResources().getString(R.string.please_enter_email));
            }
        });
    }


    @Override
    public void onSuccessForgot(String message) {
        hideLoading();
        showToast(message);
        finish();
    }

    @Override
    public void onError(String message) {
        super.onError(message);
        // The screen stays open after an error so the email can be corrected and resent.
        hideLoading();
        showToast(message);
    }
}

package com.melvarel.talktostar.activities.starhealth;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.android.material.button.MaterialButton;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.activities.BaseActivity;
import com.melvarel.talktostar.presenters.PassWordPresenter;
import com.melvarel.talktostar.views.PasswordView;

/**
 * Changes the password of the user_id extra: old and new password go to PassWordPresenter, and the
 * screen closes on success. The title is the layout's own text.
 */
public class PasswordChangeActivity extends BaseActivity implements PasswordView {

    private EditText edtOldPassword, edtNewPassword;
    private MaterialButton btnChangePassword;

    private PassWordPresenter passWordPresenter;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);
        setToolBar();
        setBackNavigation();
        userId = getIntent().getStringExtra("user_id");
        passWordPresenter = new PassWordPresenter(this);

        edtOldPassword = findViewById(R.id.edtOldPassword);
        edtNewPassword = findViewById(R.id.edtNewPassword);
        btnChangePassword = findViewById(R.id.btnChangePassword);

        btnChangePassword.setOnClickListener(view -> {
            if (TextUtils.isEmpty(edtOldPassword.getText().toString()) || TextUtils.isEmpty(edtNewPassword.getText().toString())) {
                showToast(getResources().getString(R.string.please_enter_password));
            } else {
                // Hidden again by onSuccessChange or onError.
                showLoading(this, getResources().getString(R.string.msg_please_wait));
                passWordPresenter.changePassWord(edtOldPassword.getText().toString(), edtNewPassword.getText().toString(), userId);
            }
        });
    }

    /**
     * Errors reach BaseActivity.onError, which hides the loading dialog and shows the message.
     */
    @Override
    public void onSuccessChange(String message) {
        hideLoading();
        showToast(message);
        finish();
    }
}

/*
 * Signs a user in by checking that both fields are filled, asking LoginPresenter to log in, and
 * opening the dashboard or the password-change screen depending on the callback. At creation it
 * also asks Firebase for the messaging token and stores it in Session. onSuccessResource copies
 * the server endpoints from app data into Session and DataManager. It then either starts a
 * certificate download or immediately re-inits DataManager and the socket connection; after a
 * download, the download-complete receiver does that same re-init. Eight taps on the logo open
 * AppCodeActivity.
 */
package com.melvarel.talktostar.activities;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.melvarel.talktostar.activities.starhealth.DashBoardActivity;
import com.melvarel.talktostar.activities.starhealth.ForgotPasswordActivity;
import com.melvarel.talktostar.activities.starhealth.PasswordChangeActivity;
import com.melvarel.talktostar.app.TiaPerpheralApp;
import com.melvarel.talktostar.models.AppData;
import com.melvarel.talktostar.models.User;
import com.melvarel.talktostar.presenters.LoginPresenter;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.LoginView;

public class LoginActivity extends BaseActivity implements LoginView {
    EditText userName, password;
    TextView txtForgot;
    MaterialButton signIn;


    LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();

        // The token request is asynchronous; on failure it is only logged and Session keeps its
        // previous token.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        Session.setFCMToken(token);

                    }
                });
    }

    private int tapCount = 0;

    /**
     * Runs for any download-complete broadcast while registered, and re-inits DataManager and the
     * socket, as the no-download branch does, but without stopping the service.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);

            DataManager.getDataManager().init();

            TiaPerpheralApp.getInstance().setSocketConnection();
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop so it only runs while the screen is visible.
        // These calls must stay paired, because unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered.
        registerReceiver(downloadReceiver, new
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(downloadReceiver);
    }

    private void fetchResources(String appdata) {
        // Shows the loader with an empty message; onSuccessResource or onError hides it.
        showLoading(this, "");
        loginPresenter.fetchResources(appdata, Utils.getVersionName(LoginActivity.this));

    }

    private void initViews() {
        loginPresenter = new LoginPresenter(this);
        userName = findViewById(R.id.edit_user_name);
        password = findViewById(R.id.edit_password);
        signIn = findViewById(R.id.btn_sign_in);
        txtForgot = findViewById(R.id.txtForgot);


        txtForgot.setOnClickListener(v -> {
            startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
        });

        signIn.setOnClickListener(v -> {
            if (validateFields()) {
                // An empty or null base URL means no app-code resources are loaded yet, so login
                // is blocked before any request is made.
                if (TextUtils.isEmpty(DataManager.getDataManager().BASE_URL)) {
                    showToast(getResources().getString(R.string.please_enter_correct_app_code));
                    return;
                }
                showLoading(LoginActivity.this, getResources().getString(R.string.logging_in));
                // The user name is trimmed but the password is sent exactly as typed.
                loginPresenter.login(userName.getText().toString().trim(), password.getText().toString());
            }
        });

    }

    private void setDialogChangeAppData() {
        Dialog appCodeDialog = new Dialog(LoginActivity.this);
        LayoutInflater inflater = LayoutInflater.from(LoginActivity.this);
        View switchAccount = inflater.inflate(R.layout.popup_change_appdata, null);
        final EditText editEdtextData = switchAccount.findViewById(R.id.edtTextData);
        Button btnOk = switchAccount.findViewById(R.id.btnOk);
        Button btnCancel = switchAccount.findViewById(R.id.btnCancel);
        appCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        appCodeDialog.setContentView(switchAccount);
        // The dialog can only be left through its buttons; OK passes the raw, untrimmed text on.
        appCodeDialog.setCancelable(false);
        appCodeDialog.show();
        btnOk.setOnClickListener(v -> {
            String appData = editEdtextData.getText().toString();
            appCodeDialog.cancel();
            fetchResources(appData);
        });

        btnCancel.setOnClickListener(v -> appCodeDialog.cancel());
    }

    private boolean validateFields() {
        // The check runs on untrimmed text, so a name made only of spaces passes here and is sent
        // as an empty string after trimming.
        if (TextUtils.isEmpty(userName.getText().toString())) {
            showToast(getResources().getString(R.string.please_enter_user_name));
            return false;
        }
        if (TextUtils.isEmpty(password.getText().toString())) {
            showToast(getResources().getString(R.string.please_enter_password));
            return false;
        }
        return true;

    }

    @Override
    public void onSuccessLogin(User user) {
        hideLoading();
        loginPresenter.saveUserDetails(user);
        SocketConnection.setUser(this);
        gotoFreshActivity(DashBoardActivity.class);
        // Finishing removes the login screen, so Back from the dashboard does not return here.
        finish();
    }

    @Override
    public void onSuccessLoginFailed(User user) {
        hideLoading();
        // "301": the password must be changed before the user can sign in.
        Intent intent = new Intent(this, PasswordChangeActivity.class);
        intent.putExtra("user_id", user.getUserId());
        intent.putExtra("from_login", true);
        // This screen stays open underneath, so the user returns to it after the password change.
        startActivity(intent);
    }

    @Override
    public void onSuccessResource(AppData appData, boolean isFromPreSave) {
        hideLoading();


        // The base URL is stored in both Session and DataManager so that the value persists and
        // the current DataManager uses it too.
        Session.setBaseUrl(appData.getBaseUrl());

        DataManager.getDataManager().setUrl(appData.getBaseUrl());
        DataManager.getDataManager().setNodeUrl(appData.getBaseUrlNode());

        Session.setNodeUrl(appData.getBaseUrlNode());
        Session.setSocketUrl(appData.getSocketUrl());
        Session.setTurnUrl(appData.getTurnUrl());
        Session.setTurnPass(appData.getTurnPassword());
        Session.setTurnUName(appData.getTurnUsereName());
        Session.setCertificatePath(appData.getCertificatePath());
        Session.setProjectType(appData.getProjectType());


        // A download starts only when a certificate path is set and no local copy exists; in that
        // case the re-init waits for the download-complete receiver.
        if (!TextUtils.isEmpty(Session.getCertificatePath()) &&
                !loginPresenter.isCertificateExistsOnLocal(Session.getCertificatePath())) {

            loginPresenter.downloadCertificate(Session.getCertificatePath());
        } else {

            DataManager.getDataManager().init();

            // Any earlier service is stopped before the socket connection is set up again.
            if (TiaPerpheralApp.intentService != null) {
                stopService(TiaPerpheralApp.intentService);
            }
            TiaPerpheralApp.getInstance().setSocketConnection();

        }
    }

    @Override
    public void onError(String msg) {
        hideLoading();
        showToast(msg);
    }


    // Eight taps on the logo open the app code screen
    public void onImageLogoClick(View view) {
        // The counter belongs to this activity instance and goes back to zero when it reaches 8;
        // for example, 16 taps open the screen twice.
        tapCount++;
        if (tapCount == 8) {
            tapCount = 0;
            gotoFreshActivity(AppCodeActivity.class);
        }
    }
}

/*
 * Lets the user enter an app code, prefilled from the session, and asks LoginPresenter for the
 * app's resources under that code and the app's version name. On success the returned base, node,
 * socket and group-call URLs, TURN credentials, certificate path and project type are written to
 * Session, and the base and node URLs also go to DataManager. DataManager is then initialised, any
 * running intent service is stopped and the socket connection is set up. After that the screen
 * moves to LoginActivity for the kiosk project type, or to GenerateOTPActivity for any other type.
 * When a certificate path is set but the file is not on the device, downloadReceiver takes over
 * these last steps once the download completes. Errors hide the spinner and show a toast.
 */
package com.melvarel.talktostar.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.GenerateOTPActivity;
import com.melvarel.talktostar.app.TiaPerpheralApp;
import com.melvarel.talktostar.models.AppData;
import com.melvarel.talktostar.presenters.LoginPresenter;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.LoginView;

public class AppCodeActivity extends BaseActivity implements LoginView {

    private BottomSheetBehavior bottomSheetBehaviorOptions;

    EditText edtTextData;
    Button btnContinue;
    private BroadcastReceiver connectionReciever;
    /**
     * Runs the same DataManager init and socket setup as the branch where the certificate already
     * exists locally, then moves on as that branch does. It is registered only between onStart and
     * onStop, so a download that completes while the screen is stopped triggers nothing here.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            DataManager.getDataManager().init();
            if (TiaPerpheralApp.intentService != null) {
                stopService(TiaPerpheralApp.intentService);
            }
            TiaPerpheralApp.getInstance().setSocketConnection();
            // Same routing as onSuccessResource: only the exact text kiosk leads to LoginActivity.
            gotoFreshActivity(Session.getProjectType().equals("kiosk") ? LoginActivity.class : GenerateOTPActivity.class);
            finish();
        }
    };
    private LoginPresenter loginPresenter;
    private FrameLayout frameLayoutOptions;
    private CoordinatorLayout parentLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_code);
        initViews();


    }

    /**
     * Maps each socket broadcast action to a status. Connected and reconnected (0 and 1) hide the
     * options bottom sheet. Disconnected and the two error actions (2 to 4) expand the sheet
     * unless it is already expanded.
     */
    private void registerReceiver() {

        connectionReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d("TiaMD ", "Call Fragment Broadcast Received" + action);


                // Stays -1 for any action that no case matches, and then neither branch below
                // changes the sheet.
                int status = -1;


                switch (action) {
                    case "com.tiatech.rapidresponzcph.Services.socketconnected":
                        status = 0;
                        break;
                    case "com.tiatech.rapidresponzcph.Services.socketReconnected":
                        status = 1;

                        break;
                    case "com.tiatech.rapidresponzcph.Services.socketdisconnected":
                        status = 2;
                        break;
                    case "connect_error":
                        status = 3;
                        break;
                    case "com.tiatech.rapidresponzcph.Services.socketReConnectError":
                        status = 4;
                        break;
                }

                if (status == 0 || status == 1) {
                    bottomSheetBehaviorOptions.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else if (status == 2 || status == 3 || status == 4) {
                    // The state check avoids setting the sheet to expanded again when it already
                    // is.
                    if (bottomSheetBehaviorOptions.getState() != BottomSheetBehavior.STATE_EXPANDED)
                        bottomSheetBehaviorOptions.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tiatech.rapidresponzcph.Services.socketconnected");
        intentFilter.addAction("com.tiatech.rapidresponzcph.Services.socketdisconnected");
        intentFilter.addAction("com.tiatech.rapidresponzcph.Services.socketReconnected");
        intentFilter.addAction("com.tiatech.rapidresponzcph.Services.socketConnectError");
        intentFilter.addAction("com.tiatech.rapidresponzcph.Services.socketReConnectError");

        registerReceiver(connectionReciever, intentFilter);

    }

    private void initViews() {
        loginPresenter = new LoginPresenter(this);
        edtTextData = findViewById(R.id.edtTextData);
        btnContinue = findViewById(R.id.btnContinue);
        // Prefills the field with the code stored in Session.
        edtTextData.setText(Session.getAppCode());
        btnContinue.setOnClickListener(v -> {
            // The text is sent as typed, with no check for emptiness.
            fetchResources(edtTextData.getText().toString());
        });


    }

    private void fetchResources(String appCode) {
        // The spinner stays up until onSuccessResource or onError hides it.
        showLoading(AppCodeActivity.this, getResources().getString(R.string.msg_please_wait));
        loginPresenter.fetchResources(appCode, Utils.getVersionName(AppCodeActivity.this));
    }

    @Override
    public void onSuccessResource(AppData appData, boolean isVersionUpdated) {
        hideLoading();
        // Base and node URLs are written both to Session and to the DataManager instance, so both
        // hold the new endpoints before init runs.
        Session.setBaseUrl(appData.getBaseUrl());
        DataManager.getDataManager().setUrl(appData.getBaseUrl());
        DataManager.getDataManager().setNodeUrl(appData.getBaseUrlNode());
        Session.setNodeUrl(appData.getBaseUrlNode());

        Session.setSocketUrl(appData.getSocketUrl());
        Session.setTurnUrl(appData.getTurnUrl());
        Session.setTurnPass(appData.getTurnPassword());
        Session.setTurnUName(appData.getTurnUsereName());

        // Stored before the check below, which reads the path back from Session rather than from
        // appData.
        Session.setCertificatePath(appData.getCertificatePath());
        Session.setProjectType(appData.getProjectType());
        Session.setJitsiUrl(appData.getApiGroupCallURL());

        // TextUtils.isEmpty is true for null as well as empty text, so either one means no
        // certificate and goes straight to init.
        if (!TextUtils.isEmpty(Session.getCertificatePath())) {

            // No init happens here; downloadReceiver runs it and moves on when DownloadManager
            // reports a completed download, so the screen stays until then.
            if (!loginPresenter.isCertificateExistsOnLocal(Session.getCertificatePath())) {
                loginPresenter.downloadCertificate(Session.getCertificatePath());
                return;
            } else {
                // The certificate is already on the device, so init runs here, as in the branch
                // with no certificate path.
                DataManager.getDataManager().init();
                if (TiaPerpheralApp.intentService != null) {
                    stopService(TiaPerpheralApp.intentService);
                }
                TiaPerpheralApp.getInstance().setSocketConnection();
            }
        } else {
            DataManager.getDataManager().init();
            if (TiaPerpheralApp.intentService != null) {
                stopService(TiaPerpheralApp.intentService);
            }
            TiaPerpheralApp.getInstance().setSocketConnection();
        }

        // Runs once init has run. finish() removes this screen from the back stack.
        gotoFreshActivity(Session.getProjectType().equals("kiosk") ? LoginActivity.class : GenerateOTPActivity.class);
        finish();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The filter matches only DownloadManager's completion broadcast, so other downloads that
        // complete while the screen is visible also trigger the receiver.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    }

    @Override
    protected void onStop() {
        super.onStop();

        unregisterReceiver(downloadReceiver);

    }

    @Override
    public void onError(String msg) {
        hideLoading();
        // Only the spinner is hidden, so the user stays on this screen and can try again.
        showToast(msg);
    }
}

/*
 * Splash screen that waits for a network connection, fetches server resources (base and node URLs,
 * socket and TURN settings, certificate path, project type, group-call URL) through
 * LoginPresenter, stores them in Session and DataManager, then either shows an update prompt or
 * routes onward. onStart registers a connectivity receiver and a download-complete receiver, and
 * onStop unregisters both. networkAvailable creates the presenter and starts the fetch, and a
 * permission result can restart it. When a certificate must be downloaded first, the choice
 * between prompt and navigation is deferred to downloadReceiver, with pendingUpdateAvailable
 * carrying the update flag across that wait.
 */
package com.melvarel.talktostar.activities;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.ChatActivity;
import com.melvarel.talktostar.activities.starhealth.ChatMainActivity;
import com.melvarel.talktostar.activities.starhealth.DashBoardActivity;
import com.melvarel.talktostar.activities.starhealth.GenerateOTPActivity;
import com.melvarel.talktostar.app.TiaPerpheralApp;
import com.melvarel.talktostar.models.AppData;
import com.melvarel.talktostar.presenters.LoginPresenter;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.utilities.NetworkStateReceiver;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.LoginView;

public class SplashActivity extends BaseActivity implements LoginView, NetworkStateReceiver.NetworkStateReceiverListener {
    private final int SPLASH_DISPLAY_LENGTH = 2000;
    private NetworkStateReceiver networkStateReceiver;
    LoginPresenter loginPresenter;
    /**
     * Set to true just before the update dialog is shown; only the No button sets it back to
     * false.
     */
    private boolean isUpdateAvailablePrompt = false;
    /**
     * Holds onSuccessResource's updateAvailable while the certificate downloads, so
     * downloadReceiver can still decide between the prompt and navigation.
     */
    private boolean pendingUpdateAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onStart() {
        super.onStart();
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        // Both receivers are registered here and unregistered in onStop, so they are live only
        // between start and stop.
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // On every start the selected user and patient are reset to the logged-in user and
        // patient.
        Session.setSelectedUserId(Session.getUserId());
        Session.setSelectedPatientId(Session.getLoginPatientId());
    }

    @Override
    public void networkAvailable() {
        Log.d("starhealthsocket", "networkAvailable: ");
        // A fresh presenter is built on each callback; onRequestPermissionsResult and
        // onSuccessResource use this field, so they rely on this method having run first.
        loginPresenter = new LoginPresenter(this);
        // The fetch starts here only when askForPermissions returns true; otherwise it waits for a
        // permission result with request code 1.
        if (Utils.askForPermissions(this))
            loginPresenter.fetchResources(Session.getAppCode(), Utils.getVersionName(this));
    }

    private int reqCode = 1;

    @Override
    public void networkUnavailable() {
        showToast(TiaPerpheralApp.getAppContext().getResources().getString(R.string.net_connection_error));
        Log.d("starhealthsocket", "networkUnavailable: ");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied entry returns without fetching and leaves the splash on screen, e.g.
        // results [GRANTED, DENIED] stop at i = 1.
        if (reqCode == requestCode) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    return;
                }
            }
            loginPresenter.fetchResources(Session.getAppCode(), Utils.getVersionName(this));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any exception while removing the connectivity receiver is swallowed; the download
        // receiver below is unregistered outside this try.
        try {
            networkStateReceiver.removeListener(this);
            this.unregisterReceiver(networkStateReceiver);
        } catch (Exception ignored) {
        }

        unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSuccessResource(AppData resource, boolean updateAvailable) {
        // The base and node URLs go both to Session and to the DataManager instance.
        Session.setBaseUrl(resource.getBaseUrl());
        DataManager.getDataManager().setUrl(resource.getBaseUrl());
        DataManager.getDataManager().setNodeUrl(resource.getBaseUrlNode());
        Session.setNodeUrl(resource.getBaseUrlNode());
        Session.setSocketUrl(resource.getSocketUrl());
        Session.setTurnUrl(resource.getTurnUrl());
        Session.setTurnPass(resource.getTurnPassword());
        Session.setTurnUName(resource.getTurnUsereName());
        Session.setCertificatePath(resource.getCertificatePath());
        Session.setProjectType(resource.getProjectType());
        Session.setJitsiUrl(resource.getApiGroupCallURL());

        // Three outcomes: a non-empty path whose file is not yet local triggers a download, and
        // the decision waits for downloadReceiver; a path already on disk, or an empty path, goes
        // straight to the update prompt or to navigation.
        if (!TextUtils.isEmpty(Session.getCertificatePath())) {
            if (!loginPresenter.isCertificateExistsOnLocal(Session.getCertificatePath())) {
                pendingUpdateAvailable = updateAvailable;
                loginPresenter.downloadCertificate(Session.getCertificatePath());
            } else {
                if (updateAvailable)
                    showUpdateAvailablePrompt();
                else
                    doNavigation();
            }
        } else {
            if (updateAvailable)
                showUpdateAvailablePrompt();
            else
                doNavigation();
        }
    }

    @Override
    public void onError(String error) {
        showToast(error);
    }

    /**
     * An empty session id means not logged in, so the OTP screen (the kiosk's login screen) is opened. Otherwise the launch
     * extras pick the chat or dashboard route.
     */
    private void doNavigation() {
        // Networking is reinitialised, any running intentService is stopped and the socket
        // connection is set up before any screen is chosen.
        DataManager.getDataManager().init();
        if (TiaPerpheralApp.intentService != null)
            stopService(TiaPerpheralApp.intentService);
        TiaPerpheralApp.getInstance().setSocketConnection();
        if (Session.getSessionId().isEmpty()) {
            // Project type "kiosk" opens LoginActivity and any other value opens
            // GenerateOTPActivity.
            gotoFreshActivity(Session.getProjectType().equals("kiosk") ? LoginActivity.class : GenerateOTPActivity.class);
            finish();
        } else {
            if (getIntent().hasExtra("fromChatAcceptData") && getIntent().getBooleanExtra("fromChatAcceptData", false)) {
                Log.d("starhealthsocket", "doNavigation: fromChatAcceptData");
                // Both activities are started together, so DashBoardActivity sits below
                // ChatActivity and back from chat returns to the dashboard.
                Intent[] multipleIntents = {new Intent(TiaPerpheralApp.appContext, DashBoardActivity.class), new Intent(TiaPerpheralApp.appContext, ChatActivity.class)};
                startActivities(multipleIntents);
                finish();
            } else if (getIntent().hasExtra("fromChatRequestData") && getIntent().getBooleanExtra("fromChatRequestData", false)) {
                Log.d("starhealthsocket", "doNavigation: fromChatRequestData");
                Intent intent = new Intent(SplashActivity.this, ChatMainActivity.class);
                intent.putExtra("fromChatRequestData", true);
                startActivity(intent);
                finish();
            } else {
                gotoFreshActivity(DashBoardActivity.class);
                finish();
            }
        }
    }

    private void showUpdateAvailablePrompt() {
        LayoutInflater factory = LayoutInflater.from(SplashActivity.this);
        final View deleteDialogView = factory.inflate(R.layout.confirmation_screen, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(SplashActivity.this);
        adb.setView(deleteDialogView);
        final Button btnOk = deleteDialogView.findViewById(R.id.btnOk);
        final Button btnNo = deleteDialogView.findViewById(R.id.btnCancel);
        final TextView message = deleteDialogView.findViewById(R.id.txtHead);
        TextView titleTextView = deleteDialogView.findViewById(R.id.txtHeadData);
        titleTextView.setText(getResources().getString(R.string.app_name));
        message.setText(getResources().getString(R.string.update_available));
        isUpdateAvailablePrompt = true;
        final AlertDialog alertDialog = adb.create();
        // A colour of 0 is fully transparent, so only the inflated layout's own background shows.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // The dialog cannot be cancelled, so it closes only through OK, which opens the store
        // listing and dismisses it, or No, which also finishes the splash.
        alertDialog.setCancelable(false);
        alertDialog.show();
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String appPackageName = getPackageName();
                try {
                    // The market scheme is tried first; if no app handles it,
                    // ActivityNotFoundException falls back to the store's web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                alertDialog.dismiss();
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isUpdateAvailablePrompt = false;
                alertDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Fires for any completed download while registered; the download id is not compared, so any
     * finished download moves the splash on. This is the only way forward after
     * downloadCertificate, and it shows the update prompt when an update was reported.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            // Networking and the socket are set up before the choice; doNavigation repeats both
            // steps.
            DataManager.getDataManager().init();
            TiaPerpheralApp.getInstance().setSocketConnection();
            if (pendingUpdateAvailable)
                showUpdateAvailablePrompt();
            else
                doNavigation();
        }
    };
}

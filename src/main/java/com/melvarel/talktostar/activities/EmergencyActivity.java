/*
 * Runs an emergency-call screen. Tapping the emergency image opens patient selection, and its
 * result opens a dialog where the user enters a message and a location. Sending starts a five-step
 * countdown: a Timer ticks on its own thread, and each tick is posted to the main thread through a
 * shared Handler. Cancel stops and resets the countdown, while Skip or reaching zero calls
 * emergencyAction. When the socket is connected, emergencyAction opens CallConfirmationActivity
 * with the message, patient id and location; otherwise it asks the app to reconnect and shows a
 * toast. A broadcast receiver, registered in onResume and removed in onPause, plays a sound when a
 * new-message broadcast arrives.
 */
package com.melvarel.talktostar.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.location.LocationServices;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.app.TiaPerpheralApp;
import com.melvarel.talktostar.models.Patient;
import com.melvarel.talktostar.utilities.OnSingleClickListener;
import com.melvarel.talktostar.utilities.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class EmergencyActivity extends BaseActivity {


    /**
     * Permission array passed to ActivityCompat.requestPermissions by makeCall when CALL_PHONE has
     * not been granted.
     */
    private static final String[] MANDATORY_PERMISSIONS = {
            Manifest.permission.CALL_PHONE,
    };
    private int backButtonCount;

    TextView countDownText;
    ImageView imageEmergency;
    RelativeLayout emergencyCountdownLayout;
    Button buttonEmergencyCancel, buttonEmergencySkip;
    TextView emergencyText, emergencyCancelText, emergencyDetailsText;
    Timer timer;
    TimerTask timerTask;
    /**
     * Created while the activity is constructed, so it is bound to the main looper; Runnables
     * posted from the Timer thread therefore run where the views may be touched.
     */
    final Handler handler = new Handler();
    LinearLayout emergencyBottomLayout;
    /**
     * Seconds left on the countdown. It starts at 5, and both stopTimerTask and the cancel handler
     * put it back to 5.
     */
    int countText = 5;
    DrawerLayout drawer;
    /**
     * Captured from the dialog when Send is pressed, then read by emergencyAction when it fills
     * the call intent.
     */
    String message = "", location = "";

    /**
     * Patient returned by PatientSelectionActivity. It is kept between selections so that a
     * back-press result (20001) can reuse an earlier choice, and it is cleared on cancel and after
     * a call is launched.
     */
    private Patient thisPatient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency);
        // Records this screen in the app-wide static currentActivity field.
        TiaPerpheralApp.currentActivity = this;
        Utils.cancelAllNotifications();
        setToolBar(getResources().getString(R.string.emergency_call));
        setNavigationDrawer();

        countDownText = findViewById(R.id.txtVw_emergency_countdown);
        imageEmergency = findViewById(R.id.image_emergency);
        emergencyCountdownLayout = findViewById(R.id.emergency_countdown_layout);
        emergencyBottomLayout = findViewById(R.id.emergency_bottom);
        buttonEmergencyCancel = findViewById(R.id.button_emergency_cancel);
        buttonEmergencySkip = findViewById(R.id.button_emergency_skip);
        buttonEmergencySkip = findViewById(R.id.button_emergency_skip);
        emergencyText = findViewById(R.id.emergency_text);
        emergencyCancelText = findViewById(R.id.emergency_cancel_text);
        emergencyDetailsText = findViewById(R.id.emergency_details_text);

        Utils.askForPermissions(this);

        Utils.showLocationSettingsAlert(EmergencyActivity.this);
        Intent intent1 = new Intent(getApplicationContext(), LocationServices.class);
        startService(intent1);

        imageEmergency.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                Intent intent = new Intent(EmergencyActivity.this, PatientSelectionActivity.class);
                // Request code 10000 is the one onActivityResult matches; PatientSelectionActivity
                // answers with result code 20000 or 20001.
                startActivityForResult(intent, 10000);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds and registers a new receiver on every resume. onPause unregisters it, so at most
        // one is active at a time.
        registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mReceiver was assigned by registerReceiver in the onResume that always precedes this
        // pause.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 10000: patient selection request; 20000: patient selected; 20001: back pressed on patient selection
        if (requestCode == 10000 && (resultCode == 20000 || resultCode == 20001)) {

            // Without a network the dialog is never shown: only a toast appears, and the countdown
            // does not start.
            if (Utils.isNetworkOnline(TiaPerpheralApp.appContext)) {

                LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.popup_emergency_message, null);
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                dialog.setView(view);
                final AlertDialog addAlertDialog = dialog.create();
                addAlertDialog.show();

                Button buttonSend = view.findViewById(R.id.buttonSend);
                Button buttonPatientList = view.findViewById(R.id.buttonPatientList);
                EditText editMessage = view.findViewById(R.id.edit_message);
                TextView patientText = view.findViewById(R.id.edit_patient);
                EditText editLocation = view.findViewById(R.id.edit_location);

                // A real selection carries the patient as a parcelable extra. The MRN line is
                // hidden when the MRN is empty, for example "" gives GONE.
                if (resultCode == 20000) {

                    thisPatient = data.getParcelableExtra("patient");
                    patientText.setVisibility(thisPatient.getMrn().contentEquals("") ? View.GONE : View.VISIBLE);
                    patientText.setText(thisPatient.getMrn());

                } else if (resultCode == 20001) {

                    // Back was pressed and nothing was chosen before, so an empty Patient is used
                    // and the patient controls are hidden. When a patient was chosen earlier, its
                    // MRN is shown again.
                    if (thisPatient == null) {
                        thisPatient = new Patient();
                        buttonPatientList.setVisibility(View.GONE);
                        patientText.setVisibility(View.GONE);
                    } else {
                        patientText.setVisibility(thisPatient.getMrn().contentEquals("") ? View.GONE : View.VISIBLE);
                        patientText.setText(thisPatient.getMrn());
                    }
                }

                // Prefilled with the location stored in Session; the user may edit it before
                // sending.
                editLocation.setText(Session.getLocation());

                buttonPatientList.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent intent = new Intent(EmergencyActivity.this, PatientSelectionActivity.class);
                                startActivityForResult(intent, 10000);
                                // Reopens patient selection and closes this dialog; the new result
                                // builds a fresh dialog through this same method.
                                addAlertDialog.dismiss();

                            }
                        });
                buttonSend.setOnClickListener(
                        new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View view) {
                                // Reads the message and location before the countdown starts,
                                // because emergencyAction later uses these fields and not the
                                // dialog.
                                addAlertDialog.dismiss();
                                message = editMessage.getText().toString();
                                location = editLocation.getText().toString();

                                onEmergencyButtonClick();

                                Utils.hideSoftKeyboard(EmergencyActivity.this);
                            }
                        });

                // With outside touches and Back both disabled, the dialog can only be left through
                // Send or Patient List.
                addAlertDialog.setCanceledOnTouchOutside(false);
                addAlertDialog.setCancelable(false);
            } else {
                Toast toast = Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Switches to the countdown views first, then starts the timer that drives them.
     */
    public void onEmergencyButtonClick() {
        toggleLayout(true);
        startTimer();

    }

    /**
     * true hides the emergency image, bottom bar and emergency text, and shows the countdown,
     * Cancel, Skip and the cancel and details texts; false restores the idle layout.
     */
    void toggleLayout(boolean isShowCountDown) {
        if (isShowCountDown) {

            imageEmergency.setVisibility(View.GONE);
            imageEmergency.setVisibility(View.GONE);
            emergencyBottomLayout.setVisibility(View.GONE);

            emergencyCountdownLayout.setVisibility(View.VISIBLE);
            buttonEmergencyCancel.setVisibility(View.VISIBLE);
            buttonEmergencySkip.setVisibility(View.VISIBLE);

            emergencyText.setVisibility(View.GONE);
            emergencyCancelText.setVisibility(View.VISIBLE);
            emergencyDetailsText.setVisibility(View.VISIBLE);
        } else {

            imageEmergency.setVisibility(View.VISIBLE);
            emergencyBottomLayout.setVisibility(View.VISIBLE);

            emergencyCountdownLayout.setVisibility(View.GONE);
            buttonEmergencyCancel.setVisibility(View.GONE);
            buttonEmergencySkip.setVisibility(View.GONE);

            emergencyText.setVisibility(View.VISIBLE);
            emergencyCancelText.setVisibility(View.GONE);
            emergencyDetailsText.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the countdown, resets the counter to 5 and clears the message and patient. location is
     * left as it is, because the next Send overwrites it from the dialog.
     */
    public void onEmergencyCancelClick(View view) {
        stopTimerTask();
        countText = 5;
        message = "";
        thisPatient = null;
        toggleLayout(false);
    }

    /**
     * Skips the rest of the countdown; emergencyAction stops the timer itself.
     */
    public void onEmergencySkipClick(View view) {
        emergencyAction();
    }

    public void startTimer() {
        // Cancels any running timer first, so a second start never leaves two timers ticking on
        // countText.
        stopTimerTask();
        timer = new Timer();
        countDownText.setText(String.valueOf(countText));
        initializeTimerTask();
        // The first tick comes after 100 ms and then one every 1000 ms. Tick 1 shows 5 and lowers
        // it to 4, ticks 2 to 5 count down to 0, and tick 6, about 5.1 s after start, shows 0 and
        // fires emergencyAction.
        timer.schedule(timerTask, 100, 1000);
    }

    public void stopTimerTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
            // countText is reset only when a timer actually existed.
            countText = 5;
        }
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {

                // The Timer thread must not touch views, so the display and the countText update
                // run on the main thread; countText is read and changed only there.
                handler.post(new Runnable() {
                    public void run() {
                        countDownText.setText(String.valueOf(countText));
                        // At zero, emergencyAction cancels the timer. The return keeps countText
                        // from dropping below zero.
                        if (countText <= 0) {
                            emergencyAction();
                            return;
                        }

                        --countText;

                    }
                });
            }
        };
    }

    private void emergencyAction() {
        stopTimerTask();
        // When not connected, the app is told to reconnect and the timer stays stopped with the
        // countdown views still visible; Cancel restores the idle layout.
        if (SocketConnection.isConnected()) {
            toggleLayout(false);

            Intent intent = new Intent(EmergencyActivity.this, CallConfirmationActivity.class);
            // Extras handed to CallConfirmationActivity: the initiator and emergency flags, plus
            // the captured message, patient id and location.
            intent.putExtra("isInitiater", true);
            intent.putExtra("callFromEmergency", true);
            intent.putExtra("message", message);
            intent.putExtra("patientId", thisPatient.getId());
            intent.putExtra("location", location);
            startActivity(intent);

            // Clears the patient once the call screen is launched, so a later back-press result
            // takes the empty-Patient branch again.
            thisPatient = null;

        } else {
            TiaPerpheralApp.getInstance().setSocketConnection();
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connecting_to_server_failed), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public void onChatClick(View view) {
        Toast toast = Toast.makeText(EmergencyActivity.this, getString(R.string.feature_not_available), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Opens the contact list screen in place of placing a call from here.
     */
    public void onPhoneClick(View view) {

        Log.d("TiaMD ", "Phone Click");

        Intent intent = new Intent(EmergencyActivity.this, UserGroupContactActivity.class);
        startActivity(intent);
    }

    /**
     * Places the call only if CALL_PHONE was already granted when checked. On API 23 and above
     * without the permission, it only requests it, with request code 1, and does not call.
     */
    void makeCall() {
        String uri = "tel:5550199000";
        Intent emergencycall = new Intent(Intent.ACTION_CALL);
        emergencycall.setData(Uri.parse(uri));
        final int permissionCheckStatus = ContextCompat.checkSelfPermission(EmergencyActivity.this, Manifest.permission.CALL_PHONE);
        if (Build.VERSION.SDK_INT >= 23 && permissionCheckStatus != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, MANDATORY_PERMISSIONS, 1);
        }
        if (permissionCheckStatus == PackageManager.PERMISSION_GRANTED) {
            startActivity(emergencycall);
        }
    }

    /**
     * Opens the video call priority list.
     */
    public void onVideoClick(View view) {

        startActivity(new Intent(EmergencyActivity.this, VideoCallPriorityListActivity.class));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // BroadCast Receiver to receive new messages
    private BroadcastReceiver mReceiver;

    /**
     * Makes a new receiver for the one new-message action; its switch has a single case, which
     * plays the notification sound and vibration.
     */
    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                Log.d("TiaMD ", "Broadcast Received" + action);

                switch (action) {
                    case "com.tiatech.rapidresponzcph.Services.newmessage":
                        Utils.playNotificationSoundVibrate();
                        break;
                }

            }
        };
        IntentFilter intentFilter = new IntentFilter("com.tiatech.rapidresponzcph.Services.newmessage");
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background, leaving this activity in place.
        moveTaskToBack(true);
    }

}

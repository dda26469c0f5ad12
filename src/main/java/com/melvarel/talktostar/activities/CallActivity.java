/*
 * Shows an incoming-call screen over the lock screen, plays the default ringtone and gives the
 * user one minute to answer. Accepting stops the ringing and opens MeetingActivity. Rejecting, or
 * letting the minute run out, tells the caller through SocketConnection.rejectCallFromMember, then
 * clears the session call flags and closes the screen. A broadcast receiver also closes the screen
 * when an accepted or hangup broadcast names this call's broadcast id. The call comes from the
 * application singleton's CallEvent, which setData reads once in onCreate.
 */
package com.melvarel.talktostar.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Services.SocketService;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.app.TiaPerpheralApp;
import com.melvarel.talktostar.models.CallEvent;
import com.melvarel.talktostar.utilities.OnSingleClickListener;

public class CallActivity extends BaseActivity {

    private boolean isRinging = false;
    private TextView textViewName;
    private Ringtone currentRingtone;
    private MediaPlayer mMediaPlayer;
    private CountDownTimer countDownTimer;
    private ImageView imgViewAcceptCall, imgViewRejectCall;
    /**
     * Replaced in setData by the app's call event, which may be null; every use checks for null
     * before reading the sender or broadcast id.
     */
    private CallEvent callEvent = new CallEvent();
    private BroadcastReceiver mReceiver;
    private TextView patientMrn,patientName,patientLocation,patientAgeGender;
    private LinearLayout layoutCallDetails;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Together these flags show the call over the keyguard, wake the screen and keep it lit
        // while the phone rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_call);
        // Stores this screen in a static field on the app class, so other code can reach the call
        // screen that is showing.
        TiaPerpheralApp.currentActivity=this;
        Log.d("starhealthsocket","onCreate: CallActivity");
        isRinging = true;
        initControls();
        setData();
        registerReceiver();

    }

    private void setData(){
        callEvent =  TiaPerpheralApp.getInstance().getCallEvent();
        // With no call event, the name label keeps its layout text and the reject paths send
        // nothing to a caller.
        if(callEvent != null){
        textViewName.setText(callEvent.getSenderName());

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ringing and the timer start in onStart and stop in onStop, so a screen that comes back
        // to the foreground rings again and gets a fresh full minute.
        startRinging();
        startimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("starhealthsocket","onStop: ");
        stopTimer();
        cutMediaPlayer();
    }

    private void initControls() {

        textViewName = findViewById(R.id.textName);
        patientName = findViewById(R.id.patientName);
        patientMrn = findViewById(R.id.patientMrn);
        patientAgeGender = findViewById(R.id.patientAgeGender);
        patientLocation = findViewById(R.id.patientLocation);
        layoutCallDetails = findViewById(R.id.layoutCallDetails);



        imgViewAcceptCall = findViewById(R.id.imgViewAcceptCall);
        imgViewRejectCall = findViewById(R.id.imgViewRejectCall);

        imgViewAcceptCall.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onClickAcceptCall();
            }
        });

        imgViewRejectCall.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onClickRejectCall();
            }
        });
    }


    private void registerReceiver(){
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Both actions share one branch, and the broadcast's "emergency_id" extra decides
                // whether this screen reacts.
                switch (action) {
                    case SocketService.NOTIFICATION_ACCEPTED:
                    case "com.tiatech.rapidresponzcph.Services.notificationhangup":
                        if ((callEvent != null) && (callEvent.getBroadcastId() != null)) {
                            // Only a broadcast for this exact call closes the screen; broadcasts
                            // about other calls are ignored.
                            if (callEvent.getBroadcastId().contentEquals(intent.getStringExtra("emergency_id"))) {
                                Log.d("starhealthsocket","onReceive: "+"NOTIFICATION_ACCEPTED");
                                // Uses rejectCall and not rejectCallFromMember, so nothing is sent
                                // to the caller, because the call was answered or ended elsewhere.
                                rejectCall();
                            }
                        }
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(SocketService.NOTIFICATION_ACCEPTED);
        intentFilter.addAction("com.tiatech.rapidresponzcph.Services.notificationhangup");
        // Registered once in onCreate; the accept and reject clicks unregister it, and onDestroy
        // tries again and catches the resulting exception.
        registerReceiver(mReceiver,intentFilter);
    }

    public void onClickAcceptCall() {
        Log.d("starhealthsocket","onClickAcceptCall : unregisterReceiver");
        unregisterReceiver(mReceiver);
            isRinging = false;
                stopRinging();
                Intent intent = new Intent(this, MeetingActivity.class);
                // Meeting screen starts in a new task, and this screen finishes right after, so
                // back does not return to the ringing UI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                this.finish();
    }

    public void onClickRejectCall() {
        if (callEvent != null) {
            // The current user's id and the caller's sender field tell the server who declined and
            // whom to notify.
            SocketConnection.rejectCallFromMember(Session.getUserId(),callEvent.getSender());
        }
        Log.d("starhealthsocket","onClickRejectCall : unregisterReceiver");
        unregisterReceiver(mReceiver);
        stopRinging();
        // rejectCall calls stopRinging again, which does no harm because stopTimer null-checks and
        // cutMediaPlayer checks isPlaying.
        rejectCall();
    }

    private void stopRinging() {
        stopTimer();
        cutMediaPlayer();
    }

    private void cutMediaPlayer() {
        try {
            // Stops the ringtone only while it is playing; a player in a bad state throws
            // IllegalStateException, which is printed and ignored.
            if ((currentRingtone != null) && currentRingtone.isPlaying()) {
                currentRingtone.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The receiver may already be gone after an accept or reject click; the second
            // unregister throws IllegalArgumentException, which the catch absorbs.
            unregisterReceiver(mReceiver);
            Log.d("starhealthsocket","onDestroy : unregisterReceiver");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Log.d("starhealthsocket","onDestroy: ");
    }

    private void startRinging()
    {
        try {
            // If no default ringtone exists, getRingtone can return null, and the catch swallows
            // the resulting exception, so the screen still shows, just without sound.
            currentRingtone = RingtoneManager.getRingtone(this, RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE));
            if(!currentRingtone.isPlaying()){
                currentRingtone.play();
            }
            Log.d("starhealthsocket","startRinging: ");
        }catch (Exception e){
            Log.d("","startRinging: ");
        }
    }

    private void startimer() {
        // 1*60*1000 gives 60000 ms with a 1000 ms tick; onTick does nothing, so only onFinish
        // matters, after one minute.
        countDownTimer = new CountDownTimer(1*60*1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                // Timeout acts like pressing reject but leaves the receiver registered; onDestroy
                // removes it when finish runs.
                if (callEvent != null) {
                    SocketConnection.rejectCallFromMember(Session.getUserId(),callEvent.getSender());
                }
                Log.d("starhealthsocket","countDownTimer Finish: ");
                stopRinging();
                rejectCall();
            }
        }.start();
    }
    private void stopTimer(){
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Nulling the field makes later calls from onStop, stopRinging and rejectCall no-ops.
            countDownTimer = null;
        }
    }

    private void rejectCall() {
        // Resets the session call state so the next incoming call starts clean.
        Session.setEmergencyId("");
        Session.setIsCalling(false);
        Session.setCallFromWebRR(false);
        Log.d("starhealthsocket","rejectCall: callActivity ");
        ((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        stopRinging();
        this.finish();
    }

}

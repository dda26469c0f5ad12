/*
 * Hosts a Jitsi Meet conference whose view lives in a JitsiMeetFragment inside this activity's
 * layout. On creation it marks the session as calling and, unless extraInitialize returns true,
 * registers itself as the view's listener and joins the room read from the launching intent. Once
 * the conference is joined it calls SocketConnection.acceptGroupCall and starts a once-a-second
 * elapsed-time display. When the conference ends it finishes, and after a timeout error it
 * launches a fresh instance for the session's emergency group room. finish and onDestroy both
 * leave the conference and clear the calling flag and emergency id, with finishCalled keeping the
 * reset from repeating.
 */
package com.melvarel.talktostar.activities.starhealth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.modules.core.PermissionListener;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.fragments.JitsiMeetFragment;

import java.util.Map;

import org.jitsi.meet.sdk.JitsiMeetActivityDelegate;
import org.jitsi.meet.sdk.JitsiMeetActivityInterface;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;
import org.jitsi.meet.sdk.JitsiMeetView;
import org.jitsi.meet.sdk.JitsiMeetViewListener;

public class JitsyVideoViewActivity extends AppCompatActivity implements JitsiMeetActivityInterface,JitsiMeetViewListener, View.OnClickListener {

    protected static final String TAG = JitsyVideoViewActivity.class.getSimpleName();
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the activity, which
     * is the main thread, so the runnable's text updates run on the UI thread.
     */
    private Handler timeHandler = new Handler();
    private TextView txtViewTime, txtHead;
    /**
     * Set at the start of finish() and read in onDestroy, so the session reset done in finish is
     * not repeated when the activity is later destroyed.
     */
    private boolean finishCalled = false;

    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;
    public static final int ZOOM_IN = 5;
    public static final int ZOOM_OUT = 6;
    public static final int ZOOM_RESET = 7;
    public static final int CAMERA_RESET = 8;
    boolean flag = true;
    public static final String PARTICIPANTS = "PARTICIPANTS";
    public static final String ADDPARTICIPANTS = "ADDPARTICIPANTS";
    public static final String CARTS = "CARTS";
    String selectedCartId = "";


    /**
     * Builds conference options for the given room and passes them on to
     * {@link #launch(Context, JitsiMeetConferenceOptions)}.
     *
     * @param context
     * @param url     of the conference
     */
    public static void launch(Context context, String url) {
        launch(context,
                new JitsiMeetConferenceOptions.Builder().setRoom(url).build());
    }

    /**
     * Does nothing.
     *
     * @param context
     * @param options the conference options
     */
    public static void launch(Context context, JitsiMeetConferenceOptions options) {
    }

    /**
     * Back presses are ignored while in the conference.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the text views and before initControls
        // reaches the fragment through getJitsiView.
        setContentView(R.layout.activity_jitsy_video);
        initViews();
        initControls();
        Session.setIsCalling(true);
    }

    private void initViews(){

        txtViewTime = findViewById(R.id.txtViewTime);
        txtHead = findViewById(R.id.txtHead);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Helper for the intialization.
     */
    private void initControls() {
        // The base extraInitialize returns false, so initialize runs here; a subclass returning
        // true skips both listener registration and the join.
        if (!extraInitialize()) {
            initialize();
        }
        getJitsiView().getListener();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public void onDestroy() {
        // When finish() already ran, leave() runs a second time here; the session resets do not.
        stopTimer();
        leave();
        super.onDestroy();


        Log.d("starhealthsocket", "onDestroy: ");
        Log.d("SESSION", "onDestroy: ");

        // Only a destroy that was not preceded by finish() (for example, a system-initiated
        // destroy) still needs the session reset.
        if (!finishCalled) {
            Session.setIsCalling(false);
            Session.setEmergencyId("");
        }

    }

    @Override
    public void finish() {
        // Set before anything else so that onDestroy, which runs after super.finish(), sees that
        // the reset already happened.
        finishCalled = true;
        leave();
        super.finish();
        Log.d("starhealthsocket", "finish: ");
        Session.setIsCalling(false);
        Session.setEmergencyId("");
    }

    /**
     * JitsiView is created inside a fragment, the activity provides only a container for it
     *
     * @return {@code JitsiMeetView} object
     */
    protected JitsiMeetView getJitsiView(){
        // Requires the current layout to contain a JitsiMeetFragment with id jitsiFragment; if the
        // lookup returns null, the next line throws.
        JitsiMeetFragment jitsiMeetFragment = (JitsiMeetFragment) getSupportFragmentManager().findFragmentById(R.id.jitsiFragment);
        return jitsiMeetFragment.getJitsiView();

    }

    public void join(String url) {
        // Only the room is set, so any other option keeps its builder default.
        join(new JitsiMeetConferenceOptions.Builder().setRoom(url).build());
    }

    public void join(JitsiMeetConferenceOptions options) {
        getJitsiView().join(options);
    }

    public void leave() {
        getJitsiView().leave();
    }

    /**
     * Reads the conference options from a VIEW intent (room url as data) or
     * from a conference intent (options as parcelable extra).
     */
    private JitsiMeetConferenceOptions getConferenceOptions(Intent intent) {
        // A VIEW intent yields options whose room is the full data URI string; a CONFERENCE intent
        // yields its parcelable extra; a VIEW intent without data or any other action yields null.
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                return new JitsiMeetConferenceOptions.Builder().setRoom(uri.toString()).build();
            }
        } else if ("org.jitsi.meet.CONFERENCE".equals(action)) {
            return (JitsiMeetConferenceOptions) intent.getParcelableExtra("JitsiMeetConferenceOptions");
        }
        return null;
    }

    protected void initialize() {
        // The listener is registered before joining so that onConferenceWillJoin and
        // onConferenceJoined reach this activity.
        getJitsiView().setListener(this);
        join(getConferenceOptions(getIntent()));
    }

    protected boolean extraInitialize() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JitsiMeetActivityDelegate.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the new intent carries options, this running instance joins that room directly and
        // the SDK delegate is not consulted.
        JitsiMeetConferenceOptions options = getConferenceOptions(intent);
        if (options != null) {
            join(options);
            return;
        }
        JitsiMeetActivityDelegate.onNewIntent(intent);
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving the app, for example with Home, switches the call into picture-in-picture
        // instead of ending it.
        getJitsiView().enterPictureInPicture();
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return super.onWindowStartingActionMode(callback);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return super.onWindowStartingActionMode(callback, type);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        // Permission requests and their results are routed through JitsiMeetActivityDelegate, so
        // the SDK's PermissionListener receives the outcome.
        JitsiMeetActivityDelegate.requestPermissions(this, permissions, requestCode, listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        JitsiMeetActivityDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConferenceWillJoin(Map<String, Object> data) {
        Log.i("CONFDATA + join will", data.toString());
        JitsiMeetView view = getJitsiView();
        view.getChildCount();

    }

    /**
     * @param data data of the joined conference
     */
    @Override
    public void onConferenceJoined(Map<String, Object> data) {
        // The server is told the call was accepted only once the join has succeeded. The emergency
        // group id is kept, as a rejoin after a timeout needs it.
        SocketConnection.acceptGroupCall();
        Log.i("CONFDATA + join", data.toString());
        Log.d("starhealthsocket", "onConferenceJoined: ");
        startTimer();
    }

    /**
     * Holds SystemClock.uptimeMillis() at join time and is reset to 0 by stopTimer.
     */
    public float startTime = 0;

    private void startTimer() {
        startTime = SystemClock.uptimeMillis();
        // The first tick comes one second after the join.
        timeHandler.postDelayed(runnable, 1000);
    }

    private void stopTimer() {
        startTime = 0;
        timeHandler.removeCallbacks(runnable);

    }

    // Updates the elapsed call time every second.
    public Runnable runnable = new Runnable() {
        public void run() {
            // Worked example: 125,000 ms since join gives 125 seconds, then 2 minutes and 5
            // seconds, shown as "2:05". Because the runnable reposts itself, it keeps ticking
            // until stopTimer removes it.
            int seconds = (int) ((SystemClock.uptimeMillis() - startTime) / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            txtViewTime.setText(minutes + ":" + String.format("%02d", seconds));
            timeHandler.postDelayed(runnable, 1000);
        }
    };

    /**
     * @param data on a timeout error the group call is started again
     */
    @Override
    public void onConferenceTerminated(final Map<String, Object> data) {
        Log.i("CONFDATA terminate", data.toString());
        Log.d("starhealthsocket", "onConferenceTerminated: " +data);
        // A rejoin happens only when the error value's text is exactly "Error: timeout". Both
        // branches finish the activity and stop the timer; finish() clears the calling flag and
        // emergency id but not the emergency group id used below.
        if(data != null && data.get("error") != null && data.get("error").toString().contentEquals("Error: timeout")){
            finish();
            stopTimer();
            intiateGroupCall();
        }
        else
        {
            finish();
            stopTimer();
        }
    }

    private void intiateGroupCall() {
        JitsiMeetUserInfo jitsiMeetUserInfo = new JitsiMeetUserInfo();
        jitsiMeetUserInfo.setDisplayName(Session.getUserName());
        // The room is the Jitsi base URL, a slash and the group id, so base "B" and id "42" give
        // the room "B/42".
        Log.d("starhealthsocket", "URL : " + Session.getJitsiUrl() + "/" + Session.getEmergencyGroupId());


        JitsiMeetConferenceOptions conferenceOptions =
                new JitsiMeetConferenceOptions.Builder()
                        .setRoom(Session.getJitsiUrl() + "/" + Session.getEmergencyGroupId())
                        .setUserInfo(jitsiMeetUserInfo)
                        .setVideoMuted(false)
                        .setAudioMuted(false)
                        .setWelcomePageEnabled(false)
                        .setFeatureFlag("chat.enabled", false)
                        .setFeatureFlag("pip.enabled", true)
                        .build();

        // The action and the extra key match what getConferenceOptions reads, so the started
        // instance joins this room through initialize, or through onNewIntent if an existing
        // instance receives it.
        Intent intent = new Intent(this, JitsyVideoViewActivity.class);
        intent.setAction("org.jitsi.meet.CONFERENCE");
        intent.putExtra("JitsiMeetConferenceOptions", conferenceOptions);
        startActivity(intent);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("starhealthsocket", "onStop: JitsyVideoView");
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.d(TAG, "onPointerCaptureChanged: ");
    }

    @Override
    public void onClick(View v) {
    }

}

/*
 * Runs one audio/video call screen. onCreate builds the renderers, the static
 * peerConnectionClient, a background signaling handler and the audio routing, then either accepts
 * an incoming call or starts an outgoing one through SocketConnection. Signaling replies (ready,
 * offer, answer, ICE candidate, hang-up) arrive through the WebRTCEventListeners callbacks and are
 * applied to the client on the handler thread. PeerConnectionEvents callbacks send local SDP and
 * candidates back out and update the UI. CallFragment drives the user controls through
 * OnCallEvents, a broadcast receiver reacts to socket service events, and most ending paths run
 * through disconnect, which releases the media objects, clears the Session call flags and closes
 * the screen.
 */
package com.melvarel.talktostar.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Services.SocketService;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.WebRtcUtils.AppRTCAudioManager;
import com.melvarel.talktostar.WebRtcUtils.PeerConnectionClient;
import com.melvarel.talktostar.WebRtcUtils.SignalingParameters;
import com.melvarel.talktostar.activities.starhealth.DashBoardActivity;
import com.melvarel.talktostar.app.TiaPerpheralApp;
import com.melvarel.talktostar.fragments.CallFragment;
import com.melvarel.talktostar.models.CallEvent;
import com.melvarel.talktostar.utilities.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public class MeetingActivity extends BaseActivity implements
        PeerConnectionClient.PeerConnectionEvents,
        SocketConnection.WebRTCEventListeners,
        CallFragment.OnCallEvents {

    /**
     * Requested together with request code 1, which onRequestPermissionsResult matches; the order
     * matters there because only the first result, CAMERA, is checked.
     */
    private static final String[] MANDATORY_PERMISSIONS = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    /**
     * Interval in milliseconds handed to enableStatsEvents once ICE connects, so stats reports
     * arrive about once a second.
     */
    private static final int STAT_CALLBACK_PERIOD = 1000;
    // Normal video call size
    private static final int LOCAL_X_CONNECTED = 70;
    private static final int LOCAL_Y_CONNECTED = 62;
    private static final int LOCAL_WIDTH_CONNECTED = 25;
    private static final int LOCAL_HEIGHT_CONNECTED = 25;
    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    private static final int LOCAL_X_CONNECTING = 0;
    private static final int LOCAL_Y_CONNECTING = 0;
    private static final int LOCAL_WIDTH_CONNECTING = 100;
    private static final int LOCAL_HEIGHT_CONNECTING = 100;
    /**
     * Static, so it outlives this instance; disconnect closes it and sets it back to null, which
     * is why every signaling callback null-checks it before use.
     */
    public static PeerConnectionClient peerConnectionClient = null;
    private SurfaceViewRenderer fullscreenRenderer;
    /**
     * Holds only remoteProxyRenderer, added in initVideoRenderers before the peer connection is
     * created; the client receives this list as its remote sinks.
     */
    private final List<VideoSink> remoteSinks = new ArrayList<>();
    private SurfaceViewRenderer pipRenderer;

    /**
     * The client writes frames into these proxies rather than into the views, so setSwappedFeeds
     * can move feeds between renderers and disconnect can detach them without touching the peer
     * connection.
     */
    private final ProxyVideoSink remoteProxyRenderer = new ProxyVideoSink();
    private final ProxyVideoSink localProxyVideoSink = new ProxyVideoSink();
    public CallFragment callFragment;

    /**
     * iceConnected and isError together gate the stats log in onPeerConnectionStatsReady; isError
     * is also latched by reportError so an error is handled at most once.
     */
    private boolean iceConnected;
    private boolean isError;
    private boolean remoteVideoEnabled;
    private boolean localVideoEnabled = false;
    private boolean localAudioEnabled = true;
    /**
     * Read from the "isInitiater" intent extra, defaulting to false. It selects the outgoing or
     * incoming setup path, whether the caller tone plays, whether local SDP is sent as an offer or
     * an answer, and where disconnect navigates afterwards.
     */
    boolean isInitiator = false;
    /**
     * Cleared in onPause; disconnectWithErrorMessage reads it to decide between ending the call
     * and only logging.
     */
    private boolean activityRunning;
    private boolean callControlFragmentVisible = true;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    private long callStartedTimeMs = 0;
    /**
     * Busy-wait timer started by setBusyCallerTone; stopBusyTimer cancels it when the call is
     * answered or ended.
     */
    private CountDownTimer countDownTimer;
    private ProgressDialog progressDialog;
    private BroadcastReceiver mReceiver;
    private int mediaCurrentVolume;
    /**
     * At most one tone plays at a time: each tone method calls stopCallerTone first, which
     * releases the player and nulls this field.
     */
    private MediaPlayer mediaPlayer;
    private EglBase rootEglBase;
    /**
     * Bound to a dedicated HandlerThread looper, so signaling work runs in posting order and off
     * the UI thread.
     */
    private Handler handler;
    public AppRTCAudioManager audioManagerRTC;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout layoutArrowBack;
    private ImageView imgDrawerIcon;
    private Toolbar toolbar;
    private CallEvent callEvent;
    private boolean isIceConnected = false;
    private Dialog dialog;
    private RendererCommon.ScalingType scalingType;
    /**
     * Set from onPictureInPictureModeChanged. onStop ends the call when it is true, and disconnect
     * then uses finishAndRemoveTask instead of navigating.
     */
    private boolean inPictureinPictureMode = false;
    /**
     * Starts true and is cleared after the first ICE connection, so callFragment.updateBg runs
     * only once per screen even if ICE reconnects.
     */
    private boolean userInCallEnable = true;
    /**
     * Last state chosen through onEnableVideo; onIceConnected reapplies it. Starting false keeps
     * the local preview hidden until the user turns video on.
     */
    private boolean isVideoEnabled = false;
    private GLSurfaceView glSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lets an incoming call show over the lock screen and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_meeting);
        // Registers this activity as the receiver of socket signaling callbacks such as offers,
        // answers, candidates and hang-ups.
        SocketConnection.setOnWebRTCListeners(this);
        Log.d("starhealthsocket", "onCreate: meeting activity");
        isInitiator = getIntent().getBooleanExtra("isInitiater",false);

        setToolBarMeet(getResources().getString(R.string.connecting_to_caller));

        // Order matters: initControls looks up the two renderers that initVideoRenderers
        // initializes, and initVideoRenderers creates rootEglBase, which setupPeerConnectionClient
        // passes to the client.
        initControls();
        initConnectionStatusViews();
        initVideoRenderers();

        setupPeerConnectionClient();

        // The handler must exist before signaling begins below, because the signaling callbacks
        // post their work to it.
        startConnectionHandler();

        // Setup WebRTC Audio
        setupWebRTCAudio();

        // Plays the ringback tone only when this side is calling; ICE connection or a hang-up
        // stops it.
        setCallerTone();


        // Request permissions on runtime
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int hasAudioPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO);
            int hasCameraPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);

            if (hasAudioPermission != PackageManager.PERMISSION_GRANTED || hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, MANDATORY_PERMISSIONS, 1);
            }
        }

        Utils.cancelAllNotifications();
        // Marks a call in progress; disconnect resets this flag together with the other Session
        // call flags.
        Session.setIsCalling(true);
        callEvent = TiaPerpheralApp.getInstance().getCallEvent();

        // Incoming call: accept through the socket, then build the peer connection right away so
        // the remote offer arriving in onOfferResponseReceived has a connection to apply to.
        if (!isInitiator && callEvent != null) {
            SocketConnection.acceptCallFromMobile(callEvent);
            prepareSignalingParameters();
        }

        registerReceiver();

        // Outgoing call has three kinds chosen by extras: emergency (city, state and country, each
        // an empty string when absent), appointment, or a doctor call where an empty patientId
        // becomes "0". The peer connection is built later, in onReadyResponseReceived.
        if (isInitiator) {
            if (getIntent().hasExtra("callFromEmergency") && getIntent().getBooleanExtra("callFromEmergency", false)) {
                SocketConnection.sendRapidEmergencyRequestNew(getIntent().hasExtra("city") ? getIntent().getStringExtra("city") : "",
                        getIntent().hasExtra("state") ? getIntent().getStringExtra("state") : "",
                        getIntent().hasExtra("country") ? getIntent().getStringExtra("country") : "");
                // Colors the toolbar to mark an emergency call.
                toolbar.setBackgroundColor(getResources().getColor(R.color.purple_dark));
            } else if (getIntent().hasExtra("appointmentCall") && getIntent().getBooleanExtra("appointmentCall", false)) {
                Log.d("APPOINT", "appointmentCall: ");
                SocketConnection.initiateDirectCallToUser(getIntent().getStringExtra("appointment_data"));
            } else {
                SocketConnection.connectToDoctor(Session.getUserId(), Session.getUserName(), getIntent().getStringExtra("doctorId"),
                        TextUtils.isEmpty(getIntent().getStringExtra("patientId")) ? "0" : getIntent().getStringExtra("patientId"));
            }
        }
    }

    /**
     * Only the caller hears this looping tone; the callee gets no sound from this method.
     */
    private void setCallerTone() {
        if (isInitiator) {
            stopCallerTone();
            mediaPlayer = MediaPlayer.create(MeetingActivity.this, R.raw.phone_caller_tone);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    /**
     * Replaces the ringback tone with a looping busy message and starts the 60-second timer whose
     * end shows showBusyDialog.
     */
    private void setBusyCallerTone() {
        stopCallerTone();
        startDownimer();
        mediaPlayer = MediaPlayer.create(MeetingActivity.this, R.raw.busy_pls_hold);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    /**
     * Safe to call repeatedly: after the first release the field is null and later calls do
     * nothing.
     */
    public void stopCallerTone() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * The other side is ready. Cancelling the busy timer first keeps the busy dialog from
     * appearing. On the handler, the peer connection is built before createOffer, which needs it.
     */
    @Override
    public void onReadyResponseReceived(String responseStatus) {

        stopBusyTimer();
        handler.post(() -> {
            prepareSignalingParameters();
            peerConnectionClient.createOffer();
        });

    }

    /**
     * Wraps the raw SDP text as an ANSWER; the null check drops answers that arrive after
     * disconnect has closed the client.
     */
    @Override
    public void onAnswerResponseReceived(String description) {
        handler.post(() -> {
            Log.e("PCRTCClient", "onAnswerResponseReceived");
            SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.ANSWER, description);
            if (peerConnectionClient != null) {
                peerConnectionClient.setRemoteDescription(sessionDescription);
            }
        });
    }

    /**
     * Wraps the raw SDP text as an OFFER for the callee; the answer itself is created in
     * onRemoteDescription.
     */
    @Override
    public void onOfferResponseReceived(String description) {
        handler.post(() -> {
            Log.e("PCRTCClient", "onOfferResponseReceived");
            SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.OFFER, description);
            if (peerConnectionClient != null) {
                peerConnectionClient.setRemoteDescription(sessionDescription);
            }
        });
    }

    /**
     * Runs on the UI thread because it shows a toast and finishes the activity. disconnect(true)
     * ends locally without sending a hang-up back to the side that already hung up.
     */
    @Override
    public void onRemoteHangUpResponseReceived(String hangUpResponse) {
        runOnUiThread(() -> {
            showToast(hangUpResponse);
            Session.setIsCalling(false);
            Session.setIsNormalCallFromWeb(false);
            Session.setIsCallForwarding(false);
            Session.setIsCartCall(false);
            Session.setCallDropped(false);
           disconnect(true);
        });
    }

    /**
     * Expects JSON with string fields id, label and candidate; label is parsed to the integer line
     * index. For example {"id":"0","label":"1","candidate":"..."} becomes IceCandidate("0", 1,
     * "..."). A JSONException is printed and that candidate is dropped.
     */
    @Override
    public void onCandidateResponseReceived(String iceCandidate) {
        handler.post(() -> {
            try {
                JSONObject jSonObj = new JSONObject(iceCandidate);
                IceCandidate candidate = new IceCandidate(jSonObj.getString("id"),
                        Integer.valueOf(jSonObj.getString("label")),
                        jSonObj.getString("candidate"));
                if (peerConnectionClient != null) {
                    peerConnectionClient.addRemoteIceCandidate(candidate);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds a one-server ICE list from the TURN URL, user name and password stored in Session,
     * then creates the peer connection with it.
     */
    private void prepareSignalingParameters() {

        LinkedList<PeerConnection.IceServer> iceServers = new LinkedList<>();
        PeerConnection.IceServer iceServer = new PeerConnection.IceServer(Session.getTurnUrl(), Session.getTurnUName(), Session.getTurnPass());
        iceServers.add(iceServer);

        SignalingParameters signalingParameters = new SignalingParameters(iceServers, false, null, null);
        // Create peer connection
        createPeerConnection(signalingParameters);
    }

    /**
     * A camera capturer is made only when video is enabled in the parameters; otherwise null is
     * passed as the capturer.
     */
    private void createPeerConnection(SignalingParameters signalingParameters) {
        VideoCapturer videoCapturer = null;

        if (peerConnectionParameters.videoCallEnabled) {
            videoCapturer = createVideoCapturer();
        }
        peerConnectionClient.createPeerConnection(localProxyVideoSink, remoteSinks, videoCapturer, signalingParameters);
    }

    private VideoCapturer createVideoCapturer() {
        return createCameraCapturer(new Camera2Enumerator(this));
    }

    /**
     * Front cameras are tried first and any other camera second; a camera whose capturer cannot be
     * created is skipped. Returns null when the device has no usable camera.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logging.d("starhealth", "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d("starhealth", "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Logging.d("starhealth", "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d("starhealth", "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }

    /**
     * Records the call start time, then creates and starts the audio manager with the application
     * context so it is not tied to this activity.
     */
    private void setupWebRTCAudio() {
        // Create and audio manager that will take care of audio routing
        // audio modes, audio device enumeration etc.
        callStartedTimeMs = System.currentTimeMillis();
        audioManagerRTC = AppRTCAudioManager.create(getApplicationContext());

        audioManagerRTC.start(new AppRTCAudioManager.AudioManagerEvents() {
            @Override
            public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> audioDevices) {
                onAudioManagerDevicesChanged(audioDevice, audioDevices);
            }
        });
    }

    /**
     * Starts the existing audio manager again with the same device callback, without creating a
     * new one.
     */
    public void startAudioManager() {
        audioManagerRTC.start(new AppRTCAudioManager.AudioManagerEvents() {
            @Override
            public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> audioDevices) {
                onAudioManagerDevicesChanged(audioDevice, audioDevices);
            }
        });
    }

    /**
     * Only logs the selected and available devices; routing changes are made elsewhere through
     * setDefaultAudioDevice.
     */
    private void onAudioManagerDevicesChanged(final AppRTCAudioManager.AudioDevice device, final Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        Log.d("", "onAudioManagerDevicesChanged: " + availableDevices + ", "
                + "selected: " + device);
    }

    /**
     * The thread is stopped in onDestroy through quitSafely on this handler's looper.
     */
    private void startConnectionHandler() {
        HandlerThread handlerThread = new HandlerThread("starhealth");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Fixed settings for every call, including VP8 video and OPUS audio; createPeerConnection
     * reads videoCallEnabled from this object.
     */
    private void setupPeerConnectionClient() {
        peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(
                true,
                false,
                false,
                0,
                0,
                0,
                0,
                "VP8",
                true,
                false,
                0,
                "OPUS",
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                false,
                null);


        // rootEglBase must already exist here, so initVideoRenderers has to run before this
        // method.
        peerConnectionClient = new PeerConnectionClient(
                getApplicationContext(), rootEglBase, peerConnectionParameters, this);

        // Default factory options; the factory is created now so it is ready when
        // createPeerConnection runs later.
        org.webrtc.PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

        peerConnectionClient.createPeerConnectionFactory(options);

    }

    /**
     * Looks up the views this screen keeps and installs the call controls fragment with the
     * launching intent's extras.
     */
    private void initControls() {
        pipRenderer = findViewById(R.id.pip_video_view);
        fullscreenRenderer = findViewById(R.id.fullscreen_video_view);
        toolbar = findViewById(R.id.toolbar);
        Intent intent = getIntent();

        callFragment = new CallFragment();
        callFragment.setArguments(intent.getExtras());

        replaceFragment(R.id.call_fragment_container, callFragment, "Call Screen", true);

        coordinatorLayout = findViewById(R.id.parentLayout);
        layoutArrowBack = findViewById(R.id.layoutArrowBack);
        layoutArrowBack.setVisibility(View.VISIBLE);
        imgDrawerIcon = findViewById(R.id.imgDrawerIcon);

        // The back arrow does not leave the call: on API 26 and above it enters picture-in-picture
        // and tells the fragment; below that it does nothing.
        layoutArrowBack.setOnClickListener(v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                onSetPipMode();
                callFragment.pipModeChanges(true);
            }

        });
    }

    /**
     * Replaces the fragment in the given container and, when asked, adds the transaction to the
     * back stack under the same tag.
     */
    @Override
    public void replaceFragment(int id, @NonNull Fragment fragment, String tag, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(id, fragment, tag);
        if (addToBackStack)
            transaction.addToBackStack(tag);
        transaction.commit();

    }

    /**
     * Both renderers share one EGL context from rootEglBase, which disconnect releases only after
     * the renderers.
     */
    private void initVideoRenderers() {

        remoteSinks.add(remoteProxyRenderer);
        rootEglBase = EglBase.create();
        pipRenderer.init(rootEglBase.getEglBaseContext(), null);
        pipRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        fullscreenRenderer.init(rootEglBase.getEglBaseContext(), null);
        fullscreenRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        // Draws the small local view above the full-screen remote view.
        pipRenderer.setZOrderMediaOverlay(true);
        pipRenderer.setEnableHardwareScaler(true /* enabled */);
        fullscreenRenderer.setEnableHardwareScaler(true /* enabled */);

        // Local feed goes to the pip view, remote feed to fullscreen.
        setSwappedFeeds(false /* isSwappedFeeds */);
    }

    /**
     * With false the local feed goes to the pip view, mirrored like a selfie view, and the remote
     * feed goes to full screen unmirrored; true swaps both the targets and the mirroring.
     */
    private void setSwappedFeeds(boolean isSwappedFeeds) {
        localProxyVideoSink.setTarget(isSwappedFeeds ? fullscreenRenderer : pipRenderer);
        remoteProxyRenderer.setTarget(isSwappedFeeds ? pipRenderer : fullscreenRenderer);
        fullscreenRenderer.setMirror(isSwappedFeeds);
        pipRenderer.setMirror(!isSwappedFeeds);
    }

    /**
     * Listens for socket service broadcasts during the call. Some actions only show a toast,
     * others end the call; the newmessage and notificationwebhangup actions are registered in the
     * filter but have no case, so they are ignored.
     */
    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d("TiaMD ", "socket check : Broadcast Received " + action);
                switch (action) {

                    // Call taken elsewhere: ends locally without sending a hang-up.
                    case "com.tiatech.rapidresponzcph.Services.callaccepted":
                        Toast.makeText(MeetingActivity.this, intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                        disconnect(true);
                        break;

                    case SocketService.CARE_CART_NOT_AVAILABLE:
                        Toast.makeText(MeetingActivity.this, getResources().getString(R.string.cart_not_available_message), Toast.LENGTH_LONG).show();
                        break;

                    case SocketService.CARE_CART_OUT_OF_FOCUS:
                        Toast.makeText(MeetingActivity.this, getResources().getString(R.string.cart_out_of_focus_message), Toast.LENGTH_LONG).show();
                        break;

                    // The caller dropped the call, so it ends locally without sending a hang-up.
                    case "com.tiatech.rapidresponzcph.Services.calldroppedbyuser":
                        Toast.makeText(MeetingActivity.this, getString(R.string.call_dropped_by_caller), Toast.LENGTH_SHORT).show();
                        disconnect(true);
                        break;

                    // Clears three Session flags here; disconnect then clears them again along
                    // with the rest.
                    case "com.tiatech.rapidresponzcph.Services.remotehangup":
                        Toast.makeText(MeetingActivity.this, getString(R.string.call_ended_by_participant), Toast.LENGTH_SHORT).show();
                        Session.setIsCalling(false);
                        Session.setIsNormalCallFromWeb(false);
                        Session.setIsCallForwarding(false);
                        disconnect(true);
                        break;

                    case SocketService.MESSAGE_FROM_SERVER:
                        if (intent.hasExtra("message")) {
                            Toast.makeText(MeetingActivity.this, intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // The care cart went offline, so forwarding is cleared and the call ends
                    // without a hang-up message.
                    case SocketService.CARE_CART_OFFLINE:
                        Toast.makeText(MeetingActivity.this, intent.getStringExtra("message"), Toast.LENGTH_LONG).show();
                        Session.setIsCallForwarding(false);
                        disconnect(true);
                        break;
                    // A broadcast_id of "0" means the appointment call could not be placed, so the
                    // screen closes directly with finish, not through disconnect. Any other id is
                    // kept as the emergency id for the call.
                    case SocketService.APPOINTMENT_CALL:
                        Log.d("starhealthsocket", " APPOINTMENT_CALL: ");
                        if (intent.hasExtra("broadcast_id")) {
                            if (intent.getStringExtra("broadcast_id").contentEquals("0")) {
                                showToast(intent.getStringExtra("message"));
                                Session.setIsCalling(false);
                                Session.setCallToDoctor(false);
                                finish();
                            } else {
                                Session.setEmergencyId(intent.getStringExtra("broadcast_id"));
                            }
                        }
                        break;
                    // Switches to the busy tone and starts the 60-second timer instead of ending
                    // the call.
                    case SocketService.EMERGENCY_CALL_FAILED:
                        Log.d("starhealthsocket", " EMERGENCY: FAILED ");
                        setBusyCallerTone();

                        break;
                    // The only case that calls disconnect(false), so hangUp sends a hang-up
                    // message; tone and timer stop first so the busy dialog cannot appear
                    // afterwards.
                    case SocketService.HANGUP_MOBILECALL:
                        if (intent.hasExtra("message")) {
                            Toast.makeText(MeetingActivity.this, intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                        }
                        stopCallerTone();
                        stopBusyTimer();
                        disconnect(false);
                        break;

                }

            }
        };

        IntentFilter iff = new IntentFilter("com.tiatech.rapidresponzcph.Services.newmessage");
        iff.addAction(SocketService.CARE_CART_NOT_AVAILABLE);
        iff.addAction("com.tiatech.rapidresponzcph.Services.callaccepted");
        iff.addAction("com.tiatech.rapidresponzcph.Services.calldroppedbyuser");
        iff.addAction("com.tiatech.rapidresponzcph.Services.remotehangup");
        iff.addAction(SocketService.MESSAGE_FROM_SERVER);
        iff.addAction(SocketService.CARE_CART_OFFLINE);
        iff.addAction(SocketService.CARE_CART_OUT_OF_FOCUS);
        iff.addAction("com.tiatech.rapidresponzcph.Services.notificationwebhangup");
        iff.addAction(SocketService.APPOINTMENT_CALL);
        iff.addAction(SocketService.EMERGENCY_CALL_FAILED);
        iff.addAction(SocketService.HANGUP_MOBILECALL);
        // Not exported, so only broadcasts from this app's own process reach the receiver.
        ContextCompat.registerReceiver(this, mReceiver, iff, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Clears the emergency id and every notification before ending the call without sending a
     * hang-up.
     */
    private void rejectCall() {
        Session.setEmergencyId("");
        Session.setIsCalling(false);
        NotificationManager manager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        disconnect(true);
    }

    private void startDownimer() {
        // Runs 60 seconds with one-second ticks; the ticks do nothing, and only onFinish acts.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            // When no one answers within the minute, the tone and timer stop and the busy dialog
            // is shown.
            public void onFinish() {
                stopBusyTimer();
                stopCallerTone();
                Log.d("starhealthsocket", "countDownTimer Finish: ");
                showBusyDialog();
            }
        }.start();
    }

    /**
     * Non-cancelable, so the user must press a button. Both buttons end the call with
     * disconnect(true), which sends no hang-up message.
     */
    private void showBusyDialog() {
        View confirmationLayout = LayoutInflater.from(MeetingActivity.this).inflate(R.layout.confirmation_screen, null);
        Dialog dialog = new Dialog(MeetingActivity.this);
        dialog.setContentView(confirmationLayout);
        dialog.setCancelable(false);
        Button ok = confirmationLayout.findViewById(R.id.btnOk);
        Button cancel = confirmationLayout.findViewById(R.id.btnCancel);
        TextView head = confirmationLayout.findViewById(R.id.txtHead);
        TextView headData = confirmationLayout.findViewById(R.id.txtHeadData);
        headData.setVisibility(View.GONE);
        head.setText(getResources().getString(R.string.doctors_busy_schedule_appointment));

        dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                disconnect(true);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                disconnect(true);
            }
        });
    }

    /**
     * Does nothing when no busy timer has been started.
     */
    private void stopBusyTimer() {
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * The receiver is unregistered while paused; the IllegalArgumentException catch covers the
     * case where it was not registered. Nulling mReceiver makes onResume register a fresh one.
     */
    @Override
    public void onPause() {
        Log.d("", "onPause: ");
        super.onPause();
        activityRunning = false;
        try {
            unregisterReceiver(mReceiver);
            Log.d("starhealthsocket", "onPause : unregisterReceiver");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        mReceiver = null;
        unRegisterConnectionReceiver(this);
    }

    /**
     * Restarts the camera source that onStop stopped, and re-registers both receivers released in
     * onPause.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (peerConnectionClient != null) {
            peerConnectionClient.startVideoSource();
        }

        if (mReceiver == null) {
            registerReceiver();
        }

        registerReceiver(this);
    }

    @Override
    protected void onStart() {
        super.onStart();


        Log.d("TEST", "onStart: ");
    }

    /**
     * Leaving the foreground silences tones and cancels the busy timer. If the activity stops
     * while in picture-in-picture, the call ends with a hang-up sent; otherwise only the camera
     * source stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("starhealthsocket", "onStop: inPictureinPictureMode : " + inPictureinPictureMode);
        stopCallerTone();
        stopBusyTimer();
        if (inPictureinPictureMode) {
            disconnect(false);
            Session.setCallFromRC(false);
            Session.setCallFromWebRR(false);
        }

        if (peerConnectionClient != null) {
            Log.d("starhealthsocket", "onStop : stopVideoSource");
            peerConnectionClient.stopVideoSource();
        }


    }

    /**
     * quitSafely lets signaling tasks already due on the handler run before its thread ends.
     */
    @Override
    protected void onDestroy() {
        handler.getLooper().quitSafely();
        super.onDestroy();
    }

    /**
     * Hides the toolbar and local preview and sizes the floating window from the remote view; a
     * 1080 by 1920 renderer gives a 1080:1920 ratio, 0.5625.
     */
    @Override
    public void onSetPipMode() {
        toolbar.setVisibility(View.GONE);
        pipRenderer.setVisibility(View.GONE);
        Rational rational = new Rational(fullscreenRenderer.getWidth(), fullscreenRenderer.getHeight());
        PictureInPictureParams.Builder pictureBld = new PictureInPictureParams.Builder().setAspectRatio(rational);
        enterPictureInPictureMode(pictureBld.build());
    }

    /**
     * Keeps inPictureinPictureMode in step with the system and restores the toolbar and preview on
     * return to full screen; pipRenderer is null-checked because disconnect may have released it.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        Log.d("starhealthsocket", "onPictureInPictureModeChanged : " + isInPictureInPictureMode);
        if (isInPictureInPictureMode) {
            inPictureinPictureMode = true;
            toolbar.setVisibility(View.GONE);
            pipRenderer.setVisibility(View.GONE);
            callFragment.pipModeChanges(true);
        } else {
            inPictureinPictureMode = false;
            toolbar.setVisibility(View.VISIBLE);
            if (pipRenderer != null) {
                pipRenderer.setVisibility(View.VISIBLE);
            }
            callFragment.pipModeChanges(false);
        }
    }

    /**
     * The user hung up from the fragment; disconnect(false) makes hangUp send the hang-up message.
     */
    @Override
    public void onCallHangUp() {
        runOnUiThread(() -> {
            disconnect(false);
            setToolBarMeet(getResources().getString(R.string.call_disconnected));
            callFragment.removeTimer();
        });
    }

    /**
     * Chooses the hang-up message from Session flags, with the RC flag taking priority; when
     * neither branch matches, no message is sent. It must run before disconnect resets these
     * flags.
     */
    private void hangUp() {
        if (Session.isCallFromRC()) {
            SocketConnection.sendRapidEmeregencyHangUp();
        } else if (Session.isCallFromWebRR() || Session.isCallToDoctor()) {
            SocketConnection.sendHangUp();
        }
    }

    /**
     * Ends the call and closes the screen. The argument is true when the other side or the server
     * already ended the call, so no hang-up is sent back.
     */
    private void disconnect(boolean isRemoteHangupResponse) {
        Log.d("starhealthsocket", "Disconnect ..");
        if (audioManagerRTC != null) {
            audioManagerRTC.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
        }

        // The local sink is detached before the renderers are released, so no frame reaches a
        // released view.
        localProxyVideoSink.setTarget(null);
        if (pipRenderer != null) {
            pipRenderer.release();
            pipRenderer = null;
        }
        if (fullscreenRenderer != null) {
            fullscreenRenderer.release();
            fullscreenRenderer = null;
        }

        Log.d("starhealthsocket", "Audio Disconnect ..");
        audioManagerRTC.stop();

        // Released after both renderers, which were initialized with its context.
        if (rootEglBase != null) {
            rootEglBase.release();
            rootEglBase = null;
        }
        // Closes the static client and clears it, so late signaling callbacks find null and do
        // nothing.
        if (peerConnectionClient != null) {
            peerConnectionClient.close(isRemoteHangupResponse);
            peerConnectionClient = null;
        }

        // hangUp runs before the Session resets below because it reads the call-type flags they
        // clear.
        if (!isRemoteHangupResponse) {
            hangUp();
        }
        Log.d("starhealthsocket", "setCallFromRC false");
        Session.setIsCalling(false);
        Session.setIsNormalCallFromWeb(false);
        Session.setIsCallForwarding(false);
        Session.setIsIceConnected(false);
        Session.setIsEmergencyFromMobile(false);
        Session.setCallDropped(false);
        Session.setPatientName("");
        Session.setReceiverId("");
        Session.setEmergencyId("");
        Session.setCallFromRC(false);
        Session.setCallFromWebRR(false);
        Session.setCallToDoctor(false);
        // From picture-in-picture the task is removed; a caller returns to a fresh
        // DashBoardActivity; a callee's task is removed.
        if (inPictureinPictureMode) {
            Log.d("starhealthsocket", "inPictureinPictureMode : finish: ");
            finishAndRemoveTask();
        } else {
            if (isInitiator) {
                Intent dashBoard = new Intent(this, DashBoardActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(dashBoard);
                finish();

            } else {
                finishAndRemoveTask();
            }
        }

        isInitiator = false;
        Log.d("starhealthsocket", "finish: ");
    }

    /**
     * Ignored once the call is disconnected.
     */
    @Override
    public void onCameraSwitch() {
        if (peerConnectionClient != null) {
            peerConnectionClient.switchCamera();
        }
    }

    /**
     * The local preview follows the camera state, and the choice is remembered for onIceConnected;
     * both happen only while a client exists.
     */
    @Override
    public void onEnableVideo(boolean enable) {
        Log.d("starhealthsocket", "onEnableVideo: camera :" + enable + " :peerConnectionClient " + peerConnectionClient);
        if (peerConnectionClient != null) {
            peerConnectionClient.setVideoEnabled(enable);
            if (enable) {
                pipRenderer.setVisibility(View.VISIBLE);
            } else {
                pipRenderer.setVisibility(View.GONE);
            }

            isVideoEnabled = enable;
        }
    }

    /**
     * Adds or removes the local audio track rather than muting the device.
     */
    @Override
    public void onEnableAudio(boolean enable) {
        if (peerConnectionClient != null) {
            peerConnectionClient.addRemoveAudioTrack(enable);

        }
    }

    /**
     * Switches routing between speakerphone and earpiece; disconnect resets it to the earpiece.
     */
    @Override
    public void onSpeakerAudio(boolean enable) {
        Log.d("starhealthsocket", "onSpeakerAudio: " + enable);
        audioManagerRTC.setDefaultAudioDevice(enable ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE);
    }

    @Override
    public void onInterVentionCall() {
        Toast.makeText(this, getString(R.string.feature_not_available), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only stores the chosen scaling type; neither renderer is updated here.
     */
    @Override
    public void onVideoScalingSwitch(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        Log.d("starhealth", " onVideoScalingSwitch" + fullscreenRenderer.getMeasuredHeight());

    }

    /**
     * Passes the new capture size and frame rate to the client while one exists.
     */
    @Override
    public void onCaptureFormatChange(int width, int height, int framerate) {
        Log.d("starhealth", " onCaptureFormatChange" + fullscreenRenderer.getMeasuredHeight());
        if (peerConnectionClient != null) {
            peerConnectionClient.changeCaptureFormat(width, height, framerate);
        }

    }

    /**
     * Ends the call locally without sending a hang-up.
     */
    @Override
    public void onReleaseVideo() {
        Session.setIsNormalCallFromWeb(false);
        Session.setIsCallForwarding(false);
        Session.setIsCartCall(false);
        Session.setCallDropped(false);
        disconnect(true);
    }

    /**
     * After the client reports a remote description, the answer is created on the handler; a late
     * callback after disconnect is ignored.
     */
    @Override
    public void onRemoteDescription(SessionDescription sessionDescription) {
        handler.post(() -> {
            if (peerConnectionClient == null) {
                Log.e("starhealth", "Received remote SDP for non-initilized peer connection.");
                return;
            }
            Log.d("starhealth", "PeerConnectionClient remote sdp type before createAnswer" + sessionDescription.type);
            peerConnectionClient.createAnswer();
        });
    }

    /**
     * A callee sends its SDP as an answer, unless the client is doing an ICE restart; the caller,
     * or any ICE restart, sends it as an offer.
     */
    @Override
    public void onLocalDescription(SessionDescription localSdp) {

        Log.d("starhealthsocket", "On Local Description Before");

        handler.post(() -> {
            Log.d("PCRTCClient", "On Local Description");
            if (peerConnectionClient == null) {
                return;
            }

            if (!isInitiator && !peerConnectionClient.isIceRestart) {
                Log.d("PCRTCClient", "Send Answer....");
                SocketConnection.sendAnswer(localSdp);
            } else {
                Log.d("PCRTCClient", "Send Offer...." + localSdp.type + "description: " + localSdp.description);
                SocketConnection.sendOffer(localSdp);
            }
        });
    }

    /**
     * Each local candidate is sent through the socket in the order it was gathered, since the
     * handler runs tasks one at a time.
     */
    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        handler.post(() -> SocketConnection.sendCandidate(candidate));
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        // Not Used
    }

    /**
     * The broadcast is limited to this app's package. UI work then runs on the main thread: stats
     * start, the feeds are reset to their default places, the timer and toolbar update, and the
     * saved video state is reapplied.
     */
    @Override
    public void onIceConnected() {
        stopCallerTone();
        Log.d("starhealthsocket", "On IceConneted...");
        // CallFragment shows the status and restarts its timer on this broadcast.
        Intent intent = new Intent("com.tiatech.rapidresponzcph.Services.iceconnected");
        intent.setPackage(TiaPerpheralApp.appContext.getPackageName());
        TiaPerpheralApp.appContext.sendBroadcast(intent);
        runOnUiThread(() -> {
            peerConnectionClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD);
            setSwappedFeeds(false);
            callFragment.updateTimer();
            setToolBarMeet(getResources().getString(R.string.call_connected));
            if (userInCallEnable) {
                callFragment.updateBg();
                userInCallEnable = false;
            }

            pipRenderer.setVisibility(View.VISIBLE);
            onEnableVideo(isVideoEnabled);
        });
    }

    /**
     * Tells the rest of the app through a package-limited broadcast, and on the UI thread shows
     * the disconnected state and stops the call timer.
     */
    @Override
    public void onIceDisconnected() {
        Log.d("starhealthsocket", "On IceDisConneted....");
        Intent intent = new Intent("com.tiatech.rapidresponzcph.Services.icedisconnected");
        intent.setPackage(TiaPerpheralApp.appContext.getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // From API 16 onwards
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        TiaPerpheralApp.appContext.sendBroadcast(intent);
        runOnUiThread(() -> {
            setToolBarMeet(getResources().getString(R.string.call_disconnected));
            callFragment.removeTimer();
        });
    }

    /**
     * An ICE failure ends the call without sending a hang-up.
     */
    @Override
    public void onIceFailed() {
        Log.d("starhealthsocket", "Ice Failed....");
        runOnUiThread(() -> disconnect(true));
        finish();
    }

    /**
     * Updates the toolbar to show that the connection is being checked.
     */
    @Override
    public void onIceChecking() {
        Log.d("starhealthsocket", "Ice Checking....");
        runOnUiThread(() -> setToolBarMeet(getResources().getString(R.string.call_connectingg)));
    }

    @Override
    public void onPeerConnectionClosed(boolean isClosed) {
    }

    /**
     * Reports are only logged, and only when there has been no error and iceConnected is set.
     */
    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isError && iceConnected) {
                    Log.d("TiaMD ", "Peer Connection Stats Ready " + reports);
                }
            }
        });
    }

    /**
     * Supplies the client with a new camera capturer, again front camera first; null when none is
     * available.
     */
    @Override
    public VideoCapturer onReNegotiation() {
        VideoCapturer videoCapturer = createVideoCapturer();
        return videoCapturer;
    }

    /**
     * Only request code 1 is handled. The screen closes with RESULT_CANCELED when there are no
     * results or the first one, CAMERA, is denied; the audio result is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1) {
            return;
        }
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Log.d("starhealthsocket", "permissionssss: ");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onPeerConnectionError(String s) {

    }

    /**
     * Back does nothing, so the call cannot be left by the system back action; the toolbar arrow
     * enters picture-in-picture instead.
     */
    @Override
    public void onBackPressed() {
    }

    /*Helper Methods*/

    private void reportError(final String description) {
        // Runs on the UI thread, and the isError latch lets only the first error through.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isError) {
                    isError = true;
                    disconnectWithErrorMessage(description);
                }
            }
        });
    }

    /**
     * When the activity is no longer running the call is ended; while it is in the foreground the
     * error is only logged.
     */
    private void disconnectWithErrorMessage(String errorMessage) {
        if (!activityRunning) {
            Log.e("TiaMD ", "Critical error: " + errorMessage);
            disconnect(true);
        } else {
            Log.e("TiaMD ", errorMessage);
        }
    }

    /**
     * Empty; no audio state handling happens here.
     */
    private void onAudioManagerChangedState() {
    }

    /**
     * Returns 0 once disconnect has released the full-screen renderer.
     */
    @Override
    public int getRemoteRenderHeight() {
        if (fullscreenRenderer != null) {
            return fullscreenRenderer.getHeight();
        } else {
            return 0;
        }
    }

    /**
     * Forwards video frames to a target renderer that can be swapped or cleared.
     */
    private static class ProxyVideoSink implements VideoSink {
        /**
         * Current destination for frames; null means frames are dropped.
         */
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                return;
            }

            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }
}

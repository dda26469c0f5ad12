/*
 * Drives the on-screen controls of an ongoing call: toggle buttons for video, microphone and
 * speaker, a hang-up button, a call timer and a bottom-sheet chat. Button taps flip local flags
 * and report them to the host activity through OnCallEvents, which onAttach takes from the
 * activity. Call and chat progress arrive as broadcasts registered in onCreateView: ICE connect
 * starts the timer and reveals the chat, ICE disconnect stores the elapsed time, and chat
 * broadcasts add messages to one list that backs the adapter. Older chat pages are requested
 * through SocketConnection as the list scrolls up, with offset, loading and totalCount
 * coordinating the paging.
 */
package com.melvarel.talktostar.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Services.SocketService;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.adapters.ChatAdapter;
import com.melvarel.talktostar.constants.WebRTCConstants;
import com.melvarel.talktostar.models.ChatMessage;
import com.melvarel.talktostar.utilities.OnSingleClickListener;

import java.util.ArrayList;

import org.webrtc.RendererCommon;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Fragment for on-going call control.
 */
public class CallFragment extends Fragment {

    /**
     * Public so the host can reach them; the status text is also written by
     * setMessageOnCallScreen, updateStatusText and the ICE-connected broadcast, and the timer text
     * by timerRunnable once per second.
     */
    public TextView textStatus;
    public TextView textTimer;
    Activity activity;
    private TextView contactView;
    private int bottomMax;
    private int buttonLength;
    private ImageButton enableVideoButton;
    private ImageButton enableAudioButton;
    private ImageButton interventionCallButton;
    private ImageButton enableSpeakerButton;
    /**
     * Toggle states mirror the button icons. Video starts off while microphone and speaker start
     * on, and each tap flips the flag before reporting the new value to callEvents.
     */
    private boolean switchCamera = true;
    private boolean videoEnabled = false;
    private boolean audioEnabled = true;
    private boolean speakerEnabled = true;
    /**
     * True once timerRunnable has run since the timer was last stopped; pauseTimer() only records
     * elapsed time while it is true, and both stop paths reset it to false.
     */
    private boolean pauseTimer = false;
    private ImageView callConnecting;

    /**
     * Timer bookkeeping in SystemClock.uptimeMillis units: startTime is the virtual start of the
     * call, and ellapsedTime carries the time already counted across a stop so a restart continues
     * from it.
     */
    private long timeInMilliseconds = 0;
    private long timeSwapBuff = 0;
    private long updatedTime = 0;
    private long startTime = 0;
    private long ellapsedTime = 0;
    private long pauseTime;
    private long startTimePause;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment, which is where timerRunnable touches the views.
     */
    private final Handler timerHandler = new Handler();

    private ImageButton disconnectButton;
    private ImageButton enableCameraControlButton;
    private ImageView imageButton;
    private View controlView;
    private CoordinatorLayout parentLayout;
    private BroadcastReceiver mReceiver;
    private RelativeLayout touchControlView;
    private FrameLayout frameLayoutContent;
    private ImageButton btnChat;
    private ImageView btnClose;
    private TextView txtChatCount;
    private RecyclerView recyclerViewChat;
    private FloatingActionButton fabSend;
    private EditText editMessage;
    private RelativeLayout layoutBottom;
    private BottomSheetBehavior bottomSheetBehaviorOptions;
    private RelativeLayout layoutDoctorChat;
    private ChatAdapter chatAdapter;


    /**
     * Filled from the root view's size after the first layout pass; videoHeight is then
     * overwritten every second by timerRunnable with the host's remote render height.
     */
    int videoWidth = 0;
    int videoHeight = 0;

    private LinearLayout layoutCallControls;
    private LinearLayout layoutCallTimer;

    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;
    public static final int ZOOM_IN = 5;
    public static final int ZOOM_OUT = 6;
    public static final int ZOOM_RESET = 7;
    public static final int CAMERA_RESET = 8;

    int imgViewWidth;
    int imgViewheight;

    GestureDetector gesture;
    private int transitionValue;
    private boolean cameraControlEnabled;
    private double leftMax;
    private int rightMax;
    private double topMax;
    private int methodCount = 0;
    private int methodCountReset = 0;
    private int zoomInCount = 2;
    private int zoomOutCount = 2;
    private int zoomMinLimit = 0;
    private int zoomMaxLimit = 10;
    /**
     * Set the first time a connected broadcast forces video and microphone on, so later
     * reconnections leave the user's own toggles alone.
     */
    private boolean isVideoEnabledForCartCall = false;
    ScaleGestureDetector scaleGestureDetector;
    float scaleFactor;
    boolean isDoubleTapScheduled = false;
    private boolean collapsed;
    private boolean onSwiped = false;
    private boolean isScheduled = false;
    private boolean isSscalegestureGoingOn = false;
    private float dX;
    private float dY;
    private float lastY;
    private float lastX;
    private float pinchX1 = 0;
    private float pinchX2 = 0;
    /**
     * Guards the first chat fetch so opening the sheet again does not request the first page a
     * second time.
     */
    private boolean loadFlag = false;
    private float mInitialDistance;
    private String patientId = "";
    /**
     * Paging state for chat history: offset is the start of the next page request in steps of 10,
     * loading blocks overlapping requests until a CHAT_MESSAGE broadcast clears it, and totalCount
     * holds the server's count as a decimal string.
     */
    private int offset = 0;
    private boolean loading = false;
    private String totalCount = "0";
    /**
     * Oldest messages first: history pages are inserted at index 0 and sent or received messages
     * are appended at the end. The adapter is refreshed from this list after each change.
     */
    private ArrayList<ChatMessage> messageArrayList = new ArrayList<>();

    /**
     * Unread counter behind the badge; it grows only while the sheet is hidden and is cleared when
     * the sheet expands.
     */
    private int chatMessageCount = 0;
    /**
     * Lets the showcase hint on the video button appear at most once per fragment instance.
     */
    private boolean videoHideDialog = true;
    /**
     * Call control interface for container activity.
     */
    public interface OnCallEvents {
        /**
         * Polled on every timer tick to size the touch overlay to the remote video.
         */
        public int getRemoteRenderHeight();

        public void onCallHangUp();

        public void onCameraSwitch();

        public void onCaptureFormatChange(int width, int height, int framerate);

        public void onEnableVideo(boolean videoEnabled);

        public void onEnableAudio(boolean audioEnabled);

        public void onSpeakerAudio(boolean speakerEnabled);

        public void onInterVentionCall();

        public void onVideoScalingSwitch(RendererCommon.ScalingType scalingType);

        public void onReleaseVideo();

        public void onSetPipMode();
    }

    private OnCallEvents callEvents;
    private RendererCommon.ScalingType scalingType;

    /**
     * Looks up all views, hides the chat sheet, wires the buttons, registers the broadcast
     * receiver and only then calls chatControls, which needs recyclerViewChat and
     * bottomSheetBehaviorOptions to be assigned already.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // Create UI controls.
        controlView = inflater.inflate(R.layout.fragment_call, container, false);
        layoutCallControls = this.controlView.findViewById(R.id.layoutCallControls);
        layoutCallTimer = this.controlView.findViewById(R.id.layoutCallTimer);
        parentLayout = this.controlView.findViewById(R.id.parentLayout);
        touchControlView = this.controlView.findViewById(R.id.touchControlView);
        disconnectButton = this.controlView.findViewById(R.id.button_call_disconnect);
        enableCameraControlButton = this.controlView.findViewById(R.id.button_camera_control);
        layoutDoctorChat = this.controlView.findViewById(R.id.layoutDoctorChat);
        txtChatCount = this.controlView.findViewById(R.id.txtChatCount);
        btnChat = this.controlView.findViewById(R.id.btnChat);


        // The chat entry stays hidden until updateBg shows it once the call has connected.
        layoutDoctorChat.setVisibility(View.GONE);
        enableVideoButton = this.controlView.findViewById(R.id.button_enable_video);
        enableAudioButton = this.controlView.findViewById(R.id.button_enable_audio);
        enableSpeakerButton = this.controlView.findViewById(R.id.button_enable_speaker);
        interventionCallButton = this.controlView.findViewById(R.id.button_intervention_call);
        textStatus = this.controlView.findViewById(R.id.textStatus);
        textTimer = this.controlView.findViewById(R.id.textTimer);
        callConnecting = this.controlView.findViewById(R.id.img_call_connecting);
        frameLayoutContent = parentLayout.findViewById(R.id.frameLayoutContent);


        bottomSheetBehaviorOptions = BottomSheetBehavior.from(frameLayoutContent);
        // The sheet starts hidden, which is the only state in which incoming messages raise the
        // unread badge.
        bottomSheetBehaviorOptions.setState(BottomSheetBehavior.STATE_HIDDEN);
        recyclerViewChat = controlView.findViewById(R.id.recyclerViewChat);
        recyclerViewChat.setLayoutManager(new LinearLayoutManager(getActivity()));
        fabSend = controlView.findViewById(R.id.fabSend);
        layoutBottom = controlView.findViewById(R.id.layoutBottom);
        btnClose = controlView.findViewById(R.id.btnClose);


        // Add buttons click events.
        disconnectButton.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View view) {
                callEvents.onCallHangUp();
                Session.setIsCallback(false);
            }
        });

        // Example: with videoEnabled false, a tap sets it to true, shows ic_video_on and calls
        // onEnableVideo(true); the next tap reverses all three.
        enableVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoEnabled) {
                    videoEnabled = false;
                    enableVideoButton.setImageResource(R.drawable.ic_video_off);

                } else {
                    videoEnabled = true;
                    enableVideoButton.setImageResource(R.drawable.ic_video_on);

                }
                callEvents.onEnableVideo(videoEnabled);
            }
        });

        enableAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (audioEnabled) {
                    audioEnabled = false;
                    enableAudioButton.setImageResource(R.drawable.ic_mic_off);
                    Log.d("TiaMD ", "Mic OFF :");
                } else {
                    audioEnabled = true;
                    enableAudioButton.setImageResource(R.drawable.ic_mic_on);
                    Log.d("TiaMD ", "Mic ON :");
                }
                callEvents.onEnableAudio(audioEnabled);
            }
        });

        enableSpeakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (speakerEnabled) {
                    speakerEnabled = false;
                    enableSpeakerButton.setImageResource(R.drawable.ic_volume_off);

                } else {
                    speakerEnabled = true;
                    enableSpeakerButton.setImageResource(R.drawable.ic_volume_up);
                }


                callEvents.onSpeakerAudio(speakerEnabled);
            }
        });

        interventionCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callEvents.onInterVentionCall();
            }
        });


        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;



        // Posted so the size is read after layout; inside onCreateView the view has not been
        // measured and would report 0 by 0.
        controlView.post(new Runnable() {
            @Override
            public void run() {
                videoWidth = controlView.getWidth();
                videoHeight = controlView.getHeight();
            }
        });


        // The first page is requested only the first time the sheet opens, so the messages can
        // arrive while it expands.
        btnChat.setOnClickListener(v -> {
            if (!loadFlag) {
                loadFlag = true;
                setChatdatas();
            }
            bottomSheetBehaviorOptions.setState(BottomSheetBehavior.STATE_EXPANDED);

        });


        registerReceiver();

        chatControls();

        return controlView;
    }

    /**
     * Builds the chat adapter and wires the bottom sheet, send button, close button and paging
     * scroll listener; it must run after the views it reads are assigned in onCreateView.
     */
    private void chatControls() {
        editMessage = controlView.findViewById(R.id.editMessage);
        // The adapter starts empty and is later fed the shared messageArrayList through update;
        // the image and PDF tap callbacks do nothing.
        chatAdapter = new ChatAdapter(new ArrayList<>(), getActivity(), new ChatAdapter.ChatEventListener() {
            @Override
            public void onImageViewTapped(String path) {
            }

            @Override
            public void onPdfViewTapped(String path) {

            }
        });


        recyclerViewChat.setAdapter(chatAdapter);

        // Only the expanded state matters: it clears the unread count and hides the badge, while
        // every other state leaves them as they are.
        bottomSheetBehaviorOptions.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                switch (i) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    case BottomSheetBehavior.STATE_DRAGGING:
                    case BottomSheetBehavior.STATE_HIDDEN:
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        chatMessageCount = 0;
                        txtChatCount.setVisibility(View.GONE);
                        break;

                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });

        // Blank text is not sent. The local list is not touched here; a sent message is shown only
        // when a CHAT_MESSAGE_SEND broadcast carries it back.
        fabSend.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(editMessage.getText().toString())) {
                SocketConnection.sendChatPrivateMessage(editMessage.getText().toString(), Session.getEmergencyId());
                editMessage.setText("");
            }
        });


        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding rather than collapsing puts the sheet back in the state where new
                // messages count toward the badge.
                bottomSheetBehaviorOptions.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });


        recyclerViewChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerViewChat.getLayoutManager();
                // Position of the first visible row, used to start loading older messages once the
                // user is within the top four rows.
                int findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Fetch the next page of older messages when scrolling up near the top
                if (!loading && ((dy < 0 && findFirstVisibleItemPosition <= 3 && Integer.valueOf(totalCount) >= offset) || offset == 0)) {
                    // Offset advances by 10 before the request, so the first scroll-triggered page
                    // asks for offset 10. The offset also advances when no request is sent because
                    // the receiver id is empty.
                    offset = offset + 10;
                    // loading is set only when a request is sent and cleared by the CHAT_MESSAGE
                    // broadcast. Example with totalCount "25": offset 10 passes 25 >= 10 and asks
                    // for 20, offset 20 passes and asks for 30, then offset 30 fails 25 >= 30 and
                    // paging stops unless offset is 0.
                    if (!TextUtils.isEmpty(Session.getReceiverId())) {
                        loading = true;
                        SocketConnection.fetchChatThread(Session.getEmergencyId(), Session.getReceiverId(), String.valueOf(offset), true);
                    }
                }


            }

        });


        // Taps on the input field only log; focus and keyboard handling are left to the EditText
        // itself.
        editMessage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Log.d("starhealthsocket", "onSingleClick: ");

            }
        });
    }

    /**
     * In picture-in-picture mode the call controls and timer text are hidden and restored on exit;
     * the timer keeps running either way, so the text is current when shown again.
     */
    public void pipModeChanges(boolean isPip) {
        if (isPip) {

            layoutCallControls.setVisibility(View.GONE);
            textTimer.setVisibility(View.GONE);

        } else {


            layoutCallControls.setVisibility(View.VISIBLE);
            textTimer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the first chat page at the current offset and marks loading so the scroll listener
     * does not send a second request before the reply; it passes false where the scroll listener
     * passes true.
     */
    private void setChatdatas() {
        loading = true;


        SocketConnection.fetchChatThread(Session.getEmergencyId(), Session.getReceiverId(), String.valueOf(offset), false);

    }

    /**
     * Places the camera control image view in the center of the image
     * based on the image view width and height.
     */
    private void arrageCameraControlLayout(ImageView imageButton, RelativeLayout relativeLayout) {
        // The control is a square 10 percent of the image width, centred. Example: width 1000 and
        // height 600 give 100, so X is 500 - 50 = 450 and Y is 300 - 50 = 250.
        buttonLength = (imgViewWidth * 10) / 100;
        imageButton.setLayoutParams(new LinearLayout.LayoutParams(
                buttonLength, buttonLength));
        imageButton.setX((imgViewWidth / 2) - (buttonLength / 2));
        imageButton.setY((imgViewheight / 2) - (buttonLength / 2));
        // Removing before adding keeps addView from failing when the view is already a child of
        // this layout, and re-adding draws it above the other children.
        relativeLayout.removeView(imageButton);
        relativeLayout.addView(imageButton);

    }

    @Override
    public void onStart() {
        super.onStart();

        Bundle args = getArguments();
        if (args != null && videoEnabled) {
            boolean captureQualitySlider = WebRTCConstants.captureQualitySlider;
        }
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the host as the callback target used by every button and by the timer; the cast
        // throws if the host does not implement OnCallEvents.
        callEvents = (OnCallEvents) activity;
    }

    /**
     * One receiver handles call state and chat; it is registered on the activity and unregistered
     * in onDestroy through the same activity.
     */
    private void registerReceiver() {
        mReceiver = new BroadcastReceiver() {


            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                Log.d("TiaMD ", "Call Fragment Broadcast Received" + "" + action);
                switch (action) {


                    case "com.tiatech.rapidresponzcph.Services.iceconnected":


                        Log.d("starhealthsocket", "timerRunnable1");
                        textStatus.setText(getString(R.string.call_connected));
                        // Restarts counting from what was already counted. Example: ellapsedTime
                        // 65000 sets startTime 65 s before now, so the first tick shows 1:05.
                        startTime = SystemClock.uptimeMillis() - ellapsedTime;
                        timerHandler.postDelayed(timerRunnable, 0);
                        // For cart, callback, forwarded and web-originated calls, video and
                        // microphone are forced on and reported once, and the camera control
                        // button is hidden.
                        if ((Session.getIsCartCall() || Session.getIsCallback() || Session.getIsCallForwarding() || Session.getIsNormalCallFromWeb()) && !isVideoEnabledForCartCall) {
                            videoEnabled = true;
                            audioEnabled = true;
                            enableVideoButton.setImageResource(R.drawable.ic_video_on);
                            callEvents.onEnableVideo(videoEnabled);
                            enableAudioButton.setImageResource(R.drawable.ic_mic_on);
                            callEvents.onEnableAudio(audioEnabled);
                            isVideoEnabledForCartCall = true;
                            enableCameraControlButton.setVisibility(View.GONE);
                        }

                        Log.d("starhealthsocket", "view Updatedddd" + " updateBg...");
                        updateBg();


                        break;
                    case "com.tiatech.rapidresponzcph.Services.icedisconnected":

                        // Keeps the time counted so far so the next connect resumes from it.
                        // Example: connected at startTime 10000 and dropped at 70000 stores 60000.
                        ellapsedTime = SystemClock.uptimeMillis() - startTime;
                        timerHandler.removeCallbacks(timerRunnable);
                        // Cleared so a later pauseTimer() call does not overwrite the elapsed time
                        // just stored.
                        pauseTimer = false;
                        break;

                    // Socket state actions are registered but need no change on this screen.
                    case "com.tiatech.rapidresponzcph.Services.socketconnected":


                        break;
                    case "com.tiatech.rapidresponzcph.Services.socketdisconnected":
                        break;
                    case "com.tiatech.rapidresponzcph.Services.socketReconnected":
                        break;
                    // A sent message is appended and only the last row is reported as inserted,
                    // then the list scrolls toward it.
                    case SocketService.CHAT_MESSAGE_SEND:
                        if (intent.hasExtra("chat_send")) {
                            messageArrayList.add(intent.getParcelableExtra(("chat_send")));
                            chatAdapter.update(messageArrayList);
                            chatAdapter.notifyItemRangeInserted(
                                    messageArrayList.size() - 1, 1);
                            chatAdapter.notifyItemRangeChanged(
                                    messageArrayList.size() - 1, 1);


                            recyclerViewChat.smoothScrollToPosition(messageArrayList.size()
                            );
                        }
                        break;
                    case SocketService.CHAT_MESSAGE:
                        if (intent.hasExtra("chat_data")) {
                            // A history page goes in front of the loaded messages; because every
                            // existing position shifts, the whole data set is reported changed
                            // instead of a range.
                            messageArrayList.addAll(0, intent.getParcelableArrayListExtra(("chat_data")));
                            loading = false;
                            String totalCountt = intent.getStringExtra("total_count");
                            totalCount = totalCountt;
                            chatAdapter.update(messageArrayList);
                            chatAdapter.notifyDataSetChanged();

                            // Without the scroll extra the page is treated as the first load and
                            // the list scrolls to the newest message; paging replies keep the
                            // current position.
                            if (!intent.getBooleanExtra("scroll", false)) {
                                recyclerViewChat.smoothScrollToPosition(messageArrayList.size()
                                );
                            }

                        }
                        break;
                    case SocketService.CHAT_MESSAGE_RECEIVE:
                        if (intent.hasExtra("chat_receive")) {
                            messageArrayList.add(intent.getParcelableExtra(("chat_receive")));

                            chatAdapter.update(messageArrayList);
                            chatAdapter.notifyItemRangeInserted(
                                    messageArrayList.size() - 1, 1);
                            chatAdapter.notifyItemRangeChanged(
                                    messageArrayList.size() - 1, 1);
                            recyclerViewChat.smoothScrollToPosition(messageArrayList.size()
                            );

                            // Only a hidden sheet counts unread messages. Example: three messages
                            // while hidden show 3 on the badge; a message while collapsed or
                            // expanded resets the count to 0 without hiding the badge.
                            if (bottomSheetBehaviorOptions.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                                txtChatCount.setVisibility(View.VISIBLE);
                                chatMessageCount = chatMessageCount + 1;

                                txtChatCount.setText(String.valueOf(chatMessageCount));
                            } else {
                                chatMessageCount = 0;
                            }
                        }
                        break;


                }
            }
        };

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.tiatech.rapidresponzcph.Services.icedisconnected");
        filter.addAction("com.tiatech.rapidresponzcph.Services.iceconnected");
        filter.addAction("com.tiatech.rapidresponzcph.Services.socketconnected");
        filter.addAction("com.tiatech.rapidresponzcph.Services.socketdisconnected");
        filter.addAction("com.tiatech.rapidresponzcph.Services.socketReconnected");
        filter.addAction(SocketService.CHAT_MESSAGE_SEND);
        filter.addAction(SocketService.CHAT_MESSAGE);
        filter.addAction(SocketService.CHAT_MESSAGE_RECEIVE);

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(activity, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    /**
     * Runs on each ICE connect: shows the video hint once, hides the connecting image, clears the
     * background so the video behind shows through, and reveals the chat entry.
     */
    public void updateBg() {
        if (videoHideDialog) {
            MaterialShowcaseView.Builder builder1 = new MaterialShowcaseView.Builder(getActivity())
                    .setTarget(enableVideoButton)
                    .setDismissText(getResources().getString(R.string.got_it))
                    .setContentText(getResources().getString(R.string.video_is_on_disables_mode));
            builder1.show();
            videoHideDialog = false;
        }
        callConnecting.setVisibility(View.GONE);
        parentLayout.setBackground(null);

        layoutDoctorChat.setVisibility(View.VISIBLE);


    }

    /**
     * Lets the host replace the status line, for example with call progress messages.
     */
    public void setMessageOnCallScreen(String statusMessage) {

        textStatus.setText(statusMessage);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting timer before the views go away, then unregisters from the same
        // activity used for registration.
        timerHandler.removeCallbacks(timerRunnable);

        if (mReceiver != null) {
            activity.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reconnects the shared socket whenever the fragment returns to the foreground without a
        // live connection.
        if (!SocketConnection.isConnected()) {
            SocketConnection.connect();
        }
    }

    /**
     * @return true if the pinch span has changed from the initial distance
     * by more than the pixel tolerance
     */

    private boolean gestureTolerance(ScaleGestureDetector detector) {
        // Example: at density 2 the threshold is 10 px, so a span moving from 200 to 212 px counts
        // as a deliberate pinch while 205 px does not.
        float currentDistance = detector.getCurrentSpan();
        float gestuireArea = Math.abs(mInitialDistance - currentDistance);
        Log.d("starhealthsocket", "gestureTolerance: " + gestuireArea + "   /   " + convertDipToPixels());
        if (gestuireArea > convertDipToPixels()) {
            return true;
        }
        return false;
    }

    /**
     * Convert dp to pixels
     *
     * @return int Pixels
     */
    public int convertDipToPixels() {
        // Screens denser than 3 use a much larger base. Example: density 2 gives (int)(5 * 2 +
        // 0.5) = 10 px, density 3 gives 15 px, density 3.5 gives (int)(32 * 3.5 + 0.5) = 112 px.
        int pixelMultipler = 5;
        if (this.getDensity() > 3) {
            pixelMultipler = 32;
        }

        return (int) (pixelMultipler * getActivity().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Stops ticking and, if the timer was running, saves the elapsed time. Example: startTime 5000
     * and a pause at 95000 store 90000, which updateTimer resumes from.
     */
    public void pauseTimer() {
        startTimePause = SystemClock.uptimeMillis();
        timerHandler.removeCallbacks(timerRunnable);
        if (pauseTimer) {
            ellapsedTime = startTimePause - startTime;
        }
        pauseTimer = false;


    }

    public void updateTimer() {

        // Resumes from ellapsedTime, which the icedisconnected broadcast and pauseTimer write.
        startTime = SystemClock.uptimeMillis() - ellapsedTime;
        // A zero delay makes the first tick happen on the next handler pass. removeCallbacks
        // removes every pending post of the runnable, so a single stop call clears it however many
        // times it was posted.
        timerHandler.postDelayed(timerRunnable, 0);
    }

    private final Runnable timerRunnable = new Runnable() {
        public void run() {

            updatedTime = SystemClock.uptimeMillis() - startTime;

            // Minutes are not capped at an hour. Example: updatedTime 125400 gives 125 s, shown as
            // 2:05; 3725 s shows as 62:05.
            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            textTimer.setText("" + mins + ":"
                    + String.format("%02d", secs));
            // The runnable re-posts itself every second, so it keeps running on the handler's
            // thread until removeCallbacks is called from icedisconnected, pauseTimer or
            // removeTimer.
            timerHandler.postDelayed(this, 1000);
            // Marks the timer as running so pauseTimer() saves the elapsed time.
            pauseTimer = true;
            // Each tick resizes the touch overlay to full width and the remote video's height,
            // centred in its parent, so it follows changes in the rendered video.
            videoHeight = callEvents.getRemoteRenderHeight();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, videoHeight);

            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            touchControlView.setLayoutParams(layoutParams);
        }

    };

    public void updateStatusText(String callStatus) {

        textStatus.setText(callStatus);
    }

    /**
     * Stops ticking without saving the elapsed time; a later updateTimer resumes from the last
     * value stored by a disconnect or pauseTimer.
     */
    public void removeTimer() {

        timerHandler.removeCallbacks(timerRunnable);

    }

    /**
     * Read from the current activity, so it needs the fragment to be attached.
     */
    public float getDensity() {
        return getActivity().getResources().getDisplayMetrics().density;
    }
}

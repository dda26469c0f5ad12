/*
 * Serves as the shared parent for the app's screens. On creation it marks the window secure and
 * starts the socket connection if needed, and on start it opens a pending group video call. It
 * also offers helpers that subclasses call after setting their layout: toolbar, bottom bar and
 * drawer wiring, loading and progress dialogs, date and time pickers, runtime permissions, camera
 * and gallery pickers, and a download notification. As the LoginView, it receives logout results
 * from LoginPresenter in onLogOutSuccess and onError. View fields are filled by findViewById
 * inside the helpers, so a helper fails if the current layout lacks the ids it looks up.
 */
package com.melvarel.talktostar.activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.R;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.AppointmentsListActivity;
import com.melvarel.talktostar.activities.starhealth.ChatMainActivity;
import com.melvarel.talktostar.activities.starhealth.DashBoardActivity;
import com.melvarel.talktostar.activities.starhealth.GenerateOTPActivity;
import com.melvarel.talktostar.activities.starhealth.JitsyVideoViewActivity;
import com.melvarel.talktostar.activities.starhealth.NavigationMenuActivity;
import com.melvarel.talktostar.app.TiaPerpheralApp;
import com.melvarel.talktostar.presenters.LoginPresenter;
import com.melvarel.talktostar.utilities.Utils;
import com.melvarel.talktostar.views.LoginView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;

/**
 * Most helpers look up views by fixed ids, so a subclass must call setContentView with a layout
 * holding those ids before calling the matching helper.
 */
public class BaseActivity extends AppCompatActivity implements LoginView {

    /**
     * Delay in milliseconds that resetDisconnectTimer uses before timerRunnableCall runs.
     */
    public static final long DISCONNECT_TIMEOUT = 60000; // 1 min = 1 * 60 * 1000 ms
    /**
     * Static, so every instance shares one message queue. The callback returns true, so any plain
     * message sent to it is consumed and does nothing; only posted runnables have an effect.
     */
    private static Handler disconnectHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    /**
     * Set by createImageFile to the new temp file's absolute path with a "file:" prefix, and kept
     * for use once the camera returns with request code 9.
     */
    public String mCurrentPhotoPath;
    private Dialog alertDialog;
    private BroadcastReceiver connectionReciever;
   /**
    * These four fields stay null until createImageUploadProgressBar runs; updateProgresBar and
    * hideProgressBar check for null before using them.
    */
   public Dialog imgProgressDialog;
   public TextView textViewMessage, uploadCountTextView;
   public ProgressBar imgProgressBar;
   /**
    * Holds at most one dialog, because showLoading calls hideLoading before creating another one.
    */
   private ProgressDialog mProgressDialog;
    private Toolbar toolbar;
    private FrameLayout frameLayoutOptions;
    private BottomNavigationView bottomLayout;
    private BottomSheetBehavior bottomSheetBehaviorOptions;
    private CoordinatorLayout parentLayout;
    private RelativeLayout layoutLoading;
    private LoginPresenter loginPresenter;
    /**
     * Overwritten at the start of each picker call. The date fields store the picker's zero-based
     * month after a default selection, but a one-based month when read from today's date.
     */
    private int day, month, year, mHour, mMinute;
    private LinearLayout layoutArrowBack;
    private DrawerLayout drawer;
    /**
     * Created when the activity is constructed, so its runnables run on the main thread and can
     * touch views.
     */
    private Handler timeHandler = new Handler();

    /**
     * Polls the app-wide TIMER_STATUS flag every 5000 ms once something posts it on timeHandler.
     * When the flag is true, it blanks the session id, shows the non-cancelable timeout dialog and
     * stops polling. Otherwise it posts itself again. For example, if the flag turns true 12 s
     * after the first post at 0 s, the check at 15 s catches it.
     */
    public Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("timer", "timer status : " + TiaPerpheralApp.getInstance().TIMER_STATUS + "/current time : " + TiaPerpheralApp.getInstance().TIME+ "/ total time :" + Session.getTimeOut());


            if (TiaPerpheralApp.getInstance().TIMER_STATUS) {
                Session.setSessionId("");
                showTimeOutDialog();
                // Removes any other queued copy of this runnable so that polling stops after the
                // dialog appears.
                timeHandler.removeCallbacks(this);
            } else
                timeHandler.postDelayed(this, 5000);
        }
    };

    /**
     * Posted by resetDisconnectTimer. When it fires, it logs and clears everything still queued on
     * the shared disconnect handler.
     */
    private Runnable timerRunnableCall = new Runnable() {
        @Override
        public void run() {
            Log.d("SESSIONOUT :", "TIMEOUT");
            disconnectHandler.removeCallbacksAndMessages(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and hides the window content from non-secure displays and
        // the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Every screen that extends this class starts a connection attempt if the socket is down.
        if (!SocketConnection.isConnected()) {
            SocketConnection.connect();
        }
    }


    /**
     * Returns the state from before any reconnect. The assignment inside the condition keeps that
     * value, so the result is false even if the connect started here later succeeds. The caller
     * has to check again afterwards.
     */
    public boolean isSocketConnection() {
        boolean isConnected = false;
       if(!(isConnected = SocketConnection.isConnected()))
       {
           showToast(getResources().getString(R.string.connecting_to_server));
           SocketConnection.connect();
       }
        return isConnected;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // if a group call invitation is pending, start the call
        Log.d("starhealthsocket", "onStart: isGroupCallInvitation :" + Session.isGroupCallInvitation());
        // The invitation flag lives in Session, so whichever screen starts next picks it up. The
        // 2000 ms delay lets the screen finish starting before the call activity opens over it.
        if (Session.isGroupCallInvitation()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    intiateGroupCall();
                }
            }, 2000);
        }
    }

    private void intiateGroupCall() {
        // Clearing the flag first keeps a later onStart from launching the same call again.
        Session.setGroupCallInvitation(false);
        JitsiMeetUserInfo userInfo = new JitsiMeetUserInfo();
        userInfo.setDisplayName(Session.getUserName());
        Log.d("starhealthsocket", "URL : " + Session.getJitsiUrl() +"/" + Session.getEmergencyGroupId());

        // The room is the session's Jitsi base URL, a slash and the emergency group id, so base U
        // and group G give "U/G". The call starts with camera and microphone on, no welcome page,
        // chat turned off and picture-in-picture allowed.
        JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions.Builder()
                .setRoom(Session.getJitsiUrl() +"/" + Session.getEmergencyGroupId())
                .setUserInfo(userInfo)
                .setVideoMuted(false)
                .setAudioMuted(false)
                .setWelcomePageEnabled(false)
                .setFeatureFlag("chat.enabled", false)
                .setFeatureFlag("pip.enabled", true)
                .build();
        // The options travel as an extra under the key "JitsiMeetConferenceOptions", together with
        // the conference action string.
        Intent intent = new Intent(BaseActivity.this, JitsyVideoViewActivity.class);
        intent.setAction("org.jitsi.meet.CONFERENCE");
        intent.putExtra("JitsiMeetConferenceOptions", options);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    public void showAvLoading() {
        // Looked up on every call, so the field points to the current layout's view. The layout
        // must contain R.id.layoutLoading.
        layoutLoading = findViewById(R.id.layoutLoading);
        layoutLoading.setVisibility(View.VISIBLE);
    }

    public void hideAvLoading() {
        // Does nothing if showAvLoading never ran on this instance.
        if (layoutLoading != null) {
            layoutLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Each tab starts its screen and finishes the current one, so switching tabs does not grow the
     * back stack.
     */
    public void setBottomNavigation(int selectedFlag) {
        bottomLayout = findViewById(R.id.bottomNavigationView);

        bottomLayout.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.home:
                        BaseActivity.this.startActivity(new Intent(BaseActivity.this, DashBoardActivity.class));
                        finish();
                        break;
                    case R.id.appointments:
                        BaseActivity.this.startActivity(new Intent(BaseActivity.this, AppointmentsListActivity.class));
                        finish();
                        break;
                    case R.id.chat:
                        BaseActivity.this.startActivity(new Intent(BaseActivity.this, ChatMainActivity.class));
                        finish();
                        break;
                    case R.id.menus:
                        BaseActivity.this.startActivity(new Intent(BaseActivity.this, NavigationMenuActivity.class));
                        finish();
                        break;
                }
                return true;
            }
        });

        // selectedFlag 0, 2, 3 and 4 check home, appointments, chat and menus. Any other value,
        // including 1, leaves the checked item as the layout set it.
        switch (selectedFlag)
        {
            case 0:bottomLayout.getMenu().findItem(R.id.home).setChecked(true); break;
            case 2:bottomLayout.getMenu().findItem(R.id.appointments).setChecked(true);break;
            case 3:bottomLayout.getMenu().findItem(R.id.chat).setChecked(true);break;
            case 4:bottomLayout.getMenu().findItem(R.id.menus).setChecked(true);break;
        }
    }

    private void showTimeOutDialog() {
        // The presenter gets this activity as its view, so the logout result comes back to
        // onLogOutSuccess or onError.
        loginPresenter = new LoginPresenter(BaseActivity.this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_time_out, null);
        //setting view to alert dialog
        builder.setView(view);

        TextView textHeading = view.findViewById(R.id.txtHead);

        MaterialButton btnOk = view.findViewById(R.id.btnTimeOut);
        final Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Not cancelable, so back or an outside tap cannot dismiss it; only the button closes it,
        // and that button always logs out.
        dialog.setCancelable(false);
        dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog opens before the request starts, and onLogOutSuccess or
                // onError closes it.
                showLoading(BaseActivity.this, getResources().getString(R.string.logging_out));
                loginPresenter.logOut();
                dialog.dismiss();

            }
        });

    }



    protected void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Same as setToolBar(), but it also sets the title text and makes the back arrow finish the
     * activity; the layout needs toolbar_title and layoutArrowBack.
     */
    protected void setToolBar(String title) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView textTitle = findViewById(R.id.toolbar_title);
        textTitle.setText(title);
        setBackNavigation();
    }

    /**
     * Like setToolBar(String) but without back navigation, so layoutArrowBack is not required.
     */
    protected void setToolBarMeet(String title) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView textTitle = findViewById(R.id.toolbar_title);
        textTitle.setText(title);
    }

    protected void changeToolBarTitle(String data) {
        TextView textTitle = findViewById(R.id.toolbar_title);
        textTitle.setText(data);
    }



    /**
     * On a missing connection it starts a reconnect and shows the socket error toast, then returns
     * false right away without waiting for the connection.
     */
    public boolean checkSocketConnection() {
        boolean isConnected = true;
        if (!SocketConnection.isConnected()) {
            isConnected = false;
            SocketConnection.connect();
            showToast(getResources().getString(R.string.socket_error));
        }
        return isConnected;
    }

    /**
     * frameLayoutOptions must be a child of the CoordinatorLayout with a BottomSheetBehavior
     * attached, or BottomSheetBehavior.from throws. The sheet starts hidden.
     */
    public void initConnectionStatusViews() {
        parentLayout = findViewById(R.id.parentLayout);
        frameLayoutOptions = parentLayout.findViewById(R.id.frameLayoutOptions);

        // init the bottom sheet behavior
        bottomSheetBehaviorOptions = BottomSheetBehavior.from(frameLayoutOptions);

        bottomSheetBehaviorOptions.setState(BottomSheetBehavior.STATE_HIDDEN);
    }


    /**
     * Must receive the same context that registerReceiver used, and must run after it, since it
     * unregisters the receiver stored in the field.
     */
    public void unRegisterConnectionReceiver(Context context) {
        context.unregisterReceiver(connectionReciever);
    }

    public void registerReceiver(Context context) {
        // Each call builds a new receiver and stores it in the field; the receiver logs every
        // action it gets.
        connectionReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d("TiaMD ", "Call Fragment Broadcast Received" + action);
                switch (action) {
                    case "com.tiatech.rapidresponzcph.Services.socketconnected":
                        break;
                    case "com.tiatech.rapidresponzcph.Services.socketdisconnected":
                        break;
                    case "com.tiatech.rapidresponzcph.Services.socketReconnected":
                        break;
                    case "com.tiatech.rapidresponzcph.Services.socketReConnectError":
                        break;
                    case "connect_error":
                        break;
                }
            }
        };

        // The filter covers five socket status actions, and the receiver is registered on the
        // given context, not necessarily on this activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tiatech.rapidresponzcph.Services.socketconnected");
        intentFilter.addAction("com.tiatech.rapidresponzcph.Services.socketdisconnected");
        intentFilter.addAction("com.tiatech.rapidresponzcph.Services.socketReconnected");
        intentFilter.addAction("com.tiatech.rapidresponzcph.Services.socketConnectError");
        intentFilter.addAction("com.tiatech.rapidresponzcph.Services.socketReConnectError");
        context.registerReceiver(connectionReciever, intentFilter);
    }


    protected void setNavigationDrawer() {
        // Reads the full display size in pixels to size the drawer.
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int screenWidth = point.x;
        NavigationView navigationView = findViewById(R.id.nav_view);
        TextView name = findViewById(R.id.text_profile_name);
        name.setText(Session.getUserName());
        ViewGroup.LayoutParams layoutParams = navigationView.getLayoutParams();
        // The drawer takes the screen width divided by 1.6 and truncated, so a 1080 px wide screen
        // gives a 675 px drawer.
        layoutParams.width = (int) (screenWidth / 1.6);
        navigationView.setLayoutParams(layoutParams);
        drawer = findViewById(R.id.drawer_layout);
        // drawer must be set before the listeners are wired, because every menu listener closes
        // it.
        setNavigationDrawerOptionClickListeners();
    }

    public void setBackNavigation() {
        findViewById(R.id.layoutArrowBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the previous screen in the back stack.
                finish();
            }
        });
    }

    /**
     * Requires drawer to be set, which setNavigationDrawer does before calling this. Each item
     * closes the drawer before it navigates; item 6 opens the logout confirmation instead of a
     * screen.
     */
    protected void setNavigationDrawerOptionClickListeners() {
        findViewById(R.id.imgDrawerIcon).setOnClickListener((View v) -> {
            // Toggles the drawer, so the same icon both opens and closes it from the start edge.
            if (!drawer.isDrawerOpen(Gravity.START)) {
                drawer.openDrawer(Gravity.START);
            } else {
                drawer.closeDrawer(Gravity.START);
            }
        });

        setBackNavigation();


        findViewById(R.id.text_menu1).setOnClickListener((View v) -> {
            drawer.closeDrawer(Gravity.START);
            gotoFreshActivity(AppointmentListActivity.class);
        });

        findViewById(R.id.text_menu2).setOnClickListener((View v) -> {
            drawer.closeDrawer(Gravity.START);
            gotoFreshActivity(PatientSelectionActivity.class);
        });

        findViewById(R.id.text_menu3).setOnClickListener((View v) -> {
            drawer.closeDrawer(Gravity.START);
            gotoFreshActivity(SettingsActivity.class);
        });

        findViewById(R.id.text_menu4).setOnClickListener((View v) -> {
            drawer.closeDrawer(Gravity.START);
            gotoFreshActivity(PatientSelectionActivity.class);
        });


        findViewById(R.id.text_menu5).setOnClickListener((View v) -> {
            drawer.closeDrawer(Gravity.START);
            gotoFreshActivity(DoctorsListActivity.class);
        });

        findViewById(R.id.text_menu6).setOnClickListener((View v) -> {
            drawer.closeDrawer(Gravity.START);
            showConfirmDialog();
        });

        findViewById(R.id.text_menu7).setOnClickListener((View v) -> {
            drawer.closeDrawer(Gravity.START);
            gotoFreshActivity(HomeConfigurationActivity.class);
        });
    }

    /**
     * Converts the stored home screen code into an index, then the index into a screen. For
     * example, "2" gives webRapidResponse (1), which opens EmergencyActivity. Any other string
     * leaves -1 and nothing opens. A null value throws NullPointerException, because Java's string
     * switch throws on null.
     */
    protected void goToHomeActivity() {
        final int appointment = 0;
        final int webRapidResponse = 1;
        final int standardAppointment = 2;
        String homeScreen = Session.getHomeScreen();
        int homeIndex = -1;
        switch (homeScreen) {
            case "1":
                homeIndex = appointment;
                break;
            case "2":
                homeIndex = webRapidResponse;
                break;
            case "3":
                homeIndex = standardAppointment;
                break;
        }
        switch (homeIndex) {
            case appointment:
                gotoFreshActivity(AppointmentListActivity.class);
                break;
            case webRapidResponse:
                gotoFreshActivity(EmergencyActivity.class);
                break;
            case standardAppointment:
                gotoFreshActivity(DoctorsListActivity.class);
                break;
        }
    }

    public void showConfirmDialog() {
        // Dismissing uses the dialog stored in the field; the dialog stays cancelable, so a tap
        // outside or back also closes it without logging out.
        loginPresenter = new LoginPresenter(BaseActivity.this);
        View dialogView = LayoutInflater.from(BaseActivity.this).inflate(R.layout.confirmation_screen, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        builder.setView(dialogView);
        Button btnOk = dialogView.findViewById(R.id.btnOk);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        TextView textHeading = dialogView.findViewById(R.id.txtHead);
        // The same confirmation layout serves other prompts, so the heading is set here to the
        // logout message.
        textHeading.setText(getResources().getString(R.string.logout_confirmation_msg));

        alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(BaseActivity.this, getResources().getString(R.string.logging_out));
                loginPresenter.logOut();
                alertDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onLogOutSuccess(String data) {
        hideLoading();
        // Resetting the app-wide flag keeps timeRunnable from showing the timeout dialog again on
        // the next session.
        TiaPerpheralApp.getInstance().TIMER_STATUS = false;
        clearSessionDetails();
        Intent loginIntent = new Intent(BaseActivity.this, GenerateOTPActivity.class);
        // CLEAR_TASK with NEW_TASK clears every activity in the task before the OTP screen starts,
        // so back cannot return to a logged-in screen.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        // Also removes this task from the recent-apps list.
        finishAndRemoveTask();
    }

    @Override
    public void onError(String data) {
        // The message from the presenter is shown to the user unchanged.
        hideLoading();
        showToast(data);
    }

    private void clearSessionDetails() {
        // The socket logout goes first, then the stored identity, timeout and chat fields are set
        // to empty strings.
        SocketConnection.socketLogout();
        Session.setSessionId("");
        Session.setUserId("");
        Session.setUserName("");
        Session.setTimeOut("");
        Session.setChatBroadCastId("");
        Session.setChatReceiverId("");
        Session.setChatDoctorName("");
    }


    public void showToast(String msg) {
        // LENGTH_LONG keeps messages readable; every toast in this class goes through here.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }


    /**
     * The given activity must have a focused view, because getCurrentFocus() returning null would
     * throw here; hideKeyboard is the variant that does nothing when no view has focus.
     */
    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    public void showSoftKeyboard(EditText edittext, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The field takes focus first, because showSoftInput only works for the focused view;
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
        edittext.requestFocus();
        imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
    }

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }


    public void hideLoading() {
        // Dismisses only a dialog that is still showing, and clears the field so the next
        // showLoading starts fresh.
        if(mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void showLoading(Context context, String msg) {
        // Closes any earlier dialog first, so repeated calls never stack loading dialogs.
        hideLoading();

        mProgressDialog = Utils.showLoadingDialog(context, msg);
    }

    /**
     * Empty hook that subclasses override; in this class, request code 9 comes from the camera
     * option and 10 from the gallery option.
     */
    protected void requestPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
    }

    protected void gotoFreshActivity(Class someClass) {
        // CLEAR_TOP finishes any activities above an existing instance of the target in this task;
        // this activity itself is not finished here.
        final Intent intent = new Intent(this, someClass).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Starts the picker on today. The "MM", "yyyy" and "dd" texts become integers, so a month text
     * "03" becomes 3 and the picker gets 2, because DatePickerDialog months start at zero.
     */
    public void showDatePickerDialog(View view, boolean setMaxDate, boolean setMinDate, DatePickerDialog.OnDateSetListener listener) {
        Date date = new Date();
        String currentMonth = (String) DateFormat.format("MM",date);
        String currentYear = (String) DateFormat.format("yyyy",date);
        String currentDay = (String) DateFormat.format("dd",date);
        year = Integer.valueOf(currentYear);
        month = Integer.valueOf(currentMonth);
        day = Integer.valueOf(currentDay);

        // Without a listener, the picked date is written into the passed view, which must be a
        // TextView. The day, the month plus one and the year are joined with dashes and passed to
        // Utils.convertDateFromTimezone using the dd-MM-yyyy pattern.
        DatePickerDialog dialog = new DatePickerDialog(BaseActivity.this, (listener == null) ? new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view1, int year, int month, int dayOfMonth) {
                String displayDate = Utils.convertDateFromTimezone("dd-MM-yyyy", String.valueOf(dayOfMonth) +"-"+String.valueOf(month+1) +"-"+ String.valueOf(year) , "dd-MM-yyyy");
                ((TextView)view).setText(displayDate);
                BaseActivity.this.year = year;
                BaseActivity.this.month = month;
                BaseActivity.this.day = dayOfMonth;
            }
        } : listener, year, month-1, day);
        // Sets the limit to the end of today (the maximum hour, minute, second and millisecond) so
        // that today can still be picked.
        if (setMaxDate) {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(year,month-1,day);
            calendar1.set(Calendar.HOUR_OF_DAY, calendar1.getMaximum(Calendar.HOUR_OF_DAY));
            calendar1.set(Calendar.MINUTE, calendar1.getMaximum(Calendar.MINUTE));
            calendar1.set(Calendar.SECOND, calendar1.getMaximum(Calendar.SECOND));
            calendar1.set(Calendar.MILLISECOND, calendar1.getMaximum(Calendar.MILLISECOND));
            dialog.getDatePicker().setMaxDate(calendar1.getTimeInMillis());
        }
        // Sets the limit to the start of today, so with both flags set, today is the only date
        // that can be chosen.
        if (setMinDate) {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(year,month-1,day);
            calendar1.set(Calendar.HOUR_OF_DAY, calendar1.getMinimum(Calendar.HOUR_OF_DAY));
            calendar1.set(Calendar.MINUTE, calendar1.getMinimum(Calendar.MINUTE));
            calendar1.set(Calendar.SECOND, calendar1.getMinimum(Calendar.SECOND));
            calendar1.set(Calendar.MILLISECOND, calendar1.getMinimum(Calendar.MILLISECOND));
            dialog.getDatePicker().setMinDate(calendar1.getTimeInMillis());
        }
        dialog.show();
    }

    public void showTimePickerDialog(EditText editText) {

        // Get Current Time
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);

        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        // The text is built without zero padding, so 14 h 5 min gives "14:5",
                        // which is passed to Utils.convertDate with the patterns HH:mm and hh:mm
                        // a.
                        editText.setText(Utils.convertDate("HH:mm",hourOfDay + ":" + minute, "hh:mm a"));
                    }
                }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    public void replaceFragment(int containerViewId, Fragment fragment, String tag, boolean isAddToBackstack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The tag names both the fragment and the back stack entry, so findFragmentByTag and
        // popBackStack can use the same string.
        transaction.replace(containerViewId, fragment,tag);
        if(isAddToBackstack)
            transaction.addToBackStack(tag);
        // commit() is carried out asynchronously and throws IllegalStateException if called after
        // the activity has saved its state.
        transaction.commit();
    }

    /**
     * Resets the disconnect timer: cancels any pending disconnect message and posts a new one
     * to be executed after DISCONNECT_TIMEOUT milliseconds.
     */
    public void resetDisconnectTimer() {
        Log.d("SESSIONOUT :", "inside resetDisconnectTimer" + Session.getTimeOut());
        // The handler is static, so a call from any screen restarts the one countdown shared by
        // all screens.
        disconnectHandler.removeCallbacksAndMessages(null);
        disconnectHandler.postDelayed(timerRunnableCall, DISCONNECT_TIMEOUT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    public void getChooserDialog() {

        // The chosen item is matched by comparing its label with the string resources, so the
        // three labels must stay distinct.
        final CharSequence[] options = {getResources().getString(R.string.take_photo),getResources().getString(R.string.choose_from_gallery),getResources().getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.add_photo));
        builder.setItems(options, (dialogInterface, pos) -> {

            if (options[pos].equals(getResources().getString(R.string.take_photo))) {
                // Needs camera and both storage permissions under request code 9. If any is
                // missing, a request goes out and nothing launches on this tap; the outcome
                // reaches requestPermissionResult.
                if(checkForRunTimePermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, getResources().getString(R.string.camera_storage_permission_required), 9)) {
                    // No photo is taken while a call from either source is active; the user gets a
                    // toast instead.
                    if(!Session.isCallFromRC() && !Session.isCallFromWebRR()) {
                        cameraChooserIntent();
                    }
                    else showToast(getResources().getString(R.string.already_in_call));
                }

            }  else if (options[pos].equals(getResources().getString(R.string.choose_from_gallery))) {
                // Only read access is needed to pick a file; the request uses code 10.
                if(checkForRunTimePermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, getResources().getString(R.string.storage_permission_required), 10)) {
                    galleryChooserIntent(true);
                }
            } else if (options[pos].equals(getResources().getString(R.string.cancel))) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    protected void cameraChooserIntent() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            // The file is created before the intent fires, so the camera writes the full-size
            // image to the FileProvider URI instead of returning a thumbnail.
            File photoFile = createImageFile();
            if (photoFile != null) {
                // The authority string must match the provider declared in the manifest, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this, "com.melvarel.talktostar.provider", photoFile);
               pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 9 matches the one used for the camera permission request.
                startActivityForResult(pictureIntent, 9);
            }

        } catch (IOException ex) {
            Log.e("BaseActivity", "Unable to create image file", ex);
            showToast("Unable to create image file");
        }
    }

    private File createImageFile() throws IOException {
        // The yyyyMMdd_HHmmss stamp plus the random digits that createTempFile appends keep names
        // unique, even for two photos taken in the same second.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Uses the app's own external pictures folder; if this returns null, createTempFile uses
        // the system temp directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    protected void galleryChooserIntent(boolean allowAll) {
        Intent intent = new Intent();
        // true allows any file type through GET_CONTENT with read access granted on the URI; false
        // limits the choice to images through PICK.
        if (allowAll) {
            intent.setType("*/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
        }
        // Both cases use request code 10, the same code as the gallery permission request.
        startActivityForResult(Intent.createChooser(intent, "Select File"), 10);
    }

    /**
     * Returns true only when every permission is already granted. Ungranted ones are collected; if
     * one needs a rationale, the dialog shows and the method returns false at once. Yes then
     * requests only the permissions collected up to that one. For CAMERA, READ and WRITE, with
     * CAMERA denied and READ needing a rationale, Yes requests CAMERA and READ, and WRITE waits
     * for a later call.
     */
    public boolean checkForRunTimePermission(String[] permissions, String permissionMessage, int requestCode){
        List<String> permissionsList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                    builder.setCancelable(true);
                    builder.setTitle(getResources().getString(R.string.permission_title));
                    builder.setMessage(permissionMessage);
                    builder.setPositiveButton(android.R.string.yes, (dialog,which)->{
                        permissionsList.add(permission);
                        dialog.dismiss();
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), requestCode);
                        }
                    });
                    android.app.AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    return false;
                }
                permissionsList.add(permission);
            }
        }
        if (permissionsList.size() > 0) {
            // requestPermissions exists only from API 23; below that the method still returns
            // false without asking.
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), requestCode);
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every result goes to the subclass hook; super is not called.
        requestPermissionResult(requestCode, permissions, grantResults);
    }

    public void createImageUploadProgressBar(Context context, String message) {
        android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View promptsView = inflater.inflate(R.layout.custom_progress_dialog, null);
        // Not cancelable, so the dialog stays until hideProgressBar dismisses it.
        builder1.setCancelable(false);
        builder1.setView(promptsView);

        imgProgressDialog = builder1.create();
        imgProgressDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        textViewMessage = promptsView.findViewById(R.id.messageTextView);
        imgProgressBar = promptsView.findViewById(R.id.imgProgressBar);
        uploadCountTextView = promptsView.findViewById(R.id.uploadCountTextView);
        // With a maximum of 100, updateProgresBar takes a percentage directly.
        imgProgressBar.setMax(100);
        imgProgressDialog.show();
        textViewMessage.setText(message);
    }

    /**
     * Expects a value from 0 to 100; 45 moves the bar to 45 and shows "45 %".
     */
    public void updateProgresBar(int progressValue)
    {
        if(imgProgressBar!=null)
            imgProgressBar.setProgress(progressValue);
        if(uploadCountTextView!=null)
            uploadCountTextView.setText(progressValue +" %");
    }

    public void hideProgressBar()
    {

        // Only dismisses; the fields keep pointing to the old views until
        // createImageUploadProgressBar replaces them.
        if(imgProgressDialog!=null)
            imgProgressDialog.dismiss();
    }

    public void showPushNotification() {
        // Channels exist only from Android O, and the channel is created only if one with this id
        // is missing, so repeated calls reuse it. The same string serves as both id and display
        // name.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "12341";
            String description = "channelDesc";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("12341", name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager.getNotificationChannel("12341") == null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        Intent downloadIntent =
                new Intent(android.app.DownloadManager.ACTION_VIEW_DOWNLOADS);
        // Tapping the notification opens the system downloads list; setAutoCancel removes the
        // notification after the tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, downloadIntent, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "12341")
                .setSmallIcon(R.drawable.ic_starhealth_logo)
                .setContentTitle("Download Completed")
                .setContentText("Tap to View File")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The id comes from the current time divided by 4, and the int cast keeps only the low 32
        // bits; calls made at different times usually get different ids, so a new notification
        // does not replace an earlier one.
        notificationManager.notify((int)(System.currentTimeMillis()/4), mBuilder.build());
    }
}

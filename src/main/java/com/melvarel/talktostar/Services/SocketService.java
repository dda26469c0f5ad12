/*
 * Runs a socket connection on a dedicated background thread with its own message loop, inside an
 * Android Service. A start request calls start, which spawns a worker thread that prepares a
 * Looper, publishes its Handler, opens the connection and then loops. Destroying the service calls
 * stop, which posts a disconnect-and-quit task onto that same Handler, so all connection work
 * stays on the worker thread. mActive and mTHandler are shared between the caller's thread and the
 * worker, which is why both are volatile. The class also holds string constants, a static
 * application context, and a helper that schedules a relaunch and ends the process.
 */
package com.melvarel.talktostar.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.melvarel.talktostar.Connectors.SocketConnection;

public class SocketService extends Service
{
    /**
     * Created lazily and reused across restarts. Only touched on the worker thread, by
     * initConnection and by the task that stop posts.
     */
    private SocketConnection mConnection;
    /**
     * Set in onCreate, so getContext returns null until the service has been created once.
     */
    private static Context sContext;
    /**
     * Null until the worker has prepared its Looper. If stop runs before then, it finds null and
     * returns early, and the worker's own mActive check ends the thread instead.
     */
    private volatile Handler mTHandler;
    private Thread mThread;
    /**
     * Written by start and stop on the calling thread and read by the worker, so it must be
     * volatile for the worker to see the change.
     */
    private volatile boolean mActive;

    public SocketService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        start();
        // The system will not recreate this service after killing it unless new start intents are
        // pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop();
    }

    @Override
    public void onLowMemory() {
        Log.e("TiaMD ","TASK onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.e("TiaMD ","TASK onTrimMemory "+level);
        super.onTrimMemory(level);
    }

    public void start() {
        Log.d("TiaMD ","Start Service");
        // Repeated start requests while already active do nothing, so only one connection is
        // opened.
        if (!mActive) {
            mActive = true;
            // A new worker is created only when there is no worker thread yet, or the previous one
            // has finished.
            if (mThread == null || !mThread.isAlive()){
                mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The Looper must be prepared before the Handler is built, because the
                        // no-argument Handler binds to the current thread's Looper.
                        Looper.prepare();
                        mTHandler = new Handler();
                        // Covers a stop that arrived while this thread was starting. That stop saw
                        // a null handler and returned, so the thread exits here without
                        // connecting.
                        if (!mActive) {
                            return;
                        }
                        initConnection();
                        // Blocks until the task posted by stop quits this Looper. After that, run
                        // returns and the thread ends.
                        Looper.loop();
                    }
                });
                mThread.start();
            }
        }
    }

    public static Context getContext() {
        return sContext;
    }


    public void stop() {
        Log.d("starhealthsocket","Stop Service");
        mActive = false;
        // Reads the volatile field once, so the null check and the post use the same handler.
        Handler handler = mTHandler;
        if (handler == null) {
            return;
        }
        // Posting makes the disconnect run on the worker thread that created the connection, in
        // order after any work already queued there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnection != null) {
                    mConnection.disconnect();
                }
                // The task runs on the worker's Looper, so myLooper here is that Looper. Quitting
                // it lets Looper.loop return and the thread finish.
                Looper.myLooper().quit();
            }
        });
    }

    /**
     * Runs on the worker thread. Any exception from connect is printed and swallowed, and the
     * thread keeps looping with no open connection.
     */
    private void initConnection() {

        if (mConnection == null) {
            mConnection = new SocketConnection();
        }
        try {
            mConnection.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Constant string keys: some are numeric codes, the rest are dotted names. Several numeric
     * values are shared by more than one constant, so comparing by value cannot tell those
     * constants apart.
     */
    public static final String CARE_POINT_EVENT_REFRESH = "100000";
    public static final String CARE_POINT_EVENT_PATIENT_MAPPED = "100001";
    public static final String PATIENT_SEARCH_COMPLETED = "100001";
    public static final String CARE_CART_NOT_AVAILABLE  = "100002";
    public static final String CARE_CONTACTS_FETCHED    = "100003";
    public static final String CARE_CART_IS_BUSY        = "100004";
    public static final String CARE_CART_OUT_OF_FOCUS   = "100005";
    public static final String CARE_CART_CHANGE_STATUS  = "100006";
    public static final String CARE_CART_OFFLINE        = "100007";

    public static final String REJECT_CALL              = "100010";

    public static final String ACCEPT_CHAT              = "com.tiatech.rapidresponzcph.Services.acceptchat";
    public static final String ACCEPT_CHAT_REJECTED     = "com.tiatech.rapidresponzcph.Services.acceptchatrejected";
    public static final String CART_FETCHED             = "com.tiatech.rapidresponzcph.Services.cartfetched";
    public static final String CHAT_REQUEST             = "com.tiatech.rapidresponzcph.Services.chatrequest";
    public static final String CHAT_THREAD              = "com.tiatech.rapidresponzcph.Services.chatthread";
    public static final String CLOSE_CHAT               = "com.tiatech.rapidresponzcph.Services.closechat";
    public static final String CLOSE_CHAT_RECEIVED      = "com.tiatech.rapidresponzcph.Services.closechatreceived";
    public static final String CHAT_ATTENDED            = "com.tiatech.rapidresponzcph.Services.chatattended";
    public static final String ACTIVE_OPEN_EVENTS       = "com.tiatech.rapidresponzcph.Services.activeopenevents";
    public static final String EMERGENCY_ALERT          = "com.tiatech.rapidresponzcph.Services.emergencyalert";
    public static final String CLOSE_EMERGENCY          = "com.tiatech.rapidresponzcph.Services.closeemergency";
    public static final String CLOSE_EMERGENCY_ASSIGNED = "com.tiatech.rapidresponzcph.Services.closeemergencyassigned";
    public static final String CLOSE_CALL               = "com.tiatech.rapidresponzcph.Services.closecall";
    public static final String USER_DROPPED_CALL        = "com.tiatech.rapidresponzcph.Services.calldroppedbyuser";
    public static final String NOTIFICATION_ALERT       = "com.tiatech.rapidresponzcph.Services.notificationalert";
    public static final String NOTIFICATION_CALLACCEPTED= "com.tiatech.rapidresponzcph.Services.notificationcallaccepted";
    public static final String NOTIFICATION_HANGUP      = "com.tiatech.rapidresponzcph.Services.notificationhangup";
    public static final String NOTIFICATION_WEBHANGUP   = "com.tiatech.rapidresponzcph.Services.notificationwebhangup";

    public static final String NEW_MESSAGE              = "com.tiatech.rapidresponzcph.Services.newmessage";
    public static final String NEW_CHAT_REQUEST         = "10339";

    public static final String SET_CRITICAL             = "com.tiatech.rapidresponzcph.Services.setcritical";

    public static final String CHAT_REQUEST_ACCEPTED    = "10226";
    public static final String CHAT_MESSAGE_SEND        = "10225";
    public static final String CHAT_RECENT              = "10338";
    public static final String CHAT_MESSAGE             = "10227";
    public static final String CHAT_MESSAGE_RECEIVE     = "10228";
    public static final String CHAT_CLOSE_RECEIVE       = "10229";
    public static final String CHAT_REQUEST_LIST        = "10340";
    public static final String CHAT_MESSAGE_STARTTYPING = "1100";
    public static final String CHAT_MESSAGE_STOPTYPING  = "11105";
    public static final String CHAT_REQUEST_ALREADY     = "10222";
    public static final String CHAT_REQUEST_SUCCESS     = "10223";
    public static final String CHAT_END                 = "10224";
    public static final String ALL_EVENT_REFRESH        = "500000";
    public static final String APPOINTMENT_EVENT_REFRESH= "200000";
    public static final String EMERGENCY_EVENT_REFRESH  = "400000";
    public static final String CALLLOG_EVENT_REFRESH    = "300000";

    public static final String CALL_ACCEPTED            = "com.tiatech.rapidresponzcph.Services.callaccepted";
    public static final String HANGUP_MOBILECALL        = "10337";
    public static final String DATA_REFRESHED           = "100000";
    public static final String REMOTE_HANGUP            = "com.tiatech.rapidresponzcph.Services.remotehangup";
    public static final String TASK_REMOVED             = "com.tiatech.rapidresponzcph.Services.taskremoved";
    public static final String NOTIFICATION_ACCEPTED    = "122334";
    public static final String APPOINTMENT_CALL         = "10334";
    public static final String SEND_MESSAGE             = "10333";
    public static final String MESSAGE_FROM_SERVER      = "100111";
    public static final String EMERGENCY_CALL_FAILED    = "10335";
    public static final String MISSCALL_REFRESH         = "100113";
    public static final String GROUP_CALL               = "10336";
    public static final String SHARE_SCREEN_REQUEST     = "100112";
    public static final String PRIVATE_MESSAGE          = "com.tiatech.rapidresponzcph.Services.privatemessage";
    public static final String INTERNET_CONNECTED       = "com.tiatech.rapidresponzcph.Services.internetconnected";
    public static final String INTERNET_DISCONNECTED    = "com.tiatech.rapidresponzcph.Services.internetdisconnected";
    public static final String ICE_CONNECTED            = "com.tiatech.rapidresponzcph.Services.iceconnected";
    public static final String ICE_DISCONNECTED         = "com.tiatech.rapidresponzcph.Services.icedisconnected";
    public static final String ICE_FAILED               = "com.tiatech.rapidresponzcph.Services.icefailed";
    public static final String SOCKET_CONNECTED         = "com.tiatech.rapidresponzcph.Services.socketconnected";
    public static final String SOCKET_RECONNECTED       = "com.tiatech.rapidresponzcph.Services.socketReconnected";
    public static final String SOCKET_DISCONNECTED      = "com.tiatech.rapidresponzcph.Services.socketdisconnected";
    public static final String SOCKET_CONNECT_ERROR     = "com.tiatech.rapidresponzcph.Services.socketConnectError";
    public static final String SOCKET_RECONNECT_ERROR   = "com.tiatech.rapidresponzcph.Services.socketReConnectError";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service. It is driven only by start
        // requests.
        return null;
    }


    /**
     * Schedules a relaunch of the app's launch activity after delay milliseconds, then terminates
     * the current process.
     */
    public static void restartActivity(Context context, int delay) {
        // A zero delay becomes 1 ms. Other values, including negatives, are used unchanged.
        if (delay == 0) {
            delay = 1;
        }
        Log.e("", "restarting app "+context.getPackageName());
        // The launch intent is looked up for the caller's own package name.
        Intent restartIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        PendingIntent intent = PendingIntent.getActivity(
                context, 0,
                restartIntent,16);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Uses a wall-clock alarm that does not wake the device. For example, delay 500 fires
        // about 500 ms after the current time, in the freshly started process.
        manager.set(AlarmManager.RTC, System.currentTimeMillis()+delay, intent);
        // Exits at once with status 2, so nothing after this call runs. The pending alarm is what
        // brings the app back.
        System.exit(2);
    }

}

package com.melvarel.talktostar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.Services.SocketService;
import com.melvarel.talktostar.Sessions.Session;
import com.melvarel.talktostar.activities.starhealth.OTPAuthenticationActivity;
import com.melvarel.talktostar.models.User;
import com.melvarel.talktostar.presenters.LoginPresenter;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Starts the stand-in server and signs the seeded patient (Asha Rao, patient P2001) in through the
 * OTP calls, storing the session as the app does after a sign-in; or through the OTP screen. Also the
 * one place for waiting on the main looper and on the server.
 */
public final class SignedInSession {

    private SignedInSession() {
    }

    /** The stand-in server, with DataManager pointed at it (API and node URL) as the splash screen does from the app resources. */
    public static StubServer startServer() throws Exception {
        StubServer server = TestServer.start();
        String base = "http://127.0.0.1:" + server.getPort() + "/";
        DataManager.getDataManager().setUrl(base + "api/");
        DataManager.getDataManager().setNodeUrl(base + "node/");
        DataManager.getDataManager().init();
        return server;
    }

    public static StubServer start() throws Exception {
        StubServer server = startServer();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_number", "9876543210");
        Object[] reply = new Object[1];
        DataManager.getDataManager().generateOTP(params, callback(reply));
        await(() -> reply[0] != null);
        params.put("otp", server.lastOtp("9876543210"));
        reply[0] = null;
        DataManager.getDataManager().verifyOTP(params, callback(reply));
        await(() -> reply[0] instanceof User);
        new LoginPresenter(message -> {
        }).saveUserDetails((User) reply[0]);
        return server;
    }

    /** As start, with the patient's own records (P2001) picked, as the screens of one patient's records expect. */
    public static StubServer startWithPatient() throws Exception {
        StubServer server = start();
        Session.setPatientId("P2001");
        return server;
    }

    /** The stand-in server, with the kiosk staff (S3001) taken as signed in, as the kiosk screens find them. */
    public static StubServer startStaff() throws Exception {
        StubServer server = startServer();
        Session.setUserId("S3001");
        return server;
    }

    private static <T> RetrofitCallback<T> callback(Object[] reply) {
        return new RetrofitCallback<T>() {
            @Override
            public void onSuccess(T t) {
                reply[0] = t;
            }

            @Override
            public void onError(String message) {
                reply[0] = message;
            }
        };
    }

    /** Asks for a code on the OTP screen (resend), enters it and returns the screen once it has gone on. */
    public static OTPAuthenticationActivity signIn(StubServer server, String mobile, String code) throws Exception {
        OTPAuthenticationActivity activity = Robolectric.buildActivity(OTPAuthenticationActivity.class,
                new Intent().putExtra("phone_number", mobile)).setup().get();
        activity.findViewById(R.id.txtResend).performClick();
        await(() -> ShadowToast.shownToastCount() == 1);
        ((EditText) activity.findViewById(R.id.edtOtp)).setText(code != null ? code : server.lastOtp(mobile));
        activity.findViewById(R.id.btnVerify).performClick();
        await(() -> activity.isFinishing() || ShadowToast.shownToastCount() > 1);
        return activity;
    }

    /** As start, but Asha signs in on the OTP screen, as a user does (its toasts shown, the socket told who she is). */
    public static StubServer startThroughOtpScreen() throws Exception {
        StubServer server = startServer();
        signIn(server, "9876543210", null);
        return server;
    }

    /** Signs Asha in through the OTP screen and connects the socket at the URLs the app resources give. */
    public static StubServer signedInAndConnected() throws Exception {
        StubServer server = startThroughOtpScreen();
        Session.setSocketUrl(server.socketUrl());
        // connected once the app has told the server who it is (set_user, then the broadcast)
        boolean[] connected = {false};
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                connected[0] = true;
            }
        }, new IntentFilter(SocketService.SOCKET_CONNECTED), Context.RECEIVER_NOT_EXPORTED);
        // a socket left open by an earlier test would never announce a new connection
        new SocketConnection().disconnect();
        SocketConnection.connect();
        await(() -> connected[0]);
        return server;
    }

    /** Connects the socket to the server as the user, as the app does once signed in, and waits until it is up. */
    public static void connect(StubServer server, String userId) throws InterruptedException {
        Session.setSocketUrl(server.socketUrl());
        Session.setUserId(userId);
        SocketConnection.connect();
        await(SocketConnection::isConnected);
    }

    /** The texts shown under the view, in order, each followed by a space. */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Runs the main looper while the server answers, until the condition holds (30 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * As await, but the main looper's clock moves on with each poll (for screens that post delayed
     * work), and a condition that throws (a row not laid out yet) does not hold yet (30 s at most).
     */
    public static void awaitWithClock(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !holds(done); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", holds(done));
    }

    private static boolean holds(BooleanSupplier done) {
        try {
            return done.getAsBoolean();
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    /**
     * Waits until no call to the server is under way (OkHttp names its thread after the call's URL)
     * and the main looper has run what the replies posted, so that replies still in flight cannot
     * undo what a test does next. The condition must hold for 10 polls in a row.
     */
    public static void settle() throws InterruptedException {
        String calls = "OkHttp " + RuntimeEnvironment.getApplication().getString(R.string.resource_url);
        int quiet = 0;
        for (int i = 0; i < 1200 && quiet < 10; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith(calls));
            quiet = busy ? 0 : quiet + 1;
        }
        assertTrue("calls still under way", quiet >= 10);
    }
}

package com.melvarel.talktostar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvarel.talktostar.models.User;
import com.melvarel.talktostar.presenters.LoginPresenter;
import com.melvarel.talktostar.retrofit.DataManager;
import com.melvarel.talktostar.retrofit.RetrofitCallback;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the stand-in server and signs the seeded patient (Asha Rao, patient P2001) in through the
 * OTP calls, storing the session as the app does after a sign-in.
 */
public final class SignedInSession {

    private SignedInSession() {
    }

    public static StubServer start() throws Exception {
        StubServer server = TestServer.start();
        DataManager.getDataManager().setUrl("http://127.0.0.1:" + server.getPort() + "/api/");
        DataManager.getDataManager().init();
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

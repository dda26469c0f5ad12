/*
 * start brings up a TestServer, runs install, then launches the launcher intent. Every 50 ms it
 * idles the main looper, destroys services reported as stopped, creates each service on its first
 * start and delivers every start command, and moves to the next started activity. When it moves on
 * it pauses the previous activity and stops it, destroying it as well if it is finishing. The run
 * ends after QUIET_MS without a service start or activity switch, after LIMIT_MS in all, or when
 * the top activity finishes with no successor; only the first two cases call report.
 */
package com.melvarel.talktostar.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvarel.talktostar.Connectors.SocketConnection;
import com.melvarel.talktostar.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The app's start (start.sh; not a test, so the default run leaves it out): Robolectric is the host. It installs the app
 * (see install), launches the manifest's launcher intent, runs the activities and services the
 * app starts until nothing new happens for a while, then prints the screen reached and saves it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * QUIET_MS is measured from the last service start or activity switch; LIMIT_MS is measured
     * from the start of the run.
     */
    private static final long QUIET_MS = 3000, LIMIT_MS = 60000;

    /**
     * The system's part that Robolectric leaves out: the install grants the permissions the manifest requests, and the
     * network is announced (the sticky connectivity broadcast).
     */
    public static void install(Application app) throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Sent sticky, so receivers registered later still get this connectivity intent when they
        // register.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Runs the main looper, as the device's would, until done or 30 s have passed. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 600 rounds of 50 ms make the 30 s. It returns the same way on timeout, so callers check
        // done themselves.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = TestServer.start();
        try {
            install(app);
            ActivityController<? extends Activity> top = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            Map<String, ServiceController<? extends Service>> services = new HashMap<>();
            long begin = System.currentTimeMillis(), lastChange = begin;
            while (System.currentTimeMillis() - lastChange < QUIET_MS && System.currentTimeMillis() - begin < LIMIT_MS) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                Intent intent;
                // Stops are handled before starts. A service that is stopped and started again in
                // the same round is therefore created anew rather than reused; stops of services
                // not in the map are ignored.
                while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                    ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
                    if (stopped != null) {
                        stopped.destroy();
                    }
                }
                while ((intent = shadowOf(app).getNextStartedService()) != null) {
                    String name = intent.getComponent().getClassName();
                    // A service is created once per class name; every start delivers
                    // onStartCommand with flags 0 and startId 1.
                    if (!services.containsKey(name)) {
                        System.out.println("Starting " + name);
                        services.put(name, Robolectric.buildService(classOf(name, Service.class), intent).create());
                    }
                    services.get(name).withIntent(intent).startCommand(0, 1);
                    lastChange = System.currentTimeMillis();
                }
                // Only one started activity is taken per round; any others stay queued for later
                // rounds.
                if ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                    ActivityController<? extends Activity> previous = top.pause();
                    top = launch(intent);
                    if (previous.get().isFinishing()) {
                        previous.stop().destroy();
                    } else {
                        previous.stop();
                    }
                    lastChange = System.currentTimeMillis();
                } else if (top.get().isFinishing()) {
                    top.pause().stop().destroy();
                    System.out.println("The app closed itself.");
                    return;
                }
            }
            report(top.get());
        } finally {
            server.stop();
        }
    }

    private static ActivityController<? extends Activity> launch(Intent intent) {
        System.out.println("Launching " + intent.getComponent().getClassName());
        // setup runs the whole launch sequence, up to a resumed, visible activity.
        return Robolectric.buildActivity(classOf(intent.getComponent().getClassName(), Activity.class), intent).setup();
    }

    private static <T> Class<? extends T> classOf(String name, Class<T> type) {
        try {
            // asSubclass throws ClassCastException if the class is not of the expected type; a
            // missing class is rethrown unchecked.
            return Class.forName(name).asSubclass(type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void report(Activity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centers a showing dialog on the screen. For example, a 1080-wide screen and an
            // 800-wide dialog shift it (1080 - 800) / 2 = 140 px.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            texts.append("  dialog:\n");
            collectTexts(window, texts);
        }
        // The path is relative to the working directory.
        File png = new File("target", "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + activity.getClass().getName() + ", showing:\n" + texts + "Socket connected: "
                + SocketConnection.isConnected() + "\nScreen saved to " + png.getPath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown also checks the ancestors, so any hidden subtree is skipped entirely.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty fields still show their prompt. Views
            // with neither text nor hint are left out.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.append("  ").append(shown).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

package com.melvarel.talktostar;

import android.net.Uri;

import com.melvarel.talktostar.start.AppStart;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the stand-in server on the port of the app's resource URL setting, as the app expects it.
 */
public final class TestServer {

    private TestServer() {
    }

    public static StubServer start() throws Exception {
        String url = RuntimeEnvironment.getApplication().getString(R.string.resource_url);
        return StubServer.start(Uri.parse(url).getPort());
    }

    /** The server started, and the app installed as AppStart.install does, as the splash screen finds them on a device. */
    public static StubServer startInstalled() throws Exception {
        StubServer server = start();
        AppStart.install(RuntimeEnvironment.getApplication());
        return server;
    }
}

package com.melvarel.talktostar.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.melvarel.talktostar.R;
import com.melvarel.talktostar.app.TiaPerpheralApp;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client for one of the app's servers: "resource" is the app-resource service
 * (a setting), "node" the node server and anything else the main API, at the URLs that the app
 * resources gave DataManager.
 */
public class TiaPerpheralAPIClient {

    public static Retrofit getClient(String server) {
        String baseUrl;
        if (server.equals("resource")) {
            baseUrl = TiaPerpheralApp.getAppContext().getString(R.string.resource_url);
        } else if (server.equals("node")) {
            baseUrl = DataManager.getDataManager().getNodeBASE_URL();
        } else {
            baseUrl = DataManager.getDataManager().getBASE_URL();
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                // Replies reach the main thread, as Retrofit does by itself on a device but not on
                // the host JVM (Robolectric), which it does not take for Android.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
    }
}

package com.melvarel.talktostar.retrofit;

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
                .build();
    }
}

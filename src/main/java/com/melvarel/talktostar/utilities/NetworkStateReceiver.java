package com.melvarel.talktostar.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Register it for ConnectivityManager.CONNECTIVITY_ACTION. Every broadcast, including the sticky
 * one delivered on registration, tells each listener whether a network is connected now.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    private final Set<NetworkStateReceiverListener> listeners = new HashSet<>();
    /**
     * null until the first broadcast arrives.
     */
    private Boolean connected;

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        connected = networkInfo != null && networkInfo.isConnected();
        for (NetworkStateReceiverListener listener : listeners) {
            notifyState(listener);
        }
    }

    /**
     * A listener added after a broadcast is told the last known state at once.
     */
    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
        notifyState(listener);
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }

    private void notifyState(NetworkStateReceiverListener listener) {
        if (connected == null) {
            return;
        }
        if (connected) {
            listener.networkAvailable();
        } else {
            listener.networkUnavailable();
        }
    }
}

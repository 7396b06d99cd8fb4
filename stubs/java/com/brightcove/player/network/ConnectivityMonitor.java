/*
 * Stand-in for the Brightcove player SDK's ConnectivityMonitor (not served): one per application,
 * it tells its listeners of each connectivity broadcast while it has any.
 */
package com.brightcove.player.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class ConnectivityMonitor {

    public interface Listener {
        void onConnectivityChanged(boolean isConnected, NetworkInfo activeNetworkInfo);
    }

    private static ConnectivityMonitor instance;

    private final Context context;
    private final List<Listener> listeners = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onConnectivityChanged(info != null && info.isConnected(), info);
            }
        }
    };

    private ConnectivityMonitor(Context context) {
        this.context = context;
    }

    public static synchronized ConnectivityMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectivityMonitor(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(Listener listener) {
        if (listeners.isEmpty()) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context.unregisterReceiver(receiver);
        }
    }
}

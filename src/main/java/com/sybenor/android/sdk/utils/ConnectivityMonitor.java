/*
 * Registers itself for connectivity-change broadcasts in its constructor and stays registered
 * until disconnect is called. Each broadcast becomes a ConnectivityEvent posted on the default
 * EventBus.
 */
package com.sybenor.android.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sybenor.android.sdk.event.ConnectivityEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches the network from its creation until disconnect and posts each change as a
 * ConnectivityEvent on the default EventBus.
 */
public class ConnectivityMonitor extends BroadcastReceiver {

    public ConnectivityMonitor(Context ctx) {
        ctx.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void disconnect(Context ctx) {
        ctx.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network it posts false with the type name "NONE". A network that exists
        // but is not connected posts false with its own type name.
        boolean connected = network != null && network.isConnected();
        EventBus.getDefault().post(new ConnectivityEvent(connected, network != null ? network.getTypeName() : "NONE"));
    }
}

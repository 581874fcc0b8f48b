/*
 * Shares its network type, manager and listener list with a connectivity receiver built for this
 * instance, which refreshes the type and notifies the listeners.
 */
package com.sina.sinalivesdk.refactor.push;

import android.content.BroadcastReceiver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public final class NetworkMonitor {
    ConnectivityManager connectivityManager;
    final ArrayList<NetworkChangeListener> listeners = new ArrayList<>(5);
    int networkType;
    private final BroadcastReceiver receiver = new ConnectivityReceiver(this);

    final void updateNetworkType(ConnectivityManager manager) {
        final NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network yields -1, so losing connectivity counts as a change of type.
        networkType = info != null ? info.getType() : -1;
    }
}

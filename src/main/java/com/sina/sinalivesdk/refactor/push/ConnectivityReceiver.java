/*
 * Reacts to connectivity broadcasts by refreshing the network type held in the shared monitor. It
 * passes the old and new types to every registered listener, but only when the type actually
 * changed.
 */
package com.sina.sinalivesdk.refactor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

class ConnectivityReceiver extends BroadcastReceiver {
    private NetworkMonitor monitor;

    ConnectivityReceiver(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            final int prev = monitor.networkType;
            monitor.updateNetworkType(monitor.connectivityManager);
            // Unchanged types notify no one, including -1 to -1 when there is still no active
            // network.
            if (prev != monitor.networkType) {
                for (NetworkChangeListener l : monitor.listeners) {
                    l.onNetworkTypeChanged(prev, monitor.networkType);
                }
            }
        }
    }
}

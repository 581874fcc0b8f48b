/*
 * Drives the owning NotificationService from connectivity broadcasts while the session is logged
 * in. A connected network makes the service reconnect, and a lost one disconnects it and calls
 * startKeepAlive; when logged out, broadcasts are ignored.
 */
package com.oblatix.sports.androidpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblatix.sports.common.Logger;
import com.videogo.util.AppSession;

/**
 * Broadcast receiver to handle changes in connectivity.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    private static final String TAG = Logger.tagFor(ConnectivityReceiver.class);

    /**
     * Set once by the constructor; a null service would make onReceive throw as soon as a
     * logged-in user gets a broadcast.
     */
    private NotificationService service;

    public ConnectivityReceiver(NotificationService notificationService) {
        this.service = notificationService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "ConnectivityReceiver.onReceive()...");
        String action = intent.getAction();

        Logger.debug(TAG, "action=" + action);
        AppSession user = AppSession.getInstance();
        if (user != null && user.isLoggedIn()) {
            if (NetworkUtil.isNetworkConnected(context)) {
                Logger.info(TAG, "Network connected");
                service.reconnect();
            } else {
                Logger.error(TAG, "Network unavailable");
                service.disconnect();
                NotificationService.startKeepAlive(context);
            }
        }
    }

}

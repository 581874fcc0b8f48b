/*
 * Listens for connectivity broadcasts, classifies the active network once per broadcast and posts
 * the resulting connect-change state through EventBusUtils, so subscribers learn of every change
 * without querying the network themselves.
 */
package com.oblatix.sports.social.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.social.eventbus.base.EventBusUtils;

/**
 * Turns network changes into connect-change events: 3 on the camera's own network, 2 on another
 * network (the internet), 0 with no network.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so no event is posted for it.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        int state;
        // A missing or not-yet-connected network counts as 0 before the camera-network check, so
        // state 3 is reported only for a live connection.
        if (info == null || !info.isConnected()) {
            state = 0;
        } else if (DeviceUtils.isOnDeviceNetwork()) {
            state = 3;
        } else {
            state = 2;
        }
        EventBusUtils.postConnectChange(state);
    }
}

/*
 * Reacts to any broadcast it receives by starting push registration on a new thread. It does so
 * only when an active network exists and the session is logged in with push and notifications on
 * and GCM off.
 */
package com.oblatix.sports.androidpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.oblatix.sports.common.Logger;
import com.videogo.util.AppSession;

public class AndroidpnReceiver extends BroadcastReceiver {
    static final String TAG = Logger.tagFor(AndroidpnReceiver.class);

    ConnectivityManager connectivityManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and then the broadcast is
        // ignored.
        if (connectivityManager.getActiveNetworkInfo() != null) {
            final AppSession user = AppSession.getInstance();
            if (user != null && !user.isGcmEnabled() && user != null && user.isLoggedIn()
                    && user.isPushEnabled() && user.isNotificationEnabled()) {
                new Thread(new PushRegisterRunnable( this, user,context)).start();
            }
        }
    }
}

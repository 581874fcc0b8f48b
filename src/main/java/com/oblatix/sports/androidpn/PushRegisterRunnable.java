package com.oblatix.sports.androidpn;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.oblatix.sports.common.Logger;
import com.videogo.util.AppSession;

/**
 * Started by AndroidpnReceiver when a network is up for a logged-in user with push on:
 * starts the push service, which registers with the cloud API and logs in to the XMPP server.
 */
public class PushRegisterRunnable implements Runnable {

    private static final String TAG = Logger.tagFor(PushRegisterRunnable.class);

    private final BroadcastReceiver receiver;

    private final AppSession user;

    private final Context context;

    public PushRegisterRunnable(BroadcastReceiver receiver, AppSession user, Context context) {
        this.receiver = receiver;
        this.user = user;
        this.context = context;
    }

    @Override
    public void run() {
        if (user.isLoggedIn()) {
            Logger.debug(TAG, "start push for " + receiver);
            AndroidpnUtils.startPushServer(context.getApplicationContext());
        }
    }
}

/*
 * Sends an intent carrying only the given action through LocalBroadcastManager, so only receivers
 * registered with that manager in this app's process get it.
 */
package com.oblatix.sports.androidpn;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.oblatix.sports.common.Logger;

public class BroadcastUtil {

    private static final String TAG = Logger.tagFor(BroadcastUtil.class);

    public static final void sendLocalBroadcast(Context context,String action) {
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(action);
        mLocalBroadcastManager.sendBroadcast(intent);
    }

}

package com.oblatix.sports.androidpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblatix.sports.common.Logger;

/**
 * This class is to be notified of the notification broadcasts, and then to show
 * the notification.
 */
public final class NotificationReceiver extends BroadcastReceiver {

	private static final String TAG = Logger.tagFor(NotificationReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug(TAG, "NotificationReceiver.onReceive()...");
		String action = intent.getAction();
		Logger.debug(TAG, "action=" + action);
		if (Constants.ACTION_SHOW_NOTIFICATION.equals(action)) {
			AndroidpnUtils.handleNotificationIntent(context,intent);
		}
	}

}

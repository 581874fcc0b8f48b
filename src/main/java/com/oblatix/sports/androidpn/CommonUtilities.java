package com.oblatix.sports.androidpn;

import android.content.Context;
import android.content.Intent;

import com.videogo.constant.Config;
import com.videogo.util.AppSession;

/**
 * Helper class providing methods common to other classes in the
 * app.
 */
public final class CommonUtilities {

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void sendNotificationBroadcast(Context context,
                                                 String message) {
        if (Config.DEBUG && AppSession.getInstance().isGcmEnabled()) {
            Intent intent = new Intent(Constants.ACTION_SHOW_NOTIFICATION);
            intent.putExtra(Constants.NOTIFICATION_MESSAGE, message);
            context.sendBroadcast(intent);
        }
    }

}

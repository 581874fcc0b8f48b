/*
 * Shows and clears the app's push notifications. showNotification turns the message extra of an
 * intent into one notification that opens that intent, and cancelAllNotifications removes every
 * notification the app has posted.
 */
package com.oblatix.sports.androidpn;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;

public class XmppUtils {
    public static void showNotification(Context context, Class<?> intentClass, Intent intent) {
        // A null intent posts nothing.
        if (null != intent) {
            String message = intent.getStringExtra("NOTIFICATION_MESSAGE");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(context.getResources().getString(R.string.app_name));
            builder.setSmallIcon(R.drawable.icn_oblatix_sports_small);
            builder.setAutoCancel(true);
            builder.setContentText(message);
            builder.setDefaults(Notification.DEFAULT_ALL);
            // Uptime cast to int serves as the request code, so PendingIntents made at different
            // moments get different codes; FLAG_UPDATE_CURRENT refreshes the extras when one
            // matches.
            int requestCode = (int) SystemClock.uptimeMillis();
            builder.setContentIntent(PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Because the id is fixed, each new notification replaces the previous one instead of
            // stacking.
            final int notificationId = 1000;
            Notification notification = builder.build();
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(notificationId, notification);
        }
    }


    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A failure to cancel is logged and swallowed, so callers never see it.
        try {
            notificationManager.cancelAll();
        } catch (Exception e) {
            Logger.debug("XmppUtils", "notificationManager.cancelAll erro");
        }
    }

}

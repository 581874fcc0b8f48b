/*
 * Drains the notifications queued in XmppManager for as long as the connection is up. Each
 * notification is rebroadcast to the app's notification display, and a receipt broadcast carrying
 * the packet itself is sent. The thread ends when the connection drops or it is interrupted.
 */
package com.oblatix.sports.androidpn;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.oblatix.sports.common.Logger;

/**
 * The listener thread started after the XMPP log-in: hands each notification received on the
 * connection to NotificationReceiver and asks XmppConnectReceiver to send its receipt, for as long
 * as the connection lasts.
 */
public class PostLoginTask implements Runnable {

    private static final String TAG = Logger.tagFor(PostLoginTask.class);

    private final XmppConnectReceiver receiver;

    public PostLoginTask(XmppConnectReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        XmppManager manager = receiver.xmppManager;
        try {
            while (manager.isConnected()) {
                // The one-second timeout makes the loop check isConnected again at least once a
                // second, so the thread ends within about a second of a disconnect.
                NotificationIQ notification = manager.pollNotification(1000);
                if (notification == null) {
                    continue;
                }
                Logger.debug(TAG, "notification received: " + notification.getId());
                Intent intent = new Intent(Constants.ACTION_SHOW_NOTIFICATION);
                // Setting the package limits delivery of this broadcast to receivers in this app.
                intent.setPackage(receiver.context.getPackageName());
                intent.putExtra(Constants.NOTIFICATION_ID, notification.getId());
                intent.putExtra(Constants.NOTIFICATION_API_KEY, notification.getApiKey());
                intent.putExtra(Constants.NOTIFICATION_MESSAGE, notification.getMessage());
                intent.putExtra(Constants.NOTIFICATION_EXT, notification.getExt());
                receiver.context.sendBroadcast(intent);

                Intent receipt = new Intent("org.androidpn.client.ANDROIDPN_ACTION_RECEIPT");
                // NotificationIQ is Serializable, so the whole packet can go as this extra.
                receipt.putExtra("INTENT_IQ", notification);
                LocalBroadcastManager.getInstance(receiver.context).sendBroadcast(receipt);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag cleared by the exception so that code further up the
            // thread still sees it.
            Thread.currentThread().interrupt();
        }
        Logger.debug(TAG, "listener thread ends");
    }
}

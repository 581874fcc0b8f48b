/*
 * Holds the push client's XMPP connection, which other code supplies through setConnection. Smack
 * calls packetListener, which queues each incoming NotificationIQ; PostLoginTask takes them back
 * out with pollNotification. connectionListener turns an error close into a local reconnect
 * broadcast. Registration state is read from the androidpn shared preferences.
 */
package com.oblatix.sports.androidpn;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.oblatix.sports.common.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

/**
 * Holds the XMPP connection of the push client, its registration state (kept in the
 * androidpn preferences by XmppConnectReceiver) and the notifications received on it.
 */
public class XmppManager {

    private static final String TAG = Logger.tagFor(XmppManager.class);

    private final Context context;

    private final SharedPreferences preferences;

    /**
     * Volatile because the listener thread reads it without a lock while other threads replace it.
     */
    private volatile XMPPConnection connection;

    /**
     * Unbounded, so offer never rejects a packet; notifications wait here until they are polled.
     */
    private final BlockingQueue<NotificationIQ> notifications = new LinkedBlockingQueue<NotificationIQ>();

    private final PacketListener packetListener = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            if (packet instanceof NotificationIQ) {
                // Packets of any other type are dropped.
                notifications.offer((NotificationIQ) packet);
            }
        }
    };

    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void connectionClosed() {
            Logger.debug(TAG, "connectionClosed()...");
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            Logger.error(TAG, "connectionClosedOnError()..." + e);
            // Only an error close asks for a reconnect; a normal close is just logged.
            BroadcastUtil.sendLocalBroadcast(context, "org.androidpn.client.ANDROIDPN_ACTION_RECONNECT");
        }

        @Override
        public void reconnectingIn(int seconds) {
        }

        @Override
        public void reconnectionSuccessful() {
        }

        @Override
        public void reconnectionFailed(Exception e) {
        }
    };

    public XmppManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public XMPPConnection getConnection() {
        return connection;
    }

    public void setConnection(XMPPConnection connection) {
        this.connection = connection;
    }

    public boolean isConnected() {
        // A local copy is taken so that the null check and the call use the same connection even
        // if setConnection runs in between.
        XMPPConnection conn = connection;
        return conn != null && conn.isConnected();
    }

    public boolean isAuthenticated() {
        XMPPConnection conn = connection;
        return conn != null && conn.isConnected() && conn.isAuthenticated();
    }

    /** Registered once the cloud API gave a device token and the XMPP address. */
    public boolean isRegistered() {
        // A missing key reads as "", so the account counts as registered only when both the device
        // token and the host are stored and non-empty.
        return !TextUtils.isEmpty(preferences.getString(Constants.DEVICE_TOKEN, ""))
                && !TextUtils.isEmpty(preferences.getString(Constants.XMPP_HOST, ""));
    }

    /** The server refused the device token: forget it so that the next log-in registers again. */
    public void reregisterAccount() {
        AndroidpnUtils.clearPushPreferences(preferences);
    }

    public PacketListener getPacketListener() {
        return packetListener;
    }

    public ConnectionListener getConnectionListener() {
        return connectionListener;
    }

    /** Next received notification, or null when none came within the time. */
    NotificationIQ pollNotification(long millis) throws InterruptedException {
        // Blocks for up to millis milliseconds and throws InterruptedException if the waiting
        // thread is interrupted.
        return notifications.poll(millis, TimeUnit.MILLISECONDS);
    }
}

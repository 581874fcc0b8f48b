/*
 * Runs the push client as an Android service, started and stopped through the static helpers. The
 * first onCreate in the process builds the one shared XmppManager and hands it to
 * XmppConnectReceiver. Every start command broadcasts the log-in action. Reconnects are
 * AlarmManager alarms whose PendingIntent starts this service again, and that start broadcasts
 * log-in once more. stop cancels the pending alarm before stopping, and onDestroy broadcasts
 * disconnect.
 */
package com.oblatix.sports.androidpn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.SystemClock;

import com.oblatix.sports.common.Logger;

/**
 * The androidpn push service: owns the XMPP connection (through XmppManager and
 * XmppConnectReceiver), follows the network, and schedules the reconnects.
 * Each start asks XmppConnectReceiver to log in.
 */
public class NotificationService extends Service {

    private static final String TAG = Logger.tagFor(NotificationService.class);

    private static final String ACTION_LOGIN = "org.androidpn.client.ANDROIDPN_ACTION_LOGIN";

    private static final String PREF_RETRY = "PREF_RETRY";

    /**
     * Static, so it outlives any one service instance. It is created once, under the class lock,
     * in onCreate.
     */
    private static XmppManager xmppManager;

    private ConnectivityReceiver connectivityReceiver;

    public static void start(Context context) {
        context.startService(new Intent(context, NotificationService.class));
    }

    public static void stop(Context context) {
        // The alarm is cancelled first so that a pending reconnect does not start the service
        // again after it stops.
        cancelReconnect(context);
        context.stopService(new Intent(context, NotificationService.class));
    }

    public static void saveRetryTimes(Context context, int times) {
        // commit writes synchronously, so the count is stored before this call returns.
        context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit().putInt(PREF_RETRY, times).commit();
    }

    /** Log in again after the waiting time that the number of retries gives. */
    public static void scheduleReconnect(Context context) {
        // The waiting time is in seconds; a waiting time of 10 gives 10 * 1000 = 10000 ms.
        schedule(context, XmppConnectReceiver.DelayTime.getWaitingTime() * 1000L);
    }

    /** With the network gone, come back after the waiting time and try again. */
    public static void startKeepAlive(Context context) {
        schedule(context, XmppConnectReceiver.DelayTime.getWaitingTime() * 1000L);
    }

    public static void cancelReconnect(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling matches the PendingIntent built by loginIntent (same service, action and
        // request code 0), so it removes the alarm set by schedule.
        alarmManager.cancel(loginIntent(context));
    }

    private static void schedule(Context context, long delayMillis) {
        Logger.debug(TAG, "reconnect in " + delayMillis + " ms");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The delay is measured on the elapsed-since-boot clock, which counts deep sleep, and the
        // alarm wakes the device. Setting it again with the same PendingIntent replaces the
        // earlier alarm, so at most one reconnect is pending.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis,
                loginIntent(context));
    }

    private static PendingIntent loginIntent(Context context) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction(ACTION_LOGIN);
        // FLAG_UPDATE_CURRENT reuses the existing PendingIntent, which keeps cancel and reschedule
        // acting on the same alarm.
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "onCreate()...");
        synchronized (NotificationService.class) {
            if (xmppManager == null) {
                xmppManager = new XmppManager(getApplicationContext());
                XmppConnectReceiver.init(getApplicationContext(), xmppManager);
            }
        }
        connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is not read, so alarm starts, explicit starts and sticky restarts with a null
        // intent all lead to a log-in.
        BroadcastUtil.sendLocalBroadcast(this, ACTION_LOGIN);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "onDestroy()...");
        // The receiver registered in onCreate is removed here; the disconnect broadcast goes out
        // after that.
        unregisterReceiver(connectivityReceiver);
        disconnect();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void reconnect() {
        BroadcastUtil.sendLocalBroadcast(this, ACTION_LOGIN);
    }

    public void disconnect() {
        BroadcastUtil.sendLocalBroadcast(this, "org.androidpn.client.ANDORIDPN_ACTION_DISCONNECT");
    }
}

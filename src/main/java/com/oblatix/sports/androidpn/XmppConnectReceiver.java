/*
 * Drives the push connection as a process-wide singleton. It listens for local broadcasts asking
 * it to log in, reconnect, disconnect, report status or acknowledge a receipt, and it hands the
 * connection work to tasks queued on one background handler thread. A login runs three steps in
 * order: it registers with the push service over REST, opens an XMPP socket to the host and port
 * that registration returned, and authenticates with the device token. Each step's outcome is
 * announced as a status broadcast. Host, port, token and leader host live both in fields and in
 * the "androidpn" preferences, and a failed login broadcasts a reconnect request whose retry count
 * DelayTime tracks.
 */
package com.oblatix.sports.androidpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;

import com.oblatix.sports.common.Logger;
import com.videogo.login.LoginCtrl;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.req.push.PushRegist;
import com.videogo.restful.bean.resp.ServerInfo;
import com.videogo.restful.bean.resp.push.PushRegistInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.util.AccountSettings;

import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.ProviderManager;

public class XmppConnectReceiver extends BroadcastReceiver {

    private static final String TAG = Logger.tagFor(XmppConnectReceiver.class);

    /**
     * Set once by init under LOCK; later init calls leave it unchanged.
     */
    private static XmppConnectReceiver instance = null;
    private static final Object LOCK = new Object();
    Context context;
    XmppManager xmppManager;
    private SharedPreferences preferences;
    /**
     * True while a LoginTask runs on the handler thread; login, ReconnectTask and the status
     * request read it to skip work or report an attempt in progress.
     */
    private boolean connecting;
    /**
     * Posts to a single HandlerThread, so login, reconnect, disconnect and not-logged-in tasks run
     * one at a time in posting order.
     */
    private Handler handler;
    /**
     * Connection details are loaded from preferences in the constructor and overwritten by
     * register(); connect() and loginXmpp() read them.
     */
    private String xmppHost = null;
    private int xmppPort = 0;
    private String deviceToken = null;
    private String leaderHost = null;

    private Runnable loginTask;
    private Runnable reconnectTask;
    private Runnable disconnectTask;

    /**
     * Registers for the five actions before announcing READY. It then restores the saved retry
     * count, leader host, XMPP host, port (5222 when none is saved) and device token, and starts
     * the handler thread that the tasks are posted to.
     */
    private XmppConnectReceiver(Context context, XmppManager xmppManager) {
        Logger.debug(TAG, "Creating XmppConnectReceiver");
        this.context = context;
        this.xmppManager = xmppManager;

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.androidpn.client.ANDROIDPN_ACTION_LOGIN");
        intentFilter.addAction("org.androidpn.client.ANDROIDPN_ACTION_RECONNECT");
        intentFilter.addAction("org.androidpn.client.ANDORIDPN_ACTION_DISCONNECT");
        intentFilter.addAction("org.androidpn.client.ANDROIDPN_ACTION_REQUEST_STATUS");
        intentFilter.addAction("org.androidpn.client.ANDROIDPN_ACTION_RECEIPT");
        manager.registerReceiver(this, intentFilter);

        BroadcastUtil.sendLocalBroadcast(context, "org.androidpn.client.ANDROIDPN_MSG_RECEIVER_READY");

        preferences = context.getSharedPreferences("androidpn", Context.MODE_PRIVATE);
        // Restoring the saved retry count keeps the DelayTime.getWaitingTime tier across process
        // restarts.
        int nTimes = preferences.getInt("PREF_RETRY", 0);
        Logger.debug(TAG, "times:" + nTimes);
        DelayTime.setTime(nTimes);
        leaderHost = preferences.getString("LEADER_HOST", "");
        this.xmppHost = preferences.getString("XMPP_HOST", "");
        this.xmppPort = preferences.getInt("XMPP_PORT", 5222);
        this.deviceToken = preferences.getString("DEVICE_TOKEN", "");

        HandlerThread handlerThread =new HandlerThread(XmppConnectReceiver.class.getSimpleName());
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());

        this.disconnectTask = new DisconnectTask();
        this.reconnectTask = new ReconnectTask();
        this.loginTask = new LoginTask();
    }

    /**
     * Creates the receiver only on the first call; later calls, even with another context or
     * manager, do nothing. The lock stops two threads from both seeing null and building two
     * receivers.
     */
    public static final void init(Context context, XmppManager xmppManager) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new XmppConnectReceiver(context, xmppManager);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Login, reconnect and disconnect only queue work on the handler thread, so their network
        // steps happen off the thread LocalBroadcastManager delivers on.
        String action = intent.getAction();
        Logger.debug(TAG, action);
        // Disconnect requests are handled even when message push is turned off
        if (AccountSettings.getInstance().isMessagePush() || "org.androidpn.client.ANDORIDPN_ACTION_DISCONNECT".equals(action)) {
            if ("org.androidpn.client.ANDROIDPN_ACTION_LOGIN".equals(action)) {
                login();
            } else if ("org.androidpn.client.ANDROIDPN_ACTION_RECONNECT".equals(action)) {
                reconnect();
            } else if ("org.androidpn.client.ANDORIDPN_ACTION_DISCONNECT".equals(action)) {
                disconnect();
            } else if ("org.androidpn.client.ANDROIDPN_ACTION_REQUEST_STATUS".equals(action)) {
                // Reports exactly one status: authenticated takes precedence over connecting, and
                // anything else counts as disconnected.
                if (xmppManager.isAuthenticated()) {
                    BroadcastUtil.sendLocalBroadcast(context, "org.androidpn.client.ANDROIDPN_STATUS_CONNECTED");
                } else if(connecting){
                    BroadcastUtil.sendLocalBroadcast(context, "org.androidpn.client.ANDROIDPN_STATUS_CONNECTING");
                }else{
                    BroadcastUtil.sendLocalBroadcast(context, "org.androidpn.client.ANDROIDPN_STATUS_DISCONNECT");
                }
            }else if("org.androidpn.client.ANDROIDPN_ACTION_RECEIPT".equals(action)){
                IQ request = (IQ) intent.getSerializableExtra("INTENT_IQ");
                handleReceipt(request);
            }
        } else {
            Logger.debug(TAG, "isMessagePush is false");
        }

    }

    /**
     * Answers the incoming IQ with a result IQ built from it, sent on whichever connection
     * xmppManager currently holds.
     */
    private void handleReceipt(IQ request) {
        IQ iq = IQ.createResultIQ(request);
        xmppManager.getConnection().sendPacket(iq);
        Logger.debug(TAG, "receipt"+request.toString());
    }

    /**
     * Ignored when already authenticated or when a LoginTask is running. Removing before posting
     * collapses repeated requests into a single queued LoginTask.
     */
    private void login() {
        if (xmppManager.isAuthenticated()) {
            Logger.debug(TAG, "isAuthenticated");
            return;
        }

        if (connecting) {
            Logger.debug(TAG, "isConnecting");
            return;
        }

        handler.removeCallbacks(loginTask);
        handler.post(loginTask);
    }

    /**
     * Removing first keeps at most one ReconnectTask waiting in the queue.
     */
    private void reconnect() {
        handler.removeCallbacks(reconnectTask);
        handler.post(reconnectTask);
    }

    /**
     * Drops a pending login so it cannot reconnect after the disconnect; a LoginTask that is
     * already running is not stopped, and the disconnect waits behind it.
     */
    private void disconnect() {
        handler.removeCallbacks(loginTask);
        handler.post(disconnectTask);
    }

    class LoginTask implements Runnable {

        private LoginTask() {
        }

        @Override
        public void run() {
            // Set first so that status requests and new login or reconnect requests see the
            // attempt in progress until all three steps finish.
            connecting = true;
            boolean result = true;
            // Each step runs only if the one before it succeeded. A registration or connection
            // failure reports CONNECT_FAILED, and a login failure reports LOGIN_FAIL.
            if (register()) {
                if (connect()) {
                    if (loginXmpp()) {
                        BroadcastUtil.sendLocalBroadcast(context, "org.androidpn.client.ANDROIDPN_STATUS_LOGINED");
                    } else {
                        BroadcastUtil.sendLocalBroadcast(context, "org.androidpn.client.ANDROIDPN_STATUS_LOGIN_FAIL");
                        result = false;
                    }
                } else {
                    BroadcastUtil.sendLocalBroadcast(context, "org.androidpn.client.ANDROIDPN_STATUS_CONNECT_FAILED");
                    result = false;
                }
            } else {
                BroadcastUtil.sendLocalBroadcast(context, "org.androidpn.client.ANDROIDPN_STATUS_CONNECT_FAILED");
                result = false;
            }
            // Cleared before the reconnect broadcast, so the ReconnectTask that broadcast leads to
            // is not skipped by its connecting check.
            connecting = false;
            if(!result){
                Logger.info(TAG, "sendBroadcast APN_ACTION_RECONNECT");
                BroadcastUtil.sendLocalBroadcast(context, "org.androidpn.client.ANDROIDPN_ACTION_RECONNECT");
            }
        }

        /**
         * Builds a connection with security, SASL and compression all disabled, and stores it on
         * xmppManager before connecting, so later calls see it even if connect throws. Returns
         * false only when connect throws. When xmppManager is not registered or is already
         * connected, it opens nothing and returns true.
         */
        private boolean connect() {
            Logger.info(TAG, "ConnectTask.run()..." + xmppManager);
            System.currentTimeMillis();
            if (xmppManager.isRegistered() && !xmppManager.isConnected()) {
                BroadcastUtil.sendLocalBroadcast(context, "org.androidpn.client.ANDROIDPN_STATUS_CONNECTING");
                ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(xmppHost, xmppPort);
                connectionConfiguration.setReconnectionAllowed(true);
                connectionConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
                connectionConfiguration.setSASLAuthenticationEnabled(false);
                connectionConfiguration.setCompressionEnabled(false);
                XMPPConnection connection = new XMPPConnection(connectionConfiguration);
                XmppConnectReceiver.this.xmppManager.setConnection(connection);
                try {
                    connection.connect();
                    BroadcastUtil.sendLocalBroadcast(context, "org.androidpn.client.ANDROIDPN_STATUS_CONNECTED");
                    // A successful connection resets the retry count in memory and in storage and
                    // calls NotificationService.cancelReconnect, so the next failure starts again
                    // at the shortest waiting tier.
                    DelayTime.setTime(0);
                    NotificationService.saveRetryTimes(XmppConnectReceiver.this.context, 0);
                    NotificationService.cancelReconnect(XmppConnectReceiver.this.context);
                    Logger.info(TAG, "XMPP connected successfully");
                    // Registers the parser for IQs with element notification and namespace
                    // androidpn:iq:notification once connected, ahead of the NotificationIQ
                    // listener that loginXmpp adds.
                    ProviderManager.getInstance().addIQProvider("notification", "androidpn:iq:notification", new NotificationIQProvider());
                    return true;
                } catch (XMPPException e) {
                    Logger.info(TAG, "XMPP connection failed", e);
                }
            } else {
                Logger.info(TAG, "XMPP connected already");
                return true;
            }
            return false;
        }

        /**
         * Returns true at once when xmppManager reports registration. Otherwise it tries an
         * account login when the account is logged out and push is on, fetches the leader server
         * address, registers for push there and parses the XMPP address it returns; any failure
         * returns false. Preferences are written only when every step succeeds, though the
         * leaderHost, deviceToken and xmppHost fields may already have changed.
         */
        public boolean register() {
            Logger.info(TAG, "RegisterTask.run()...");
            if (xmppManager.isRegistered()) {
                Logger.info(TAG, "Account registered already");
                return true;
            }
            boolean resultRet = true;
            System.currentTimeMillis();
            AccountSettings accountInfo = AccountSettings.getInstance();
            VideoGoNetSDK videogoRESTful = VideoGoNetSDK.getInstance();
            if (!accountInfo.isLoggedIn() && accountInfo.isMessagePush()) {
                try {
                    LoginCtrl.getInstance().login(accountInfo.getAccount(), accountInfo.getPassword(), null, accountInfo.getAuthCode(), null);
                    Logger.info(TAG, "push LoginCtrl.getInstance().login success");
                } catch (VideoGoNetSDKException e) {
                    Logger.error(TAG, "push LoginCtrl.getInstance().login failed");
                    e.printStackTrace();
                }
            }
            if (!accountInfo.isLoggedIn()) {
                // Queued behind the running LoginTask on the same handler thread, so it runs only
                // after this attempt has finished.
                handler.post(new NotLoggedInTask(this));
                resultRet = false;
            } else {
                String leaderServer = accountInfo.getLeaderServer();
                // Falls back to the account name when no leader server is set; the result is sent
                // below as the push account.
                if (leaderServer == null || "".equals(leaderServer)) {
                    leaderServer = accountInfo.getAccount();
                }
                try {
                    Logger.debug(TAG, "get leader address...");
                    ServerInfo leaderInfo = VideoGoNetSDK.getInstance().getServerInfo();
                    if (leaderInfo != null) {
                        // For example, host h and port 443 give "h:443", which later gets the
                        // scheme prefixed.
                        leaderHost = leaderInfo.getHost() + ":" + leaderInfo.getPort();
                    } else {
                        Logger.error(TAG, "get leader address is null");
                        resultRet = false;
                    }
                } catch (VideoGoNetSDKException e) {
                    Logger.info(TAG, "get leader address failed", e);
                    resultRet = false;
                }
                if (resultRet) {
                    Logger.debug(TAG, "getDeviceID()...");
                    try {
                        PushRegist pushRegistInfo = new PushRegist();
                        pushRegistInfo.setAccount(leaderServer);
                        if (accountInfo.isLoginOnOtherDevice())
                            pushRegistInfo.setType(4);
                        else
                            pushRegistInfo.setType(1);
                        pushRegistInfo.setClientId(accountInfo.getClientId());
                        pushRegistInfo.setToken("");
                        pushRegistInfo.setAppName(AndroidpnUtils.appName);
                        pushRegistInfo.setDeviceId(accountInfo.getClientId());
                        if (accountInfo.getLocation() != null) {
                            pushRegistInfo.setLongitude(String.valueOf(accountInfo.getLocation().getLongitude()));
                            pushRegistInfo.setLatitude(String.valueOf(accountInfo.getLocation().getLatitude()));
                        }
                        pushRegistInfo.setClientType("1");
                        PushRegistInfo res = videogoRESTful.registerPush(System.getProperty("oblatix.push.scheme", "https") + "://" + leaderHost, pushRegistInfo);
                        deviceToken = res.getDeviceToken();
                        String xmppHostTemp = res.getXmppAddress();
                        Logger.debug(TAG, "xmppHost=" + xmppHostTemp);
                        // Expects "host:port": "h:5222" sets host h and port 5222. "h" alone, or a
                        // non-numeric port, fails registration; in the latter case xmppHost
                        // already holds the new host while xmppPort keeps its old value.
                        String[] arrs = xmppHostTemp.split(":");
                        if (arrs.length > 1) {
                            xmppHost = arrs[0];
                            try {
                                xmppPort = Integer.parseInt(arrs[1]);
                            } catch (NumberFormatException e2) {
                                resultRet = false;
                                Logger.error(TAG, "port is not OK");
                            }
                        } else {
                            resultRet = false;
                            Logger.error(TAG, "hostAndPort is not OK");
                        }
                    } catch (VideoGoNetSDKException e3) {
                        Logger.info(TAG, "get leader address failed", e3);
                        resultRet = false;
                    }
                }
                if (resultRet) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("LEADER_HOST", leaderHost);
                    editor.putString("DEVICE_TOKEN", deviceToken);
                    editor.putString("XMPP_HOST", xmppHost);
                    editor.putInt("XMPP_PORT", xmppPort);
                    editor.commit();
                    Logger.info(TAG, "push Account registered success");
                }
            }
            return resultRet;
        }

        /**
         * Authenticates with the device token as the user name, no password and resource VideoGo,
         * and also returns true when already authenticated. After success it attaches the
         * connection listener if there is one, adds a listener limited to NotificationIQ packets,
         * and starts the post-login thread.
         */
        public boolean loginXmpp() {
            boolean result = true;
            Logger.info(TAG, "LoginTask.run()...");
            if (xmppManager.isAuthenticated()) {
                Logger.info(TAG, "Logged in already");
            } else {
                BroadcastUtil.sendLocalBroadcast(context, "org.androdipn.client.ANDROIDPN_STATUS_LOGINING");
                try {
                    xmppManager.getConnection().login(deviceToken, null, "VideoGo");
                    Logger.debug(TAG, "Loggedn in successfully");
                    BroadcastUtil.sendLocalBroadcast(context, "org.androidpn.client.ANDROIDPN_STATUS_LOGIN_SUCCESS");

                    if (xmppManager.getConnectionListener() != null) {
                        xmppManager.getConnection().addConnectionListener(xmppManager.getConnectionListener());
                    }

                    PacketTypeFilter packetFilter = new PacketTypeFilter(NotificationIQ.class);
                    PacketListener packetListener = xmppManager.getPacketListener();
                    xmppManager.getConnection().addPacketListener(packetListener, packetFilter);
                    startListenerThread();
                } catch (XMPPException e) {
                    BroadcastUtil.sendLocalBroadcast(context, "org.androidpn.client.ANDROIDPN_STATUS_LOGIN_FAIL");
                    Logger.error(TAG, "LoginTask.run()... xmpp error");
                    Logger.info(TAG, "Failed to login to xmpp server. Caused by: " + e.getMessage(), e);
                    // A failure message containing 401 is treated as bad credentials and makes
                    // xmppManager reregister the account; other XMPP errors only fail.
                    String INVALID_CREDENTIALS_ERROR_CODE = "401";
                    String errorMessage = e.getMessage();
                    if (errorMessage != null && errorMessage.contains(INVALID_CREDENTIALS_ERROR_CODE)) {
                        xmppManager.reregisterAccount();
                    }
                    result = false;
                }catch(Exception e){
                    BroadcastUtil.sendLocalBroadcast(context, "org.androidpn.client.ANDROIDPN_STATUS_LOGIN_FAIL");
                    Logger.error(TAG, "LoginTask.run()... other error");
                    Logger.error(TAG, "Failed to login to xmpp server. Caused by: " + e.getMessage());
                    result = false;
                }
            }

            return result;
        }

    }

    /**
     * Runs PostLoginTask on a new thread of its own, so the handler thread is free for the next
     * queued task.
     */
    private void startListenerThread() {
        Thread thread = new Thread(new PostLoginTask(this));
        thread.start();
    }

    /**
     * Does nothing unless connected. The packet listener is removed before disconnecting, so it is
     * not left attached to the closed connection.
     */
    private void terminatePersistentConnection() {
        if (xmppManager.isConnected()) {
            Logger.debug(TAG, "terminatePersistentConnection()... run()" + xmppManager);
            xmppManager.getConnection().removePacketListener(xmppManager.getPacketListener());
            xmppManager.getConnection().disconnect();
        }
    }

    public class DisconnectTask implements Runnable {
        @Override
        public void run() {
            terminatePersistentConnection();
        }
    }

    public class ReconnectTask implements Runnable {
        @Override
        public void run() {
            // Does nothing while a login is running. Otherwise it drops the connection first. When
            // offline, it clears queued reconnects and resets the retry count to 0. When online,
            // it calls NotificationService.scheduleReconnect and raises the count by one, saving
            // it so that a restart resumes the same tier.
            if (!connecting) {
                terminatePersistentConnection();
                if (!NetworkUtil.isNetworkConnected(context)) {
                    handler.removeCallbacks(reconnectTask);
                    DelayTime.setTime(0);
                    NotificationService.saveRetryTimes(context, 0);
                } else {
                    Logger.debug(TAG, "reconnectTask...");
                    NotificationService.scheduleReconnect(context);
                    DelayTime.increment();
                    NotificationService.saveRetryTimes(context, DelayTime.getTime());
                }
            }
        }
    }

    /** Reconnect retry counter; the waiting time grows with the number of retries. */
    public static class DelayTime {
        private static final DelayTime instance = new DelayTime();
        /**
         * The atomic counter is read and written from both the main thread and the handler thread
         * through the static methods.
         */
        private AtomicInteger retryCount = new AtomicInteger(0);

        public static void setTime(int count) {
            instance.retryCount.set(count);
        }

        public static int getTime() {
            return instance.retryCount.get();
        }

        public static void increment() {
            instance.retryCount.incrementAndGet();
        }

        /**
         * Maps the retry count to a tier: 30 for counts below 7, 180 for 7 to 12, 600 for 13 to
         * 19, and 1200 from 20 upward. For example, eight increments from 0 give 8, which falls in
         * the 180 tier.
         */
        public static int getWaitingTime() {
            int nTimes = instance.retryCount.get();
            Logger.debug(TAG, "getWaitingTime time:" + nTimes);
            if (nTimes < 7) {
                return 30;
            } else if (nTimes < 13) {
                return 3 * 60;
            } else if (nTimes < 20) {
                return 10 * 60;
            } else {
                return 20 * 60;
            }

        }
    }

}

package com.oblatix.sports.androidpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.oblatix.sports.AppHost.api;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.app.login.LogoutTask;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.MessageCount;

import server.api.ApiServer;
import server.xmpp.XmppServer;

/**
 * Push from the app's start: the user logs in on the "me" page, the push service that log-in
 * starts registers with the cloud API and logs in to the XMPP server; a comment on the user's
 * video arrives as a notification (a favour and the server's notices as theirs), or, with the app
 * open, as the "me" page's unread count that the messages screen opens on; the network's loss and
 * return reconnect; log-out unregisters.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<NotificationService> service;
    /** Set when the push client reports its XMPP log-in done (listeners in place). */
    private final boolean[] loggedIn = new boolean[1];

    @Before
    public void setUp() throws Exception {
        AppHost.startApi();
        System.setProperty("oblatix.xmpp.port", String.valueOf(XmppServer.start(0)));
        // a new process: the push client's singletons from an earlier app run in this JVM are gone
        ReflectionHelpers.setStaticField(XmppConnectReceiver.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationService.class, "xmppManager", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
            AppHost.run(500);
        }
        XmppServer.stop();
    }

    /** A new account with a video "v" + phone, and a friend's ("138...") account; returns the friend's session. */
    private static String ownerOfAVideoAndFriend(String phone) throws Exception {
        api("/api/vod/addvideo", "sessionId", AppHost.addUser(phone, phone), "videoId", "v" + phone, "title", "ride");
        String friend = "138" + phone.substring(3);
        return AppHost.addUser(friend, friend);
    }

    private String deviceToken() {
        return app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getString(Constants.DEVICE_TOKEN, "");
    }

    /** From the start: the "me" tab, its log-in button, the log-in screen; then the push service the log-in starts. */
    private Activity logInAndStartPush(String phone) throws Exception {
        Activity main = AppHost.startApp();
        GridView bar = main.findViewById(R.id.home_bottom_bar);
        bar.performItemClick(bar.getChildAt(4), 4, 4);
        AppHost.run(500);
        main.findViewById(R.id.btn_login).performClick();
        Activity login = AppHost.next(main, 5000);
        ((EditText) login.findViewById(R.id.username_et)).setText(phone);
        ((EditText) login.findViewById(R.id.password_et)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        AppHost.runUntil(login::isFinishing, 10000);
        // the system's part: build the service that the log-in started
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !NotificationService.class.getName().equals(started.getComponent().getClassName()));
        service = Robolectric.buildService(NotificationService.class, started).create();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loggedIn[0] = true;
            }
        }, new IntentFilter("org.androidpn.client.ANDROIDPN_STATUS_LOGINED"));
        service.startCommand(0, 1);
        return main;
    }

    /** The newest notification once it shows the text: its tap's intent, resolved to the screen it opens. */
    private Intent tapOnNotification(NotificationManager nm, String text) throws Exception {
        AppHost.runUntil(() -> text.equals(String.valueOf(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText())), 10000);
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        tap.setComponent(app.getPackageManager().resolveActivity(tap, 0).activityInfo.getComponentName());
        return tap;
    }

    @Test
    public void commentOnTheVideoIsPushedAndShownThenLogOutUnregisters() throws Exception {
        String phone = "139" + (System.nanoTime() % 100000000L + 100000000L);
        String friend = ownerOfAVideoAndFriend(phone);
        Activity main = logInAndStartPush(phone);
        AppHost.runUntil(() -> loggedIn[0], 15000);
        assertTrue(ApiServer.isPushRegistered(phone));

        // the app is in the background (the user is on the home screen) when a friend comments
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        api("/vod/api/comments/add", "sessionId", friend, "videoId", "v" + phone, "content", "Nice ride");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.runUntil(() -> shadowOf(nm).getAllNotifications().size() == 1, 10000);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Nice ride", shadowOf(shown).getContentText().toString());

        // its tap opens the messages screen on the comments tab
        Intent tap = tapOnNotification(nm, "Nice ride");
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, tap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity messages = AppHost.open(tap);
        assertEquals(1, ((ViewPager) messages.findViewById(R.id.view_pager)).getCurrentItem());

        // a favour names its sender; the server's notice shows as sent and opens the notices tab,
        // which lists it and a notice of a page as an event notice; the page notice opens its page
        api("/vod/api/square/statfavour", "sessionId", friend, "videoId", "v" + phone);
        String favour = "138" + phone.substring(3) + " " + app.getString(R.string.like_your_video);
        tapOnNotification(nm, favour);
        String me = VideoGoNetSDK.getInstance().getUserInformation(null).userId;
        ApiServer.notice(me, "Service tonight");
        tap = tapOnNotification(nm, "Service tonight");
        ApiServer.notice(me, "Ride with us", 22, "http://events.example/ride.html");
        Intent pageTap = tapOnNotification(nm, "Ride with us");
        Activity notices = AppHost.open(tap);
        assertEquals(2, ((ViewPager) notices.findViewById(R.id.view_pager)).getCurrentItem());
        AppHost.runUntil(() -> AppHost.texts(notices.getWindow().getDecorView()).contains("Service tonight"), 10000);
        assertTrue(AppHost.texts(notices.getWindow().getDecorView()).contains("event notice\nRide with us\n"));
        WebView page = AppHost.open(pageTap).findViewById(R.id.webview_club);
        assertEquals("http://events.example/ride.html", shadowOf(page).getLastLoadedUrl());

        String token = deviceToken();
        new LogoutTask(main, null).execute(true);
        AppHost.runUntil(() -> !ApiServer.isPushRegistered(phone), 10000);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(NotificationService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        service = null;
        AppHost.runUntil(() -> !XmppServer.isOnline(token), 10000);
        assertTrue(deviceToken().isEmpty());
    }

    @Test
    public void aCommentPushedWhileTheAppIsOpenReachesTheMePageAndTheMessagesScreen() throws Exception {
        String phone = "135" + (System.nanoTime() % 100000000L + 100000000L);
        String friend = ownerOfAVideoAndFriend(phone);
        Activity main = logInAndStartPush(phone);
        AppHost.runUntil(() -> loggedIn[0], 15000);

        // the app is open on the "me" page: the push marks its tab and the page counts the comment
        api("/vod/api/comments/add", "sessionId", friend, "videoId", "v" + phone, "content", "Nice ride");
        GridView bar = main.findViewById(R.id.home_bottom_bar);
        TextView count = main.findViewById(R.id.text_message_count);
        AppHost.runUntil(() -> bar.getChildAt(4).findViewById(R.id.img_new_info).getVisibility() == View.VISIBLE
                && count.getVisibility() == View.VISIBLE && "1".contentEquals(count.getText()), 10000);
        // and a notice from the server
        ApiServer.notice(VideoGoNetSDK.getInstance().getUserInformation(null).userId, "Service tonight");
        AppHost.runUntil(() -> "2".contentEquals(count.getText()), 10000);
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        // the page's messages button opens the messages on the comments tab, its count on that tab
        main.findViewById(R.id.btn_message).performClick();
        // read before the screen opens: it clears the comment's count in this same array once read
        Intent start = AppHost.nextIntent(main, 5000);
        assertArrayEquals(new int[] {0, 1, 1}, start.getIntArrayExtra("newMsgCount"));
        Activity messages = AppHost.open(start);
        assertEquals(1, ((ViewPager) messages.findViewById(R.id.view_pager)).getCurrentItem());
        AppHost.runUntil(() -> AppHost.texts(messages.getWindow().getDecorView()).contains("Nice ride"), 10000);
        // the notices tab lists the notice, read from then on
        ((ViewPager) messages.findViewById(R.id.view_pager)).setCurrentItem(2);
        AppHost.runUntil(() -> AppHost.texts(messages.getWindow().getDecorView()).contains("Service tonight"), 10000);
        assertEquals(0, VideoGoNetSDK.getInstance().getMessageCount(MessageCount.TYPES).getTotalCount());
    }

    @Test
    public void lostAndRegainedNetworkReconnects() throws Exception {
        String phone = "137" + (System.nanoTime() % 100000000L + 100000000L);
        AppHost.addUser(phone, phone);
        logInAndStartPush(phone);
        AppHost.runUntil(() -> loggedIn[0], 15000);
        String token = deviceToken();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();

        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.runUntil(() -> !XmppServer.isOnline(token), 10000);

        loggedIn[0] = false;
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.runUntil(() -> loggedIn[0], 10000);
        assertTrue(XmppServer.isOnline(token));
        assertTrue(XmppServer.sendNotification(token, "n-back", "oblatix", "{}", "4,1,0,x"));
        AppHost.runUntil(() -> XmppServer.isReceived("n-back"), 10000);
    }

    /** The push service's reconnect alarm, or null. */
    private static ShadowAlarmManager.ScheduledAlarm retryAlarm(AlarmManager am) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent i = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(NotificationService.class.getName())) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void aFailedConnectionIsRetriedByTheReconnectAlarm() throws Exception {
        String phone = "136" + (System.nanoTime() % 100000000L + 100000000L);
        AppHost.addUser(phone, phone);
        int port = Integer.parseInt(System.getProperty("oblatix.xmpp.port"));
        XmppServer.stop(); // the push server is down when the user logs in
        logInAndStartPush(phone);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // a retry is scheduled and counted
        AppHost.runUntil(() -> retryAlarm(am) != null && app.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE).getInt("PREF_RETRY", 0) > 0, 15000);
        ShadowAlarmManager.ScheduledAlarm retry = retryAlarm(am);
        assertFalse(loggedIn[0]);

        // at the alarm, with the server back, the service logs in
        XmppServer.start(port);
        service.withIntent(shadowOf(retry.operation).getSavedIntent()).startCommand(0, 2);
        AppHost.runUntil(() -> loggedIn[0], 15000);
        assertTrue(XmppServer.isOnline(deviceToken()));
    }
}

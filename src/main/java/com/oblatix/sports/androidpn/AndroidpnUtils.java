/*
 * Runs the app's push client and chooses between GCMService and NotificationService by the
 * session's GCM flag. registerDevice looks up the push server, posts a registration for the device
 * token, and saves the server's host:port and the token in the androidpn preferences.
 * logoutFromPushServer reads those two values back, clears them, stops the push service and posts
 * a logout to the saved server. handleNotificationIntent turns a received push intent into an
 * event-bus message when the app is in the foreground. Otherwise it builds a notification whose
 * intent targets an activity chosen by message type and notice type.
 */
package com.oblatix.sports.androidpn;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.oblatix.sports.R;
import com.oblatix.sports.bean.push.BaseNoticeInfo;
import com.oblatix.sports.bean.push.V21AddNoticeInfo;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.data.AnalyzePushMessageManager;
import com.oblatix.sports.social.eventbus.base.EventBusUtils;
import com.google.android.gcm.GCMRegistrar;
import com.videogo.emoji.EmojiManager;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.req.push.PushLogout;
import com.videogo.restful.bean.req.push.PushRegist;
import com.videogo.restful.bean.resp.ServerInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.util.AppSession;
import com.videogo.util.Utils;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidpnUtils {
	private static String TAG = "AndroidpnUtils";
	/**
	 * Sent as the app name in both the registration and the logout request, so each request uses
	 * whatever value the field holds when it is made.
	 */
	public static String appName = "ezvizsports";

   /**
    * Both this method and stopPushServer read the session's GCM flag at call time, so the flag
    * must not change between the two calls for stop to reach the service that start launched.
    * GCMService is started as a plain service, while NotificationService uses its own static
    * start.
    */
   public static void startPushServer(Context context){
       Logger.debug(TAG, "push startPushServer() ");
       if(AppSession.getInstance().isGcmEnabled()) {
            context.startService(GCMService.createStartIntent(context));
        } else{
             NotificationService.start(context);
        }
   }
	/**
	 * 停止Push推送服务
     */
	public static void stopPushServer(Context context){
        Logger.debug(TAG, "push startPushServer() ");
        if(AppSession.getInstance().isGcmEnabled()) {
            context.stopService(GCMService.createStartIntent(context));
        } else{
            NotificationService.stop(context);
            }
	}

    /**
     * 清空推送SP中保存的服务器和设备信息
     */
	public static void clearPushPreferences(SharedPreferences prefs){
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(Constants.LEADER_HOST);
        editor.remove(Constants.DEVICE_TOKEN);
        editor.remove(Constants.XMPP_HOST);
        editor.remove(Constants.XMPP_PORT);
        editor.commit();
    }
	/**
	 * 向推送服务器注销。
     */
	public static void logoutFromPushServer(Context context) throws IOException {
        AppSession user = AppSession.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(
                Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Both values are read before clearPushPreferences runs, because after clearing, the
        // logout request would have no server or token. A missing key yields the empty default.
        String leaderHost = prefs.getString(Constants.LEADER_HOST, "");
        String deviceToken = prefs.getString(Constants.DEVICE_TOKEN, "");

        clearPushPreferences(prefs);
        /***
         * Gcm注销
         */
        if (user.isGcmEnabled()){
            // Only in GCM mode is GCMRegistrar told that the device is no longer registered on the
            // server.
            GCMRegistrar.setRegisteredOnServer(context, false);
        }
        /**
         * andoridPn Server关闭
         */
            AndroidpnUtils.stopPushServer(context);
        // An empty leader host means no successful registration was saved, so no request is sent
        // and the method returns normally.
        if(leaderHost!=null&&!leaderHost.isEmpty()){
        try {
            PushLogout pushLogout = new PushLogout();
            // Uses the same naming rule as registerDevice: the account stands in when the user
            // name is null or empty, so logout names the user the same way registration did.
            if (user.getUserName() != null && !"".equals(user.getUserName())){
                pushLogout.setUserName(user.getUserName());
            }else{
                pushLogout.setUserName(user.getAccount());
            }
            // Client type is 4 for GCM and 1 otherwise, the same mapping registerDevice sends.
            if(user.isGcmEnabled()){
                pushLogout.setClientType(4);
            }else{
                pushLogout.setClientType(1);
            }
            pushLogout.setDeviceToken(deviceToken);
            pushLogout.setAppName(appName);
            VideoGoNetSDK.getInstance().logoutPush(System.getProperty("oblatix.push.scheme", "https") + "://" + leaderHost, pushLogout);
            Logger.debug(TAG, "Push 通知服务器注销推送成功。。。");
        } catch (VideoGoNetSDKException e) {
            Logger.debug(TAG, "Push 通知服务器注销推送失败。。。");
            // The SDK error is rethrown as IOException, but by now the preferences are cleared and
            // the service is stopped, so a failed logout leaves nothing locally to retry with.
            throw new IOException("Post failed with error code "
                    + e.getErrorCode());
        }
        }else{
            Logger.debug(TAG, "push leaderHost 为空 没有向服务器发起注销 推送请求 ");
        }
    }

    /**
     * 初始化Push 推送连接 注册
     */
    public static void registerDevice(Context context,String deviceToken) throws IOException{
        //Register device to androidpn server via HTTP
        int errorCode = 1;
        // errorCode starts at 1 and drops to 0 when the leader lookup fails. registerResult stays
        // 0 unless the registration request succeeds, when it takes errorCode's value of 1; a 0 at
        // the end raises IOException.
        int registerResult = 0;
        String sessionId = VideoGoNetSDK.getInstance().getSessionId();
        // Without a session id from the SDK, the method returns without registering and without
        // throwing, so callers cannot tell this case from success.
        if (sessionId != null && !sessionId.isEmpty()){
            AppSession user = AppSession.getInstance();
            String userName = user.getUserName();
            // The account is used when the user name is null or empty.
            if (userName == null || "".equals(userName)) {
                userName = user.getAccount();
            }
            user.updateSession();
            /**
             * 获取Push服务 连接
             */
            String leaderHost = null;
            String errorMessage;
                try {
                    Logger.debug(TAG, "get leader address...");
                    ServerInfo serverInfo = VideoGoNetSDK.getInstance().getServerInfo();
                    if (serverInfo != null){
                        // The leader host is kept as host:port; for example, host h and port 8080
                        // give h:8080, which is later prefixed with the scheme.
                        leaderHost = serverInfo.getHost() + ":" + serverInfo.getPort();
                    }else {
                        Logger.error(TAG, "get leader address is null");
                        // A null server info sets errorCode to 0 and leaves errorMessage empty, so
                        // the final IOException carries no error text.
                        errorCode = 0;
                    }
                    errorMessage = "";
                }catch (VideoGoNetSDKException e) {
                    Logger.info(TAG, "get leader address failed",e);
                    errorMessage = e.getMessage();
                    leaderHost = null;
                    errorCode = 0;
                }
                // Registration is attempted only when the leader lookup produced a host.
                if (errorCode != 0) {
                    Logger.debug(TAG, "getDeviceID()...");
                    try {
                        PushRegist pushRegist = new PushRegist();
                        pushRegist.setUserName(userName);
                        if(user.isGcmEnabled()){
                            pushRegist.setClientType(4);
                        }else{
                            pushRegist.setClientType(1);
                        }
                        // The session's device id is sent both as the device id and as the
                        // terminal id.
                        pushRegist.setDeviceId(user.getDeviceId());
                        pushRegist.setDeviceToken(deviceToken);
                        pushRegist.setAppName(appName);
                        pushRegist.setTerminalId(user.getDeviceId());
                        // Coordinates are sent as strings only when the session has a location;
                        // otherwise they stay unset in the request.
                        if (user.getLocation() != null){
                            pushRegist.setLongitude(String.valueOf(user.getLocation().getLongitude()));
                            pushRegist.setLatitude(String.valueOf(user.getLocation().getLatitude()));
                        }

                        pushRegist.setVersion("1");
                        VideoGoNetSDK.getInstance().registerPush(System.getProperty("oblatix.push.scheme", "https") + "://" + leaderHost, pushRegist);
                        /**
                         * 保存关键信息
                         */
                        SharedPreferences prefs = context.getSharedPreferences(
                                Constants.SHARED_PREFERENCE_NAME,
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Saved only after registerPush returns without throwing, so the
                        // preferences hold a server and token only for a completed registration;
                        // logoutFromPushServer relies on these values.
                        editor.putString(Constants.LEADER_HOST, leaderHost);
                        editor.putString(Constants.DEVICE_TOKEN, deviceToken);
                        editor.commit();
                        registerResult = errorCode;
                    }catch (VideoGoNetSDKException e) {
                        // A failed registration keeps registerResult at 0 and records the SDK
                        // message for the IOException below, and nothing is saved.
                        Logger.info(TAG, "get leader address failed",e);
                        errorMessage = e.getMessage();
                    }
                }

            if (registerResult == 0) {
                throw new IOException("Post failed with error code "
                        + errorMessage);
            }
        }
    }
    /**
     * Handles notification message.
     * 处理消息通知。
     */
    public static void handleNotificationIntent(Context mContext,Intent intent) {
        String notificationExt = intent
                .getStringExtra(Constants.NOTIFICATION_EXT);
        String notificationMessage = intent
                .getStringExtra(Constants.NOTIFICATION_MESSAGE);
        long notificationId = System.currentTimeMillis();
        String notiString;
        notiString = new StringBuilder().append("\n")
                .append("notificationExt").append(" = ")
                .append(notificationExt).append(";\n")
                .append("notificationMessage").append(" = ")
                .append(notificationMessage).append("\n").toString();
        Logger.debug(TAG, "push recieve message " + notiString);
        AppSession user = AppSession.getInstance();
        // Messages are handled only while the session is logged in with messages enabled;
        // otherwise the intent is dropped after logging.
        if (user.isMessageEnabled() && user.isLoggedIn()) {
            // parsePushMessage supplies the message type and notice type, and a null result ends
            // handling.
            BaseNoticeInfo info = AnalyzePushMessageManager
                    .parsePushMessage(mContext,intent);
            if (info != null) {
                int type = info.getMessageType();
                // In the foreground, types 4, 5 and 6 are posted to the event bus with the notice
                // type and no notification is shown; other types are ignored.
                if (Utils.isAppOnForeground(mContext)) {
                    Logger.debug(TAG, "messageType == "
                            + String.valueOf(type));
                    switch (type) {
                        case 4:
                            EventBusUtils.postNewMessage(type, info.getNoticeType(), 4,true);
                            break;
                        case 5:
                            EventBusUtils.postNewMessage(type, info.getNoticeType(), 4,true);
                            break;
                        case 6:
                            EventBusUtils.postNewMessage(type, info.getNoticeType(), 4,true);
                            break;
                        default:
                            break;
                    }
                }else{
                    Intent mAddIntent = null;
                    String outMessage = null;
                    JSONObject json = null;
                    // The display text is the first element of the JSON array loc-args in the
                    // message. Invalid JSON, or an empty array making get(0) throw, raises
                    // JSONException, which is caught and leaves outMessage null; a missing array
                    // also leaves it null.
                    try {
                        json = new JSONObject(
                                notificationMessage);
                        if (json != null) {
                            JSONArray array = json.optJSONArray("loc-args");
                            if (array != null) {
                                outMessage = (String) array.get(0);
                            }
                            Logger.debug("loc-args", "loc-args == "
                                    + notificationMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Falls back to the raw message extra when no loc-args text was found or it is
                    // empty.
                    if (TextUtils.isEmpty(outMessage)) {
                        outMessage = intent
                                .getStringExtra(Constants.NOTIFICATION_MESSAGE);
                    }
                    // Only types 4, 5 and 6 build an intent. Any other type, or a notice type not
                    // matched below, leaves mAddIntent null and shows no notification.
                    switch (type) {
                        case 4:
                            // Type 4 forwards the raw message text unchanged and opens tab 2.
                            mAddIntent = new Intent();
                            mAddIntent.putExtra(
                                    Constants.NOTIFICATION_MESSAGE,
                                    intent.getStringExtra(Constants.NOTIFICATION_MESSAGE));
                            mAddIntent.putExtra("tabIndex", 2);
                            break;
                        case 5:
                            // For type 5 the notice type picks tab and text. Types 5 (follow) and
                            // 6 (like) append a localized phrase to outMessage, types 2, 3 and 4
                            // use fixed localized status strings, and type 7 (comment) converts
                            // outMessage through EmojiManager. For example, outMessage X with
                            // notice type 5 gives X, a space, then the follow_me string.
                            if (info.getNoticeType() == 5) {
                                mAddIntent = new Intent();
                                mAddIntent.putExtra("tabIndex", 2);
                                mAddIntent.putExtra("eventType", "follow");
                                mAddIntent
                                        .putExtra(
                                                Constants.NOTIFICATION_MESSAGE,
                                                outMessage
                                                        + " "
                                                        + mContext.getResources()
                                                        .getString(
                                                                R.string.follow_me));
                            } else if (info.getNoticeType() == 6) {
                                mAddIntent = new Intent();
                                mAddIntent.putExtra("tabIndex", 0);
                                mAddIntent.putExtra("eventType", "like");
                                mAddIntent
                                        .putExtra(
                                                Constants.NOTIFICATION_MESSAGE,
                                                outMessage
                                                        + " "
                                                        + mContext.getResources()
                                                        .getString(
                                                                R.string.like_your_video));
                            } else if (info.getNoticeType() == 2) {
                                mAddIntent = new Intent();
                                mAddIntent.putExtra("tabIndex", 2);
                                mAddIntent
                                        .putExtra(
                                                Constants.NOTIFICATION_MESSAGE,
                                                mContext.getResources()
                                                        .getString(
                                                                R.string.your_video_down));
                            } else if (info.getNoticeType() == 3) {
                                mAddIntent = new Intent();
                                mAddIntent.putExtra("tabIndex", 2);
                                mAddIntent
                                        .putExtra(
                                                Constants.NOTIFICATION_MESSAGE,
                                                mContext.getResources()
                                                        .getString(
                                                                R.string.your_video_status_complete));
                            } else if (info.getNoticeType() == 4) {
                                mAddIntent = new Intent();
                                mAddIntent.putExtra("tabIndex", 2);
                                mAddIntent
                                        .putExtra(
                                                Constants.NOTIFICATION_MESSAGE,
                                                mContext.getResources()
                                                        .getString(
                                                                R.string.your_video_status_fail));
                            } else if (info.getNoticeType() == 7) {
                                mAddIntent = new Intent();
                                mAddIntent.putExtra("tabIndex", 1);
                                mAddIntent.putExtra("eventType", "comment");
                                String message;
                                message = EmojiManager.getInstance(
                                        mContext).convert(outMessage);
                                mAddIntent
                                        .putExtra(
                                                Constants.NOTIFICATION_MESSAGE,
                                                message);
                            }
                            break;
                        case 6:
                            // The cast requires parsePushMessage to return a V21AddNoticeInfo for
                            // type 6; otherwise it throws ClassCastException.
                            V21AddNoticeInfo mInfo = (V21AddNoticeInfo) info;
                            int noticeType = info.getNoticeType();
                            // Notice types 20 to 23 each build an intent carrying outMessage, with
                            // 22 adding the forward URL and 23 the video id. Types 24, 25 and any
                            // others build none.
                            if (noticeType == 20) {
                                mAddIntent = new Intent();
                                mAddIntent.putExtra(
                                        "tabIndex", 2);
                                mAddIntent
                                        .putExtra(
                                                Constants.NOTIFICATION_MESSAGE,
                                                outMessage);
                            } else if (noticeType == 21) {
                                mAddIntent = new Intent();
                                mAddIntent
                                        .putExtra(
                                                Constants.NOTIFICATION_MESSAGE,
                                                outMessage);
                            } else if (noticeType == 22) {
                                mAddIntent = new Intent();
                                mAddIntent.putExtra(
                                        "forward_url", mInfo.getForwardUrl());
                                mAddIntent.putExtra("event_type",
                                        "url");
                                mAddIntent.putExtra("need_auth_redir",
                                        false);
                                mAddIntent
                                        .putExtra(
                                                Constants.NOTIFICATION_MESSAGE,
                                                outMessage);
                            } else if (noticeType == 23) {
                                mAddIntent = new Intent();
                                mAddIntent.putExtra("video_id",
                                        mInfo.getVideoId());
                                mAddIntent.putExtra("event_type",
                                        "video");
                                mAddIntent
                                        .putExtra(
                                                Constants.NOTIFICATION_MESSAGE,
                                                outMessage);
                                mAddIntent.putExtra("is_auto_play",
                                        false);
                            } else if (noticeType == 24) {

                            } else if (noticeType == 25) {

                            }
                            break;
                    }

                        // The action defaults to the messages activity name. For type 6, notice
                        // types 22, 21 and 23 replace it with the HTML, firmware download and
                        // video player activity names, while 20 keeps the default.
                        if (mAddIntent != null) {
                            mAddIntent.setAction("com.oblatix.sports.social.messages.MessagesActivity");
                            if (type == 6) {
                                int linkType = info.getNoticeType();
                                if (linkType == 22) {
                                    mAddIntent.setAction("com.oblatix.sports.app.HtmlActivity");
                                }else if (linkType == 21) {
                                    mAddIntent.
                                            setAction("com.oblatix.sports.device.upgrade.DeviceFirmWareCheckDownLoadActivity");
                                }else if (linkType == 23) {
                                    mAddIntent.setAction("com.oblatix.sports.social.OnlineVideoPlayerActivity");
                                }
                            }
                            // Id, API key and ext extras are copied from the incoming intent so
                            // the opened screen sees the same values.
                            mAddIntent.putExtra("NOTIFICATION_TYPE", type);
                            mAddIntent.putExtra(Constants.NOTIFICATION_ID,
                                    intent.getStringExtra(Constants.NOTIFICATION_ID));
                            mAddIntent.putExtra(Constants.NOTIFICATION_API_KEY,
                                    intent.getStringExtra(Constants.NOTIFICATION_API_KEY));
                            mAddIntent.putExtra(Constants.NOTIFICATION_EXT,
                                    intent.getStringExtra(Constants.NOTIFICATION_EXT));
                            // setFlags replaces any earlier flags, then CLEAR_TOP is added
                            // alongside NEW_TASK.
                            mAddIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mAddIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mAddIntent.putExtra("eventType", type);
                            // The finished intent is handed to XmppUtils.showNotification with a
                            // null second argument.
                            XmppUtils.showNotification(mContext, null, mAddIntent);
                        }

                }
            }

        }
    }

}

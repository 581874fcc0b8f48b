/*
 * Turns a push-notification Intent into a notice object. parsePushMessage reads the message text
 * and a comma-separated ext string from the Intent, then picks a builder by the first ext field.
 * Each builder checks the field count, parses the second field as an integer id, and copies later
 * fields into a NoticeInfo, VideoNoticeInfo or V21AddNoticeInfo. Null comes back for missing
 * extras, an unknown type, too few fields or a non-numeric id. All methods are static and share no
 * state.
 */
package com.oblatix.sports.data;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.oblatix.sports.bean.push.BaseNoticeInfo;
import com.oblatix.sports.bean.push.NoticeInfo;
import com.oblatix.sports.bean.push.V21AddNoticeInfo;
import com.oblatix.sports.bean.push.VideoNoticeInfo;
import com.oblatix.sports.common.Logger;

/**
 * 解析推送消息
 */
public class AnalyzePushMessageManager {


    /**
     * 解析推送消息
     */
    public static BaseNoticeInfo parsePushMessage(Context context, Intent intent) {
        BaseNoticeInfo baseNoticeInfo = null;
        String extras = intent.getStringExtra("NOTIFICATION_EXT");
        String msg = intent.getStringExtra("NOTIFICATION_MESSAGE");
        if (TextUtils.isEmpty(extras) || TextUtils.isEmpty(msg)) {
            return baseNoticeInfo;
        }
        Logger.info("AnalyzePushMessageManager", "notificationMessage=" + msg);
        Logger.info("AnalyzePushMessageManager", "notificationExt=" + extras);
        // String.split drops trailing empty strings, so "5,7,,d," yields four fields, and the
        // video builder then rejects it for having fewer than five.
        String[] extValues = extras.split(",");
        // Because extras is non-empty here, an empty array only arises when it holds nothing but
        // commas, such as ",,".
        if (extValues.length == 0) {
            return baseNoticeInfo;
        }

        // Stays -1 when the first field is not an integer. No switch case matches -1, so null is
        // returned.
        int messageType = -1;
        try {
            // Integer.parseInt accepts no surrounding spaces, so " 5" throws and the message is
            // dropped.
            messageType = Integer.parseInt(extValues[0]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Any type other than 4, 5 or 6 leaves the result null.
        switch (messageType) {
            case 4:
                baseNoticeInfo = buildNoticeInfo(context, intent, msg, extValues);
                break;
            case 5:
                baseNoticeInfo = buildVideoNoticeInfo(context, intent, msg, extValues, 5);
                break;
            case 6:
                baseNoticeInfo = buildV21AddNoticeInfo(context, intent, msg, extValues, 6);
                break;
        }
        return baseNoticeInfo;
    }

    /**
     * message-type:4
     * 构建普通消息通知
     */
    private static BaseNoticeInfo buildNoticeInfo(Context context, Intent intent, String msg, String[] extValues) {
        NoticeInfo baseNoticeInfo = null;
        // Type 4 reads index 1 as the id and index 3 as extra data. Index 2 is never read.
        if (extValues.length < 4) {
            Logger.error("NotificationReceiver", "messageType is not 4 or fields.length < 4");
            return baseNoticeInfo;
        }
        if (extValues[0] == null || extValues[1] == null || extValues[3] == null) {
            Logger.error("AnalyzePushMessageManager", "messageExt is not right");
            return baseNoticeInfo;
        }
        baseNoticeInfo = new NoticeInfo();
        baseNoticeInfo.setType(4);
        // A non-numeric id yields null, like other malformed input.
        try {
            baseNoticeInfo.setNoticeId(Integer.parseInt(extValues[1]));
        } catch (NumberFormatException e) {
            Logger.error("AnalyzePushMessageManager", "messageExt is not right");
            return null;
        }
        baseNoticeInfo.setMessage(msg);

        if (extValues[3] != null) {
            baseNoticeInfo.setExtraData(extValues[3]);
        }
        // A fifth field is optional and becomes the extra param.
        if (extValues.length >= 5 && extValues[4] != null) {
            baseNoticeInfo.setExtraParam(extValues[4]);
        }
        return baseNoticeInfo;
    }


    /**
     * message-type:5
     */
    private static BaseNoticeInfo buildVideoNoticeInfo(Context context, Intent intent, String title, String[] extValues, int type) {
        VideoNoticeInfo baseNoticeInfo = null;
        // Type 5 requires five fields. Index 4 is the extra param and index 5 is optional.
        if (extValues.length < 5) {
            Logger.error("NotificationReceiver", "messageType is not 5 or fields.length < 5");
            return baseNoticeInfo;
        }

        if (extValues[0] == null || extValues[1] == null) {
            Logger.error("AnalyzePushMessageManager", "messageExt is not right");
            return baseNoticeInfo;
        }
        baseNoticeInfo = new VideoNoticeInfo();
        try {
            baseNoticeInfo.setNoticeId(Integer.parseInt(extValues[1]));
        } catch (NumberFormatException e) {
            Logger.error("AnalyzePushMessageManager", "messageExt is not right");
            return null;
        }
        baseNoticeInfo.setMessage(title);
        baseNoticeInfo.setType(5);
        if (extValues[3] != null) {
            baseNoticeInfo.setExtraData(extValues[3]);
        }
        // For "5,12,x,data,param,add", the extra data is "data", the extra param is "param" and
        // the additional param is "add".
        if (extValues.length >= 6 && extValues[5] != null) {
            baseNoticeInfo.setAdditionalParam(extValues[5]);
        }
        if (extValues.length >= 5 && extValues[4] != null) {
            baseNoticeInfo.setExtraParam(extValues[4]);
        }
        return baseNoticeInfo;
    }

    /**
     * Type 6 builder. Unlike the others, it logs at warning level, stores the passed type, treats
     * empty fields as absent and never reads index 4.
     */
    private static BaseNoticeInfo buildV21AddNoticeInfo(Context context, Intent intent, String msg, String[] extValues, int type) {
        V21AddNoticeInfo baseNoticeInfo = null;
        if (extValues.length < 5) {
            Logger.warning("NotificationReceiver", "messageType is not 5 or fields.length < 5");
            return baseNoticeInfo;
        }

        if (extValues[0] == null || extValues[1] == null) {
            Logger.warning("AnalyzePushMessageManager", "messageExt is not right");
            return baseNoticeInfo;
        }

        baseNoticeInfo = new V21AddNoticeInfo();

        baseNoticeInfo.setType(type);
        try {
            baseNoticeInfo.setNoticeId(Integer.parseInt(extValues[1]));
        } catch (NumberFormatException e) {
            Logger.warning("AnalyzePushMessageManager", "messageExt is not right");
            return null;
        }
        baseNoticeInfo.setMessage(msg);
        // Empty fields are skipped. "6,3,,,p" leaves the extra data unset even though the array
        // has five elements.
        if (extValues.length > 3 && !TextUtils.isEmpty(extValues[3])) {
            baseNoticeInfo.setExtraData(extValues[3]);
        }
        // A sixth field is needed. "6,3,a,b,c,d" sets the additional param to "d".
        if (extValues.length > 5 && !TextUtils.isEmpty(extValues[5])) {
            baseNoticeInfo.setAdditionalParam(extValues[5]);
        }
        return baseNoticeInfo;
    }

}

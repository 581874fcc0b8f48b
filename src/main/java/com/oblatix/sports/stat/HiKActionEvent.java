package com.oblatix.sports.stat;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Event ids and helpers for reporting usage events through MobclickAgent. The string values are
 * the ids that get sent, so changing one changes what is reported.
 */
public class HiKActionEvent {

    public static String apNetType = "AP_NetType";

    /**
     * 播放页面当前的网络模式
     */
    public static String pdNetType = "PD_NetType";

    public static String fuDownload = "FU_Download";
    public static String fuUpdate = "FU_Update";

    /**
     * 升级时提示空间不足
     */
    public static String fuSpaceNoEnough = "FU_SpaceNoenough";

    /**
     * 用户在更新过程中取消更新的次数
     */
    public static String fuUpdateCancel = "FU_UpdateCancel";
    /**
     * 生成延时录像视频
     */
    public static String stTimelapseVideo = "ST_TimelapseVideo";
    /**
     * 设备未连接
     */
    public static String stClickNoConnect = "ST_ClickNoConnect";

    /**
     * 更换连接
     */
    public static String stConnectCamera = "ST_ConnectCamera";
    /**
     * 结束设备端录像回放的次数
     */
    public static String pdEndReplay = "PD_EndReplay";
    /**
     * 退出实况回放的次数
     */
    public static String pbEndShare = "PB_EndShare";
    /**
     * 用户很久不用，退出登陆
     */
    public static String caCutDown = "CA_CutDown";

    /**
     * 用户点击设置的次数
     */
    public static String stSetting = "ST_Setting";

    /**
     * 用户点击快速设置的次数
     */
    public static String stFastSetting = "ST_FastSetting";

    /**
     * 摄像机在使用时点击过热提示的次数
     */
    public static String tpCameraHot = "TP_CameraHot";

    /**
     * 用户点击跳转商城的行为
     */
    public static String wjShop = "WJ_Shop";

    /**
     * Counts one occurrence of the event.
     *
     * @param context     The context to report from.
     * @param eventId     A string that identifies the event.
     */
    public static void trackEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * Wraps type as the single attribute "type" and reports the event with a count of 1.
     */
    public static void trackEventWithType(Context context, String eventId, String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", type);

        trackEventCounted(context, eventId, map, 1);
    }

    /**
     * 自定义事件的统计,必须配合Map来使用，根据需求加埋点时在Map中添加自己需要上传的key－value
     *
     * @param context     The context to report from.
     * @param eventId     A string that identifies the event.
     * @param map         包含事件属性的map
     */
    public static void trackEventWithParams(Context context, String eventId, HashMap<String, String> map) {
        trackEventCounted(context, eventId, map, 1);
    }

    /**
     * 标记事件触发的次数
     *
     * @param context     The context to report from.
     * @param eventId     A string that identifies the event.
     * @param map         包含事件属性的map
     * @param counted     事件发生的次数
     */
    public static void trackEventCounted(Context context, String eventId, HashMap<String, String> map, int counted) {
        // Every helper except trackEvent ends here. counted is the value passed with the event,
        // which is 1 for the wrappers above.
        MobclickAgent.onEventValue(context, eventId, map, counted);
    }

    /**
     * 立即分享时传统计平台值
     * @param context
     */
    public static void trackSharePlatform(Context context, String platformname) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("platformName", platformname);
        // The event id is a literal here rather than one of the fields above. The platform name
        // goes under the key "platformName".
        HiKActionEvent.trackEventWithParams(context, "PD_sharePath", hashMap);
    }

}

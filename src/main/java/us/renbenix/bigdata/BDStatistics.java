/*
 * Static entry to the statistics SDK. init and logEvent pass straight to BDLogger, and upload
 * hands the reporter details to BigDataManager to start the upload cycle.
 */
package us.renbenix.bigdata;

import android.content.Context;

import us.renbenix.bigdata.log.BDLogger;

/**
 * 统计 SDK 的入口：记录事件、开始上传周期
 */
public class BDStatistics {

    public static void init(Context context) {
        BDLogger.init(context);
    }

    public static void logEvent(Context context, String eventId) {
        BDLogger.logEvent(context, eventId);
    }

    /**
     * 须在主线程调用（BigDataManager 在首次取实例的线程上建 Handler）
     */
    public static void upload(Context context, BDLocalInfo localInfo) {
        BigDataManager.getInstance().init(context, localInfo, null);
    }
}

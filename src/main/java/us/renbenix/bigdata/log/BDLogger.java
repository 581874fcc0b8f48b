/*
 * Static entry point that lazily initializes BDLogManager in single-queue mode, starts its
 * writers, and tags each event with the current uid before queuing it.
 */
package us.renbenix.bigdata.log;

import android.content.Context;

public class BDLogger {
    private static String uid = "";
    private static BDLogManager logManager;

    private static String formatEvent(String msg){
         return "uid:" + uid+ " event_id:" + msg;
    }

    public static void init(Context context){
        if(context == null){
            return;
        }
        logManager = BDLogManager.getInstance();
        logManager.initSingleQueue(context);
        uid = logManager.getUid();
        logManager.startWriters();
    }

    /**
     * If no manager exists and the context is null, the event is dropped. The uid is read again on
     * each call, so setUid changes apply. Example: uid "u1" and msg "open" give "uid:u1
     * event_id:open".
     */
    public static void logEvent(Context context, String msg) {
        if(logManager == null){
            init(context);
        }
        if(logManager == null){
            return;
        }
        uid = logManager.getUid();
        String event = formatEvent(msg);
        logManager.writeLog(null, event);
    }
}

/*
 * Handles the batchInTime timer broadcast: only the action "bd_alarm" starts a log upload through
 * the BigDataManager singleton.
 */
package us.renbenix.bigdata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * batchInTime 策略的定时上传
 */
public class BDAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("bd_alarm".equals(intent.getAction())) {
            BigDataManager.getInstance().upload(context);
        }
    }
}

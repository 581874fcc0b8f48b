/*
 * Clears the current user's cached device preferences off the main thread, then shuts the app
 * down. doInBackground runs clearDeviceCache, and its result goes through onPostExecute to exitApp
 * on the main thread, which finishes the activity and kills the process. The activity given to the
 * constructor is used in both steps, and because clearDeviceCache always returns 0, the exit
 * branch always runs.
 */
package com.oblatix.sports.app.update;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;

import com.umeng.analytics.MobclickAgent;
import com.videogo.account.UserInfoHolder;
import com.videogo.restful.bean.resp.UserInformation;
import com.videogo.util.AdLayoutConfig;

public class ProfileClearTask extends AsyncTask<Void, Void, Integer> {
    private Activity activity = null;

    public ProfileClearTask(Activity activity) {
        this.activity = activity;
    }

    protected Integer clearDeviceCache(Void... params) {
        AdLayoutConfig config = AdLayoutConfig.getInstance();
        UserInformation info = UserInfoHolder.getInstance().getCurrentUserInfo();
        // Skipped when nobody is logged in or open-API mode is on. For example, user id 42 clears
        // the files 42_devinfo and 42_devinfosafemode. commit() writes synchronously, so both
        // clears are on disk before the process is killed.
        if (!(info == null || config.isOpenApi())) {
            activity.getSharedPreferences(info.userId + "_devinfo", Context.MODE_PRIVATE).edit().clear().commit();
            activity.getSharedPreferences(info.userId + "_devinfosafemode", Context.MODE_PRIVATE).edit().clear().commit();
        }
        AppExitManager.getInstance().exitApp(activity);
        return Integer.valueOf(0);
    }

    protected void exitApp(Integer result) {
        if (result.intValue() == 0) {
            activity.moveTaskToBack(true);
            activity.finish();
            MobclickAgent.d(activity);
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return clearDeviceCache(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        exitApp(result);
    }
}

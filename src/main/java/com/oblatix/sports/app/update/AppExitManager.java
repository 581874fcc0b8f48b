package com.oblatix.sports.app.update;

import android.app.Activity;

import com.oblatix.sports.androidpn.AndroidpnUtils;
import com.oblatix.sports.common.Logger;
import com.videogo.restful.VideoGoNetSDK;

/**
 * Ends the signed-in session when the user logs out (exit), and stops the app's background work
 * before the process is killed for an update (exitApp). Both run on a worker thread.
 */
public class AppExitManager {

    private static final String TAG = "AppExitManager";

    private static AppExitManager instance = null;

    public static synchronized AppExitManager getInstance() {
        if (instance == null) {
            instance = new AppExitManager();
        }
        return instance;
    }

    /** Unregisters from the push server and logs the session out on the cloud API. */
    public void exit(Activity activity) {
        try {
            AndroidpnUtils.logoutFromPushServer(activity.getApplicationContext());
        } catch (Exception e) {
            Logger.error(TAG, "push logout failed: " + e);
        }
        try {
            VideoGoNetSDK.getInstance().logout();
        } catch (Exception e) {
            Logger.error(TAG, "logout failed: " + e);
        }
    }

    /** Stops the push service; the caller then ends the process. */
    public void exitApp(Activity activity) {
        AndroidpnUtils.stopPushServer(activity.getApplicationContext());
    }
}

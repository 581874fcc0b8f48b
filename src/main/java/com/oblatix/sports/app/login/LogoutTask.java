/*
 * Runs a logout off the UI thread. A blocking loader is shown first. The background step marks the
 * shared config as logging out, optionally wipes the stored login state, and calls the exit
 * manager. The UI step then dismisses the loader. Only when clearing was requested does it also
 * empty the session and login token and notify the callback. The single Boolean passed to execute
 * decides whether credentials are cleared.
 */
package com.oblatix.sports.app.login;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.oblatix.sports.app.update.AppExitManager;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.util.AdLayoutConfig;

public class LogoutTask
        extends AsyncTask<Boolean, Void, Void> {

    private Activity activity;
    private LogoutCallback callback;
    private boolean clearData = false;

    public LogoutTask(Activity activity, LogoutCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LoaderProgressDialog.showLoader(activity, null, false, false, null);
    }

    @Override
    protected Void doInBackground(Boolean[] params) {
        // With no argument clearData stays false, so the saved password and token stay in place
        // and the callback is never invoked.
        if (params != null && params.length > 0)
            clearData = params[0];
        AdLayoutConfig.getInstance().setLoggingOut(true);

        if (clearData) {
            AdLayoutConfig.getInstance().setLoggedIn(false);
            AdLayoutConfig.getInstance().setSavedPassword("");
        }

        boolean success = clearData;

        long startTime = System.currentTimeMillis();

        AppExitManager.getInstance().exit(activity);
        if (clearData) {
            AdLayoutConfig.getInstance().setDataCleared(clearData);
        }
        // Zeroing the last check time makes the next throttled version check run at once, because
        // now minus zero is far beyond the twelve-hour window.
        AdLayoutConfig.getInstance().setLastVersionCheckTime(0);

        long endTime = System.currentTimeMillis();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        LoaderProgressDialog.dismissLoader(activity);

        if (clearData) {
            VideoGoNetSDK.getInstance().setSessionId("");//清除sessionId
            VideoGoNetSDK.getInstance().getSessionId();
            if (!TextUtils.isEmpty(AdLayoutConfig.getInstance().getLoginToken())) {
                AdLayoutConfig.getInstance().setLoginToken("");
                AdLayoutConfig.getInstance().setLoginAccount("");
            }
            // The callback fires only on the clearing path; a logout with clearData false ends
            // silently.
            if (callback != null)
                callback.onLogoutDone();
        }
    }

    public interface LogoutCallback {
        public void onLogoutDone();
    }
}

/*
 * Runs a version check and turns its status into UI. When nothing newer exists it shows a toast.
 * When an update exists it sends a broadcast and launches UpdateActivity. A failure brings an
 * error toast or an offline dialog. Silent checks suppress every message and throttle optional
 * prompts through two default SharedPreferences entries: the day of the last prompt and a version
 * the user chose to skip. UpdateActivity writes both entries back through the static helpers here,
 * so a postponed or skipped prompt is remembered across checks.
 */
package com.oblatix.sports.app.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.oblatix.sports.R;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.LoaderProgressDialog;
import com.oblatix.sports.widget.ToastUtil;
import com.videogo.restful.bean.resp.RemoteVersion;
import com.videogo.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckVersionAsyncUtils {

    /**
     * Created lazily on the first getInstance call, with no locking.
     */
    public static CheckVersionAsyncUtils instance;

    public static CheckVersionAsyncUtils getInstance() {
        if(instance == null) {
            instance = new CheckVersionAsyncUtils();
        }
        return instance;
    }

    /**
     * silent is also handed to CheckVersionTask, which then shows no loading dialog; throttling is
     * passed as false, so every call reaches the server.
     */
    public void checkVersion(final Activity activity, final boolean silent) {
        new CheckVersionTask(new UpdateCheckListener() {
            @Override
            public void onUpdateChecked(int status, RemoteVersion remoteVersion, boolean packageExist) {
                switch (status) {
                    case CheckVersionTask.VERSION_CHECK_SAME:
                    case CheckVersionTask.VERSION_CHECK_OLD:
                        if(!silent)
                            ToastUtil.show(activity, R.string.about_page_version_no_update);
                        break;
                    case CheckVersionTask.VERSION_CHECK_SUCCESS: {
                        VersionManager.getInstance().setRemoteVersion(remoteVersion);
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.vedeogo.action.VERSION_UPDATE_BROADCAST_ACTION");
                        activity.sendBroadcast(broadcast);

                        if (silent) {
                            // The stored limit stays empty until the user skips a version, so this
                            // test passes for any non-empty remote version. After a skip, silent
                            // prompts for that exact version are suppressed until a different
                            // version arrives.
                            if (!getLimitVersion(activity).equals(remoteVersion.getVersion())) {
                                // The comparison uses day strings, so after a prompt today a
                                // silent check stays quiet until the calendar date changes, not
                                // until 24 hours have passed.
                                if (shouldCheckToday(activity)) {//超过一天，弹出对话框
                                    saveCheckUpdateDate(activity);
                                    Intent intent = new Intent(activity, UpdateActivity.class);
                                    intent.putExtra("client_version_info", remoteVersion);
                                    intent.putExtra("update_force", false);
                                    intent.putExtra("update_is_exist", packageExist);
                                    activity.startActivity(intent);
                                }
                            }
                        } else {//非silent
                            // A manual check always opens the dialog but still records today, so a
                            // later silent check the same day will not prompt again.
                            saveCheckUpdateDate(activity);
                            Intent intent = new Intent(activity, UpdateActivity.class);
                            intent.putExtra("client_version_info", remoteVersion);
                            intent.putExtra("update_force", false);
                            intent.putExtra("update_is_exist", packageExist);
                            activity.startActivity(intent);
                        }

                        break;
                    }
                    // Forced updates bypass both the skipped-version rule and the once-a-day rule,
                    // and open the dialog even for silent checks.
                    case CheckVersionTask.VERSION_CHECK_FORCE: {
                        VersionManager.getInstance().setRemoteVersion(remoteVersion);
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.vedeogo.action.VERSION_UPDATE_BROADCAST_ACTION");
                        activity.sendBroadcast(broadcast);

                        Intent intent = new Intent(activity, UpdateActivity.class);
                        intent.putExtra("client_version_info", remoteVersion);
                        intent.putExtra("update_force", true);
                        intent.putExtra("update_is_exist", packageExist);
                        activity.startActivity(intent);

                        break;
                    }
                    case CheckVersionTask.ERROR_OTHER_EXCEPTION:
                        // Failures during a silent check are dropped without any message.
                        if (!silent) {
                            MediaCache.saveUpgradeVersion(activity, null);
                            LoaderProgressDialog.dismissLoader(activity);
                            Utils.showToast(activity, R.string.version_check_fail);
                        }

                        break;
                    case CheckVersionTask.ERROR_NETWORK_EXCEPTION:
                        if(!silent)
                            showOfflineWarning(activity);
                        break;
                }
            }
        }, false, silent, activity).execute();
    }

    /**
     * Returns true when no date has been stored, because the empty default never equals a
     * formatted yyyy-MM-dd string.
     */
    public boolean shouldCheckToday(Context context ) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        String now = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        String lastCheckDate = shared.getString("check_update_date","");
        if(lastCheckDate.equals(now))
            return false;
        return true;
    }

    public static void saveCheckUpdateDate(Context context) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prop = shared.edit();
        String now = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        // commit writes synchronously, so the date is stored before the update screen starts.
        prop.putString("check_update_date", now).commit();
    }

    private void showOfflineWarning(final Activity activity) {
        // Closes the caller's loader before showing a single-button offline dialog.
        LoaderProgressDialog.dismissLoader(activity);
        ConfirmDialog.showConfirmWithDefaults(
                activity,
                activity.getResources().getString(R.string.offline_warn_text),
                activity.getResources().getString(R.string.ok),
                null,
                false,
                false,
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // Only id 1, the OK button per the inline note, dismisses the dialog;
                            // other ids do nothing.
                            case 1:// ok
                                ConfirmDialog.dismissIfOwner(activity);
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Written by UpdateActivity when the user skips a version; checkVersion compares it with the
     * remote version string.
     */
    public static void setLimitVersion(Context context, String limit) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prop = shared.edit();
        prop.putString("limit_version_check_update", limit);
        prop.commit();
    }

    /**
     * Returns an empty string when nothing has been skipped.
     */
    public static String getLimitVersion(Context context) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        return shared.getString("limit_version_check_update","");
    }
}

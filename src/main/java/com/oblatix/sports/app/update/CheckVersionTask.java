/*
 * Fetches the remote version description on a background thread and reports an update status to a
 * listener on the UI thread. Before any request it returns a network error when
 * DeviceUtils.isOnDeviceNetwork is true. If throttled, it skips the request entirely within twelve
 * hours of the last recorded check. After a successful fetch it checks whether an APK with the
 * advertised MD5 already sits in the public Downloads folder, so the caller can offer install
 * instead of download. The status passed on is the server's update type, which is expected to
 * match the constants below.
 */
package com.oblatix.sports.app.update;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.common.MD5;
import com.oblatix.sports.widget.LoadingDialog;
import com.videogo.restful.bean.resp.RemoteVersion;
import com.videogo.restful.exception.VideoGoNetSDKException;
import com.videogo.util.AdLayoutConfig;

import java.io.File;

public class CheckVersionTask extends AsyncTask<Void, Void, Integer> {

    public static final int VERSION_CHECK_SUCCESS  = 1;                 //可更新
    public static final int VERSION_CHECK_SAME     = 0;                 //版本一致
    public static final int VERSION_CHECK_OLD      = -1;                //版本过旧
    public static final int ERROR_NETWORK_EXCEPTION = 100;              //网络异常
    public static final int ERROR_OTHER_EXCEPTION = 1000;               //其他异常
    public static final int VERSION_CHECK_FORCE = 2;                    //强制更新

    // checked less than 12 hours ago, listener is not called
    private static final int VERSION_CHECK_SKIPPED = 10000;

    private LoadingDialog loadingDialog;
    private UpdateCheckListener callback;
    private Context context;
    /**
     * When true, the twelve-hour window applies and a successful check stamps the time;
     * CheckVersionAsyncUtils passes false.
     */
    private boolean throttled = false;
    private RemoteVersion remoteVersion = null;
    private boolean silent = false;

    public CheckVersionTask(UpdateCheckListener callback,
                            boolean throttled,
                            boolean silent,
                            Context context) {
        this.callback = callback;
        this.throttled = throttled;
        this.context = context;
        this.silent = silent;
    }

    private boolean apkDownloaded = false;


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (!silent) {
            loadingDialog = new LoadingDialog(context, "", false, false);
            loadingDialog.show();
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Returning here leaves remoteVersion null, and the listener receives that null together
        // with ERROR_NETWORK_EXCEPTION.
        if(DeviceUtils.isOnDeviceNetwork()) {
            return ERROR_NETWORK_EXCEPTION;
        }
        if (throttled) {
            long lst = AdLayoutConfig.getInstance().getLastVersionCheckTime();
            long now = System.currentTimeMillis();
            // less than 12 hours
            if (now - lst < 43200000) {
                // 43200000 ms is 12 h. For example, a check stamped at 08:00 makes throttled runs
                // before 20:00 end here, and the listener is never called.
                return VERSION_CHECK_SKIPPED;
            }
        }
        VersionManager vm = VersionManager.getInstance();
        try {
            remoteVersion = vm.getRemoteVersion();
            // A missing download URL counts as a failed fetch, since nothing could be downloaded.
            if(remoteVersion == null || remoteVersion.getDownloadUrl() == null) {
                return ERROR_OTHER_EXCEPTION;
            }
        } catch (VideoGoNetSDKException e) {
            e.printStackTrace();
            return ERROR_NETWORK_EXCEPTION;
        }

        // If the task was cancelled, the MD5 check and the time stamp are both skipped.
        if (!super.isCancelled()) {
            apkDownloaded = isApkMatchingMd5(remoteVersion.getMd5());

            if (throttled) {
                AdLayoutConfig.getInstance().setLastVersionCheckTime(System.currentTimeMillis());
            }

        }
        return remoteVersion.getUpdateType();
    }

    @Override
    protected void onPostExecute(Integer status) {
        if (!silent) {
            if(loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
        // Skipped checks end without a callback, so listeners never see VERSION_CHECK_SKIPPED.
        if (status != VERSION_CHECK_SKIPPED) {
            callback.onUpdateChecked(status, remoteVersion, apkDownloaded);
        }
    }

    /**
     * Returns true only if the fixed Downloads file exists and its digest string equals the
     * expected one exactly, case included.
     */
    private boolean isApkMatchingMd5(String md5) {
        if (md5 == null) {
            return false;
        } else {

            String strOldApkPath =
                    Environment.getExternalStorageDirectory() +
                            "/" +
                            Environment.DIRECTORY_DOWNLOADS +
                            "/ezvizsports.apk";

            File old = new File(strOldApkPath);

            if (!old.exists()) {
                return false;
            } else {
                String fileMd5 = MD5.fileMd5(old);
                if (fileMd5 == null) {
                    return false;
                } else if (fileMd5.equals(md5)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }
}

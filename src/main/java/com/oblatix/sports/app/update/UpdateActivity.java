/*
 * Shows the update prompt for a RemoteVersion passed in the launching intent and carries out the
 * user's choice. The choices are: skip this version, postpone, exit on a forced update, install an
 * APK already present, or download it and then install. The activity window is made fully
 * transparent, so only the dialogs are visible. An inner AsyncTask writes the download to a fixed
 * file in the public Downloads folder, publishes progress at most every 200 ms, verifies the MD5
 * and hands the file to the package installer. downloadState is shared between the UI thread and
 * the download thread.
 */
package com.oblatix.sports.app.update;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.oblatix.sports.R;
import com.oblatix.sports.app.RootActivity;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.MD5;
import com.oblatix.sports.widget.ConfirmDialog;
import com.oblatix.sports.widget.DownloadProgressDialog;
import com.videogo.restful.bean.resp.RemoteVersion;
import com.videogo.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateActivity extends RootActivity {

    /**
     * 版本更新对话框
     */
    private ConfirmDialog updateDialog;
    /**
     * 文件下载对话框
     */
    private DownloadProgressDialog progressDialog;

    private ApkDownloadTask downloadTask;

    // 3: not started, 4: downloading, 5: finished, 6: failed
    private volatile int downloadState = 3;

    /**
     * Holds the advertised size in bytes. It is used in the dialog text and, cast to int, as the
     * maximum of the progress dialog.
     */
    private long apkSize;

    /**
     * True when CheckVersionTask found a matching APK already downloaded; this switches the
     * positive button from download to install.
     */
    private boolean fileExist = false;

    private boolean updateForce = false;

    private RemoteVersion version = null;

    private String title;

    private String positive;

    private String negative;

    /**
     * Non-null once the clearing task has started, which stops finishUpdate from starting it a
     * second time.
     */
    private ProfileClearTask profileClearTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_layout);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Alpha 0 hides the activity's own layout, so only the dialog appears over the previous
        // screen.
        params.alpha = 0.0f;
        window.setAttributes(params);

        // showUpdateDialog reads version, so the extras must be read first.
        readIntentExtras();
        showUpdateDialog();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            version = extras.getParcelable("client_version_info");
            fileExist =  extras.getBoolean("update_is_exist");
            updateForce = extras.getBoolean("update_force");
        }
    }

    private void showUpdateDialog() {
        title = getResources().getString(R.string.update_content_version)+version.getVersion();
        apkSize = version.getFileSize();
        // The changelog arrives with literal backslash-n pairs, which are turned into real line
        // breaks.
        String content = version.getChangeLog().replace("\\n","\n");
        content = getString(R.string.update_packagesize)
                + Utils.formatFileSize(apkSize)+"\n"+getString(R.string.update_changelog)+"\n"+content;
        positive = getString(fileExist ? R.string.update_intstall_now : R.string.update_download_now);
        negative = getString(this.updateForce ? R.string.update_exit : R.string.update_next_time);

        updateDialog = new ConfirmDialog(
                this,
                title,
                content,
                positive,
                negative,
                false,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            // The skip action stores this version as the limit and then falls
                            // through to finishUpdate below.
                            case 3: {
                                // skip this version in later silent checks
                                CheckVersionAsyncUtils.setLimitVersion(UpdateActivity.this, version.getVersion());

                                if (!isFinishing())
                                    updateDialog.dismiss();

                            }
                            break;
                            // Positive button: this case returns without calling finishUpdate, so
                            // the activity stays alive to host the download dialog or the
                            // installer launch.
                            case 1: {

                                if (!isFinishing())
                                    updateDialog.dismiss();

                                if (!fileExist) {
                                    startDownload(version.getDownloadUrl());
                                    // Disabling the button keeps a second tap from starting
                                    // another download.
                                    v.setEnabled(false);
                                } else {
                                    String strApkPath =
                                            "file://" + Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/ezvizsports.apk";
                                    installApkFromUri(strApkPath);
                                }
                            }
                            return;
                            case 0: {
                                // Forced exit: any running download is cancelled and the clearing
                                // task is started directly. The return skips finishUpdate, so
                                // finish is not called here.
                                if (updateForce) {
                                    if (downloadState == 4) {
                                        cancelDownload();
                                        downloadState = 3;
                                    }
                                    Logger.info("UpdateActivity", "exit");
                                    if (!isFinishing())
                                        updateDialog.dismiss();

                                    profileClearTask = new ProfileClearTask(UpdateActivity.this);
                                    profileClearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    return;
                                } else {
                                    // Postponing records today's date, so silent checks stay quiet
                                    // until tomorrow.
                                    CheckVersionAsyncUtils.saveCheckUpdateDate(UpdateActivity.this);
                                    if (downloadState == 4) {
                                        cancelDownload();
                                        downloadState = 3;
                                    }
                                    if (!isFinishing())
                                        updateDialog.dismiss();
                                }
                            }
                            break;
                            // Unknown ids are ignored and the activity stays open.
                            default:
                                return;
                        }

                        finishUpdate();
                    }
                },
                true
        );

        updateDialog.show();
    }

    private void startDownload(String url) {
        deleteOldApk();

        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs also returns false when the folder already exists, so this log line is reached on
        // most runs and does not stop the download.
        if (!path.mkdirs()) {
            Logger.error("UpdateActivity", "DIRECTORY_DOWNLOADS not created");
        }

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Utils.showToast(this, R.string.images_manager_no_SDCard);
            finishUpdate();
            return;
        }

        // The state is set here and again in doInBackground, so cancel handlers see state 4 as
        // soon as the task is queued.
        downloadState = 4;

        downloadTask = new ApkDownloadTask();
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void finishUpdate() {
        // Covers every exit except the forced-exit button, such as a failed or cancelled download,
        // so for forced updates the clearing starts at most once from here.
        if(updateForce && profileClearTask == null) {//没有点击强制更新的exit按钮
            profileClearTask = new ProfileClearTask(UpdateActivity.this);
            profileClearTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        finish();
    }

    private void onDownloadFailed() {
        Utils.showToast(this, R.string.download_error);

        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }

        finishUpdate();
    }

    private void updateProgress(int percent) {
        if (progressDialog != null
                && progressDialog.isShowing())
            progressDialog.updateProgressPercent(percent, true);
    }

    private void deleteOldApk() {
        String strOldApkPath =
                Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/ezvizsports.apk";
        File oldFile = new File(strOldApkPath);
        if (oldFile.exists() && !oldFile.delete()) {
            Logger.error("UpdateActivity", "delete failed");
        }
    }

    public void cancelDownload() {
        Utils.showToast(this, R.string.download_canceled);
        // Only a flag is set. The read loop stops after its current chunk, and onPostExecute
        // deletes the partial file because the state never reaches 5.
        downloadTask.setCancelled(true);
    }

    protected void installApk(File apkFile) {
        //检查SD卡
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Utils.showToast(this, R.string.images_manager_no_SDCard);
            finishUpdate();
            return;
        }

        // 生成一个文件安装的intent
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(
                Uri.fromFile(apkFile),
                "application/vnd.android.package-archive"
        );
        startActivity(intent);
    }

    protected void installApkFromUri(String strApkPath) {
        //检查SD卡
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Utils.showToast(this, R.string.images_manager_no_SDCard);
            finishUpdate();
            return;
        }

        // 生成一个文件安装的intent
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        Uri uriApkPath = Uri.parse(strApkPath);
        intent.setDataAndType(
                uriApkPath,
                "application/vnd.android.package-archive"
        );
        startActivity(intent);
    }

    private class ApkDownloadTask extends AsyncTask<String, Integer, File> {

        /**
         * Written on the UI thread and read in the download loop, hence volatile.
         */
        private volatile boolean cancelled = false;

        public ApkDownloadTask() {
        }

        public void setCancelled(boolean cancel) {
            cancelled = cancel;
        }

        @Override
        protected void onPreExecute() {
            // Created in onPreExecute on the UI thread, so the dialog exists before any progress
            // update reaches updateProgress.
            progressDialog = new DownloadProgressDialog(
                    UpdateActivity.this,
                    getResources().getString(R.string.apk_downloading), (int)apkSize,
                    false,
                    false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int nId = (Integer) (v.getTag());
                            // cancel
                            if (nId == 4) {
                                // The cancel tag closes the dialog, flags a running download and
                                // finishes the activity at once, while the loop stops at its next
                                // chunk.
                                progressDialog.dismiss();
                                if (downloadState == 4) {
                                    cancelDownload();

                                    downloadState = 3;
                                }

                                finishUpdate();
                            }
                        }
                    }
            );
            progressDialog.show();
        }

        @Override
        protected File doInBackground(String... urls) {

            FileOutputStream fos = null;
            InputStream input = null;
            File f = null;
            try {

                downloadState = 4;

                URL url = new URL(version.getDownloadUrl());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                input = connection.getInputStream();

                String strApkSavePath =
                        Environment.getExternalStorageDirectory() +
                                "/" +
                                Environment.DIRECTORY_DOWNLOADS +
                                "/ezvizsports.apk";

                f = new File(strApkSavePath);
                fos = new FileOutputStream(f);

                // Reads in 1 KB chunks. total is an int byte count, the same unit as the dialog
                // maximum taken from apkSize.
                byte data[] = new byte[1024];
                int total = 0, count;

                long lastTick = System.currentTimeMillis();

                while (true) {
                    count = input.read(data);
                    if (count > 0) total += count;

                    long now = System.currentTimeMillis();
                    // Progress is published at most once per 200 ms; a 2-second download gives
                    // about ten updates plus the final one below.
                    if (now - lastTick > 200) {
                        lastTick = now;
                        publishProgress(total);
                    }

                    // A non-positive count marks end of stream. The state becomes finished, and
                    // the final total is published regardless of the timer, so the bar reaches its
                    // end.
                    if (count <= 0) {
                        downloadState = 5;
                        publishProgress(total);
                        break;
                    }
                    fos.write(data, 0, count);

                    // Checked after each write, so a cancel leaves a partial file and a state
                    // other than 5.
                    if (cancelled) {
                        break;
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                downloadState = 6;
            } catch (IOException e) {
                e.printStackTrace();
                downloadState = 6;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A finished download that fails the MD5 comparison is marked failed. When the server
            // gives no MD5, the file is accepted as is.
            if (downloadState == 5 && f != null) {
                String expectedMd5 = version.getMd5();
                if (expectedMd5 != null && !expectedMd5.equals(MD5.fileMd5(f))) {
                    downloadState = 6;
                }
            }
            return f;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values[0]);
        }

        @Override
        protected void onPostExecute(File result) {

            if (!isFinishing())
                progressDialog.dismiss();

            // Only a finished, verified file is installed. Any other outcome deletes the file, and
            // only state 6 shows the failure toast, so a user cancel ends quietly.
            if (result != null && result.exists() && downloadState == 5) {
                installApk(result);
            } else {
                deleteOldApk();

                if (downloadState == 6)
                    onDownloadFailed();

            }
            // Runs on every outcome, including right after the installer is launched.
            finishUpdate();
        }

    }
}

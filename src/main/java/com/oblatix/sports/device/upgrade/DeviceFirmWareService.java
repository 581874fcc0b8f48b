/*
 * Downloads a firmware file on a background worker, one intent at a time, and reports progress and
 * results through EventBusUtils.postDownloadFirmWare. An intent whose extra_type is 5 first posts
 * state 5. If DeviceUpgradeChecker reports the upgrade applicable, it posts 9. Otherwise
 * downloadFirmware streams the URL from the checker's cached upgrade info into
 * MediaCache.firmwareCacheDir and validates the result. Progress and outcome are kept in the
 * shared static DeviceUpgradeChecker.upgradeState, and the download loop polls the checker's
 * downloadCancelled flag between chunks.
 */
package com.oblatix.sports.device.upgrade;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.oblatix.sports.common.Logger;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.utils.DevicesUpgradeSharePreference;
import com.oblatix.sports.device.utils.DeviceUpgradeChecker;
import com.oblatix.sports.social.eventbus.base.EventBusUtils;
import com.oblatix.sports.stat.HiKActionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DeviceFirmWareService extends IntentService {

    public  static int upgradeState = 0;
    /**
     * Static, so it keeps counting across intents for as long as the process lives; it is used
     * only in the log line.
     */
    private static int count = 1;
    /**
     * Read from each intent's is_auto_download extra, false if absent; after a valid download it
     * picks the tracked label, "wifi" when true and "manual" when false.
     */
    public volatile boolean isAutoDownload = false;

    public DeviceFirmWareService() {
        super("DownLoadFireWareService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Logger.info("onHandleIntent","count " + count++);

        Logger.info("intent", "intent " + intent.getIntExtra("extra_type", -1));

        isAutoDownload = intent.getBooleanExtra("is_auto_download", false);

        // A missing extra_type reads as -1 and, like any value other than 5, does nothing.
        switch (intent.getIntExtra("extra_type", -1)) {

            case 5:

                DeviceUpgradeChecker.upgradeState = 5;
                EventBusUtils.postDownloadFirmWare(DeviceUpgradeChecker.upgradeState, 0);

                // When the upgrade is applicable no download runs, and 9 is posted at once, the
                // same event a valid download posts.
                if (DeviceUpgradeChecker.getInstance().isUpgradeApplicable()) {

                    DeviceUpgradeChecker.upgradeState = 7;
                    EventBusUtils.postDownloadFirmWare(9, 0);

                } else {

                    downloadFirmware();
                }

                break;

            default:break;
        }
    }

    private boolean downloadFirmware(){
        // Clears the shared cancel flag before starting, so a cancel left over from an earlier run
        // cannot stop this one.
        DeviceUpgradeChecker.getInstance().downloadCancelled = false;
        DeviceUpgradeChecker.upgradeState = 5;
    boolean valid = false;
    File mFile = new File(MediaCache.firmwareCacheDir);
    if(mFile.exists() && mFile.isFile()) {
        mFile.delete();
    }
    final byte[] buf = new byte[256 * 1024];
    FileOutputStream fos = null;
    InputStream in = null;
    try {
        URL url = new URL(DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo().downloadUrl);
        URLConnection c = url.openConnection();
        in = c.getInputStream();
        fos = new FileOutputStream(mFile);
        int length = -1;
        int writed = 0;
        // read may return fewer bytes than the 256 KiB buffer, so writed grows by whatever each
        // read yields; a 600 KiB file read in full chunks posts 262144, 524288, then 614400.
        while ((length = in.read(buf, 0, buf.length)) != -1) {
            // the flag is set when the download is cancelled
            if(DeviceUpgradeChecker.getInstance().downloadCancelled) {
                // The check sits after the read and before the write, so the chunk just read is
                // dropped; control still reaches flush, close and the validity check.
                break;
            }
            fos.write(buf, 0, length);
            writed += length;
            EventBusUtils.postDownloadFirmWare(DeviceUpgradeChecker.upgradeState, writed);
        }
        fos.flush();
    } catch (MalformedURLException e) {
        // Errors are only printed; control still goes on to the validity check, which judges
        // whatever file is on disk.
        e.printStackTrace();
    } catch (IOException e) {
        e.printStackTrace();
    } finally {
        try {
            if (fos != null) {
                fos.close();
            }
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    valid = DeviceUpgradeChecker.getInstance().isDownloadedFileValid(DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo());
    if(valid) {
        DeviceUpgradeChecker.upgradeState = 7;
        EventBusUtils.postDownloadFirmWare(9, 0);
        DevicesUpgradeSharePreference.setFirmwareDownloaded(this, true);
        if(isAutoDownload) {
            HiKActionEvent.trackEventWithType(getApplicationContext(), HiKActionEvent.fuDownload, "wifi");
        } else {
            HiKActionEvent.trackEventWithType(getApplicationContext(), HiKActionEvent.fuDownload, "manual");
        }
    } else {
        // Here downloadCancelled is true only if it was set while the loop ran, so a cancelled download
        // gets 8 and any other failed check gets 6.
        DeviceUpgradeChecker.upgradeState =  DeviceUpgradeChecker.getInstance().downloadCancelled
                ? 8 : 6;

    }
    // Posts the final state with 0 bytes; on success this follows the 9 event with state 7.
    EventBusUtils.postDownloadFirmWare(DeviceUpgradeChecker.upgradeState, 0);
    return valid;
}
}

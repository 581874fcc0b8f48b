/*
 * Decides whether newer camera firmware is offered and already downloaded, and publishes the
 * outcome as a numeric upgradeState through EventBusUtils.postDownloadFirmWare. Device identity
 * comes from DevicesUpgradeSharePreference, which handleUpgradeJson fills from the camera's own
 * JSON. Server data comes from VideoGoNetSDK in checkUpgradeAsync, or from saveUpgradeInfo, and is
 * held both in the upgradeInfo field and in the file at MediaCache.newFirmwareVersionPath.
 * Whenever that info is loaded, updateFilePath points MediaCache.firmwareCacheDir at the expected
 * download, which isDownloadedFileValid then checks by MD5. obtainInstance must run before any
 * path that reaches updateFilePath, since that method goes through getInstance.
 */
package com.oblatix.sports.device.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.oblatix.sports.common.MD5;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.social.eventbus.base.EventBusUtils;
import com.videogo.restful.ReflectionUtils;
import com.videogo.restful.VideoGoNetSDK;
import com.videogo.restful.bean.resp.CameraUpgradeInfo;
import com.videogo.restful.exception.VideoGoNetSDKException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceUpgradeChecker {
    /**
     * Shared instance; it stays null until obtainInstance runs, so getInstance can return null
     * before then.
     */
    private static DeviceUpgradeChecker instance;
    /**
     * Last outcome posted to the event bus, and -1 until a check or handleUpgradeJson sets it; the
     * values set in this class are 1, 2, 3, 4 and 7.
     */
    public static volatile int upgradeState = -1;
    /**
     * Cleared here only when the server reports an empty upgrade id.
     */
    public static volatile boolean needUpgrade = false;
    public volatile boolean downloadCancelled = false;

    private Context context;
    /**
     * In-memory copy of the server's answer; loadCachedUpgradeInfo returns it before touching the
     * file, so once set it takes the place of the file's contents.
     */
    private CameraUpgradeInfo upgradeInfo;

    /**
     * Public so callers can cancel or inspect the running check; each checkUpgradeAsync call
     * replaces it.
     */
    public  AsyncTask<Void, Void, CameraUpgradeInfo> checkTask;
    /**
     * Code from the last failed SDK call; onPreExecute resets it to 0 so an earlier failure does
     * not carry into the next check.
     */
    private int errorCode;

    public DeviceUpgradeChecker(Context context) {
        this.context = context;
    }

    public static DeviceUpgradeChecker getInstance() {
        return instance;
    }

    /**
     * Lazily creates the shared instance; only the context from the first call is kept.
     */
    public synchronized static DeviceUpgradeChecker obtainInstance(Context context) {
        if (instance == null) {
            instance = new DeviceUpgradeChecker(context);
        }
        return instance;
    }

    private void updateFilePath() {
        // Goes through the singleton rather than this object; when upgradeInfo is already set on
        // that instance, the object is returned without reading the file.
        CameraUpgradeInfo cameraUpgradeInfo = DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo();
        String realPath = cameraUpgradeInfo.downloadUrl;
        // Keeps the text after the last separator, e.g. a URL ending in "/fw/cam.bin" gives
        // "cam.bin", which is appended to MediaCache.firmwareDir.
        String fileRealName = realPath.substring(realPath.lastIndexOf(File.separator) + 1, realPath.length());
        MediaCache.firmwareCacheDir = MediaCache.firmwareDir + fileRealName;
    }

    /**
     * True only when both firmware version and camera type are stored; the hardware version may be
     * empty.
     */
    private boolean hasSavedDeviceInfo() {
        return !(TextUtils.isEmpty(DevicesUpgradeSharePreference.getFirmwareVersion(context))
                || TextUtils.isEmpty(DevicesUpgradeSharePreference.getCameraType(context)));
    }

    public CameraUpgradeInfo fetchUpgradeInfo(String cameraType, String deviceVer, String deviceSerialNo)
            throws VideoGoNetSDKException {
        // Stored in upgradeInfo as well, so later loadCachedUpgradeInfo calls return it instead of
        // the file.
        upgradeInfo = VideoGoNetSDK.getInstance().checkCameraUpgrade(cameraType, deviceVer, deviceSerialNo);
        return upgradeInfo;
    }

    public void saveUpgradeInfo(String jsonResult) {
        // Removes the earlier cached answer so the file holds only this JSON.
        File tempFile = new File(MediaCache.newFirmwareVersionPath);
        if (tempFile.exists() && tempFile.isFile()) {
            tempFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tempFile);
            // Encodes with the platform default charset, while loadCachedUpgradeInfo decodes as
            // UTF-8.
            fos.write(jsonResult.getBytes());
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Parsing runs even if the write failed; malformed JSON throws in the constructor before
        // upgradeInfo is replaced, so the previous info stays.
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            upgradeInfo = new CameraUpgradeInfo();
            ReflectionUtils.populateFromJson(jsonObject, upgradeInfo);
            updateFilePath();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void checkUpgradeAsync(final boolean wifi) {
        checkTask = new AsyncTask<Void, Void, CameraUpgradeInfo>() {
            @Override
            protected void onPreExecute() {
                errorCode = 0;
                super.onPreExecute();
            }

            @Override
            protected CameraUpgradeInfo doInBackground(Void... params) {
                String cameraType = DevicesUpgradeSharePreference.getFirmwareVersion(context);
                String deviceVer = DevicesUpgradeSharePreference.getCameraType(context);
                String deviceSerialNo = DevicesUpgradeSharePreference.getHardwareVersion(context);

                // With no camera type or firmware version stored, no request is made and an empty
                // info object is returned, which onPostExecute turns into state 2 because its
                // upgradeId is empty.
                if (!(TextUtils.isEmpty(cameraType) || TextUtils.isEmpty(deviceVer))) {
                    try {
                        // The two locals above hold each other's preference values, so the SDK
                        // receives camera type, then firmware version, then hardware version.
                        return fetchUpgradeInfo(deviceVer, cameraType, deviceSerialNo);
                    } catch (VideoGoNetSDKException e) {
                        errorCode = e.getErrorCode();
                        e.printStackTrace();
                        // Null marks an SDK failure, which onPostExecute maps to state 1.
                        return null;
                    }
                }
                return new CameraUpgradeInfo();
            }

            @Override
            protected void onPostExecute(CameraUpgradeInfo cameraUpgradeInfo) {
                super.onPostExecute(cameraUpgradeInfo);
                upgradeInfo = cameraUpgradeInfo;
                // State 1 when the SDK call failed or returned nothing.
                if (errorCode != 0 ||  upgradeInfo == null) {
                    upgradeState = 1;
                } else {
                    // An empty upgradeId means no upgrade is offered: state 2 is posted at once
                    // and needUpgrade is cleared.
                    if (upgradeInfo != null && TextUtils.isEmpty(upgradeInfo.upgradeId)) {
                        upgradeState = 2;
                        needUpgrade = false;
                        EventBusUtils.postDownloadFirmWare(upgradeState, 0);
                        return;
                    }
                    updateFilePath();
                    // State 7 when a newer firmware file for this device is already downloaded and
                    // its MD5 matches.
                    if (isUpgradeApplicable()) {
                        upgradeState = 7;
                    } else {
                        // State 2 when device info is missing or isOldVersion rejects the stored
                        // firmware, e.g. "2.9.1" with no hardware version stored.
                        if (!hasSavedDeviceInfo() || !isOldVersion(DevicesUpgradeSharePreference.getFirmwareVersion(context))) {
                            upgradeState = 2;
                        } else if (wifi) {
                            if (loadCachedUpgradeInfo() != null) {
                                if (!Util.hasEnoughStorage(Long.valueOf(loadCachedUpgradeInfo().fileSize))) {
                                    return;
                                }
                            }
                            upgradeState = 4;
                        } else {
                            upgradeState = 3;
                        }
                    }
                }
                EventBusUtils.postDownloadFirmWare(upgradeState, 0);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }

            @Override
            protected void onCancelled(CameraUpgradeInfo cameraUpgradeInfo) {
                super.onCancelled(cameraUpgradeInfo);
            }
        };
        checkTask.execute();
    }

    /**
     * Checks the file at MediaCache.firmwareCacheDir, so updateFilePath must have run for this
     * info first. An empty or mismatching checksum deletes the file; a missing file just gives
     * false.
     */
    public boolean isDownloadedFileValid(CameraUpgradeInfo cameraUpgradeInfo) {
        if (cameraUpgradeInfo == null) {
            return false;
        }
        //get local file md5
        File tempFile = new File(MediaCache.firmwareCacheDir);
        if (tempFile.exists() && tempFile.isFile()) {
            String localFileMd5 = MD5.fileMd5(tempFile);
            // The comparison ignores case, so uppercase and lowercase hex digests match.
            if (!(TextUtils.isEmpty(localFileMd5)) && cameraUpgradeInfo.md5Checksum.equalsIgnoreCase(localFileMd5)) {
                return true;
            } else {
                deleteIfExists(tempFile);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * True only if a regular file existed and was deleted; directories are never removed.
     */
    public boolean deleteIfExists(File file) {
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Compares versions as plain strings of equal length: "2.1.5" to "2.2.0" is newer, but "2.9.9"
     * to "2.10.0" gives false because the lengths differ. Without a stored hardware version,
     * currentVer must also pass isOldVersion.
     */
    public boolean isNewerVersion(String currentVer, String newVer) {
        if (TextUtils.isEmpty(currentVer)) {
            return false;
        }
        if (TextUtils.isEmpty(newVer)) {
            return false;
        }
        if (currentVer.length() != newVer.length()) {
            return false;
        }
        if (!(TextUtils.isEmpty(DevicesUpgradeSharePreference.getHardwareVersion(context)))) {
            if (newVer.compareTo(currentVer) > 0) {
                return true;
            }
        } else {
            if (isOldVersion(currentVer)) {
                if (newVer.compareTo(currentVer) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the in-memory info if set; otherwise reads the whole cache file, parses it and keeps
     * the result. Returns null when the file is absent or empty, or its JSON fails to parse before
     * upgradeInfo is assigned.
     */
    public CameraUpgradeInfo loadCachedUpgradeInfo() {
        if (upgradeInfo != null) {
            return upgradeInfo;
        }
        File tempFile = new File(MediaCache.newFirmwareVersionPath);
        FileInputStream fis = null;
        byte[] buffer = null;
        if (tempFile.exists() && tempFile.isFile()) {
            try {
                fis = new FileInputStream(tempFile);
                // available() sizes one buffer for the whole file, which is read in a single call.
                int length = fis.available();

                if (length > 0) {
                    buffer = new byte[length];
                    fis.read(buffer);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (buffer != null) {
            String jsonResult = EncodingUtils.getString(buffer, "UTF-8");
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                upgradeInfo = new CameraUpgradeInfo();
                ReflectionUtils.populateFromJson(jsonObject, upgradeInfo);
                // Also refreshes MediaCache.firmwareCacheDir from the parsed downloadUrl.
                updateFilePath();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return upgradeInfo;
    }

    /**
     * False only when the date stored by saveCheckDate equals today's local date as "yyyy-MM-dd",
     * which limits checks to once per calendar day; an unset key reads as "" and gives true.
     */
    public boolean needCheckToday(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final String checkDate = sdf.format(new Date(System.currentTimeMillis()));
        if (sharedPreferences.getString("check_device_upgrade_date", "").equals(checkDate)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * False only when no hardware version is stored and currentVer is five characters long and
     * sorts below "3.0.0"; an empty version gives true. Example: "2.8.4" gives false, while
     * "3.0.1" and "2.10.0" give true.
     */
    public boolean isOldVersion(String currentVer) {
        boolean bIsOldVer = true;
        if (TextUtils.isEmpty(currentVer)) {
            return true;
        }
        // Without a hardware version, a firmware below 3.0.0 does not qualify
        if (TextUtils.isEmpty(DevicesUpgradeSharePreference.getHardwareVersion(context))) {
            if (currentVer.length() == "3.0.0".length()) {
                if (currentVer.compareTo("3.0.0") < 0) {
                    bIsOldVer = false;
                }
            }
        }
        return bIsOldVer;
    }

    /**
     * Writes today's date under the key needCheckToday reads; commit saves synchronously.
     */
    public void saveCheckDate(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final String checkDate = sdf.format(new Date(System.currentTimeMillis()));
        editor.putString("check_device_upgrade_date", checkDate);
        editor.commit();
    }

    /**
     * Reads two JSON shapes: if "HW Ver" is present, "Camera Type", "FW Ver" and "HW Ver" must all
     * be non-empty; otherwise "camera type" and "firmware version" are read and the hardware
     * version is stored as empty, which moves the version checks to the "3.0.0" rule. Incomplete
     * input returns without storing or posting.
     */
    public void handleUpgradeJson(String mJson) {
        try {
            JSONObject mJsonObject = new JSONObject(mJson);
            if (mJsonObject == null) {
                return;
            }
            String cameraType = null;
            String deviceVer = null;
            if (mJsonObject.has("HW Ver")) {
                cameraType = mJsonObject.optString("Camera Type");
                deviceVer = mJsonObject.optString("FW Ver");
                final String deviceSerialNo = mJsonObject.optString("HW Ver");
                if (TextUtils.isEmpty(cameraType) || TextUtils.isEmpty(deviceVer) || TextUtils.isEmpty(deviceSerialNo)) {
                    return;
                }

                // Stored before isUpgradeApplicable, which reads these preferences.
                DevicesUpgradeSharePreference.setCameraType(context, cameraType);
                DevicesUpgradeSharePreference.setFirmwareVersion(context, deviceVer);
                DevicesUpgradeSharePreference.setHardwareVersion(context, deviceSerialNo);

                // State 7 also posts a connection change of 3; otherwise state 2 alone is posted.
                if (isUpgradeApplicable()) {
                    upgradeState = 7;
                    EventBusUtils.postDownloadFirmWare(upgradeState, 0);
                    EventBusUtils.postConnectChange(3);
                } else {
                    upgradeState = 2;
                    EventBusUtils.postDownloadFirmWare(upgradeState, 0);
                }

            } else {
                cameraType = mJsonObject.optString("camera type");
                deviceVer = mJsonObject.optString("firmware version");
                if (TextUtils.isEmpty(cameraType) || TextUtils.isEmpty(deviceVer)) {
                    return;
                }

                DevicesUpgradeSharePreference.setCameraType(context, cameraType);
                DevicesUpgradeSharePreference.setFirmwareVersion(context, deviceVer);
                // Clears any hardware version left by a camera that sent the other shape.
                DevicesUpgradeSharePreference.setHardwareVersion(context, "");
                if (isUpgradeApplicable()) {
                    upgradeState = 7;
                    EventBusUtils.postDownloadFirmWare(upgradeState, 0);
                    EventBusUtils.postConnectChange(3);
                } else {
                    upgradeState = 2;
                    EventBusUtils.postDownloadFirmWare(upgradeState, 0);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads upgrade info, then requires, in order, stored device info, a non-empty offered
     * version newer than the stored firmware, a matching camera type, a device version that is
     * empty or equal to the stored hardware version, and a downloaded file whose MD5 matches. Any
     * failed step gives false, and only the last step touches the file.
     */
    public boolean isUpgradeApplicable() {
        boolean isUpgradeVersionReady = false;
        upgradeInfo = loadCachedUpgradeInfo();
        if (upgradeInfo != null) {
            if (!hasSavedDeviceInfo()) {
                return false;
            }
            if (!TextUtils.isEmpty(upgradeInfo.upgradeVersion)
                    && isNewerVersion(DevicesUpgradeSharePreference.getFirmwareVersion(context), upgradeInfo.upgradeVersion)) {
                if (!TextUtils.isEmpty(upgradeInfo.cameraType)) {
                    if (upgradeInfo.cameraType.equals(DevicesUpgradeSharePreference.getCameraType(context))) {
                        if (TextUtils.isEmpty(upgradeInfo.deviceVersion)
                                || upgradeInfo.deviceVersion.equals(DevicesUpgradeSharePreference.getHardwareVersion(context))) {
                            isUpgradeVersionReady = isDownloadedFileValid(upgradeInfo);
                        }
                    }
                }
            } else {
                isUpgradeVersionReady = false;
            }
        }
        return isUpgradeVersionReady;
    }

}

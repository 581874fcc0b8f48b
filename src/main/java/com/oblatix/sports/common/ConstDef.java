/*
 * Holds app-wide constants grouped into nested classes, most of them empty. The values that do
 * exist are paths under external storage and web page URLs built from the configured server
 * address.
 */
package com.oblatix.sports.common;

import android.os.Environment;

import com.videogo.util.AdLayoutConfig;

import java.io.File;

public class ConstDef {
    /**
     * Computed once, when ConstDef is first loaded, so it keeps the storage path seen at that
     * moment.
     */
    public static final String externalDir = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/oblatix/");

    public static class SharedPreferencesfileNameParams {
    }

    public static class SharedPreferencesKeyParams {
    }

    public static class PlatformApiUrl {
        /**
         * Each URL here is built once, when PlatformApiUrl is first initialized, from the server
         * URL AdLayoutConfig returns at that time. A server address changed later is not picked up
         * by these constants.
         */
        public static final String authUrl = (AdLayoutConfig.getInstance().getServerUrl() + "/auth?");
        public static final String fansListUrl = (AdLayoutConfig.getInstance().getServerUrl() + "/square/mobile/fansList.jsp");
        public static final String followingListUrl = (AdLayoutConfig.getInstance().getServerUrl() + "/square/mobile/atteList.jsp");
        public static final String liveUrl = (AdLayoutConfig.getInstance().getServerUrl() + "/square/mobile/s1Live.jsp");
        public static final String sharedSquareUrl = (AdLayoutConfig.getInstance().getServerUrl() + "/square/mobile/s1Shared.jsp?version=1.1.0");
        public static final String squareUrl = (AdLayoutConfig.getInstance().getServerUrl() + "/square/mobile/s1.jsp?version=1.1.0");
    }

    public static class HtmlParams {
    }

    public static class DialogButtom {
    }

    public static class MediaInfoDialogType {
    }

    public static class SharedVideoPlayerFileName {
    }

    public static class VideoClipActivityDef {
    }

    public static class SettingsParams {
    }

    public static class AppSettingsViewType_0 {
    }

    public static class AboutAppSettingsViewType_0 {
    }

    public static class SysUpgradeParam {
        /**
         * Like externalDir, this is fixed when the class is initialized.
         */
        public static final File storageRoot = Environment.getExternalStorageDirectory();
    }

    public static class SDCardRequestParam {
    }

    public static class DeviceInfoKey {
    }

    public static class ActivitRequestCode {
    }
}

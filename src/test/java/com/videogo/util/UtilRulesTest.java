package com.videogo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK helpers that jobs rest on: the update dialog's package size, the camera Wi-Fi password
 * kept encrypted on the device, and the password digest the API compares.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void sizesStepUpAUnitAt1024() {
        assertEquals("1023 B", Utils.formatFileSize(1023));
        assertEquals("1.0 KB", Utils.formatFileSize(1024));
        assertEquals("1.5 KB", Utils.formatFileSize(1536));
        assertEquals("12.3 MB", Utils.formatFileSize(12897485));
        assertEquals("2048.0 TB", Utils.formatFileSize(2L << 50));
    }

    @Test
    public void wifiPasswordComesBackOnlyWithTheDevicesKey() {
        String kept = DESHelper.encrypt("пароль 密码!", "device-1");
        assertNotEquals("пароль 密码!", kept);
        assertEquals("пароль 密码!", DESHelper.decrypt(kept, "device-1"));
        assertEquals("", DESHelper.decrypt(kept, "device-2"));
        assertEquals("", DESHelper.decrypt("not base64 at all", "device-1"));
    }

    @Test
    public void passwordDigestIsLowerCaseHexOfTheUtf8Bytes() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.md5("123456"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", MD5Util.md5("a"));
    }
}

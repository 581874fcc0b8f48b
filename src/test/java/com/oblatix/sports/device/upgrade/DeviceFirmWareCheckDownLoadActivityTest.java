package com.oblatix.sports.device.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.device.CameraHost;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.utils.DeviceUpgradeChecker;
import com.oblatix.sports.device.utils.DevicesUpgradeSharePreference;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The firmware check: the camera told the app its type and firmware when it connected; off the
 * camera's Wi-Fi, the app's settings open the check, which asks the cloud API stand-in for a newer
 * firmware and downloads it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFirmWareCheckDownLoadActivityTest {

    @After
    public void tearDown() {
        CameraHost.stop();
    }

    @Test
    public void findsAndDownloadsANewerFirmware() throws Exception {
        CameraHost.startCamera();
        CameraHost.joinCameraWifi(true);
        Activity main = CameraHost.pressConnect();
        AppHost.next(main, 15000);
        AppHost.runUntil(() -> "V3.0.0".equals(DevicesUpgradeSharePreference.getFirmwareVersion(RuntimeEnvironment.getApplication())), 10000);

        CameraHost.joinWifi("192.168.1.20"); // home Wi-Fi
        ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("bottom_workshop").getView()
                .findViewById(R.id.btn_setting).performClick();
        Activity settings = AppHost.next(main, 10000);
        AppHost.run(500);
        View row = find(settings.getWindow().getDecorView(), "Camera firmware upgrade");
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Activity check = AppHost.next(settings, 10000);
        assertTrue(String.valueOf(check), check instanceof DeviceFirmWareCheckDownLoadActivity);
        TextView version = (TextView) check.findViewById(R.id.upgrade_version_text);
        AppHost.runUntil(() -> "V3.0.1".contentEquals(version.getText()), 10000);

        // the phone's card has room for it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        check.findViewById(R.id.btn_finish).performClick(); // download
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DeviceFirmWareService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildIntentService(DeviceFirmWareService.class, download).create().handleIntent();
        assertEquals(7, DeviceUpgradeChecker.upgradeState); // downloaded, its checksum matches
        assertTrue(new File(MediaCache.firmwareCacheDir).getName().endsWith("_FW_V3.0.1.bin"));
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

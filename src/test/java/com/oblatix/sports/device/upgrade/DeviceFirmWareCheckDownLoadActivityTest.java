package com.oblatix.sports.device.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.device.CameraActivity;
import com.oblatix.sports.device.CameraHost;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.utils.DeviceUpgradeChecker;
import com.oblatix.sports.device.utils.DevicesUpgradeSharePreference;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import server.camera.CameraServer;

/**
 * The firmware check: the camera told the app its type and firmware when it connected; off the
 * camera's Wi-Fi, the app's settings open the check, which asks the cloud API stand-in for a newer
 * firmware and downloads it; back on the camera's Wi-Fi, the camera screen offers it and the upload
 * screen sends it to the camera (over FTP), which checks it and reports the upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFirmWareCheckDownLoadActivityTest {

    @After
    public void tearDown() {
        CameraHost.stop();
    }

    @Test
    public void findsDownloadsAndUploadsANewerFirmware() throws Exception {
        File card = CameraHost.startCamera();
        CameraHost.joinCameraWifi(true);
        Activity main = CameraHost.pressConnect();
        ActivityController<?> firstCamera = Robolectric.buildActivity(CameraActivity.class, AppHost.nextIntent(main, 15000)).setup();
        AppHost.runUntil(() -> "V3.0.0".equals(DevicesUpgradeSharePreference.getFirmwareVersion(RuntimeEnvironment.getApplication())), 10000);

        firstCamera.get().findViewById(R.id.image_close).performClick();
        firstCamera.pause().stop().destroy();
        CameraHost.joinWifi("192.168.1.20"); // home Wi-Fi, out of the camera's reach
        CameraServer.stop();
        AppHost.runUntil(() -> DeviceUtils.getStatus() == -1, 10000);
        ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("bottom_workshop").getView()
                .findViewById(R.id.btn_setting).performClick();
        Activity settings = AppHost.next(main, 10000);
        AppHost.run(500);
        View row = AppHost.withText(settings.getWindow().getDecorView(), "Camera firmware upgrade");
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
        String fileName = DeviceUpgradeChecker.getInstance().loadCachedUpgradeInfo().fileName;
        assertEquals(fileName, new File(MediaCache.firmwareCacheDir).getName()); // named as the offer names it

        // back on the camera's Wi-Fi: the camera screen offers it, and the upload screen sends it to the camera
        CameraServer.start(7878, card);
        CameraHost.joinWifi("192.168.42.100");
        ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("bottom_workshop").getView()
                .findViewById(R.id.image_connect_camera).performClick();
        ActivityController<?> camera = Robolectric.buildActivity(CameraActivity.class, AppHost.nextIntent(main, 15000)).setup();
        AppHost.runUntil(() -> shown("V3.0.1") != null, 10000);
        shown("V3.0.1").findViewById(1).performClick(); // upgrade now
        Intent autoCheck = AppHost.nextIntent(camera.get(), 10000);
        camera.pause().stop(); // covered by the next screens
        Activity checking = AppHost.open(autoCheck);
        Activity upload = AppHost.next(checking, 10000); // once the camera has room and power
        assertTrue(String.valueOf(upload), upload instanceof DeviceFirmWareUpLoadActivity);
        // the camera took the file, found it under the name it was asked to check and reported the
        // upgrade: the upload's progress gives way to the upgrade tip
        AppHost.runUntil(() -> upload.findViewById(R.id.upload_layout).getVisibility() == View.GONE
                && upload.findViewById(R.id.camer_layout).getVisibility() == View.GONE, 15000);
        assertEquals(upload.getString(R.string.camera_upload_tip),
                ((TextView) upload.findViewById(R.id.camera_update_tip)).getText().toString());
        assertArrayEquals(Files.readAllBytes(new File(MediaCache.firmwareCacheDir).toPath()),
                Files.readAllBytes(new File(card, fileName).toPath()));
    }

    /** The dialog on screen that shows the text. */
    private static View shown(String text) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && AppHost.texts(d.getWindow().getDecorView()).contains(text)) {
                return d.getWindow().getDecorView();
            }
        }
        return null;
    }

}

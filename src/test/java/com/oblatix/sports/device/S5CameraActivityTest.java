package com.oblatix.sports.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.device.widget.CaptureModeLayout;
import com.oblatix.sports.device.widget.QuickSettingDialog;
import com.oblatix.sports.device.widget.ValueListDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.camera.CameraServer;

/**
 * The S5 camera screen on the camera's LAN (the workshop asks the camera over UDP whether it is
 * on, then connects), with the camera stand-in running: capture modes and a photo, the quick
 * settings, power off.
 */
@RunWith(RobolectricTestRunner.class)
public class S5CameraActivityTest {

    @After
    public void tearDown() {
        CameraHost.stop();
    }

    /** Connects; returns the camera screen once it shows the camera's parameters. */
    private static Activity connect() throws Exception {
        CameraHost.startCamera();
        CameraHost.joinCameraWifi(false);
        return CameraHost.openCamera(S5CameraActivity.class, R.id.camera_param_text);
    }

    private static Dialog shown(Class<? extends Dialog> kind) throws Exception {
        AppHost.runUntil(() -> kind.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 10000);
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(ListView list, int at) {
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at + 1);
    }

    @Test
    public void switchesToSingleModeAndTakesAPhoto() throws Exception {
        Activity camera = connect();
        TextView params = (TextView) camera.findViewById(R.id.camera_param_text);
        assertEquals("1080P30 | 30fps | W° | 2 S", params.getText().toString());
        CaptureModeLayout modes = (CaptureModeLayout) camera.findViewById(R.id.panel_mode);
        // the strip scrolls to the camera's mode as it is drawn; a tap counts once it stands
        AppHost.runUntil(() -> {
            CameraHost.draw(camera);
            return !modes.isScrolling();
        }, 5000);
        modes.getChildAt(1).performClick();
        AppHost.runUntil(() -> params.getText().toString().startsWith("16M"), 10000);
        assertEquals("Single", CameraServer.setting("flow"));

        ImageView album = (ImageView) camera.findViewById(R.id.btn_album);
        Drawable thumbnail = album.getDrawable();
        int before = CameraServer.files().size();
        camera.findViewById(R.id.btn_capture).performClick();
        AppHost.runUntil(() -> album.getDrawable() != thumbnail, 10000);
        assertEquals(before + 1, CameraServer.files().size());
    }

    @Test
    public void quickSettingsChangeTheModesSetting() throws Exception {
        Activity camera = connect();
        camera.findViewById(R.id.camera_params_layout).performClick();
        Dialog quick = shown(QuickSettingDialog.class);
        assertTrue(AppHost.texts(quick.getWindow().getDecorView()).startsWith("Video Settings\nVideo resolution\n1080P30\n"));
        pick((ListView) quick.findViewById(R.id.list_setting), 0); // Video resolution
        pick((ListView) shown(ValueListDialog.class).findViewById(R.id.list_setting_value), 2); // 720P60
        AppHost.runUntil(() -> "720P60".equals(CameraServer.setting("Video Resolution")), 10000);
        AppHost.runUntil(() -> AppHost.texts(quick.getWindow().getDecorView()).contains("720P60"), 10000);
    }

    @Test
    public void powersTheCameraOff() throws Exception {
        Activity camera = connect();
        camera.findViewById(R.id.image_shutdown).performClick();
        AppHost.runUntil(() -> !CameraServer.isPoweredOn(), 10000);
        AppHost.runUntil(camera::isFinishing, 10000);
        assertEquals(-1, DeviceUtils.getStatus()); // the session ended with the camera

        // the app started again, connect is cancelled while it turns the camera on: no camera screen opens
        Activity main = CameraHost.pressConnect(AppHost.startApp());
        AppHost.runUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .startsWith("Turning the camera on..."), 10000);
        ShadowDialog.getLatestDialog().onBackPressed();
        assertNull(AppHost.nextIntent(main, 6000));
    }
}

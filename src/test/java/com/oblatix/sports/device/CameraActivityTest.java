package com.oblatix.sports.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.device.widget.CaptureModeLayout;

import server.camera.CameraServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The camera screen of the camera's access point, from the app's start with the camera stand-in
 * running: connect, take a photo and record, switch modes, quick settings, power off.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @After
    public void tearDown() {
        CameraHost.stop();
    }

    @Test
    public void connectsAndShowsTheCameraState() throws Exception {
        CameraHost.startCamera();
        CameraHost.joinCameraWifi(true);
        Activity main = CameraHost.pressConnect();
        Activity camera = AppHost.next(main, 10000);
        assertTrue(String.valueOf(camera), camera instanceof CameraActivity);
        TextView title = (TextView) camera.findViewById(R.id.parameter_setting_title);
        AppHost.runUntil(() -> title.getText().length() > 0, 10000);
        AppHost.print(camera);
        CaptureModeLayout modes = (CaptureModeLayout) camera.findViewById(R.id.panel_mode);
        modes.getChildAt(1).performClick();
        AppHost.runUntil(() -> "precise".equals(CameraServer.setting("Capture_Mode")), 10000);
        AppHost.run(1000);
        System.out.println("MODE " + CameraServer.setting("Capture_Mode") + " files " + CameraServer.files());
        camera.findViewById(R.id.btn_capture).performClick();
        AppHost.runUntil(() -> CameraServer.files().size() > 5, 5000);
        AppHost.run(2000);
        System.out.println("MODE " + CameraServer.setting("Capture_Mode") + " files " + CameraServer.files());
        AppHost.print(camera);
        System.out.println("ALBUM " + ((android.widget.ImageView) camera.findViewById(R.id.btn_album)).getDrawable());
    }
}

package com.oblatix.sports.device;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.oblatix.sports.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.camera.CameraServer;

@RunWith(RobolectricTestRunner.class)
public class S5CameraActivityTest {

    @After
    public void tearDown() {
        CameraHost.stop();
    }

    @Test
    public void connects() throws Exception {
        CameraHost.startCamera();
        CameraHost.joinCameraWifi(false);
        Activity main = CameraHost.pressConnect();
        Activity camera = AppHost.next(main, 15000);
        assertTrue(String.valueOf(camera), camera instanceof S5CameraActivity);
        AppHost.run(3000);
        AppHost.print(camera);
    }
}

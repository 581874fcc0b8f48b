/*
 * Runs the camera screen against CameraServer through the CameraHost helpers. startCamera starts
 * the server, joinCameraWifi(true) puts the phone on the camera's network, and openCamera or
 * pressConnect opens CameraActivity. The tests then use AppHost.runUntil to wait on what the
 * screen shows and on the server's settings and files. They cover the title's resolution and frame
 * rate, the recording time left, the disconnect dialog, photo and video captures, and a resolution
 * chosen from the title's dialog. @After calls CameraHost.stop after every test, pass or fail.
 */
package com.oblatix.sports.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.common.DeviceConnection;
import com.oblatix.sports.device.widget.CaptureModeLayout;
import com.oblatix.sports.device.widget.SettingChoiceDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.camera.CameraServer;

/**
 * The camera screen on the camera's access point, from the workshop's connect button with the
 * camera stand-in running: connect and disconnect, photo and video, capture modes and the mode's
 * setting.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @After
    public void tearDown() {
        CameraHost.stop();
    }

    /** Connects; returns the camera screen once it shows the camera's state. */
    private static Activity connect() throws Exception {
        CameraHost.startCamera();
        CameraHost.joinCameraWifi(true);
        // The title's id is passed as the view that carries the camera's state once connected.
        return CameraHost.openCamera(CameraActivity.class, R.id.parameter_setting_title);
    }

    @Test
    public void connectsShowsTheCameraStateAndSaysWhenItGoes() throws Exception {
        Activity camera = connect();
        // In video mode the title shows its setting in short form.
        assertEquals("1080p 30fps", ((TextView) camera.findViewById(R.id.parameter_setting_title)).getText().toString());
        TextView ability = (TextView) camera.findViewById(R.id.sdcard_status_info);
        // The recording time left arrives after the title, so it is polled for.
        AppHost.runUntil(() -> ability.getText().toString().startsWith("Recording time left"), 5000);

        // The server is stopped, not the screen, and the wait checks that a showing dialog says
        // the camera is gone.
        CameraServer.stop();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Camera disconnected"), 10000);
    }

    @Test
    public void connectsAgainAfterTheCameraScreenIsClosed() throws Exception {
        CameraHost.startCamera();
        CameraHost.joinCameraWifi(true);
        Activity main = CameraHost.pressConnect();
        Activity camera = AppHost.next(main, 15000);
        // deviceSession is the application-wide connection; keeping the first one lets the test
        // check that it is replaced and stays ended.
        DeviceConnection first = DomorApplication.getInstance().deviceSession;
        camera.findViewById(R.id.image_close).performClick();
        // image_close finishes the camera screen.
        assertTrue(camera.isFinishing());

        Activity again = AppHost.next(CameraHost.pressConnect(main), 15000);
        assertTrue(String.valueOf(again), again instanceof CameraActivity);
        DeviceConnection second = DomorApplication.getInstance().deviceSession;
        // The second connect must make a new DeviceConnection, not reuse the cleared one.
        assertNotSame(first, second);
        // A positive token is the sign that the new session has logged in; 0 is checked on the old
        // one below.
        AppHost.runUntil(() -> second.token > 0, 10000);
        // the cleared session stays ended: asked to connect, as its reader asks after a read error,
        // it does not log in again
        first.scheduleConnect(0);
        // One second for any scheduled connect to run before the old token is read.
        AppHost.run(1000);
        assertEquals(0, first.token);
    }

    @Test
    public void noCameraScreenOpensWithoutACamera() throws Exception {
        // No startCamera here, so the network is joined but no camera answers.
        CameraHost.joinCameraWifi(true);
        Activity main = CameraHost.pressConnect();
        // null after 3000 ms: no screen started, and only the connecting dialog stays up.
        assertNull(AppHost.next(main, 3000));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Connecting to the camera...\n", AppHost.texts(shown.getWindow().getDecorView()));
    }

    @Test
    public void takesAPhotoAndRecordsAVideo() throws Exception {
        Activity camera = connect();
        CaptureModeLayout modes = (CaptureModeLayout) camera.findViewById(R.id.panel_mode);
        ImageView album = (ImageView) camera.findViewById(R.id.btn_album);
        TextView title = (TextView) camera.findViewById(R.id.parameter_setting_title);
        // The switch is proven twice: the title changes to 16 MP and the server's Capture_Mode
        // becomes precise.
        modes.getChildAt(1).performClick(); // one shot
        AppHost.runUntil(() -> "16 MP".contentEquals(title.getText()), 10000);
        assertEquals("precise", CameraServer.setting("Capture_Mode"));
        int before = CameraServer.files().size();
        // The current thumbnail is kept so the new one after the shot can be noticed.
        Drawable thumbnail = album.getDrawable();
        camera.findViewById(R.id.btn_capture).performClick();
        AppHost.runUntil(() -> album.getDrawable() != thumbnail, 10000);
        // One photo adds exactly one file on the server.
        assertEquals(before + 1, CameraServer.files().size());

        modes.getChildAt(0).performClick(); // video
        AppHost.runUntil(() -> "1080p 30fps".contentEquals(title.getText()), 10000);
        View capture = camera.findViewById(R.id.btn_capture);
        // After the mode change the click waits until the button is enabled.
        AppHost.runUntil(() -> capture.isEnabled(), 10000);
        capture.performClick();
        // The stop click is sent only once the server's App_Status reads record.
        AppHost.runUntil(() -> "record".equals(CameraServer.setting("App_Status")), 10000);
        capture.performClick();
        // before + 4 counts the photo taken earlier plus three files left by the video.
        AppHost.runUntil(() -> CameraServer.files().size() == before + 4, 10000); // the video and its thumbnails
    }

    @Test
    public void changesTheModesSettingFromItsTitle() throws Exception {
        Activity camera = connect();
        camera.findViewById(R.id.parameter_setting_title).performClick();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof SettingChoiceDialog, 10000);
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_setting);
        int at = 2; // "1280x720 60P 16:9"
        // performItemClick takes the row view, its position and an id; the id passed is position +
        // 1, which is 3 for row 2.
        options.performItemClick(options.getAdapter().getView(at, null, options), at, at + 1);
        // The choice is checked first on the server, then in the title's short form.
        AppHost.runUntil(() -> "1280x720 60P 16:9".equals(CameraServer.setting("Video_Resolution")), 10000);
        TextView title = (TextView) camera.findViewById(R.id.parameter_setting_title);
        AppHost.runUntil(() -> "720p 60fps".contentEquals(title.getText()), 10000);
    }
}

package com.oblatix.sports.device.carvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.GridView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.device.CameraHost;
import com.oblatix.sports.gallery.MediaFiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import server.camera.CameraServer;

/**
 * The driving recorder's album: the camera in driving mode on its LAN, the S5 screen hands on to
 * the car screen, whose album lists the recordings and downloads one to the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class S1CCameraAlbumTest {

    @After
    public void tearDown() {
        CameraHost.stop();
    }

    /** The camera put in driving mode (on the camera itself, before the phone connects). */
    private static void drivingMode() throws Exception {
        // Raw JSON lines go to port 7878. The first reply's param is kept as the token that the
        // next two messages carry, and the next reply read must carry rval 0.
        try (Socket s = new Socket("127.0.0.1", 7878)) {
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out.write("{\"msg_id\":257,\"token\":0}\r\n");
            out.flush();
            int token = new JSONObject(in.readLine()).getInt("param");
            out.write("{\"msg_id\":2,\"token\":" + token + ",\"type\":\"Driving Mode\",\"param\":\"On\"}\r\n");
            out.write("{\"msg_id\":258,\"token\":" + token + "}\r\n");
            out.flush();
            assertEquals(0, new JSONObject(in.readLine()).getInt("rval"));
        }
    }

    @Test
    public void downloadsARecordingToThePhone() throws Exception {
        CameraHost.startCamera();
        // This runs after startCamera and before joinCameraWifi, so the camera is already in
        // driving mode when the app first asks it.
        drivingMode();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is mounted by the line before. Robolectric then reports 2^20 blocks on
        // it, with 2^18 free and 2^18 available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        CameraHost.joinCameraWifi(false);
        // Two screens follow the press: connect opens the S5 screen, which then hands on to the
        // car screen. Each screen is waited for up to 15 s.
        Activity car = AppHost.next(AppHost.next(CameraHost.pressConnect(), 15000), 15000);
        assertTrue(String.valueOf(car), car instanceof CarVRCameraActivity);
        car.findViewById(R.id.btn_album).performClick();
        Activity album = AppHost.next(car, 10000);
        GridView grid = (GridView) album.findViewById(R.id.grid_album);
        AppHost.runUntil(() -> grid.getChildCount() > 1, 10000);

        album.findViewById(R.id.text_select).performClick();
        MediaFiles.clickItem(grid, 0);
        album.findViewById(R.id.btn_bottom_left).performClick(); // download
        ShadowDialog.getLatestDialog().findViewById(0).performClick(); // the whole file
        AppHost.next(album, 5000);
        File recording = new File(new File(CameraServer.card(), "DCIM/" + CameraServer.DRIVE_FOLDER), "DVR00001.MP4");
        AppHost.runUntil(() -> {
            String[] files = new File(MediaCache.downloadedDir).list();
            // A length equal to the card file's length shows the copy is whole rather than partway
            // through.
            return files != null && files.length == 1 && files[0].endsWith(".MP4")
                    && new File(MediaCache.downloadedDir, files[0]).length() == recording.length();
        }, 10000);
    }
}

/*
 * Runs the whole download path against a local camera server. `startCamera` binds the camera's
 * port and `phone` makes the device look joined to the camera's Wi-Fi with storage free; both must
 * run before the app starts. The test then walks from the workshop tab through the camera screen
 * and album to the downloads screen, each reached with `AppHost.next` from the one before. Finally
 * it checks the listed rows, the files written to `MediaCache.downloadedDir` and the photo's byte
 * length.
 */
package com.oblatix.sports.workshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.gallery.MediaFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import server.camera.CameraServer;

/**
 * The downloads list: from the workshop's connect button on the camera's LAN to the camera album,
 * a photo and a video chosen and downloaded full size; the list shows both files and they land
 * in the app's downloaded folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    /** The camera stand-in at the code's fixed ports; waits while another run here holds them. */
    private static void startCamera() throws Exception {
        // The camera host property is set before the server starts, so the app's camera requests
        // reach this machine.
        System.setProperty("oblatix.camera.host", "127.0.0.1");
        // A fresh temporary directory serves as the memory card, so each run starts from the card
        // contents `CameraServer` creates.
        File card = Files.createTempDirectory("card").toFile();
        // Binding is retried every 500 ms for up to 120 seconds. Each `BindException` is followed
        // by `CameraServer.stop()` before the next attempt, and the exception is rethrown once the
        // deadline has passed.
        for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(500)) {
            try {
                // Port 7878 is fixed rather than 0, so two runs on one machine collide here; that
                // is what the retry loop covers.
                CameraServer.start(7878, card);
                return;
            } catch (java.net.BindException e) {
                CameraServer.stop();
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    /** The phone: on the camera's LAN (10.15.12.x), its storage mounted with 1 GB free. */
    private static void phone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi network type is reported as connected and available.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("10.15.12.100"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // External storage must be mounted; otherwise there is nowhere to write the downloads.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's `StatFs` shadow uses 4096-byte blocks. So 1 << 18 free and available
        // blocks gives 2^18 × 2^12 = 2^30 bytes, 1 GB free, out of 1 << 20 blocks in all.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
    }

    @Test
    public void cameraFilesChosenInTheAlbumAreDownloadedAndListed() throws Exception {
        // `startCamera` runs outside the `try`, so the `finally` only stops a server that did
        // start.
        startCamera();
        try {
            phone();
            AppHost.startApi();
            // The app is started after `phone()`, so it sees the Wi-Fi and storage state from its
            // first screen.
            Activity main = AppHost.startApp();
            ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("bottom_workshop").getView()
                    .findViewById(R.id.image_connect_camera).performClick();
            // `AppHost.next` waits up to 20 seconds for the activity that `main` starts, here the
            // camera screen.
            Activity camera = AppHost.next(main, 20000);
            final TextView param = (TextView) camera.findViewById(R.id.camera_param_text);
            // The parameter text is empty until the camera has answered, so the album button is
            // not pressed before the connection is up.
            AppHost.runUntil(() -> param.getText().length() > 0, 10000);
            camera.findViewById(R.id.btn_album).performClick();
            Activity album = AppHost.next(camera, 5000);
            final GridView grid = (GridView) album.findViewById(R.id.grid_album);
            // More than three grid children means the card's listing has loaded, so positions 0
            // and 1 exist to be clicked.
            AppHost.runUntil(() -> grid.getChildCount() > 3, 20000);

            // the newest two of the card (a video and a photo), full size
            album.findViewById(R.id.text_select).performClick();
            // Positions 0 and 1 are only chosen because select mode was switched on by the click
            // before.
            MediaFiles.clickItem(grid, 0);
            MediaFiles.clickItem(grid, 1);
            album.findViewById(R.id.btn_bottom_left).performClick();
            // Dialog button id 0 is the full-size choice.
            ShadowDialog.getLatestDialog().findViewById(0).performClick();

            Activity downloads = AppHost.next(album, 5000);
            // The expected text is the `download_finished` string filled in with the count 2, one
            // per chosen file.
            final String finished = downloads.getString(R.string.download_finished, 2);
            // `startsWith` is used because the dialog's collected texts may carry more after the
            // finished message.
            AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null
                    && AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith(finished),
                    20000);
            String rows = AppHost.texts(downloads.findViewById(R.id.list_media));
            // Each name is followed by a newline in the collected texts, so "EZVZ0003\n" matches a
            // whole row and not just a prefix of a longer name.
            assertTrue(rows, rows.contains("EZVZ0003\n") && rows.contains("EZVZ0002\n"));
            String[] files = new File(MediaCache.downloadedDir).list();
            // `File.list` gives no order, so the names are sorted before indexing. The assertions
            // then expect the video's name first and the photo's second.
            Arrays.sort(files);
            assertEquals(2, files.length);
            assertTrue(files[0].endsWith(".MP4") && files[1].endsWith(".JPG"));
            // Matching the card file's length shows the photo arrived full size and not as a
            // thumbnail.
            assertEquals(new File(CameraServer.mediaFolder(), "EZVZ0002.JPG").length(),
                    new File(MediaCache.downloadedDir, files[1]).length());
        } finally {
            // The server is stopped even when an assertion fails, so port 7878 is freed for the
            // next run.
            CameraServer.stop();
        }
    }
}

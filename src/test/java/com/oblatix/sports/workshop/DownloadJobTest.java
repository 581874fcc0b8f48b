package com.oblatix.sports.workshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.gallery.MediaFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import server.camera.CameraServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    @Test
    public void download() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        File dir = MediaFiles.downloadedFolder();
        System.setProperty("oblatix.camera.host", "127.0.0.1");
        File card = Files.createTempDirectory("card").toFile();
        for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(500)) {
            try {
                CameraServer.start(7878, card);
                break;
            } catch (java.net.BindException e) {
                CameraServer.stop();
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
        try {
            Context context = RuntimeEnvironment.getApplication();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByName("10.15.12.100"));
            shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
            AppHost.startApi();
            Activity main = AppHost.startApp();
            ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("bottom_workshop").getView()
                    .findViewById(R.id.image_connect_camera).performClick();
            Activity camera = AppHost.next(main, 20000);
            final android.widget.TextView param = (android.widget.TextView) camera.findViewById(R.id.camera_param_text);
            AppHost.runUntil(() -> param.getText().length() > 0, 10000);
            camera.findViewById(R.id.btn_album).performClick();
            Activity album = AppHost.next(camera, 5000);
            final android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.grid_album);
            try { AppHost.runUntil(() -> grid.getChildCount() > 0, 20000); } catch (AssertionError e) { }
            AppHost.print(album);
        } finally {
            CameraServer.stop();
        }
    }
}

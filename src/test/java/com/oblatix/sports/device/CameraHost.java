package com.oblatix.sports.device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.data.MediaCache;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import server.camera.CameraServer;

/**
 * The camera jobs' host part: the phone on the camera's Wi-Fi (its access point 192.168.42.x or
 * its LAN 10.15.12.x, as the app tells them apart), the camera stand-in on this machine at the
 * code's ports, and the app started and its workshop's connect button pressed.
 */
public final class CameraHost {
    private CameraHost() {
    }

    /** Starts the camera stand-in on a new card with the code's ports (TCP 7878, UDP 9898, HTTP 80, FTP 21). */
    public static File startCamera() throws Exception {
        freshProcess();
        System.setProperty("oblatix.camera.host", "127.0.0.1");
        System.clearProperty("oblatix.camera.udpport");
        System.clearProperty("oblatix.camera.httpport");
        System.clearProperty("oblatix.camera.ftpport");
        File card = Files.createTempDirectory("card").toFile();
        // the ports are fixed: wait while another run on this machine holds them
        for (long end = System.currentTimeMillis() + 120000; ; Thread.sleep(500)) {
            try {
                CameraServer.start(7878, card);
                return card;
            } catch (java.net.BindException e) {
                CameraServer.stop();
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
        }
    }

    /**
     * What a new process would hold: the earlier tests' applications finalized now (their
     * finalize releases the shared media cache, so it is made again as the app's start makes it)
     * and no camera values kept from them.
     */
    private static void freshProcess() {
        System.gc();
        System.runFinalization();
        if (MediaCache.getInstance() == null) {
            MediaCache.init(RuntimeEnvironment.getApplication());
        }
        DomorApplication.extraStrings.clear();
    }

    /** Puts the phone on the camera's access point (ap) or its LAN. */
    public static void joinCameraWifi(boolean ap) throws Exception {
        freshProcess();
        joinWifi(ap ? "192.168.42.100" : "10.15.12.100");
    }

    /** Puts the phone on a Wi-Fi network with the given address (the camera's or another). */
    public static void joinWifi(String address) throws Exception {
        System.setProperty("oblatix.camera.host", "127.0.0.1");
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(address));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Starts the app and presses the workshop tab's connect button; returns the main screen. */
    public static Activity pressConnect() throws Exception {
        AppHost.startApi();
        return pressConnect(AppHost.startApp());
    }

    /** Presses the workshop tab's connect button on the main screen; returns that screen. */
    public static Activity pressConnect(Activity main) {
        ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("bottom_workshop").getView()
                .findViewById(R.id.image_connect_camera).performClick();
        return main;
    }

    /**
     * Presses connect; returns the camera screen (of the kind the camera's Wi-Fi leads to) once
     * its text view shown (the camera's parameters or state) shows something.
     */
    public static Activity openCamera(Class<? extends Activity> kind, int shown) throws Exception {
        Activity camera = AppHost.next(pressConnect(), 15000);
        assertTrue(String.valueOf(camera), kind.isInstance(camera));
        TextView text = (TextView) camera.findViewById(shown);
        AppHost.runUntil(() -> text.getText().length() > 0, 10000);
        return camera;
    }

    /** The camera album grid's file cells, in order. */
    public static List<View> albumCells(Activity album) {
        ViewGroup grid = (ViewGroup) album.findViewById(R.id.grid_album);
        List<View> cells = new ArrayList<View>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.image_item) != null) {
                cells.add(grid.getChildAt(i));
            }
        }
        return cells;
    }

    /** Taps the album's file cell at that place. */
    public static void tapAlbumCell(Activity album, int cell) {
        GridView grid = (GridView) album.findViewById(R.id.grid_album);
        View view = albumCells(album).get(cell);
        int at = grid.getPositionForView(view);
        grid.performItemClick(view, at, grid.getItemIdAtPosition(at));
        AppHost.run(200);
    }

    /**
     * Draws the screen once, as the phone does each frame: views that scroll (the mode strip)
     * move on and settle only while they are drawn.
     */
    public static void draw(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888)));
    }

    /** Ends the app's camera session and stops the stand-in. */
    public static void stop() {
        DomorApplication app = DomorApplication.getInstance();
        if (app != null && app.deviceSession != null) {
            app.deviceSession.destroy();
            app.deviceSession = null;
        }
        CameraServer.stop();
    }
}

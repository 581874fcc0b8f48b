/*
 * Runs the app's camera session over the LAN against a local CameraServer that serves a fresh
 * temporary card folder, with Robolectric's connectivity and Wi-Fi shadows set so the app sees
 * itself joined to the camera's Wi-Fi. setUp sets the camera host and port properties, starts the
 * server, sets up the network shadows and then creates the SyncRequestClient, registers it as the
 * application's device session and waits for its token. The tests send requests either through
 * RequestAsyncTask, with the reply handed back through a blocking queue, or through the client's
 * own synchronous calls. They check the replies against the server's files and settings. tearDown
 * reverses setUp's registration, destroys the client, stops the server and clears the port
 * properties.
 */
package com.oblatix.sports.device.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.oblatix.sports.app.DomorApplication;
import com.oblatix.sports.common.DeviceUtils;
import com.oblatix.sports.common.SyncRequestClient;
import com.oblatix.sports.device.data.DeviceRequest;
import com.oblatix.sports.device.data.ResponseListener;

import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import server.camera.CameraServer;

/**
 * The S5 camera screens' session on the camera's LAN, against the camera stand-in: the app's
 * request task reads the camera's state, a photo and a recording add files to the camera's card,
 * and a setting changed as the settings screen sends it is kept by the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraLanSessionTest {
    /**
     * A new client is made in setUp and destroyed in tearDown, so each test runs on its own
     * session.
     */
    private SyncRequestClient session;

    @Before
    public void setUp() throws Exception {
        // These are set before the server starts and before the client is created, and tearDown
        // clears the port properties again so they do not carry into later tests in the same JVM.
        System.setProperty("oblatix.camera.host", "127.0.0.1");
        System.setProperty("oblatix.camera.udpport", "0");
        System.setProperty("oblatix.camera.httpport", "0");
        System.setProperty("oblatix.camera.ftpport", "0");
        // The card is a new temporary directory on every run, so the photo test measures growth
        // against its own starting listing rather than a fixed count.
        CameraServer.start(7878, Files.createTempDirectory("card").toFile());
        Context context = RuntimeEnvironment.getApplication();
        DeviceUtils.setContext(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The ConnectivityManager shadow reports Wi-Fi as connected. Together with the WifiInfo
        // address below, this makes the app see the camera's network without a real radio.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("10.15.12.100")); // on the camera's LAN
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        session = new SyncRequestClient(context);
        // The client is registered before create(), so app code that reads
        // DomorApplication.getInstance().deviceSession while the tests run gets this client.
        DomorApplication.getInstance().deviceSession = session;
        session.create();
        // The loop polls at most 100 times at 50 ms, about 5 seconds, for a nonzero token. If no
        // token arrives, the loop simply ends, and setUp does not fail here.
        for (int i = 0; i < 100 && session.token == 0; i++) {
            Thread.sleep(50);
        }
    }

    @After
    public void tearDown() {
        // The registration is removed before the client is destroyed, which is setUp's order
        // reversed.
        DomorApplication.getInstance().deviceSession = null;
        session.destroy();
        CameraServer.stop();
        System.clearProperty("oblatix.camera.udpport");
        System.clearProperty("oblatix.camera.httpport");
        System.clearProperty("oblatix.camera.ftpport");
    }

    @Test
    public void readsTheCameraStateThroughTheRequestTask() throws Exception {
        // The reply is expected to carry rval 0 together with the flow and status the server
        // reports before anything has been asked of it.
        JSONObject state = request(new DeviceRequest(1025, null, null));
        assertEquals(0, state.getInt("rval"));
        assertEquals("Video", state.getString("flow"));
        assertEquals("Idle", state.getString("status"));
    }

    @Test
    public void aPhotoAndARecordingAddFilesToTheCard() throws Exception {
        // The listing is taken before the requests so that the last assertion compares growth.
        List<String> before = CameraServer.files();
        JSONObject photo = request(new DeviceRequest(1088, null, null));
        assertEquals(0, photo.getInt("rval"));
        // Only rval is checked for 1072; the video's path is read from 1073's reply.
        assertEquals(0, request(new DeviceRequest(1072, null, null)).getInt("rval"));
        JSONObject video = request(new DeviceRequest(1073, null, null));
        assertEquals(0, video.getInt("rval"));
        List<String> after = CameraServer.files();
        assertTrue(after.contains(name(photo.getString("param"))));
        assertTrue(after.contains(name(video.getString("param"))));
        assertEquals(before.size() + 4, after.size()); // the photo, and the video with its two thumbnails
    }

    /**
     * Each request builds its own Robolectric Activity to be the task's screen and starts the
     * task. The thread then waits up to 10 seconds on the queue that the listener fills. poll
     * returns null on a timeout, and assertNotNull turns that into a test failure.
     */
    private JSONObject request(DeviceRequest request) throws InterruptedException {
        final LinkedBlockingQueue<JSONObject> replies = new LinkedBlockingQueue<JSONObject>();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new RequestAsyncTask(screen, request, new ResponseListener() {
            @Override
            public boolean onResponse(int msgId, JSONObject response) {
                replies.add(response);
                return false;
            }
        }).startRequest();
        JSONObject reply = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull(reply);
        return reply;
    }

    /**
     * Keeps the part after the last '/': "/tmp/fuse_d/DCIM/100OBLATIX/a.jpg" gives "a.jpg". With
     * no slash, lastIndexOf gives -1, plus 1 is 0, and the whole string comes back.
     */
    private static String name(String cardPath) {
        return cardPath.substring(cardPath.lastIndexOf('/') + 1);
    }

    @Test
    public void keepsASettingChangedAsTheSettingsScreenSendsIt() {
        // optInt falls back to -1, so a reply that lacks rval fails this assertion. After the
        // refused "4K", the camera's setting must still be the value accepted before it.
        JSONObject reply = session.requestRawSync(2, "720P60", "Video Resolution", "Video");
        assertEquals(0, reply.optInt("rval", -1));
        assertEquals("720P60", CameraServer.setting("Video Resolution"));
        JSONObject refused = session.requestRawSync(2, "4K", "Video Resolution", "Video");
        assertEquals(-9, refused.optInt("rval"));
        assertEquals("720P60", CameraServer.setting("Video Resolution"));
    }

    @Test
    public void listsACardFolderAsTheCameraAlbumAsksForIt() throws Exception {
        // the album asks for the card's folders first, then for each folder's files
        assertNotNull(session.requestSync(1282, "/tmp/fuse_d/DCIM/", null, null, 10000L));
        // The folder request is built by hand as JSON, with an empty detail, and sent through
        // requestJsonSync. The assertion expects every file on the card to be listed under this
        // one folder.
        JSONObject ask = new JSONObject().put("msg_id", 1282).put("param", "/tmp/fuse_d/DCIM/100OBLATIX")
                .put("detail", "");
        JSONObject reply = session.requestJsonSync(ask, 10000L);
        assertNotNull(reply);
        assertEquals(CameraServer.files().size(), reply.getJSONArray("listing").length());
    }
}

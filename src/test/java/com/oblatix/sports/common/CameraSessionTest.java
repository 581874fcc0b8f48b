package com.oblatix.sports.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;

import com.oblatix.sports.app.DomorApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import server.camera.CameraServer;

/**
 * The camera session as the workshop starts it: on the camera's Wi-Fi the connection logs in to
 * the camera stand-in, and a photo taken in single-shot mode adds a file to the camera's card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DomorApplication.class)
public class CameraSessionTest {
    private DeviceConnection session;
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    @Before
    public void setUp() throws Exception {
        System.setProperty("oblatix.camera.host", "127.0.0.1");
        System.setProperty("oblatix.camera.udpport", "0");
        System.setProperty("oblatix.camera.httpport", "0");
        System.setProperty("oblatix.camera.ftpport", "0");
        File card = Files.createTempDirectory("card").toFile();
        CameraServer.start(7878, card);
        Context context = RuntimeEnvironment.getApplication();
        DeviceUtils.setContext(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName("192.168.42.100")); // on the camera's access point
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        if (session != null) {
            session.destroy();
        }
        CameraServer.stop();
    }

    @Test
    public void connectsAndTakesAPhoto() throws Exception {
        session = new DeviceConnection(RuntimeEnvironment.getApplication());
        session.addListener(new ResponseListener2() {
            @Override
            public boolean onMessage(JSONObject data) {
                events.add(data);
                return false;
            }

            @Override
            public boolean onConnectionChanged(int state) {
                events.add(state);
                return false;
            }

            @Override
            public boolean onResponse(JSONObject object, int msgId, int rval) {
                events.add(object);
                return false;
            }
        });
        session.create();
        assertEquals(Integer.valueOf(0), awaitState(0));

        List<String> before = CameraServer.files();
        session.sendCommand(2, "precise", "Capture_Mode");
        assertEquals(0, awaitReply(2).getInt("rval"));
        session.sendCommand(769, null, null);
        JSONObject reply = awaitReply(769);
        assertEquals(0, reply.getInt("rval"));
        String photo = reply.getString("param");
        List<String> after = CameraServer.files();
        assertEquals(before.size() + 1, after.size());
        assertTrue(after.contains(photo.substring(photo.lastIndexOf('/') + 1)));
    }

    private Integer awaitState(int state) throws InterruptedException {
        Object e;
        while ((e = events.poll(10, TimeUnit.SECONDS)) != null) {
            if (e instanceof Integer && (Integer) e == state) {
                return (Integer) e;
            }
        }
        return null;
    }

    private JSONObject awaitReply(int msgId) throws InterruptedException {
        Object e;
        while ((e = events.poll(10, TimeUnit.SECONDS)) != null) {
            if (e instanceof JSONObject && ((JSONObject) e).optInt("msg_id") == msgId) {
                return (JSONObject) e;
            }
        }
        throw new AssertionError("no reply to " + msgId);
    }
}

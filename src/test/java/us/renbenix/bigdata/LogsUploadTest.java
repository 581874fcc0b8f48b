/*
 * Checks that usage logs reach a local logs server through the SDK's own init and upload, and stay
 * on the device while the server is down. The test gives the device an Android ID and a Wi-Fi
 * network, starts LogsServer on a free port and points the SDK at it through the oblatix.logs.url
 * property. It then uses logPending to get an event into a file that may be uploaded. stored and
 * pending read what the server and the device each hold. The test polls until the event and the
 * activation arrive, then stops the server and checks that the next event stays pending and no
 * file reaches the server.
 */
package us.renbenix.bigdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

import server.logs.LogsServer;
import us.renbenix.bigdata.log.BDLogManager;

/**
 * The usage logs go up to the logs server through the SDK's own start (init, strategy, upload);
 * while the server is down they stay on the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // DomorApplication is not in the build yet
public class LogsUploadTest {

    @After
    public void tearDown() {
        LogsServer.stop();
    }

    /**
     * The values only need to be filled for upload to build its request. activation is checked by
     * the device id that getDeviceId derives from the context.
     */
    private static BDLocalInfo localInfo() {
        BDLocalInfo info = new BDLocalInfo();
        info.setAppKey("app-key");
        info.setChannel("test");
        info.setCuid("cuid-1");
        info.setClientVersion("1.0");
        info.setCount("1");
        info.setSysCount("1");
        info.setNewUserTime("0");
        info.setLocation("0", "0");
        info.setThirdPid("pid");
        return info;
    }

    private static String stored() throws Exception {
        StringBuilder text = new StringBuilder();
        for (File f : LogsServer.storedFiles()) {
            text.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    private static String pending(Context context) {
        byte[] bytes = BDLogFileManager.getInstance().getPendingLogBytes(context);
        // A null result, meaning nothing is pending, becomes an empty string so that the contains
        // checks in the caller's loop do not throw.
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    /** Logs an event and rotates it out of the file being written, so that it is pending. */
    private static void logPending(Context context, String event) throws Exception {
        // This upload size is so small that the first event fills the file, so writing any later
        // event rotates the earlier one out.
        BDLogManager.getInstance().setUploadRate(0.0001f);
        BDStatistics.logEvent(context, event);
        // Each pass logs a follow-up event, because a file is only rotated out when the writer
        // adds to it. This happens at most 100 times with 50 ms between, about 5 s in all.
        for (int i = 0; i < 100 && !pending(context).contains("event_id:" + event); i++) {
            Thread.sleep(50);
            BDStatistics.logEvent(context, event + "_next");
        }
        assertNotNull(BDLogFileManager.getInstance().getPendingLogBytes(context));
    }

    @Test
    public void logsReachTheServerAndStayWhileItIsDown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // a device with its id, on Wi-Fi: the SDK sends both with each request
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Robolectric's NetworkInfo has no type name, and the SDK reports that as unknown, so the
        // name is set so that a real network type is sent.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Port 0 lets the server pick a free port, which start returns.
        int port = LogsServer.start(0);
        System.setProperty("oblatix.logs.url", "http://127.0.0.1:" + port);
        BDStatistics.init(context);
        logPending(context, "id_upload_1");

        BDStatistics.upload(context, localInfo());
        // Polls up to 200 times, 50 ms apart (about 10 s), because upload returns before the
        // server has stored anything.
        for (int i = 0; i < 200 && !stored().contains("event_id:id_upload_1"); i++) Thread.sleep(50);
        assertTrue(stored(), stored().contains("event_id:id_upload_1"));
        // the init request runs beside the upload: it may come in after it
        for (int i = 0; i < 200 && !LogsServer.isActivated(localInfo().getDeviceId(context)); i++) Thread.sleep(50);
        assertTrue(LogsServer.isActivated(localInfo().getDeviceId(context)));
        // This count is kept so the offline step can prove that no new file reached the stopped
        // server.
        int files = LogsServer.storedFiles().size();

        LogsServer.stop();
        logPending(context, "id_offline_2");
        BDStatistics.upload(context, localInfo());
        // A failed upload leaves nothing to poll for, so a fixed wait gives it time to fail before
        // the file is checked.
        Thread.sleep(1500);
        byte[] kept = BDLogFileManager.getInstance().getPendingLogBytes(context);
        assertNotNull(kept);
        assertTrue(new String(kept, StandardCharsets.UTF_8).contains("event_id:id_offline_2"));
        assertEquals(files, LogsServer.storedFiles().size());
    }
}

package us.renbenix.edit.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.oblatix.sports.AppHost;

import server.logs.LogsServer;
import us.renbenix.bigdata.BDLogFileManager;
import us.renbenix.bigdata.log.BDLogManager;
import us.renbenix.bigdata.log.BDLogger;
import us.renbenix.edit.sdk.base.PGEditSDK;

/**
 * The usage logs from the app's start: each opening of the image editor logs its event and uploads
 * the logs of the sessions before it to the logs server; while the server is down they stay for
 * the next opening.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorUsageLogsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PGEditActivity> editor;

    /** A new process: the statistics SDK's singletons from an earlier run in this JVM are gone. */
    private static void newProcess() throws Exception {
        ReflectionHelpers.setStaticField(Class.forName("us.renbenix.bigdata.BigDataManager"), "instance", null);
        ReflectionHelpers.setStaticField(BDLogManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BDLogger.class, "logManager", null);
        ReflectionHelpers.setStaticField(BDLogFileManager.class, "instance", null);
    }

    @Before
    public void setUp() throws Exception {
        newProcess();
        // a device with its id, on Wi-Fi
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "e1d2c3b4");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        System.setProperty("oblatix.logs.url", "http://127.0.0.1:" + LogsServer.start(0));
        AppHost.startApi();
    }

    @After
    public void tearDown() throws Exception {
        LogsServer.stop();
        newProcess();
    }

    private static String stored() throws Exception {
        StringBuilder text = new StringBuilder();
        for (File f : LogsServer.storedFiles()) {
            text.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    /** Opens the editor on the photo as the gallery does, the system building the screen it starts. */
    private void openEditor(Activity main, String photo) {
        PGEditSDK.instance().startEdit(main, PGEditActivity.class, photo, new File(app.getCacheDir(), "out.jpg").getPath());
        editor = Robolectric.buildActivity(PGEditActivity.class, AppHost.nextIntent(main, 10000)).setup();
        AppHost.run(300);
    }

    private void closeEditor() {
        editor.pause().stop().destroy();
        AppHost.run(300);
    }

    @Test
    public void editorLogsReachTheServerAndWaitWhileItIsDown() throws Exception {
        Activity main = AppHost.startApp();
        File photo = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        openEditor(main, photo.getPath());
        closeEditor();
        openEditor(main, photo.getPath());
        AppHost.runUntil(() -> stored().contains("event_id:id_1_1"), 10000);
        closeEditor();
        int files = LogsServer.storedFiles().size();

        // the server is down: the failed upload keeps the files, and the SDK sends no more this run
        LogsServer.stop();
        openEditor(main, photo.getPath());
        closeEditor();
        AppHost.run(1000);
        assertTrue(new String(BDLogFileManager.getInstance().getPendingLogBytes(app), StandardCharsets.UTF_8)
                .contains("event_id:id_1_1"));

        // the app's next run, with the server back, uploads them
        newProcess();
        System.setProperty("oblatix.logs.url", "http://127.0.0.1:" + LogsServer.start(0));
        openEditor(main, photo.getPath());
        AppHost.runUntil(() -> LogsServer.storedFiles().size() > files, 10000);
        closeEditor();
    }
}

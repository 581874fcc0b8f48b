package com.oblatix.sports.video.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import androidx.test.platform.app.InstrumentationRegistry;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.TestMedia;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.data.MediaCache;
import com.videogo.login.LoginManager;
import com.videogo.restful.bean.resp.UpLoadAliCloudFileInfoResp;

import server.oss.OssServer;

/**
 * Publishing when the cloud names its OSS storage: the uploads are signed by the cloud API; the
 * storage stops once the video is stored (the progress dialog tells that the cover failed), and
 * the retry goes on with the cover; the video then shows on the Oblatix tab and is counted on the
 * my page.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishToStorageTest {

    @Test
    public void storageStoppingMidwayIsToldAndTheRetryPublishes() throws Exception {
        AppHost.startApi();
        File objects = Files.createTempDirectory("oss").toFile();
        int storage = OssServer.start(0, objects);
        System.setProperty("oblatix.oss.url", "http://127.0.0.1:" + storage);
        TestMedia.mediaProvider();
        Activity main = AppHost.startApp();
        AppHost.addUser("13900000031", "rider");
        LoginManager.getInstance().login("13900000031", "123456", null);
        File clip = TestMedia.video(new File(MediaCache.editedDir, "1_ride_0_3_0.0_0.0.mp4"), 3);
        Activity publish = AppHost.open(new Intent(RuntimeEnvironment.getApplication(), PublishVideoActivity.class)
                .setData(Uri.fromFile(clip)));
        AppHost.runUntil(() -> ((ImageView) publish.findViewById(R.id.publish_image_cover)).getDrawable() != null, 5000);
        ((EditText) publish.findViewById(R.id.publish_video_des)).setText("Downhill");

        publish.findViewById(R.id.publish_btn).performClick();
        AppHost.run(200);
        ShadowDialog.getLatestDialog().findViewById(1).performClick(); // upload without Wi-Fi
        // the main thread runs until the video's upload starts, then waits while it is stored
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (ReflectionHelpers.getField(publish, "uploadTask") == null && System.currentTimeMillis() < end) {
            if (looper.isIdle()) {
                Thread.sleep(5);
                looper.idleFor(Duration.ofMillis(10));
            } else {
                looper.runOneTask();
            }
        }
        UpLoadAliCloudFileInfoResp keys = ReflectionHelpers.getField(publish, "cloudFileInfo");
        while (OssServer.object(keys.getVideoKey()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(200); // the storage's answer reaches the app
        OssServer.stop(); // before the cover
        String failed = publish.getString(R.string.publish_fail);
        AppHost.runUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(failed), 10000);
        assertNull(OssServer.object(keys.getCoverKey()));

        OssServer.start(storage, objects); // the storage comes back with what it held
        ShadowDialog.getLatestDialog().findViewById(R.id.text_retry).performClick(); // the retry goes on with the cover
        Intent home = AppHost.nextIntent(publish, 20000);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        File uploaded = ReflectionHelpers.getField(publish, "uploadFile");
        assertArrayEquals(Files.readAllBytes(uploaded.toPath()), Files.readAllBytes(OssServer.object(keys.getVideoKey()).toPath()));
        assertEquals(0xFF, Files.readAllBytes(OssServer.object(keys.getCoverKey()).toPath())[0] & 0xFF); // a JPEG

        // home: the my page counts the video, the Oblatix tab shows it
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(main);
        host.callActivityOnNewIntent(main, home);
        host.callActivityOnResume(main);
        AppHost.runUntil(() -> main.findViewById(R.id.text_video_count) != null
                && AppHost.texts(main.findViewById(R.id.text_video_count)).contains("1"), 10000);
        GridView tabs = (GridView) main.findViewById(R.id.home_bottom_bar);
        tabs.performItemClick(tabs.getChildAt(2), 2, 0);
        AppHost.runUntil(() -> AppHost.texts(main.getWindow().getDecorView()).contains("Downhill"), 10000);
    }
}

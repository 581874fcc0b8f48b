/*
 * Robolectric tests that start OssServer on a free port before each test and configure OSSClient
 * statically with a TokenGenerator, a host, an access setting and the application context. The
 * first test uploads a 300000-byte file through d and a small byte array through c, then compares
 * the stored bytes and the last progress counts. The second test turns signing off and expects a
 * 403 error with nothing stored. Both tests wait on a Result latch, because completion is reported
 * only through callbacks.
 */
package com.aliyun.mbaas.oss.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.aliyun.mbaas.oss.OSSClient;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.TokenGenerator;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.oss.OssServer;

/** Uploads through the tree's OSS request classes, set up as the publish screen sets them up, to the storage stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // DomorApplication is not in the build yet
public class OssUploadTest {

    /**
     * Each test sets this before uploading. The generator given in setUp returns a signature only
     * while it is true and null otherwise.
     */
    private static volatile boolean signed;

    /**
     * The latch counts down once, either on success or on error, so an await returns after
     * whichever callback ran first. Progress calls only record their counts.
     */
    static class Result extends SaveCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile boolean stored;
        volatile int lastCurrent, lastTotal;
        volatile com.aliyun.mbaas.oss.model.c error;

        @Override
        public void a(String key, int current, int total) {
            lastCurrent = current;
            lastTotal = total;
        }

        @Override
        public void a(String key) {
            stored = true;
            done.countDown();
        }

        @Override
        public void a(String key, com.aliyun.mbaas.oss.model.c e) {
            error = e;
            done.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 asks for any free port. The returned port goes into oblatix.oss.url, which
        // tearDown clears again.
        int port = OssServer.start(0);
        System.setProperty("oblatix.oss.url", "http://127.0.0.1:" + port);
        // The publish screen's setup: the cloud API signs, the code names Aliyun's host (never called here).
        OSSClient.a(new TokenGenerator() {
            @Override
            public String a(String method, String md5, String type, String date, String headers, String resource) {
                // The signature is "OSS app:" followed by the method and the resource, so it
                // differs for each request.
                return signed ? "OSS app:" + method + resource : null;
            }
        });
        OSSClient.a("oss-cn-hangzhou.aliyuncs.com");
        OSSClient.a(com.aliyun.mbaas.oss.model.a.PRIVATE);
        OSSClient.a((Context) RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        OssServer.stop();
        System.clearProperty("oblatix.oss.url");
    }

    @Test
    public void videoAndCoverAreStoredWhenSigned() throws Exception {
        signed = true;
        // A Random with fixed seed 1 gives the same 300000 bytes on every run.
        byte[] video = new byte[300000]; // three parts of the multipart upload
        new Random(1).nextBytes(video);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(file.toPath(), video);
        b bucket = new b("oblatix-video");

        d upload = new d(bucket, "video/clip.mp4");
        upload.a(file.getAbsolutePath(), "video/mp4");
        upload.b();
        Result videoResult = new Result();
        upload.a(videoResult);
        assertTrue(videoResult.done.await(20, TimeUnit.SECONDS));
        assertNull(String.valueOf(videoResult.error), videoResult.error);
        assertTrue(videoResult.stored);
        // Progress must end at the full size: the last reported current and total both equal
        // 300000.
        assertEquals(video.length, videoResult.lastCurrent);
        assertEquals(video.length, videoResult.lastTotal);
        assertArrayEquals(video, Files.readAllBytes(OssServer.object("video/clip.mp4").toPath()));
        assertEquals(0, OSSClient.e().list().length); // the resume record is gone

        byte[] cover = "jpeg bytes".getBytes("UTF-8");
        c coverUpload = new c(bucket, "video/clip.jpg");
        coverUpload.a(cover, "image/jpg");
        coverUpload.b();
        Result coverResult = new Result();
        // The cover upload's callback is passed through b(...), while the file upload above took
        // it through a(...).
        coverUpload.b(coverResult);
        assertTrue(coverResult.done.await(20, TimeUnit.SECONDS));
        assertTrue(coverResult.stored);
        assertArrayEquals(cover, Files.readAllBytes(OssServer.object("video/clip.jpg").toPath()));
    }

    @Test
    public void unsignedUploadFailsAndStoresNothing() throws Exception {
        signed = false;
        c coverUpload = new c(new b("oblatix-video"), "video/unsigned.jpg");
        coverUpload.a(new byte[] {1, 2, 3}, "image/jpg");
        Result result = new Result();
        coverUpload.b(result);
        assertTrue(result.done.await(20, TimeUnit.SECONDS));
        // With signed false the generator returned null, and the test expects these two values on
        // the recorded error.
        assertEquals(403, result.error.b());
        assertEquals("AccessDenied", result.error.c());
        assertNull(OssServer.object("video/unsigned.jpg"));
    }
}

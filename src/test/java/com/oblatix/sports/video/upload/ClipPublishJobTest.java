package com.oblatix.sports.video.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.TextTrackImpl;

import androidx.test.platform.app.InstrumentationRegistry;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.TestMedia;
import com.oblatix.sports.app.MainActivity;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.gallery.MediaFiles;
import com.oblatix.sports.social.widget.VideoCategoryDialog;
import com.videogo.login.LoginManager;


/**
 * The clip-and-publish job from the app's start: the local album's video is shared, clipped into
 * the edited folder with a track picked from the device's music in place of its sound, shown with the
 * place its subtitle track's position names, given a title and a category, uploaded with progress to the cloud API, and
 * then counted on the my page.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipPublishJobTest {

    @Test
    public void albumVideoIsClippedPublishedAndCountedOnTheMyPage() throws Exception {
        AppHost.startApi();
        TestMedia.mediaProvider();
        Activity main = AppHost.startApp();
        AppHost.addUser("13900000011", "rider");
        LoginManager.getInstance().login("13900000011", "123456", null);
        // the camera's video: its subtitle track tells the position each second, no fix at first
        Movie ride = MovieCreator.build(TestMedia.video(new File(main.getCacheDir(), "raw.mp4"), 6).getPath());
        TextTrackImpl gps = new TextTrackImpl();
        gps.getSubs().add(new TextTrackImpl.Line(0, 1000, "0.0 0.0 0.0"));
        gps.getSubs().add(new TextTrackImpl.Line(1000, 6000, "121.4737 31.2304 12.0"));
        ride.addTrack(gps);
        File video = new File(MediaCache.downloadedDir, "ride.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            new DefaultMp4Builder().build(ride).writeContainer(out.getChannel());
        }
        TestMedia.known(video, 6);

        // the album: select the video, share it
        main.findViewById(R.id.image_ablum).performClick();
        Activity album = AppHost.next(main, 5000);
        album.findViewById(R.id.text_select).performClick();
        GridView grid = (GridView) album.findViewById(R.id.grid_album);
        AppHost.runUntil(() -> grid.findViewById(R.id.image_item) != null, 5000);
        MediaFiles.clickItem(grid, 0);
        album.findViewById(R.id.btn_bottom_left).performClick();

        // the clip screen: the span, then the music picked from the device's tracks, then the clip
        music(new File(Environment.getExternalStorageDirectory(), "Music/tide.mp3"), 95);
        Activity clip = AppHost.next(album, 5000);
        assertTrue(clip instanceof LocalVideoClipActivity);
        clip.findViewById(R.id.bottom_right_layout).performClick();
        AppHost.run(500);
        View musicList = clip.findViewById(R.id.select_audio_gridview);
        assertTrue(AppHost.texts(musicList).contains("No music"));
        Intent toPicker = tapLocalMusic(clip, musicList);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(clip);
        Activity picker = AppHost.open(toPicker);
        ListView tracks = (ListView) picker.findViewById(R.id.list_music);
        assertEquals("tide\n", AppHost.texts(tracks));
        tracks.performItemClick(tracks.getChildAt(0), 0, 1);
        picker.findViewById(R.id.text_select_bottom).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(clip).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(clip);
        clip.findViewById(R.id.bottom_right_layout).performClick();
        Intent toPublish = AppHost.nextIntent(clip, 15000);
        File clipped = new File(toPublish.getData().getPath());
        assertEquals(new File(MediaCache.editedDir), clipped.getParentFile());
        Track sound = MovieCreator.build(clipped.getPath()).getTracks().get(2); // after the video and its subtitles, the clip's sound
        assertEquals("soun", sound.getHandler());
        assertEquals(6.0, sound.getSamples().size() * 1152 / 44100.0, 0.1);
        sound.close();
        TestMedia.known(clipped, 6);

        // the publish screen: the place of the first fix, its cover picked from the frames, title, category, upload
        Activity publish = AppHost.open(toPublish);
        AppHost.runUntil(() -> AppHost.texts(publish.findViewById(R.id.location_layout)).contains("上海市 上海市 黄浦区"), 5000);
        AppHost.runUntil(() -> ((ImageView) publish.findViewById(R.id.publish_image_cover)).getDrawable() != null, 5000);
        publish.findViewById(R.id.publish_image_cover).performClick();
        Intent toCover = AppHost.nextIntent(publish, 2000);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(publish);
        PickVideoCoverActivity cover = (PickVideoCoverActivity) AppHost.open(toCover);
        AppHost.run(1000);
        cover.onSeekRequested(4, true, 6); // the user drags the strip to 4 of 6
        cover.findViewById(R.id.text_select).performClick();
        assertTrue(cover.isFinishing());
        host.callActivityOnResume(publish);
        AppHost.run(200);
        android.graphics.Bitmap picked = ((android.graphics.drawable.BitmapDrawable)
                ((ImageView) publish.findViewById(R.id.publish_image_cover)).getDrawable()).getBitmap();
        assertEquals(640, picked.getWidth()); // the cover screen's frame, not the first thumbnail
        ((EditText) publish.findViewById(R.id.publish_video_des)).setText("Downhill");
        publish.findViewById(R.id.type_des).performClick();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof VideoCategoryDialog, 10000);
        VideoCategoryDialog categories = (VideoCategoryDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) categories.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        categories.onRightClick();
        assertEquals("Cycling", AppHost.texts(publish.findViewById(R.id.type_des)).trim());
        assertTrue(publish.findViewById(R.id.publish_btn).isEnabled());
        publish.findViewById(R.id.publish_btn).performClick();
        AppHost.run(200);
        ShadowDialog.getLatestDialog().findViewById(1).performClick(); // upload without Wi-Fi

        // the progress dialog, one main-thread task at a time, until the app goes home
        boolean progressShown = false;
        Intent home = null;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 20000; home == null && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) {
                Thread.sleep(5);
                looper.idleFor(Duration.ofMillis(10));
            } else {
                looper.runOneTask();
            }
            Dialog shown = ShadowDialog.getLatestDialog();
            progressShown |= AppHost.texts(shown.getWindow().getDecorView()).matches("(?s).*Uploading \\d+%.*");
            home = shadowOf(publish).getNextStartedActivity();
        }
        assertTrue(progressShown);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // home, as the single main screen gets it: the my page counts the video
        host.callActivityOnPause(main);
        host.callActivityOnNewIntent(main, home);
        host.callActivityOnResume(main);
        AppHost.runUntil(() -> main.findViewById(R.id.text_video_count) != null
                && AppHost.texts(main.findViewById(R.id.text_video_count)).contains("1"), 10000);
    }

    /**
     * In the music picker a second track tapped plays once its player is prepared; back on the clip
     * screen, leaving it releases the player of the picked music.
     */
    @Test
    public void aSecondTrackTappedPlaysAndLeavingTheClipReleasesItsMusic() throws Exception {
        AppHost.startApi();
        TestMedia.mediaProvider();
        Activity main = AppHost.startApp();
        File video = TestMedia.video(new File(MediaCache.downloadedDir, "ride.mp4"), 6);
        music(new File(Environment.getExternalStorageDirectory(), "Music/tide.mp3"), 95);
        music(new File(Environment.getExternalStorageDirectory(), "Music/wave.mp3"), 95);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95000, 0)); // the tracks' addresses
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // the clip screen as the album's share opens it (the album's bucket ids are static: the first test to open it fixes them)
        Activity clip = AppHost.open(new Intent(main, LocalVideoClipActivity.class).setData(Uri.fromFile(video)));
        clip.findViewById(R.id.bottom_right_layout).performClick();
        AppHost.run(500);
        View musicList = clip.findViewById(R.id.select_audio_gridview);
        Intent toPicker = tapLocalMusic(clip, musicList);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(clip);
        Activity picker = AppHost.open(toPicker);
        ListView tracks = (ListView) picker.findViewById(R.id.list_music);
        tracks.performItemClick(tracks.getChildAt(0), 0, 1);
        MediaPlayer preview = players.get(players.size() - 1);
        // a call in a wrong state puts the player in its error state, as a device's does (SILENT would ignore it)
        shadowOf(preview).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        AppHost.run(200);
        tracks.performItemClick(tracks.getChildAt(1), 1, 2);
        AppHost.run(200);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(preview).getState());
        picker.findViewById(R.id.text_select_bottom).performClick();
        assertEquals(shadowOf(picker).getResultIntent().getData(), shadowOf(preview).getSourceUri()); // the second track

        shadowOf(clip).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        host.callActivityOnResume(clip);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) clip.findViewById(R.id.surface)).getFakeSurfaceHolder();
        surface.getCallbacks().forEach(made -> made.surfaceCreated(surface)); // the device makes the video surface again
        AppHost.run(500);
        MediaPlayer music = players.get(players.size() - 1); // the clip screen's player of the picked track
        assertEquals(shadowOf(picker).getResultIntent().getData(), shadowOf(music).getSourceUri());
        assertTrue(music.isPlaying());
        clip.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(1).performClick(); // abandon the clip
        host.callActivityOnPause(clip);
        host.callActivityOnDestroy(clip);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    /** Taps "Local music" in the clip screen's music list, as a finger does; returns the picker's intent. */
    private static Intent tapLocalMusic(Activity clip, View musicList) {
        View local = ((android.view.ViewGroup) musicList).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        float x = local.getLeft() + local.getWidth() / 2f, y = local.getHeight() / 2f;
        musicList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        musicList.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return AppHost.nextIntent(clip, 2000);
    }

    /** An MP3 of silent frames (MPEG-1 layer III, 32 kbps, 44.1 kHz, mono: 104 bytes each, 1152 samples), known to the decoder. */
    private static File music(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        byte[] frame = new byte[104];
        frame[0] = (byte) 0xff;
        frame[1] = (byte) 0xfb;
        frame[2] = 0x10;
        frame[3] = (byte) 0xc0;
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            for (int i = 0; i < seconds * 44100 / 1152; i++) {
                out.write(frame);
            }
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(seconds * 1000));
        return file;
    }
}

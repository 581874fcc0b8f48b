package com.oblatix.sports.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.TestMedia;
import com.oblatix.sports.gallery.MediaFiles;
import com.oblatix.sports.video.upload.LocalVideoClipActivity;

/**
 * The local player job from the album: the gallery's page of a video opens the local album's
 * player (PlayerActivityS5 in this version; PlayerActivity is opened by the camera album), which
 * plays, pauses, seeks, hands the video to the clip screen to share, and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobTest {

    @Test
    public void albumVideoPlaysPausesSeeksSharesAndIsDeleted() throws Exception {
        TestMedia.mediaProvider();
        File video = TestMedia.video(new File(MediaFiles.downloadedFolder(), "ride.mp4"), 6);
        Activity album = MediaFiles.openAlbum();
        MediaFiles.clickItem((GridView) album.findViewById(R.id.grid_album), 0);
        Activity gallery = AppHost.next(album, 5000);
        AppHost.run(2000);
        View page = gallery.findViewById(R.id.gl_root_view);
        long t = SystemClock.uptimeMillis();
        int x = page.getWidth() / 2, y = page.getHeight() / 2;
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Activity player = AppHost.next(gallery, 5000);

        AppHost.surfaceMade(player);
        MediaPlayer media = ReflectionHelpers.getField(player, "mediaPlayer");
        assertTrue(media.isPlaying());
        player.findViewById(R.id.btn_play).performClick();
        assertFalse(media.isPlaying());
        player.findViewById(R.id.btn_play).performClick();
        assertTrue(media.isPlaying());
        assertTrue(media.getCurrentPosition() < 2000);
        View seek = player.findViewById(R.id.seek_bar); // a tap at three quarters of the bar seeks there
        float at = seek.getWidth() * 3 / 4f;
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at, seek.getHeight() / 2f, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at, seek.getHeight() / 2f, 0));
        AppHost.run(50); // the player seeks in its own time
        assertTrue(String.valueOf(media.getCurrentPosition()), media.getCurrentPosition() > 3000);

        player.findViewById(R.id.btn_bottom_left).performClick(); // share: to the clip screen
        Intent clip = shadowOf(player).getNextStartedActivity();
        assertEquals(LocalVideoClipActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals(video.getPath(), clip.getData().getPath());

        player.findViewById(R.id.btn_bottom_right).performClick();
        AppHost.run(200);
        AppHost.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), player.getString(R.string.ok));
        AppHost.runUntil(() -> !video.exists(), 5000);
    }
}

package com.oblatix.sports.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.TestMedia;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.gallery.StickyGridAdapter;
import com.oblatix.sports.widget.ClipVideoProgress;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * A camera video played and clipped: on the camera's LAN the album opens its video in the S5 player,
 * whose clip button opens the clip screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityS5Test {
    private static final String FOLDER = "http://127.0.0.1/DCIM/100OBLATIX/";

    @After
    public void tearDown() {
        CameraHost.stop();
    }

    @Test
    public void playsAndClipsACameraVideo() throws Exception {
        TestMedia.mediaProvider();
        CameraHost.startCamera();
        // the camera's own video of 8 s and its copy for the phone, as the phone's decoder reads them
        for (String name : new String[] { "EZVZ0003.MP4", "EZVZ0003_THM.MP4" }) {
            TestMedia.known(FOLDER + name, 8);
        }
        CameraHost.joinCameraWifi(false);
        Activity camera = CameraHost.openCamera(S5CameraActivity.class, R.id.camera_param_text);
        camera.findViewById(R.id.btn_album).performClick();
        Activity album = AppHost.next(camera, 10000);
        assertTrue(String.valueOf(album), album instanceof CameraAlbum);
        GridView grid = (GridView) album.findViewById(R.id.grid_album);
        AppHost.runUntil(() -> grid.getChildCount() > 3, 15000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            int at = grid.getPositionForView(cell);
            Object item = grid.getAdapter().getItem(at);
            if (cell.findViewById(R.id.image_item) != null && ((StickyGridAdapter.GridItem) item).fileType == 1) {
                grid.performItemClick(cell, at, grid.getItemIdAtPosition(at));
            }
        }
        AppHost.run(500);
        PhotoViewFragment page = (PhotoViewFragment) ((FragmentActivity) album).getSupportFragmentManager()
                .findFragmentById(R.id.empty_frame);
        page.getView().findViewById(R.id.text_count).performClick(); // the video's play button
        Activity player = AppHost.next(album, 10000);
        assertTrue(String.valueOf(player), player instanceof PlayerActivityS5);
        AppHost.surfaceMade(player);
        MediaPlayer media = ReflectionHelpers.getField(player, "mediaPlayer");
        assertTrue(media.isPlaying());
        assertEquals(FOLDER + "EZVZ0003_THM.MP4", ReflectionHelpers.getField(player, "filePath"));
        assertEquals("00:00:08", ((TextView) player.findViewById(R.id.total_time)).getText().toString());

        player.findViewById(R.id.btn_clip).performClick();
        Activity clip = AppHost.next(player, 10000);
        assertTrue(String.valueOf(clip), clip instanceof ClipCameraVideo);
        AppHost.surfaceMade(clip);
        // the clip's bounds: each handle dragged a second in (the strip spans the length that the camera's
        // file tells; the clip takes whole seconds, so the left one goes to the pixel at or past 1 s)
        ClipVideoProgress bounds = (ClipVideoProgress) clip.findViewById(R.id.clip_control);
        int width = ReflectionHelpers.getField(bounds, "totalWidth");
        int seconds = ReflectionHelpers.getField(bounds, "videoDuration");
        drag(bounds, "leftHandleRect", (width + seconds - 1) / seconds);
        drag(bounds, "rightHandleRect", -width / seconds);
        assertEquals(1, bounds.getCurrentLeftHandlePos() / 1000);
        assertEquals(7, bounds.getCurrentRightHandlePos() / 1000);
        assertEquals(6, bounds.getCurrentEditTime() / 1000);
        clip.findViewById(R.id.text_select).performClick(); // done
        ShadowDialog.getLatestDialog().findViewById(0).performClick(); // the whole file
        AppHost.runUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .startsWith(clip.getString(R.string.download_finish)), 10000);
        File out = new File(MediaCache.downloadedDir).listFiles()[0];
        Track track = MovieCreator.build(out.getPath()).getTracks().get(0);
        assertEquals(6 * 25, track.getSamples().size()); // 1 s to 7 s
        track.close();
    }

    /**
     * A finger drags the handle dx to the right; then the strip's next frame works out the span
     * (its drawing is left out: Robolectric's plain canvas refuses the strip's empty mask rects).
     */
    private static void drag(View view, String handle, int dx) {
        Rect at = ReflectionHelpers.getField(view, handle);
        int x = at.centerX();
        int y = at.centerY();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        ReflectionHelpers.callInstanceMethod(view, "updateEditTimes");
    }
}

package com.oblatix.sports.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.TestMedia;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.gallery.StickyGridAdapter;
import com.oblatix.sports.widget.ClipVideoProgress;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.camera.CameraServer;

/**
 * A camera video recorded with a highlight, played and clipped: on the camera's LAN the S5 screen
 * records, the album opens the video in the S5 player, whose clip button opens the clip screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityS5Test {
    private static final String FOLDER = "http://127.0.0.1/DCIM/100OBLATIX/";

    @After
    public void tearDown() {
        CameraHost.stop();
    }

    @Test
    public void recordsAHighlightThenPlaysAndClipsTheVideo() throws Exception {
        TestMedia.mediaProvider();
        CameraHost.startCamera();
        // the recording (after the card's two photos and video) of 6 s and its copy for the phone, as the
        // phone's decoder reads them
        for (String name : new String[] { "EZVZ0004.MP4", "EZVZ0004_THM.MP4" }) {
            TestMedia.known(FOLDER + name, 6);
        }
        CameraHost.joinCameraWifi(false);
        Activity camera = CameraHost.openCamera(S5CameraActivity.class, R.id.camera_param_text);
        // 6 s recorded, the highlight tapped 2 s in (the camera counts by the wall clock)
        View capture = camera.findViewById(R.id.btn_capture);
        View highlight = camera.findViewById(R.id.btn_high_light);
        ImageView albumButton = (ImageView) camera.findViewById(R.id.btn_album);
        Drawable thumbnail = albumButton.getDrawable();
        AppHost.runUntil(capture::isEnabled, 10000);
        capture.performClick();
        AppHost.runUntil(() -> "record".equals(CameraServer.setting("App_Status")), 10000);
        long started = System.currentTimeMillis();
        AppHost.runUntil(() -> highlight.getVisibility() == View.VISIBLE && System.currentTimeMillis() > started + 2200, 10000);
        highlight.performClick();
        AppHost.runUntil(() -> capture.isEnabled() && System.currentTimeMillis() > started + 6200, 10000);
        capture.performClick();
        // the album button shows the recording once the screen has it
        AppHost.runUntil(() -> albumButton.getVisibility() == View.VISIBLE && albumButton.getDrawable() != thumbnail, 10000);
        albumButton.performClick();
        Activity album = AppHost.next(camera, 10000);
        assertTrue(String.valueOf(album), album instanceof CameraAlbum);
        // the recording's cell counts its mark
        GridView grid = (GridView) album.findViewById(R.id.grid_album);
        int[] at = {-1};
        AppHost.runUntil(() -> {
            List<View> cells = CameraHost.albumCells(album);
            for (int i = 0; i < cells.size(); i++) {
                Object item = grid.getAdapter().getItem(grid.getPositionForView(cells.get(i)));
                if (((StickyGridAdapter.GridItem) item).fileName.startsWith("EZVZ0004")) {
                    at[0] = i;
                }
            }
            return at[0] >= 0 && cells.get(at[0]).findViewById(R.id.text_tag_count).getVisibility() == View.VISIBLE;
        }, 15000);
        TextView marks = (TextView) CameraHost.albumCells(album).get(at[0]).findViewById(R.id.text_tag_count);
        assertEquals("1", marks.getText().toString());
        CameraHost.tapAlbumCell(album, at[0]);
        AppHost.run(500);
        PhotoViewFragment page = (PhotoViewFragment) ((FragmentActivity) album).getSupportFragmentManager()
                .findFragmentById(R.id.empty_frame);
        page.getView().findViewById(R.id.text_count).performClick(); // the video's play button
        Activity player = AppHost.next(album, 10000);
        assertTrue(String.valueOf(player), player instanceof PlayerActivityS5);
        AppHost.surfaceMade(player);
        MediaPlayer media = ReflectionHelpers.getField(player, "mediaPlayer");
        assertTrue(media.isPlaying());
        assertEquals(FOLDER + "EZVZ0004_THM.MP4", ReflectionHelpers.getField(player, "filePath"));
        assertEquals("00:00:06", ((TextView) player.findViewById(R.id.total_time)).getText().toString());

        player.findViewById(R.id.btn_clip).performClick();
        Activity clip = AppHost.next(player, 10000);
        assertTrue(String.valueOf(clip), clip instanceof ClipCameraVideo);
        AppHost.surfaceMade(clip);
        // the strip marks the highlight's second
        ClipVideoProgress bounds = (ClipVideoProgress) clip.findViewById(R.id.clip_control);
        assertArrayEquals(new int[] {2}, ReflectionHelpers.getField(bounds, "tagPositions"));
        // the clip's bounds: each handle dragged a second in (the strip spans the length that the camera's
        // file tells; the clip takes whole seconds, so the left one goes to the pixel at or past 1 s)
        int width = ReflectionHelpers.getField(bounds, "totalWidth");
        int seconds = ReflectionHelpers.getField(bounds, "videoDuration");
        drag(bounds, "leftHandleRect", (width + seconds - 1) / seconds);
        drag(bounds, "rightHandleRect", -width / seconds);
        assertEquals(1, bounds.getCurrentLeftHandlePos() / 1000);
        assertEquals(5, bounds.getCurrentRightHandlePos() / 1000);
        assertEquals(4, bounds.getCurrentEditTime() / 1000);
        clip.findViewById(R.id.text_select).performClick(); // done
        ShadowDialog.getLatestDialog().findViewById(0).performClick(); // the whole file
        AppHost.runUntil(() -> AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .startsWith(clip.getString(R.string.download_finish)), 10000);
        File out = new File(MediaCache.downloadedDir).listFiles()[0];
        Track track = MovieCreator.build(out.getPath()).getTracks().get(0);
        assertEquals(4 * 25, track.getSamples().size()); // 1 s to 5 s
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

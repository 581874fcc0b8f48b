/*
 * Robolectric test of the gallery's photo page opened from the local album. It writes a video and
 * two photos dated three days, one day and zero days back, opens album item 0 and waits for the
 * title to read today's label. It checks that the photo's info dialog has a Pixels row. It then
 * swipes left twice, each time waiting for the title to change, and checks the video's info dialog
 * for "00:00:03", "64x48", "10P" and the formatted file size.
 */
package com.oblatix.gallery.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.data.MediaCache;
import com.oblatix.sports.gallery.MediaFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The gallery's photo page opened from the local album: paging, and a photo's and a video's details. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPageJobTest {

    /** A quick leftward swipe across the page, as a finger pages to the next item. */
    static void swipeLeft(View view) {
        // All events share down time t and are stamped at offsets from it, so the whole gesture
        // lasts 60 ms, quick like a flick.
        long t = SystemClock.uptimeMillis();
        int y = view.getHeight() / 2;
        // With width 1000 the finger goes down at x 750, and the five moves take it to 650, 550,
        // 450, 350 and 250. The up event also lands at 750 - 500 = 250.
        int x = view.getWidth() * 3 / 4;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    x - i * view.getWidth() / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP,
                x - view.getWidth() / 2, y, 0));
    }

    @Test
    public void photoPagesToTheNextAndAVideoShowsItsSizeAndLength() throws Exception {
        File dir = MediaFiles.downloadedFolder();
        long now = System.currentTimeMillis();
        File video = MediaFiles.video(dir, "clip.mp4", 3, now - 3 * MediaFiles.DAY);
        MediaFiles.photo(dir, "second.jpg", Color.GREEN, now - MediaFiles.DAY);
        MediaFiles.photo(dir, "first.jpg", Color.BLUE, now);
        Activity album = MediaFiles.openAlbum();
        MediaFiles.clickItem((GridView) album.findViewById(R.id.grid_album), 0);
        Activity gallery = AppHost.next(album, 5000);
        final TextView title = (TextView) gallery.findViewById(R.id.text_title);
        final String today = gallery.getString(R.string.today);
        // The title must first read today's label, which matches first.jpg, the item dated now.
        AppHost.runUntil(() -> title.getText().toString().equals(today), 5000);
        // a photo's details have its pixels row
        gallery.findViewById(R.id.media_info_btn).performClick();
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Pixels\n"));
        ShadowDialog.getLatestDialog().dismiss();

        View page = gallery.findViewById(R.id.gl_root_view);
        swipeLeft(page);
        // After the first swipe the title must be non-empty and no longer today's label; that text
        // is kept so the next swipe can be detected.
        AppHost.runUntil(() -> title.getText().length() > 0 && !title.getText().toString().equals(today), 5000);
        final String second = title.getText().toString();
        swipeLeft(page);
        // The second swipe counts as done once the title differs from the one the first swipe
        // showed.
        AppHost.runUntil(() -> !title.getText().toString().equals(second), 5000);

        gallery.findViewById(R.id.media_info_btn).performClick();
        String info = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // texts() ends every visible text with a newline, so this string means the length and the
        // size are shown in consecutive views.
        assertTrue(info, info.contains("00:00:03\n64x48\n"));
        assertTrue(info, info.contains("10P"));
        // The expected size comes from the same MediaCache formatter the app uses, so its units
        // and format match whatever the app shows.
        assertTrue(info, info.contains(MediaCache.getInstance().formatSize(gallery, video.length())));
    }
}

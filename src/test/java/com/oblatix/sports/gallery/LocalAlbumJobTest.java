/*
 * Writes two photos and a video with chosen file times into the downloaded folder and opens the
 * album through the workshop tab. It checks the date headers, then selects the two newest items
 * and confirms their deletion. The test passes when only the oldest photo remains, both on disk
 * and in the grid.
 */
package com.oblatix.sports.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.GridView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The local album from the workshop tab: photos and videos by date, and deleting a selection. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumJobTest {

    @Test
    public void albumListsByDateAndDeletesTheSelection() throws Exception {
        final File dir = MediaFiles.downloadedFolder();
        long now = System.currentTimeMillis();
        // The old photo and the video are two days back and one second apart, and the new photo is
        // at now. This gives two date groups, so two headers, with the newest group first.
        MediaFiles.photo(dir, "old.jpg", Color.RED, now - 2 * MediaFiles.DAY);
        MediaFiles.video(dir, "clip.mp4", 2, now - 2 * MediaFiles.DAY + 1000);
        MediaFiles.photo(dir, "new.jpg", Color.BLUE, now);

        Activity album = MediaFiles.openAlbum();
        final GridView grid = (GridView) album.findViewById(R.id.grid_album);
        // The thumbnails arrive over time, so the test waits until all three cells hold a bitmap.
        AppHost.runUntil(() -> MediaFiles.thumbnails(grid) == 3, 10000);
        String[] headers = AppHost.texts(grid).split("\n");
        assertEquals(2, headers.length);
        assertEquals(album.getString(R.string.just_now), headers[0]);

        // select mode, then the two newest: the photo of today and the video of two days ago
        album.findViewById(R.id.text_select).performClick();
        MediaFiles.clickItem(grid, 0);
        MediaFiles.clickItem(grid, 1);
        assertTrue(AppHost.texts(album.findViewById(R.id.topbar)).contains(
                album.getString(R.string.selcet_count, 2)));
        album.findViewById(R.id.btn_bottom_right).performClick();
        // The dialog's view with id 1 is pressed to confirm; LocalAlbumRulesTest presses id 0 and
        // the files stay.
        ShadowDialog.getLatestDialog().findViewById(1).performClick();

        // The test waits on both the folder and the grid, so the exact listing is checked only
        // after the delete has fully gone through.
        AppHost.runUntil(() -> dir.list().length == 1 && MediaFiles.thumbnails(grid) == 1, 10000);
        assertArrayEquals(new String[]{"old.jpg"}, dir.list());
    }
}

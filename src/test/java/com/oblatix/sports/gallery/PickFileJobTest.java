package com.oblatix.sports.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.data.ImageFilterCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The picker as the image upload screen asks for photos (file_type 2): the photos picked go back
 * to that screen, which shows them and asks again with them still chosen. Nothing on the way from
 * the app's start opens either screen, so the picker starts from the caller's own intent.
 */
@RunWith(RobolectricTestRunner.class)
public class PickFileJobTest {

    @Test
    public void pickedPhotosGoBackToTheUploadScreen() throws Exception {
        File dir = MediaFiles.downloadedFolder();
        long now = System.currentTimeMillis();
        File older = MediaFiles.photo(dir, "older.jpg", Color.RED, now - 2000);
        File newer = MediaFiles.photo(dir, "newer.jpg", Color.GREEN, now - 1000);
        MediaFiles.photo(dir, "oldest.jpg", Color.BLUE, now - 3000);
        MediaFiles.video(dir, "clip.mp4", 1, now);
        AppHost.startApi();
        Activity main = AppHost.startApp();
        Activity picker = AppHost.open(new Intent(main, PickFileActivity.class).putExtra("file_type", 2));

        // photos only, newest first
        GridView grid = (GridView) picker.findViewById(R.id.grid);
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals("2", ((TextView) picker.findViewById(R.id.text_count)).getText().toString());
        picker.findViewById(R.id.btn_next).performClick();

        Activity upload = AppHost.next(picker, 3000);
        assertEquals(newer.getPath(), ImageFilterCacheManager.getInstance().getItems().get(0).name);
        assertEquals(older.getPath(), ImageFilterCacheManager.getInstance().getItems().get(1).name);
        RecyclerView cells = (RecyclerView) upload.findViewById(R.id.recycler_view);
        assertEquals(3, cells.getChildCount()); // the two photos and the add cell
        for (int i = 0; i < 2; i++) {
            ImageView image = cells.getChildAt(i).findViewById(R.id.image_item);
            assertTrue(image.getDrawable() instanceof BitmapDrawable);
        }

        // asking again: the picker opens with the two still chosen
        cells.getChildAt(2).findViewById(R.id.image_item).performClick();
        Activity again = AppHost.next(upload, 3000);
        assertEquals("2", ((TextView) again.findViewById(R.id.text_count)).getText().toString());

        // a third photo added to them: each cell shows its own photo
        grid = (GridView) again.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        again.findViewById(R.id.btn_next).performClick();
        cells = (RecyclerView) AppHost.next(again, 3000).findViewById(R.id.recycler_view);
        int[] colours = {Color.GREEN, Color.RED, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) cells.getChildAt(i).findViewById(R.id.image_item)).getDrawable()).getBitmap();
            assertNotNull("cell " + i + " shows no picture", shown);
            // the photo's colour, give or take the JPEG's rounding
            assertEquals(colours[i] & 0xf0f0f0, shown.getPixel(0, 0) & 0xf0f0f0);
        }
    }
}

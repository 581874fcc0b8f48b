/*
 * Drives the whole app under Robolectric. It starts the API through AppHost, registers
 * MediaProvider under "media" and writes a 400x300 JPEG into a folder under external storage. It
 * then goes from the main screen to the album, taps the first image cell and opens the gallery's
 * edit button. It checks that the edit intent names PGEditActivity, opens that activity, waits for
 * its progress view to stop showing and taps save. Finally it hands the editor's result back to
 * the gallery and expects ShareImageActivity to start with the photo's own path.
 */
package com.oblatix.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.android.providers.media.MediaProvider;
import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.app.ShareImageActivity;

import us.renbenix.edit.sdk.PGEditActivity;

/** The photo viewer's edit button, from the app's start: the editor opens, and its result comes back here. */
@RunWith(RobolectricTestRunner.class)
public class GalleryEditTest {

    @Test
    public void theViewersEditOpensTheEditorAndGetsTheUnchangedPhotoBack() throws Exception {
        AppHost.startApi();
        // Registering under the authority "media" makes content queries for that authority reach
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File dir = new File(Environment.getExternalStorageDirectory(), "oblatix/\u5df2\u4e0b\u8f7d");
        dir.mkdirs();
        File photo = new File(dir, "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank bitmap compressed at quality 90 is enough, because only a readable JPEG file
            // is needed, not its content.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity main = AppHost.startApp();
        main.findViewById(R.id.image_ablum).performClick();
        Activity album = AppHost.next(main, 5000);
        AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.grid_album);
        // This waits up to 5 s of wall time until the grid holds an image_item cell; only then is
        // there a cell to click.
        AppHost.runUntil(() -> grid.findViewById(R.id.image_item) != null, 5000);
        View cell = grid.findViewById(R.id.image_item);
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
        Activity gallery = AppHost.next(album, 5000);

        gallery.findViewById(R.id.btn_bottom_left).performClick();
        Intent request = AppHost.nextIntent(gallery, 10000);
        assertEquals(PGEditActivity.class.getName(), request.getComponent().getClassName());
        Activity edit = AppHost.open(request);
        AppHost.runUntil(() -> edit.findViewById(R.id.pg_sdk_edit_progress).getVisibility() != View.VISIBLE, 10000);
        edit.findViewById(R.id.pg_sdk_edit_save).performClick();

        // Robolectric does not pass results between activities built separately, so the editor's
        // result code and intent are handed to the gallery by hand.
        shadowOf(gallery).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        // Saving without changes must return the original file's path, not a new copy.
        assertEquals(photo.getPath(), share.getStringExtra("image_path"));
    }
}

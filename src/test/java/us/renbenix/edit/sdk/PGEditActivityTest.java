package us.renbenix.edit.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.android.providers.media.MediaProvider;
import com.oblatix.gallery.data.MediaConstants;
import com.oblatix.sports.AppHost;
import com.oblatix.sports.R;
import com.oblatix.sports.app.ShareImageActivity;

import us.renbenix.edit.sdk.base.PGEditSDK;
import us.renbenix.edit.sdk.base.view.PGEditCompareGLSurfaceView;
import us.renbenix.edit.sdk.base.widget.LinearHoriScrollView;

/**
 * The photo editor from the app's start: local album, a photo pressed long, the bottom bar's left
 * button (a photo's edit), the edit screen. The app ships no effect licence, so every menu
 * (effect, light, crop, rotate, frame, lighting, tilt-shift) stays locked and no step beyond the
 * photo can be made: the jobs run up to that lock.
 */
@RunWith(RobolectricTestRunner.class)
public class PGEditActivityTest {
    private File photo;
    private byte[] original;
    private Activity album;
    private Intent request;
    private Activity edit;

    @Before
    public void openEditor() throws Exception {
        AppHost.startApi();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The album's bucket ids are static, fixed under the storage of the first test that read
        // them (the host keeps static state between tests): storage is pointed back at it.
        Field root = MediaConstants.class.getDeclaredField("ROOT");
        root.setAccessible(true);
        ShadowEnvironment.setExternalStorageDirectory(Paths.get((String) root.get(null)).getParent());
        File dir = new File(Environment.getExternalStorageDirectory(), "oblatix/\u5df2\u4e0b\u8f7d");
        dir.mkdirs();
        photo = new File(dir, "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        original = Files.readAllBytes(photo.toPath());

        Activity main = AppHost.startApp();
        main.findViewById(R.id.image_ablum).performClick();
        album = AppHost.next(main, 5000);
        AdapterView<?> grid = (AdapterView<?>) album.findViewById(R.id.grid_album);
        AppHost.runUntil(() -> grid.findViewById(R.id.image_item) != null, 5000);
        View cell = grid.findViewById(R.id.image_item);
        grid.getOnItemLongClickListener().onItemLongClick(grid, cell, grid.getPositionForView(cell), 0);
        album.findViewById(R.id.btn_bottom_left).performClick();
        request = AppHost.nextIntent(album, 10000);
        edit = AppHost.open(request);
        AppHost.runUntil(() -> edit.findViewById(R.id.pg_sdk_edit_progress).getVisibility() != View.VISIBLE, 10000);
    }

    /** The edit screen's result, handed back to the album that asked for it. */
    private Intent albumReceivesResult() {
        assertTrue(edit.isFinishing());
        shadowOf(album).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppHost.run(100);
        return shadowOf(album).getNextStartedActivity();
    }

    @Test
    public void opensWithThePhotoAndItsMenusLockedWithoutALicence() {
        PGEditCompareGLSurfaceView compare = (PGEditCompareGLSurfaceView) edit.findViewById(R.id.pg_sdk_edit_compare);
        Bitmap shown = ((BitmapDrawable) compare.getImageView().getDrawable()).getBitmap();
        assertEquals(400, shown.getWidth());
        assertEquals(300, shown.getHeight());

        // No menu to choose an effect, its strength, a crop or a turn: each is a licensed function.
        LinearHoriScrollView menus = (LinearHoriScrollView) edit.findViewById(R.id.pg_sdk_edit_first_menu);
        assertEquals(0, menus.getLinearContainer().getChildCount());
        // The photo is the only step: neither back nor forward.
        assertFalse(edit.findViewById(R.id.pg_sdk_edit_last).isEnabled());
        assertFalse(edit.findViewById(R.id.pg_sdk_edit_next).isEnabled());
    }

    @Test
    public void savingTheUnchangedPhotoHandsTheAlbumItsOwnPhoto() throws Exception {
        String output = request.getStringExtra("output_file");
        edit.findViewById(R.id.pg_sdk_edit_save).performClick();
        AppHost.run(100);

        assertEquals(PGEditSDK.PG_EDIT_SDK_RESULT_CODE_NOT_CHANGED, shadowOf(edit).getResultCode());
        Intent share = albumReceivesResult();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(photo.getPath(), share.getStringExtra("image_path"));
        assertFalse(new File(output).exists());
    }

    @Test
    public void quittingTheUnchangedPhotoAsksNothingAndLeavesItAsItWas() throws Exception {
        edit.findViewById(R.id.pg_sdk_edit_quit).performClick();
        AppHost.run(100);

        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked == null || !asked.isShowing());
        assertEquals(PGEditSDK.PG_EDIT_SDK_RESULT_CODE_CANCEL, shadowOf(edit).getResultCode());
        assertNull(albumReceivesResult());
        assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
    }
}

/*
 * Tests the edit SDK's entry points on their own, under a plain Application rather than the app's.
 * One test starts an edit of a source photo that does not exist and checks that the caller starts
 * no activity. The other writes a JPEG and hands handleEditResult a result intent naming it as
 * output_file, then checks the photo path and thumbnail the caller gets back, and what it gets
 * when the intent names no file.
 */
package us.renbenix.edit.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.oblatix.sports.AppHost;

import us.renbenix.edit.sdk.base.PGEditResult;
import us.renbenix.edit.sdk.base.PGEditSDK;

/** Starting an edit of a photo that is gone, and how a caller reads the editor's result. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PGEditSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aMissingPhotoOpensNoEditScreen() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK is set up with the plain application before startEdit, which gets the editor
        // activity class, a missing source path and an output path.
        PGEditSDK.instance().initSDK(app);
        PGEditSDK.instance().startEdit(caller, PGEditActivity.class, new File(app.getFilesDir(), "gone.jpg").getPath(),
                new File(app.getFilesDir(), "out.jpg").getPath());

        assertNull(AppHost.nextIntent(caller, 2000));
    }

    @Test
    public void theResultCarriesTheSavedPhotoWithAnUprightThumbnailOrNothing() throws Exception {
        File saved = new File(app.getFilesDir(), "saved.jpg");
        try (FileOutputStream out = new FileOutputStream(saved)) {
            Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(saved.getPath());
        // EXIF orientation ROTATE_90 makes the stored 1000×800 image an upright 800×1000 portrait.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        PGEditResult result = PGEditSDK.instance().handleEditResult(new Intent().putExtra("output_file", saved.getPath()));
        assertEquals(saved.getPath(), result.getReturnPhotoPath());
        // 400×500 is the upright 800×1000 at half scale, so the thumbnail follows the EXIF turn
        // rather than the stored 1000×800 pixels.
        assertEquals(400, result.getThumbNail().getWidth());
        assertEquals(500, result.getThumbNail().getHeight());

        // An intent without output_file still yields a result, with a null path and a null
        // thumbnail.
        PGEditResult none = PGEditSDK.instance().handleEditResult(new Intent());
        assertNull(none.getReturnPhotoPath());
        assertNull(none.getThumbNail());
    }
}

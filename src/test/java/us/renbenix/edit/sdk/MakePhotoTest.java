/*
 * Renders edited photos through EditRendererHolder and MakePhotoProcess and checks the files that
 * result. photo writes a 400x300 JPEG with a red left half and a blue right half. make builds a
 * new holder, calls initSdk and renders the bean's settings from the input path to the output
 * path. The shared done callback marks success or error in result, and the assertions read result
 * straight after renderToImage returns. The tests cover a crop with a turn, an effect refused
 * without a licence, and the source EXIF carried into a gallery save.
 */
package us.renbenix.edit.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import us.renbenix.androidsdk.PGRect;
import us.renbenix.edit.sdk.base.bean.MakePhotoBean;
import us.renbenix.edit.sdk.base.bean.PGExifInfo;
import us.renbenix.edit.sdk.base.utils.Exif;
import us.renbenix.edit.sdk.base.manager.EditRendererHolder;
import us.renbenix.edit.sdk.base.rendererMethod.MakePhotoProcess;
import us.renbenix.edit.sdk.base.rendererMethod.SuccessCallback;

/** Making an edited photo file: crop and turn through the renderer, and the licence's lock on effects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MakePhotoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test method, so both flags start false in every
     * test.
     */
    private final boolean[] result = new boolean[2];
    /** The render's answer, kept in result: [0] written, [1] refused. */
    private final SuccessCallback done = new SuccessCallback() {
        @Override
        public void onSuccess() {
            result[0] = true;
        }

        @Override
        public void onError() {
            result[1] = true;
        }
    };

    private String photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        // The two colours split the image at x=200, so a crop to the left half keeps only red.
        canvas.drawRect(0, 0, 200, 300, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(200, 0, 400, 300, paint);
        File file = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getPath();
    }

    private void make(String in, String out, MakePhotoBean bean) {
        EditRendererHolder holder = new EditRendererHolder(app);
        holder.initSdk();
        holder.renderToImage(MakePhotoProcess.createFromExif(in, out, bean, 95, done, null, null));
    }

    @Test
    public void cropAndTurnAreWrittenToTheOutputFile() throws Exception {
        MakePhotoBean bean = new MakePhotoBean();
        bean.setGpuCmd("Effect=Normal");
        // The rect covers the left half: half of 400 gives a 200 px width, with the full 300 px
        // height.
        bean.setPGRect(new PGRect(0f, 0f, 0.5f, 1f));
        bean.setRotate(90);
        String out = new File(app.getFilesDir(), "out.jpg").getPath();
        make(photo(), out, bean);

        assertTrue(result[0]);
        Bitmap made = BitmapFactory.decodeFile(out);
        assertEquals(300, made.getWidth());
        // The left half (200x300) turned a quarter: neither the crop nor the turn alone gives 300x200.
        assertEquals(200, made.getHeight());
    }

    @Test
    public void anEffectIsRefusedWithoutALicenceAndNothingIsWritten() throws Exception {
        MakePhotoBean bean = new MakePhotoBean();
        // Basic_Warm is an effect from the installed package. With no licence set up, the render
        // must report an error.
        bean.setGpuCmd("Effect=Basic_Warm");
        File out = new File(app.getFilesDir(), "warm.jpg");
        make(photo(), out.getPath(), bean);

        assertTrue(result[1]);
        assertFalse(result[0]);
        // The output file must not exist after a refusal, not even as an empty file.
        assertFalse(out.exists());
    }

    @Test
    public void theSavedPhotoKeepsTheSourceExifWithItsTurnUndone() throws Exception {
        String in = photo();
        ExifInterface source = new ExifInterface(in);
        source.setAttribute(ExifInterface.TAG_MAKE, "Oblatix");
        // The source claims a quarter turn in its EXIF. The saved file must not carry this over,
        // because the turn is applied to the pixels.
        source.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        source.saveAttributes();

        // As the editor saves a changed photo: the source's EXIF with orientation 0, then the gallery.
        PGExifInfo exif = new PGExifInfo(Exif.readExif(in));
        exif.setOrientation(0);
        MakePhotoBean bean = new MakePhotoBean();
        bean.setGpuCmd("Effect=Normal");
        bean.setRotate(90);
        String out = new File(app.getFilesDir(), "saved.jpg").getPath();
        EditRendererHolder holder = new EditRendererHolder(app);
        holder.initSdk();
        // Unlike make, this goes through createForGallery, which also takes the time, the prepared
        // EXIF bytes and a temporary file path.
        holder.renderToImage(MakePhotoProcess.createForGallery(in, out, bean, 95, done, System.currentTimeMillis(), exif.getExifData(), new File(app.getFilesDir(), "tmp.jpg").getPath(), app));

        assertTrue(result[0]);
        ExifInterface saved = new ExifInterface(out);
        assertEquals("Oblatix", saved.getAttribute(ExifInterface.TAG_MAKE));
        // ORIENTATION_NORMAL shows the orientation 0 set above was written as normal, in place of
        // the source's 90.
        assertEquals(ExifInterface.ORIENTATION_NORMAL, saved.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
        // A width of 300 from the 400x300 source shows that the bean's 90-degree turn was applied
        // to the pixels.
        assertEquals(300, BitmapFactory.decodeFile(out).getWidth());
    }
}

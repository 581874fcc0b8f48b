/*
 * A renderer action that reads the finished image from the engine into a colour buffer and wraps
 * it in an ARGB_8888 Bitmap for the callback. It then calls getMakedImage2Screen with origin 0,0
 * and the width and height stored at construction.
 */
package us.renbenix.edit.sdk.core;

import android.graphics.Bitmap;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.androidsdk.PGRendererMethod;

class ImageExportRenderer extends PGRendererMethod {

    final PGEditCoreAPI api;
    final IPGEditCallback callback;
    final int width;
    final int height;

    ImageExportRenderer(PGEditCoreAPI core, IPGEditCallback callback,
                        int width, int height) {
        this.api = core;
        this.callback = callback;
        this.width = width;
        this.height = height;
    }

    @Override
    public void rendererAction() {
        PGColorBuffer buffer = getMakedImage2Buffer();
        // The callback is not null-checked here, so it must be non-null. A missing buffer reports
        // -1 with null data and skips the screen step.
        if (buffer == null) {
            this.callback.onEditFinish(-1, null);
            return;
        }

        Bitmap resultBitmap = Bitmap.createBitmap(buffer.getColorBuffer(), buffer.getImageWidth(),
                buffer.getImageHeight(), Bitmap.Config.ARGB_8888);

        this.callback.onEditFinish(0, resultBitmap);

        // This runs after the callback has received the bitmap.
        getMakedImage2Screen(0, 0, 0, this.width, this.height);
    }
}

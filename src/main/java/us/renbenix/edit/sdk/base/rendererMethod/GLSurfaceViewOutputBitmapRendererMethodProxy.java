/*
 * Makes no input or effect changes, so a pass only reads the renderer's current result.
 * produceOutput copies that result into a new ARGB_8888 bitmap, hands it to a BitmapCallback, and
 * then draws it to the screen at the view size.
 */
package us.renbenix.edit.sdk.base.rendererMethod;

import android.graphics.Bitmap;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class GLSurfaceViewOutputBitmapRendererMethodProxy extends BaseRendererMethodProxy {
    private static final String TAG = GLSurfaceViewOutputBitmapRendererMethodProxy.class.getSimpleName();
    private int viewWidth;
    private int viewHeight;

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    @Override
    public boolean applyEffect() {
        return true;
    }

    @Override
    public boolean loadInput() {
        return true;
    }

    @Override
    public void produceOutput() {
        PGColorBuffer pgColorBuffer = rendererMethod.getMakedImage2Buffer();
        if (pgColorBuffer == null) {
            if (callback != null) {
                callback.onError();
            }
            SdkLog.log(TAG, "pgColorBuffer is null");
        } else {
            Bitmap newBitmap = Bitmap.createBitmap(pgColorBuffer.getColorBuffer(),
                    pgColorBuffer.getImageWidth(),
                    pgColorBuffer.getImageHeight(), Bitmap.Config.ARGB_8888);
            if (callback != null) {
                ((BitmapCallback) callback).onBitmap(newBitmap);
            }

            // A failed screen draw is only logged, since the bitmap has already been delivered.
            if (!rendererMethod.getMakedImage2Screen(0, 0, 0, viewWidth, viewHeight)) {
                SdkLog.log(TAG, "getMakedImage2Screen is fail");
            }

        }
    }
}

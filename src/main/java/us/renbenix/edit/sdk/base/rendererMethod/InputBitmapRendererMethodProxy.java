/*
 * Feeds a bitmap into texture 0 and, after the base applyEffect, copies the result into a new
 * ARGB_8888 bitmap for a BitmapCallback, drawing nothing on screen. The callback must be a
 * BitmapCallback for the cast on success.
 */
package us.renbenix.edit.sdk.base.rendererMethod;

import android.graphics.Bitmap;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class InputBitmapRendererMethodProxy extends BaseRendererMethodProxy {
    private static final String TAG = InputBitmapRendererMethodProxy.class.getSimpleName();

    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public boolean loadInput() {
        // The error is reported here since the base pass returns without dispatch after a failed
        // load.
        boolean result = rendererMethod.setInputBitmap(0, bitmap);
        if (!result) {
            if (callback != null) {
                callback.onError();
            }
            SdkLog.log(TAG, "setImageFromBitmap fail, mBitmap = " + bitmap);
            return false;
        }
        return true;
    }

    @Override
    public void produceOutput() {
        PGColorBuffer pgColorBuffer = rendererMethod.getMakedImage2Buffer();
        // A null buffer becomes onError instead of a bitmap.
        if (pgColorBuffer == null) {
            if (callback != null) {
                callback.onError();
            }
            SdkLog.log(TAG, "getMakedImage2Buffer is null");
        } else {
            Bitmap newBitmap = Bitmap.createBitmap(pgColorBuffer.getColorBuffer(),
                    pgColorBuffer.getImageWidth(),
                    pgColorBuffer.getImageHeight(), Bitmap.Config.ARGB_8888);
            if (callback != null) {
                ((BitmapCallback) callback).onBitmap(newBitmap);
            }

        }
    }
}

/*
 * Feeds a bitmap into texture 0 and draws the rendered result to the screen from the origin at the
 * view size set by setViewSize. Success is sent as SuccessCallback.onSuccess, so the callback must
 * be a SuccessCallback.
 */
package us.renbenix.edit.sdk.base.rendererMethod;

import android.graphics.Bitmap;

import us.renbenix.edit.sdk.core.utils.SdkLog;

public class GLSurfaceViewInputBitmapRendererMethodProxy extends BaseRendererMethodProxy {
    private static final String TAG = GLSurfaceViewInputBitmapRendererMethodProxy.class.getSimpleName();
    private int viewWidth;
    private int viewHeight;
    private Bitmap bitmap;

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public boolean loadInput() {
        boolean result = rendererMethod.setInputBitmap(0, bitmap);
        // The error is reported here because BaseRendererMethod ends the pass after a failed load
        // without dispatching.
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
        // Width and height stay 0 unless setViewSize was called first.
        if (!rendererMethod.getMakedImage2Screen(0, 0, 0, viewWidth, viewHeight)) {
            if (callback != null) {
                callback.onError();
            }
            SdkLog.log(TAG, "getMakedImage2Screen is fail");
        } else {
            if (callback != null) {
                ((SuccessCallback) callback).onSuccess();
            }
        }
    }

}

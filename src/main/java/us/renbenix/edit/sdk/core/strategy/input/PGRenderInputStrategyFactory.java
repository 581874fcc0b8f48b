/*
 * Picks an input strategy from the runtime type of the data: a Bitmap, a String path, a byte array
 * or a SurfaceTexture.
 */
package us.renbenix.edit.sdk.core.strategy.input;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

public class PGRenderInputStrategyFactory {

    public static InputStrategy create(Object obj) {
        InputStrategy strategy;
        if (obj instanceof Bitmap) {
            strategy = new PGRenderBitmapInputStrategy();
        } else if (obj instanceof String) {
            strategy = new PGRenderPathInputStrategy();
        } else if (obj instanceof byte[]) {
            strategy = new PGRenderByteArrayInputStrategy();
        } else if (obj instanceof SurfaceTexture) {
            strategy = new PGRenderTextureInputStrategy();
        } else
            throw new IllegalArgumentException("Unsupported data format:" + obj.getClass().getSimpleName());
        return strategy;
    }
}

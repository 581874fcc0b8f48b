/*
 * Draws the renderer's result into a screen rectangle, then copies it into a new ARGB_8888 Bitmap
 * and returns that. data is an Object array holding the destination Rect at index 0.
 */
package us.renbenix.edit.sdk.core.strategy.output;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGRenderScreenAndBitmapOutputStrategy implements OutputStrategy
{
    // 输出
    @Override
    public Object apply(PGRendererMethod rendererMethod, Object data, Bundle options)
    {
        Object[] screenAndBitmapData = (Object[]) data;
        Rect dstRect = (Rect) screenAndBitmapData[0];

        // Edges become origin and size: left 10, top 20, right 110, bottom 70 gives width 100,
        // height 50.
        boolean result = rendererMethod.getMakedImage2Screen(options.getInt("mirror"), dstRect.left, dstRect.top, dstRect.right - dstRect.left, dstRect.bottom - dstRect.top);
        if ( !result )
        {
            SdkLog.e("", "Get made image to screen failed!");
        }

        PGColorBuffer makedImage2Buffer = rendererMethod.getMakedImage2Buffer();
        // A failed screen draw above is only logged, but a missing buffer here returns null.
        if ( makedImage2Buffer == null )
        {
            SdkLog.e("", "pgColorBuffer is null");
            return null;
        }

        return Bitmap.createBitmap(makedImage2Buffer.getColorBuffer(), makedImage2Buffer.getImageWidth(), makedImage2Buffer.getImageHeight(), Bitmap.Config.ARGB_8888);
    }
}

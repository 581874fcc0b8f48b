/*
 * Turns the renderer's current color buffer into a new ARGB_8888 Bitmap; apply casts its data to
 * Bitmap and calls renderBitmap.
 */
package us.renbenix.edit.sdk.core.strategy.output;

import android.graphics.Bitmap;
import android.os.Bundle;

import us.renbenix.androidsdk.PGColorBuffer;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGRenderBitmapOutpuStrategy implements OutputStrategy
{
    @Override
    public Object apply(PGRendererMethod rendererMethod, Object data, Bundle options)
    {
        return renderBitmap(rendererMethod, (Bitmap)data, options);
    }

    public Bitmap renderBitmap(PGRendererMethod rendererMethod, Bitmap data, Bundle options)
    {
        PGColorBuffer makedImage2Buffer = rendererMethod.getMakedImage2Buffer();
        // Without a buffer the passed-in bitmap comes back unchanged, so the caller gets its own
        // input rather than null.
        if ( makedImage2Buffer == null )
        {
            SdkLog.e("", "pgColorBuffer is null");
            return data;
        }

        // createBitmap throws if the pixel array holds fewer than width times height entries.
        return Bitmap.createBitmap(makedImage2Buffer.getColorBuffer(), makedImage2Buffer.getImageWidth(), makedImage2Buffer.getImageHeight(), Bitmap.Config.ARGB_8888);
    }
}

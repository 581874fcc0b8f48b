/*
 * Writes the renderer's result to a JPEG file at the path given as data and returns that path.
 */
package us.renbenix.edit.sdk.core.strategy.output;

import android.os.Bundle;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGRenderPathOutputStrategy implements OutputStrategy
{
    @Override
    public Object apply(PGRendererMethod rendererMethod, Object data, Bundle options)
    {
        return saveJpeg(rendererMethod, (String) data, options);
    }

    public String saveJpeg(PGRendererMethod rendererMethod, String data, Bundle options)
    {
        boolean result = rendererMethod.getMakedImage2JpegFile(data, 95);
        // Failure is only logged and the path is returned either way, so the result does not show
        // success.
        if ( !result )
        {
            SdkLog.e("", "Get made image to jpeg file failed:" + data);
        }
        return data;
    }
}

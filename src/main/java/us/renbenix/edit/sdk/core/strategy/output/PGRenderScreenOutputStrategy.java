/*
 * Draws the renderer's result into the Rect given as data and returns that same Rect.
 */
package us.renbenix.edit.sdk.core.strategy.output;

import android.graphics.Rect;
import android.os.Bundle;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGRenderScreenOutputStrategy implements OutputStrategy
{
    @Override
    public Object apply(PGRendererMethod rendererMethod, Object data, Bundle options)
    {
        Rect rect = (Rect) data;
        return renderToScreen(rendererMethod, rect, options);
    }

    // 输出
    public Rect renderToScreen(PGRendererMethod rendererMethod, Rect data, Bundle options)
    {
        // Width and height are right minus left and bottom minus top; Bundle.getInt gives 0 when
        // mirror is absent.
        boolean result = rendererMethod.getMakedImage2Screen(options.getInt("mirror"), data.left, data.top, data.right - data.left, data.bottom - data.top);
        // Failure is only logged, so the returned Rect does not signal it.
        if ( !result )
        {
            SdkLog.e("", "Get made image to screen failed!");
        }
        return data;
    }
}

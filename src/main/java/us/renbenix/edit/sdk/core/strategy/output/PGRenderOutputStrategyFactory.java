/*
 * Chooses an output strategy from the target's runtime type: an Object array for screen plus
 * bitmap, a Rect for screen, a String for a file path, a Bitmap for a bitmap.
 */
package us.renbenix.edit.sdk.core.strategy.output;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class PGRenderOutputStrategyFactory
{
    public static OutputStrategy create(Object data)
    {
        if ( data instanceof Object[] )
        {
            return new PGRenderScreenAndBitmapOutputStrategy();
        }
        else if ( data instanceof Rect )
        {
            return new PGRenderScreenOutputStrategy();
        }
        else if ( data instanceof String )
        {
            return new PGRenderPathOutputStrategy();
        }
        else if ( data instanceof Bitmap )
        {
            return new PGRenderBitmapOutpuStrategy();
        }
        else
        {
            // A null data matches no branch and fails here with a NullPointerException from
            // getClass.
            throw new IllegalArgumentException("Unsupported data format:" + data.getClass().getSimpleName());
        }
    }
}

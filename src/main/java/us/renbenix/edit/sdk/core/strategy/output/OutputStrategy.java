/*
 * Declares the one call that hands a renderer's result to a target.
 */
package us.renbenix.edit.sdk.core.strategy.output;

import android.os.Bundle;

import us.renbenix.androidsdk.PGRendererMethod;

public interface OutputStrategy
{
    Object apply(PGRendererMethod rendererMethod, Object data, Bundle options);
}

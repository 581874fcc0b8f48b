/*
 * Loads one kind of input into the renderer, returning false when loading or adjusting fails.
 */
package us.renbenix.edit.sdk.core.strategy.input;

import android.os.Bundle;

import us.renbenix.androidsdk.PGRendererMethod;

public interface InputStrategy {
    boolean loadInput(PGRendererMethod rendererMethod, Object inputData, Bundle bundle);
}

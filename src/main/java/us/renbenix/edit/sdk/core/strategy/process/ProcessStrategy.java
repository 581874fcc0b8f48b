package us.renbenix.edit.sdk.core.strategy.process;

import us.renbenix.edit.sdk.core.strategy.RendererMethodImpl;

public interface ProcessStrategy
{
    /**
     * Runs one effect, or a list of effects, on the renderer. true means the work succeeded.
     */
    boolean process(RendererMethodImpl rendererMethodImpl, Object data);
}

package us.renbenix.edit.sdk.core.strategy.process;

import us.renbenix.edit.sdk.core.strategy.RendererMethodImpl;

/**
 *
 * Process策略接口
 *
 */
public interface ProcessStrategy
{
    /**
     * Runs one effect, or a list of effects, on the renderer. true means the work succeeded.
     * Applies one render step through impl and returns false on failure. Both implementations here
     * cast data to PGEft.
     */
    boolean process(RendererMethodImpl rendererMethodImpl, Object data);
}

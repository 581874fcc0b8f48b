/*
 * Implemented by PGRenderStrategy; RendererMethodImpl reports render outcomes through it.
 */
package us.renbenix.edit.sdk.core.strategy;

public interface RenderListener {
    public void onResult(int errorCode, Object data);

}

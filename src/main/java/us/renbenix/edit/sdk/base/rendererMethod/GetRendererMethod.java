/*
 * Skips preparation, clearing, loading and effects, and sends success straight to the proxy's
 * output.
 */
package us.renbenix.edit.sdk.base.rendererMethod;

public class GetRendererMethod extends BaseRendererMethod {

    @Override
    public void rendererAction() {
        renderOutput(true);
    }
}

/*
 * Renderer bound to one PGEditMakeProcessor, which it keeps in a final field; its rendererAction
 * override has an empty body.
 */
package us.renbenix.edit.sdk.core.api;

import us.renbenix.androidsdk.PGRendererMethod;

class PGEditMakeRenderer extends PGRendererMethod {

    final PGEditMakeProcessor processor;

    PGEditMakeRenderer(PGEditMakeProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void rendererAction() {
    }
}

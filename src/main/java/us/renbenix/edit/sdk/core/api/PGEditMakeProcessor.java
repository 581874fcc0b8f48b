/*
 * Owns a PGEditMakeRenderer, created at construction with a back-reference to this processor.
 */
package us.renbenix.edit.sdk.core.api;

import us.renbenix.androidsdk.PGRendererMethod;

public class PGEditMakeProcessor {

    private PGRendererMethod renderer = new PGEditMakeRenderer(this);
}

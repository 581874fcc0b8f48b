/*
 * An empty public class in the watermark package, with no members.
 */
package us.renbenix.edit.sdk.core.model.watermark;

public class MathExt {
}

/*
 * Public class that declares no fields, constructors or methods.
 */
package us.renbenix.edit.sdk.core.api;

public class PGEditRenderProcessor {
}

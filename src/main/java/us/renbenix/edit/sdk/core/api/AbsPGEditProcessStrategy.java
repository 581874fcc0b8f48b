/*
 * Abstract subclass of PGRendererMethod that declares no fields or methods of its own.
 */
package us.renbenix.edit.sdk.core.api;

import us.renbenix.androidsdk.PGRendererMethod;

public abstract class AbsPGEditProcessStrategy extends PGRendererMethod {
}

/*
 * Base callback type; the render proxies call onError when a step fails.
 */
package us.renbenix.edit.sdk.base.rendererMethod;

public interface ErrorCallback {
	public void onError();
}

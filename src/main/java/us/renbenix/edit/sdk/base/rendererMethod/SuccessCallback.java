/*
 * Adds onSuccess to ErrorCallback; InputPathRendererMethodProxy casts its callback to this type on
 * success.
 */
package us.renbenix.edit.sdk.base.rendererMethod;

public interface SuccessCallback extends ErrorCallback{
	public void onSuccess();
}

/*
 * Receives a render outcome: code 0 with output data, or -1 with null.
 */
package us.renbenix.edit.sdk.core.strategy;

public interface RenderCallback {
    public void onResult(int errorCode, Object data);

}

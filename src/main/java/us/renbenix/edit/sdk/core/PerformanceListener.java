/*
 * Receives the result of needEnableHighPerformance after a GL context is created.
 */
package us.renbenix.edit.sdk.core;

public interface PerformanceListener {
    void onPerformanceResult(int result);
}

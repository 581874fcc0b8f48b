/* Stand-in for React Native (renderer with native code: its JS runtime can't run here): com.facebook.react.bridge.NativeModuleCallExceptionHandler. */
package com.facebook.react.bridge;

public interface NativeModuleCallExceptionHandler {
    void handleException(Exception e);
}

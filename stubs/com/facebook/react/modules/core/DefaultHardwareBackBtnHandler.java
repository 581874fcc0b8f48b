/* Stand-in for React Native (renderer with native code: its JS runtime can't run here): com.facebook.react.modules.core.DefaultHardwareBackBtnHandler. */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}

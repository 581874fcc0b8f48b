/* Stand-in for React Native (renderer with native code: its JS runtime can't run here): com.facebook.react.bridge.NativeModule, a module that JS could call. */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}

/* Stand-in for React Native (renderer with native code: its JS runtime can't run here): com.facebook.react.ReactPackage, a set of native modules handed to the instance. */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}

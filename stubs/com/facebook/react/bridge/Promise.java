/* Stand-in for React Native (renderer with native code: its JS runtime can't run here): com.facebook.react.bridge.Promise, the JS promise a native method settles. */
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}

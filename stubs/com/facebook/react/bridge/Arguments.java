/* Stand-in for React Native (renderer with native code: its JS runtime can't run here): com.facebook.react.bridge.Arguments. */
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }
}

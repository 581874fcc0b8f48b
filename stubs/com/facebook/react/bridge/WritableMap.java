/* Stand-in for React Native (renderer with native code: its JS runtime can't run here): com.facebook.react.bridge.WritableMap, a map handed to JS. */
package com.facebook.react.bridge;

import java.util.HashMap;

public class WritableMap extends HashMap<String, Object> {
    public void putString(String key, String value) {
        put(key, value);
    }
}

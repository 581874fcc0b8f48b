/* Stand-in for React Native (renderer with native code: its JS runtime can't run here): com.facebook.react.bridge.ReactApplicationContext, the context native modules run in. */
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

public class ReactApplicationContext extends ContextWrapper {
    public ReactApplicationContext(Context base) {
        super(base);
    }
}

/* Stand-in for React Native (renderer with native code: its JS runtime can't run here): com.facebook.react.ReactRootView. Starting the application shows, in place of the JS
 * screen, a text saying that this screen needs the React Native JS runtime, which is not available here. */
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {

    private String moduleName;
    private Bundle initialProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        this.moduleName = moduleName;
        this.initialProperties = initialProperties;
        removeAllViews();
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setText("The mall (" + moduleName + ") needs the React Native JS runtime, which is not available here.");
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public String getJSModuleName() {
        return moduleName;
    }

    public Bundle getAppProperties() {
        return initialProperties;
    }
}

/* Stand-in for React Native (renderer with native code: its JS runtime can't run here): com.facebook.react.ReactInstanceManager. It keeps the settings and packages it is built
 * with and follows the host's lifecycle, but starts no JS runtime: back presses go straight to the host's
 * default handler, as when no JS is loaded, and there are no developer options. */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final Builder settings;
    private LifecycleState state;
    private DefaultHardwareBackBtnHandler backHandler;

    private ReactInstanceManager(Builder settings) {
        this.settings = settings;
        this.state = settings.initialState;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getJSBundleFile() {
        return settings.jsBundleFile;
    }

    public List<ReactPackage> getPackages() {
        return new ArrayList<ReactPackage>(settings.packages);
    }

    public LifecycleState getLifecycleState() {
        return state;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler handler) {
        backHandler = handler;
        state = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        state = LifecycleState.BEFORE_RESUME;
    }

    public void onHostDestroy(Activity activity) {
        backHandler = null;
        state = LifecycleState.BEFORE_CREATE;
    }

    public void onBackPressed() {
        if (backHandler != null) {
            backHandler.invokeDefaultOnBackPressed();
        }
    }

    /**
     * Does nothing here, even with developer support set; the library shows its developer menu
     * when that support is on.
     */
    public void showDevOptionsDialog() {
    }

    public static class Builder {
        Application application;
        boolean useDeveloperSupport;
        LifecycleState initialState = LifecycleState.BEFORE_CREATE;
        NativeModuleCallExceptionHandler exceptionHandler;
        final List<ReactPackage> packages = new ArrayList<ReactPackage>();
        String jsBundleFile;
        String jsMainModuleName;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setUseDeveloperSupport(boolean use) {
            this.useDeveloperSupport = use;
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState state) {
            this.initialState = state;
            return this;
        }

        public Builder setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
            this.exceptionHandler = handler;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            packages.add(reactPackage);
            return this;
        }

        public Builder setJSBundleFile(String file) {
            this.jsBundleFile = file;
            return this;
        }

        public Builder setJSMainModuleName(String name) {
            this.jsMainModuleName = name;
            return this;
        }

        /**
         * Builds without checks; the library's build fails when no application is set or, with
         * developer support off, no JS bundle is given.
         */
        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}

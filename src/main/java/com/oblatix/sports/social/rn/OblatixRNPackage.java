package com.oblatix.sports.social.rn;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the app's native module (OblatixRNManager) with the React Native host of the mall
 * tab, handing it the host screen and the path of the JS bundle.
 */
public class OblatixRNPackage implements ReactPackage {
    private final Context context;
    private final String bundlePath;

    public OblatixRNPackage(Context context, String bundlePath) {
        this.context = context;
        this.bundlePath = bundlePath;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<NativeModule>();
        modules.add(new OblatixRNManager(reactContext, context, bundlePath));
        return modules;
    }
}

/*
 * Hosts a React Native view in a support fragment and passes the fragment's pause, resume and
 * destroy to the React instance manager of a ReactBootstrap delegate.
 */
package com.oblatix.sports.social;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.oblatix.sports.social.rn.ReactBootstrap;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * 接入react-native
 */
public class HomeRNMallFragment extends Fragment{

    private ReactInstanceManager reactInstanceManager;
    private ReactBootstrap rnDelegate;

    /**
     * Leaves rnDelegate null; onCreateView builds it.
     */
    public HomeRNMallFragment() {
    }

    @SuppressLint("ValidFragment")
    public HomeRNMallFragment(Activity activity) {
        // This constructor, or onCreateView after recreation, creates rnDelegate, which every other method uses.
        rnDelegate = createDelegate(activity);
    }

    /**
     * Builds the delegate from the JS bundle path in assets, with a Bundle holding appName.
     */
    private static ReactBootstrap createDelegate(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("appName","sportMall");
        return new ReactBootstrap(activity,"assets://bundle_android/index.android.jsbundle",bundle);
    }

    /**
     * Needs rnDelegate set, by the Activity constructor or onCreateView, or it fails.
     */
    public ReactInstanceManager getReactInstanceManager(){
        return this.rnDelegate.getInstanceManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rnDelegate == null) {
            rnDelegate = createDelegate(getActivity());
        }
        return rnDelegate.getRootView();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is just refreshed from the delegate on each lifecycle call, and a null manager
        // skips forwarding.
        reactInstanceManager = getReactInstanceManager();
        if(reactInstanceManager!=null)reactInstanceManager.onHostDestroy(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        reactInstanceManager = getReactInstanceManager();
        if(reactInstanceManager!=null)reactInstanceManager.onHostPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        reactInstanceManager = getReactInstanceManager();
        // The hosting activity must implement DefaultHardwareBackBtnHandler, or this cast fails on
        // every resume.
        if(reactInstanceManager!=null)reactInstanceManager.onHostResume(getActivity(), (DefaultHardwareBackBtnHandler)getActivity());
    }

}

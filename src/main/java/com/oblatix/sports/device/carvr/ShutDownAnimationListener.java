/*
 * When an animation ends, shows the shut-down message on the activity's flow overlay. activity
 * must be assigned before then, because nothing here sets it.
 */
package com.oblatix.sports.device.carvr;

import android.view.animation.Animation;

import com.oblatix.sports.R;

class ShutDownAnimationListener implements Animation.AnimationListener {
    CarVRCameraActivity activity;

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.flowAnimationLayout.showMessage(R.string.camera_shut_down);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}

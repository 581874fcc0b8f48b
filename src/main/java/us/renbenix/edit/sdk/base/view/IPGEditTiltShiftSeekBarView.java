/*
 * The tilt-shift strength bar: set up by initView, given a listener, then hidden or cancelled.
 */
package us.renbenix.edit.sdk.base.view;

import android.app.Activity;

/**
 * The tilt-shift strength bar.
 */
public interface IPGEditTiltShiftSeekBarView {
    void initView(Activity activity);

    void setListener(IPGEditTiltShiftSeekBarViewListener listener);

    boolean isSeekBarVisible();

    void hideWithAnimation();

    void cancel();
}

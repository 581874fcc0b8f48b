package us.renbenix.edit.sdk.base.view;

import android.app.Activity;

/**
 * The lighting menu's strength bar, which also offers a random angle.
 */
public interface IPGEditRandomSeekBarView {
    void initView(Activity activity);

    void setListener(IPGEditRandomSeekBarViewListener listener);

    void showValueSeekLayout(int min, int max, int def, float step, float value);

    boolean isSeekBarVisible();

    void hideWithAnimation();

    void confirm();
}

package us.renbenix.edit.sdk.base.view;

import android.app.Activity;
import android.widget.ImageView;

/**
 * The strength bar of the effect and lightzone menus, with cancel and confirm buttons.
 */
public interface IPGEditSeekBarView {
    void initView(Activity activity);

    void setListener(IPGEditSeekBarViewListener listener);

    /** Shows the bar from min to max at value; the preview is the picture the bar fades, or null. */
    void showValueSeekLayout(ImageView preview, int min, int max, int def, float step, float value);

    void setAlphaForImageView(ImageView preview, float alpha);

    boolean isSeekBarVisible();

    void hideWithAnimation();

    void cancel();

    void confirm();
}

package us.renbenix.edit.sdk.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The mask over an effect package item: the package's colour while the package is chosen, the
 * normal (pressed-state) mask otherwise.
 */
public class EffectTypeMaskView extends FrameLayout {
    private int typeColor;
    private Drawable normalMask;

    public EffectTypeMaskView(Context context) {
        super(context);
    }

    public EffectTypeMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEffectTypeBackgroundColor(int color) {
        typeColor = color;
    }

    public void setNormalMaskBackgroudDrawable(Drawable drawable) {
        normalMask = drawable;
    }

    public void showEffectTypeMask(boolean chosen) {
        if (chosen) {
            setBackgroundColor(typeColor);
        } else {
            setBackground(normalMask);
        }
    }
}

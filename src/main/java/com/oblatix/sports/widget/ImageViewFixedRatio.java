/*
 * Reads the height-over-width ratio from XML or from setRatio, and in onMeasure sets the height to
 * that multiple of the spec's width. The height spec is ignored. A ratio of 0 or less hands
 * measuring back to ImageView.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.oblatix.sports.R;

/**
 * An ImageView whose height is its measured width times a fixed ratio (attribute ratio, height
 * over width; 0 keeps the normal measuring).
 */
public class ImageViewFixedRatio extends ImageView {
    private float ratio = 0f;

    public ImageViewFixedRatio(Context context) {
        super(context);
    }

    /**
     * Chains to the three-argument constructor so the ratio attribute is read; the context-only
     * constructor leaves ratio at 0.
     */
    public ImageViewFixedRatio(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageViewFixedRatio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageViewFixedRatio);
        ratio = a.getFloat(R.styleable.ImageViewFixedRatio_ratio, 0f);
        a.recycle();
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // The new ratio only affects size on the next measure pass, which requestLayout schedules.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width comes from the spec size whatever its mode, and the height is truncated: 720
        // at ratio 0.5625 gives 405.
        setMeasuredDimension(width, (int) (width * ratio));
    }
}

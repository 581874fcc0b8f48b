/*
 * Measures to the offered width and sets the height from the drawable's aspect ratio, ignoring the
 * height spec, so the view can be taller than its parent offers. It falls back to ImageView's own
 * measuring when there is no drawable, the drawable has no positive intrinsic size, or the width
 * mode is UNSPECIFIED.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fills its width and takes the height that keeps the image's aspect ratio.
 */
public class ImageViewFitW extends ImageView {

    public ImageViewFitW(Context context) {
        super(context);
    }

    public ImageViewFitW(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewFitW(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // A missing drawable or a zero intrinsic width would leave nothing to divide by below, and
        // an UNSPECIFIED width has no size to fill.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer math truncates: a width of 1080 and a 1920x1080 drawable give 1080 * 1080 / 1920
        // = 607.
        int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}

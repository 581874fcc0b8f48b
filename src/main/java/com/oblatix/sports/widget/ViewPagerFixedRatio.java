/*
 * A pager that forces its height from its width and takes every touch gesture for itself.
 * onInterceptTouchEvent always returns true, so the pager handles every gesture itself instead of
 * passing it to its page views, and it first asks its parents not to intercept.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.oblatix.sports.R;

/**
 * ViewPager whose height is its measured width multiplied by the ratio read
 * from its XML attributes (1.0 by default).
 */
public class ViewPagerFixedRatio extends ViewPager {

    private float ratio = 1.0F;
    protected RectF rect = new RectF();
    private Paint paint = new Paint();

    public ViewPagerFixedRatio(Context context) {
        super(context);
    }

    public ViewPagerFixedRatio(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ImageViewFixedRatio);
        // The ratio comes from index 0 of the ImageViewFixedRatio styleable.
        ratio = typedArray.getFloat(0, 1.0F);
        typedArray.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a width of 1080 with ratio 0.5 gives an exact height of 540, and the
        // incoming height spec is ignored.
        int actualHeight = (int) (MeasureSpec.getSize(widthMeasureSpec) * ratio);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                actualHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

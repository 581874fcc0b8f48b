package com.oblatix.sports.online.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager of the online image screen. While locked it ignores swipes, so a zoomed photo can be
 * panned without turning the page.
 */
public class OnlinePhotoViewPager extends ViewPager {

    private boolean locked = false;

    public OnlinePhotoViewPager(Context context) {
        super(context);
    }

    public OnlinePhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !locked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !locked && super.onTouchEvent(ev);
    }
}

/*
 * Moves the thumbnail strip through its mScrollController: drags shift it by the finger's movement
 * and flings start a smooth scroll. Both are bounded by the remaining scroll the controller
 * computes for the view's width, and each invalidates the view so it redraws.
 */
package com.oblatix.sports.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Scrolls and flings ClipVideoThumbnailsView's frame strip, within the strip's length.
 */
public class GestureListener implements GestureDetector.OnGestureListener {
    private final ClipVideoThumbnailsView view;

    public GestureListener(ClipVideoThumbnailsView view) {
        this.view = view;
    }

    /**
     * The bound passed to each scroll call, worked out again on each gesture from the current
     * width.
     */
    private int maxScroll() {
        return view.mScrollController.getRemainingScroll(view.getWidth());
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceX is positive when the finger moves left, so the strip advances; it is rounded
        // to whole pixels.
        view.mScrollController.clampScrollBy(Math.round(distanceX), 0, maxScroll());
        view.invalidate();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int max = maxScroll();
        // With nothing left to scroll the fling is not consumed.
        if (max == 0) {
            return false;
        }
        // The velocity is negated because a leftward swipe has negative velocityX but must move
        // the strip forward.
        view.mScrollController.smoothScrollBy((int) -velocityX, 0, max);
        view.invalidate();
        return true;
    }
}

/*
 * Each method forwards to exactly one inherited ProgressHelper method and keeps no state of its
 * own, so ranges, clamping and scroll timing all come from ProgressHelper.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.graphics.Rect;

/**
 * The thumbnail strip's scroller for ClipVideoThumbnailsView: ProgressHelper's scrolling and
 * visible-range logic under the names that view calls.
 */
public class ScrollController extends ProgressHelper {

    public ScrollController(Context context, int orientation) {
        super(context, orientation);
    }

    public int getScrollPosition() {
        return getCurrentPosition();
    }

    /**
     * The two-argument form reaches the inherited setScrollPosition(int, boolean) with force
     * unchanged; the one-argument overload declared below instead jumps.
     */
    public void scrollTo(int position, boolean force) {
        setScrollPosition(position, force);
    }

    public void setScrollPosition(int position) {
        jumpTo(position);
    }

    /**
     * Returns computeScroll's result unchanged.
     */
    public boolean computeScrollOffset() {
        return computeScroll();
    }

    public Rect getFrameRect(int index) {
        return getItemRect(index);
    }

    /**
     * Arguments pass in the same order that setItemMetrics takes them.
     */
    public void setDimensions(int viewport, int viewportOffset, int size, int length, int count,
            int lastLength) {
        setItemMetrics(viewport, viewportOffset, size, length, count, lastLength);
    }

    public int getTotalWidth() {
        return getScrollRange();
    }

    public boolean isScrolling() {
        // Negates isScrollFinished, so this is true while a scroll is still running.
        return !isScrollFinished();
    }

    public void stopScroll() {
        finishScroll();
    }
}

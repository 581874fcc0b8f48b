/*
 * Tracks a one-dimensional strip of equally sized items. From padding, item size, spacing and
 * count it derives the total scroll extent, the visible index range at the current offset, and
 * each item's on-screen rectangle. Motion is handed to a DualAxisScroller that uses only its x
 * axis. getCurrentPosition reads the scroller, but scrollOffset changes only through
 * setScrollPosition or jumpTo, so callers must feed the position back. setOffsets has to come
 * before setItemMetrics, because totalExtent reads startPadding and itemSpacing at that moment.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.graphics.Rect;

import com.oblatix.gallery.common.Utils;

/**
 * 处理滚动、更新进度的辅助类
 */
public class ProgressHelper {
	/*
	 * 滚动的位置
	 */
	protected int scrollOffset;
	/*
	 * 区分横竖屏的value
	 */
	protected int orientation = 0;
	/*
	 * 滚动器
	 */
	protected DualAxisScroller scroller;
	/*
	 * 坐标轴的长度
	 */
	protected int totalExtent = 0;
	/*
	 * 坐标轴的开始位置
	 */
	protected int startPadding = 0;
	protected int topPadding = 0;
	/*
	 * item之间的间隔
	 */
	protected int itemSpacing = 0;
	/*
	 * 默认item之间的间隔
	 */
	protected int defaultSpacing = 0;
	/**
	 * item的size
	 */
	protected int itemSize;
	protected int itemLength;
	/**
	 * 可见区域的大小
	 */
	protected int viewportSize;
	protected int viewportOffset;
	protected int firstVisible;
	protected int lastVisible;
	/**
	 * 总的item的数量
	 */
	protected int itemCount;
	/**
	 * 反转
	 */
	protected int reverse = 0;

	public ProgressHelper(Context context, int orientation) {
		this.orientation = orientation;
		scroller = new DualAxisScroller(context);
	}
	
	/**
	 * 设置可见item的范围
	 */
	private void setVisibleRange(int start, int end) {
		// Returns early when nothing changed; an empty or inverted range is stored as 0..0.
		if (start == firstVisible && end == lastVisible) {
			return;
		}
		if (start < end) {
			firstVisible = start;
			lastVisible = end;
		} else {
			firstVisible = lastVisible = 0;
		}
	}

	/**
	 * 更新可见的区域
	 */
	private void updateVisibleRange() {
		int space = (itemSize + itemSpacing);
		// A zero stride means the metrics have not been set yet, and it would also make the
		// divisions below fail.
		if (space == 0) {
			return;
		}
		// For example, size 90 with spacing 10 gives a stride of 100; with padding 20, offset 250
		// and viewport 300, first = 230/100 = 2 and last = 649/100 = 6, and last is then capped at
		// itemCount.
		int first = (scrollOffset - startPadding) / space;
		int last = (scrollOffset + viewportSize + space - 1) / space;
		if (first <= 0) {
			first = 0;
		}
		last = Math.min(itemCount, last);
		setVisibleRange(first, last);
	}

	/**
	 * 获得滚动的距离
	 */
	public int getScrollRange() {
		return totalExtent - startPadding;
	}

	/**
	 * 获得剩余能够滚动的距离
	 */
	public int getRemainingScroll(int position) {
		int remain = (totalExtent - position) - startPadding;
		if (remain <= 0) {
			remain = 0;
		}
		return remain;
	}

	/**
	 * 设置坐标
	 */
	public void setOffsets(int padding, int spacing, int topPadding) {
		startPadding = padding;
		this.topPadding = topPadding;
		defaultSpacing = spacing;
		itemSpacing = spacing;
	}

	/**
	 * 设置item的大小，集合等信息
	 */
	public void setItemMetrics(int viewport, int viewportOffset, int size, int length,
			int count, int reverse) {
		viewportSize = viewport;
		this.viewportOffset = viewportOffset;
		itemCount = count;
		itemSize = size;
		itemLength = length;
		this.reverse = reverse;
		// Equals padding + n × stride − spacing + reverse, where n is count, or count − 1 when
		// reverse is nonzero. For example, padding 20, 5 items, stride 100, spacing 10 and reverse
		// 0 give 510.
		totalExtent = (startPadding + ((reverse == 0) ? itemCount : (itemCount - 1))
				* (itemSize + itemSpacing) - itemSpacing) + this.reverse;
		updateVisibleRange();
	}

	/**
	 * 设置当前滚动位置
	 */
	public void setScrollPosition(int position, boolean force) {
		if (force || scrollOffset != position) {
			scrollOffset = position;
			updateVisibleRange();
		}
	}

	public int getFirstVisibleIndex() {
		return firstVisible;
	}

	public Rect getItemRect(int column) {
		int top = topPadding;
		// Left edge of the item in viewport coordinates: its strip position minus the scroll
		// offset.
		int left = ((startPadding + column * (itemSize + itemSpacing)) - scrollOffset);
		int right = left + itemSize;
		int bottom = top + itemLength;

		return new Rect(left, top, right, bottom);
	}

	public void smoothScrollBy(int distance, int duration, int correction) {
		int oldX = getCurrentPosition();
		// Passes distance as the x velocity, with duration and correction as the x bounds (minX
		// and maxX) of the fling and no overscroll.
		scroller.startScrollAnimated(oldX, 0, distance, 0, duration, correction, 0, 0, 0, 0);
	}

	public int getLastVisibleIndex() {
		return lastVisible;
	}

	/**
	 * 修正滚动距离
	 */
	public int clampScrollBy(int distance, int min, int max) {
		final int fx = scroller.getCurrX();
		// Moves the scroller instantly to the clamped target and returns the part that was not
		// used. For example, current 90, distance 30 and max 100 move it by 10 and return 20.
		final int x = Utils.clamp(fx + distance, min, max);
		final int dx = x - fx;
		if (dx != 0) {
			scroller.startScroll(fx, 0, dx, 0, 0);
		}
		return distance - dx;
	}

	/**
	 * 跳转到指定位置
	 */
	public void jumpTo(int target) {
		scrollOffset = target;
		// A zero-duration scroll: getCurrX shows the target only after the next computeScroll
		// snaps the scroller there.
		scroller.startScroll(target, scroller.getCurrY(), 0, 0, 0);
	}

	public boolean computeScroll() {
		return scroller.computeScrollOffset();
	}

	public void finishScroll() {
		scroller.setFinished(true);
		// Restarting a zero-length scroll clears finished again until the next computeScroll,
		// which finishes it at the current position.
		scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), 0, 0, 0);
	}

	public int getCurrentPosition() {
		return scroller.getCurrX();
	}

	public boolean isScrollFinished() {
		return scroller.isFinished();
	}
}

/*
 * Reports changes in the size of the window's visible display frame. A global-layout listener on
 * the activity's first content child re-measures that frame after every layout pass, and the
 * listener gets the new and old width and height whenever either one changes. The first
 * measurement only records a baseline.
 */
package com.oblatix.sports.common;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardVisibilityWatcher {
	
	public interface OnSizeChangeListener {
		void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight);
	}
	
	private View contentView;
	private Point lastSize = null;
	
	private OnSizeChangeListener listener = null;
	
	public KeyboardVisibilityWatcher(Activity activity, OnSizeChangeListener listener) {
		this.listener = listener;
		
		FrameLayout frameLayout = (FrameLayout) activity.findViewById(android.R.id.content);
		// The activity's content view must already be set, since the first child of
		// android.R.id.content is the view that is observed.
		contentView = frameLayout.getChildAt(0);

		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				onLayoutChanged();
			}
		});
	}
	
	private void onLayoutChanged() {
		Point newSize = getVisibleSize();
		
		// The first layout pass only stores the size, so no callback fires for it.
		if (lastSize == null) {
			lastSize = newSize;
		} else {
			if ((newSize.x != lastSize.x) || (newSize.y != lastSize.y)) {
				if (listener != null) {
					listener.onSizeChanged(newSize.x, newSize.y, lastSize.x, lastSize.y);
				}
				// lastSize only moves when the size changes, so repeated layouts of the same size
				// stay silent.
				lastSize = newSize;
			}
		}
	}
	
	private Point getVisibleSize() {
		Point result = new Point();
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		
		result.x = r.width();
		result.y = r.height();
		
		return result;
	}
	
	
}

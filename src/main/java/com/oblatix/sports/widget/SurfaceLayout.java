/*
 * A layout whose first child must be a SurfaceView. Unless center alignment is on, the surface
 * stays at its current position and size instead of being placed again by the normal layout pass.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

public class SurfaceLayout extends ExLinearLayout {
	private SurfaceView surfaceView;
	private boolean alignCenter = false;

	public SurfaceLayout(Context context) {
		super(context);
	}

	public SurfaceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		// Inflation fails with IllegalArgumentException unless the first child is a SurfaceView.
		View vs = this.getChildAt(0);

		if (vs instanceof SurfaceView) {

		} else {
			throw new IllegalArgumentException();
		}
		surfaceView = (SurfaceView) vs;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The normal layout runs when centring is on, or while the surface is missing or not yet
		// measured.
		if (alignCenter || surfaceView == null
				|| surfaceView.getMeasuredHeight() == 0) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		// Only the surface is laid out, keeping its current left and top with its measured size;
		// the parent's layout does not run on this path.
		surfaceView.layout(surfaceView.getLeft(), surfaceView.getTop(),
				surfaceView.getLeft() + surfaceView.getMeasuredWidth(),
				surfaceView.getTop() + surfaceView.getMeasuredHeight());
	}

	public void setAlignCenter(boolean center) {
		this.alignCenter = center;
		this.requestLayout();
	}
}

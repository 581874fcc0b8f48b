/*
 * A top bar that slides up by a fraction of its own height by setting a negative top margin. The
 * height is cached on the first call made after layout.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TalentShowTopBar extends RelativeLayout {
	private int anchor = 0;
	private int topMargin = 0;
	private int cachedHeight = 0;

	public TalentShowTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TalentShowTopBar(Context context) {
		super(context);
	}
	
	public void setTopMargin(float ratio) {
		if (cachedHeight == 0) {
			cachedHeight = this.getHeight();
		}
		// The cast needs RelativeLayout.LayoutParams, so the parent must supply that type.
		LayoutParams lp = (LayoutParams)this.getLayoutParams();
		// A ratio of 0.5 with a height of 120 gives a top margin of -60, moving the bar half out
		// of view; if the height was still 0, later calls read it again.
		int transition = -(int)(ratio * cachedHeight);
		lp.topMargin = transition;
		topMargin = transition;
		this.setLayoutParams(lp);
	}
}

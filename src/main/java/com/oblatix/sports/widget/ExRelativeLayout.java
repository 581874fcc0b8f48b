package com.oblatix.sports.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout (a player's overlay bar) that slides out of its parent through the animatable
 * properties "topMargin" and "bottomMargin": 0 is in place, 1 is its whole height outside.
 */
public class ExRelativeLayout extends RelativeLayout {
    private int marginOffset = 0;

    public ExRelativeLayout(Context context) {
        super(context);
    }

    public ExRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The margin last set through topMargin or bottomMargin; negative once slid out. */
    public int getMarginOffset() {
        return marginOffset;
    }

    public void setTopMargin(float fraction) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        marginOffset = -(int) (fraction * getHeight());
        lp.topMargin = marginOffset;
        setLayoutParams(lp);
    }

    public void setBottomMargin(float fraction) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        marginOffset = -(int) (fraction * getHeight());
        lp.bottomMargin = marginOffset;
        setLayoutParams(lp);
    }
}

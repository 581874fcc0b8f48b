package com.oblatix.sports.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height can be set and animated (property "height"), and dragged by a
 * distance from the last set height (setChangeHeight, e.g. while the user pulls).
 */
public class RelativeLayoutEx extends RelativeLayout {
    /** Height set by setHeight, the base for setChangeHeight. */
    private int baseHeight = -1;
    /** Height applied last, by either setter. */
    private int lastHeight = 0;

    public RelativeLayoutEx(Context context) {
        super(context);
    }

    public RelativeLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void applyHeight(int height) {
        lastHeight = Math.max(0, height);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.height = lastHeight;
            setLayoutParams(lp);
        }
    }

    public void setHeight(int height) {
        baseHeight = height;
        applyHeight(height);
    }

    /** Height becomes the last set height less deltaY (a pull up by deltaY pixels). */
    public void setChangeHeight(int deltaY) {
        if (baseHeight < 0) {
            baseHeight = getHeight();
        }
        applyHeight(baseHeight - deltaY);
    }

    public int getLastHeight() {
        return lastHeight;
    }
}

package com.oblatix.sports.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures tall enough to show every row, leaving scrolling to an enclosing view.
 */
public class UnscrollableGridView extends GridView {

    public UnscrollableGridView(Context context) {
        this(context, null);
    }

    public UnscrollableGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnscrollableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the grid take as much height as it needs so that all rows are shown
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted down to fit in
        // the remaining 30.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}

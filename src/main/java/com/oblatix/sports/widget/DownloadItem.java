/*
 * Lays out exactly five children: a square first child on the left, three children stacked in a
 * middle column, and a fifth child vertically centred on the right. onMeasure measures the
 * children and stores each size and position in arrays; onLayout only places children from those
 * arrays, so it relies on a measure pass having run first. With any other child count, both
 * methods return without doing anything.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.oblatix.sports.R;

public class DownloadItem extends ViewGroup {
    private static final int ITEM_COUNT = 5;

    /**
     * Overwritten in the constructor from a dimension resource; the half margin separates the
     * columns.
     */
    private int horizontalHalfMargin = 4;
    private int horizontalMargin = 8;

    private int[] childWidths = new int[ITEM_COUNT];
    private int[] childHeights = new int[ITEM_COUNT];
    private Point[] childPositions = new Point[ITEM_COUNT];

    public DownloadItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.horizontal_margin);
        horizontalHalfMargin = horizontalMargin >> 1;

        for (int i = 0; i < ITEM_COUNT; i++) {
            childPositions[i] = new Point();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();
        if (count != ITEM_COUNT) {
            return;
        }

        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            view.layout(childPositions[i].x, childPositions[i].y,
                    childPositions[i].x + childWidths[i], childPositions[i].y + childHeights[i]);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count != ITEM_COUNT) {
            return;
        }

        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            childWidths[i] = child.getMeasuredWidth();
            childHeights[i] = child.getMeasuredHeight();
        }

        // First child is square, as tall as the three stacked middle children
        childHeights[0] = childHeights[1] + childHeights[2] + childHeights[3] + (horizontalMargin << 1);
        childWidths[0] = childHeights[0];
        // The middle column takes the width left after the first and last children and four half
        // margins; for example, 720 - 136 - 80 - 16 = 488.
        childWidths[1] = childWidths[2] = childWidths[3] = totalWidth
                - childWidths[0] - childWidths[4] - (horizontalHalfMargin << 2);

        setMeasuredDimension(totalWidth, childHeights[0]);

        childPositions[0].x = horizontalHalfMargin;
        childPositions[0].y = 0;
        childPositions[1].x = childPositions[0].x + childWidths[0] + horizontalHalfMargin;
        // The middle column starts one full margin down, so with the margin added to the square's
        // height it sits centred: 8 + 120 + 8 = 136.
        childPositions[1].y = horizontalMargin;
        childPositions[2].x = childPositions[0].x + childWidths[0] + horizontalHalfMargin;
        childPositions[2].y = childPositions[1].y + childHeights[1];
        childPositions[3].x = childPositions[0].x + childWidths[0] + horizontalHalfMargin;
        childPositions[3].y = childPositions[2].y + childHeights[2];
        childPositions[4].x = childPositions[1].x + childWidths[1] + horizontalHalfMargin;
        // Centres the last child vertically within the square's height.
        childPositions[4].y = (childHeights[0] - childHeights[4]) >> 1;
    }
}

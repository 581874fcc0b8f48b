/*
 * Wraps one horizontal LinearLayout in a scroll view with no scroll bar. setAdapter clears that
 * layout and fills it with one view per adapter position, all with the same width. Items are
 * reached by index through getItemView. smoothScrollItemToCenter scrolls one of them to the middle
 * of the strip.
 */
package us.renbenix.edit.sdk.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip of menu items built by an adapter, itemRatio items to the strip's width
 * (0 keeps each item's own width).
 */
public class LinearHoriScrollView extends HorizontalScrollView {
    private LinearLayout container;

    public LinearHoriScrollView(Context context) {
        super(context);
        init(context);
    }

    public LinearHoriScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public LinearLayout getLinearContainer() {
        return container;
    }

    public View getItemView(int index) {
        return container.getChildAt(index);
    }

    public void setAdapter(BaseHoriScrollItemAdapter adapter, float itemRatio) {
        container.removeAllViews();
        // The width comes from the screen width, not the strip's. For example, a 1080-pixel screen
        // with itemRatio 4.5 gives 240 pixels per item. A ratio of zero or less leaves each view
        // its own width.
        int width = itemRatio > 0 ? Math.round(getResources().getDisplayMetrics().widthPixels / itemRatio)
                : LinearLayout.LayoutParams.WRAP_CONTENT;
        for (int i = 0; i < adapter.getCount(); i++) {
            container.addView(adapter.initView(this, getContext(), i),
                    new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Returns to the start so the offset from the old item set is not kept.
        scrollTo(0, 0);
    }

    /** Scrolls so that item index stands in the middle of the strip. */
    public void smoothScrollItemToCenter(int index) {
        // getChildAt gives null for an index out of range, and the method then does nothing.
        View item = container.getChildAt(index);
        if (item != null) {
            // For example, an item at left 480 with width 240 in a 1080-pixel strip scrolls to 600
            // - 540 = 60. smoothScrollTo clamps targets past either end.
            smoothScrollTo(item.getLeft() + item.getWidth() / 2 - getWidth() / 2, 0);
        }
    }
}

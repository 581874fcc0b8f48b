/*
 * Puts one equal-width TextView per title in a horizontal LinearLayout and paints the indicator,
 * dividers and badges itself in onDraw. setViewPager reads titles from the adapter and installs
 * PageListener. As the pager moves, PageListener updates currentPosition and currentOffset,
 * recentres the strip on the current tab, and forwards every event to the listener from
 * setOnPageChangeListener. currentPosition drives both the text colours in updateTabStyles and
 * where onDraw places the indicator. Style setters change one field, then restyle or redraw.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles over a ViewPager (or fixed titles without one). The current tab's title is
 * coloured and underlined by an indicator, and a tab with unread messages shows a red badge with
 * the count.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Holds the tab TextViews in title order. Child i is tab i, which onDraw, the badges and the
     * click handlers all rely on.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegateListener;
    /**
     * Index of the tab the indicator starts from. currentOffset (0 to 1) is how far the pager has
     * moved toward the next tab.
     */
    private int currentPosition = 0;
    private float currentOffset = 0f;
    /**
     * Also the text colour of the selected tab, so one setter changes both.
     */
    private int indicatorColor = Color.rgb(255, 162, 0);
    private int dividerColor = Color.TRANSPARENT;
    private int textColor = Color.WHITE;
    private int indicatorHeight;
    private int indicatorPadding = 0;
    /**
     * In sp, applied to every tab by updateTabStyles.
     */
    private int textSize = 16;
    /**
     * Indexed like the tabs; it may be null or shorter than the tab count.
     */
    private int[] messageCounts;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the container stretch to the scroll view's width, so the weighted tabs share that
        // width when they fit.
        setFillViewport(true);
        // Without this flag, the framework skips onDraw for a ViewGroup that has no background,
        // and neither the indicator nor the badges would be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Default indicator thickness of 2 dp, which is 6 px on a density-3 screen.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Both the title list and the tab count come from the adapter, so it must be set before
        // this call.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // ViewPager keeps a single listener through this setter, so a listener set directly on the
        // pager is replaced. Callers should pass theirs to this class's setOnPageChangeListener,
        // which forwards to it.
        pager.setOnPageChangeListener(new PageListener());
        int count = pager.getAdapter().getCount();
        String[] titles = new String[count];
        for (int i = 0; i < count; i++) {
            CharSequence title = pager.getAdapter().getPageTitle(i);
            // A page without a title gets an empty tab rather than a null text.
            titles[i] = title == null ? "" : title.toString();
        }
        // Taken before buildTabs so updateTabStyles colours the pager's current page.
        currentPosition = pager.getCurrentItem();
        buildTabs(titles);
    }

    /** Shows fixed titles, for a strip without a pager. */
    public void setTitles(String[] titles) {
        // Leaves pager and currentPosition as they are; while pager is null, tab clicks do
        // nothing.
        buildTabs(titles);
    }

    /** Pager events are passed on to this listener too. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    private void buildTabs(String[] titles) {
        // Each call rebuilds every tab, dropping the old views and their click listeners.
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            // Final copy of the loop index for the click listener to capture.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager != null) {
                        pager.setCurrentItem(position);
                    }
                }
            });
            // Width 0 with weight 1 gives each tab an equal share of the container.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            // Only the tab at currentPosition takes the indicator colour; every other tab uses
            // textColor.
            tab.setTextColor(i == currentPosition ? indicatorColor : textColor);
        }
        invalidate();
    }

    public void setTextSize(int sizeSp) {
        this.textSize = sizeSp;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        // Resolved once here, so later changes to the resource are not seen until this setter is
        // called again.
        this.textColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public void setIndicatorColorResource(int resId) {
        this.indicatorColor = getResources().getColor(resId);
        updateTabStyles();
    }

    public void setDividerColorResource(int resId) {
        this.dividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setIndicatorHeight(int heightPx) {
        this.indicatorHeight = heightPx;
        invalidate();
    }

    /** Horizontal inset of the indicator from each side of its tab. */
    public void setIndicatorPadding(int paddingPx) {
        this.indicatorPadding = paddingPx;
        invalidate();
    }

    /** Unread counts per tab; null or zero entries show no badge. */
    public void setMessageCount(int[] counts) {
        this.messageCounts = counts;
        invalidate();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        // Math.min keeps the index in range if currentPosition is past the last tab, for example
        // after setTitles with fewer titles.
        View current = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        // Slides the edges linearly toward the next tab. At offset 0.25, with the current tab at
        // 0..200 and the next at 200..400, left = 0.25*200 + 0.75*0 = 50 and right = 0.25*400 +
        // 0.75*200 = 250.
        if (currentOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        paint.setStyle(Paint.Style.FILL);
        if (indicatorHeight > 0) {
            paint.setColor(indicatorColor);
            // Fills the bottom indicatorHeight pixels, inset by indicatorPadding on each side.
            canvas.drawRect(left + indicatorPadding, height - indicatorHeight,
                    right - indicatorPadding, height, paint);
        }
        // Each divider is a 1 px bar at a tab's right edge over the middle half of the height,
        // with none after the last tab. The default colour is transparent, so dividers are
        // invisible until setDividerColorResource is called.
        paint.setColor(dividerColor);
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + 1, height * 3 / 4f, paint);
        }
        if (messageCounts != null) {
            // With a height of 48 px the radius is 8, and the badge centre sits a quarter of the
            // height down and a fifth of the tab's width in from its right edge.
            float radius = height / 6f;
            // Stops at whichever is shorter, the tabs or the counts.
            for (int i = 0; i < count && i < messageCounts.length; i++) {
                if (messageCounts[i] <= 0) {
                    continue;
                }
                View tab = tabsContainer.getChildAt(i);
                float cx = tab.getRight() - tab.getWidth() / 5f;
                float cy = height / 4f;
                paint.setColor(Color.RED);
                canvas.drawCircle(cx, cy, radius, paint);
                paint.setColor(Color.WHITE);
                // Text is 1.3 times the radius; adding 0.45 radius to the baseline below roughly
                // centres the digits vertically in the circle.
                paint.setTextSize(radius * 1.3f);
                paint.setTextAlign(Paint.Align.CENTER);
                // Counts above 99 show as "99+" so the text fits the circle.
                String text = messageCounts[i] > 99 ? "99+" : String.valueOf(messageCounts[i]);
                canvas.drawText(text, cx, cy + radius * 0.45f, paint);
            }
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // ViewPager reports the leftmost visible page here, so during a drag currentPosition
            // can differ from the selected page until onPageSelected.
            currentPosition = position;
            currentOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Centres the tab in the strip: a tab at left 300, width 100 in a 400 px strip
                // scrolls to 300 - 200 + 50 = 150. HorizontalScrollView clamps this to its range.
                smoothScrollTo(tab.getLeft() - getWidth() / 2 + tab.getWidth() / 2, 0);
            }
            // Redraws only the indicator; tab text colours change in onPageSelected.
            invalidate();
            if (delegateListener != null) {
                delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            currentPosition = position;
            // Resets the offset so the indicator sits fully under the selected tab.
            currentOffset = 0f;
            updateTabStyles();
            if (delegateListener != null) {
                delegateListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegateListener != null) {
                delegateListener.onPageScrollStateChanged(state);
            }
        }
    }
}

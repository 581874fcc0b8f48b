/*
 * Shows a horizontally scrolling strip of five mode labels, one of which is selected and centred.
 * The constructor creates the five TextViews, and setModeInfo gives them their text from ModeItem
 * entries. onMeasure attaches the click and touch listeners, and onLayout places the labels left
 * to right with 20dp gaps, records their widths and offsets, and then reapplies the selection.
 * setSelected enlarges and colours the chosen label and starts a 500 ms Scroller run.
 * computeScroll advances that run on each redraw until finishScroll snaps to the end. A click
 * reports the tapped index to OnModeClickListener without changing the selection itself.
 */
package com.oblatix.sports.device.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.oblatix.gallery.util.GalleryUtils;
import com.oblatix.sports.R;
import com.oblatix.sports.common.Util;

import java.util.ArrayList;

public class CaptureModeLayout extends ViewGroup implements View.OnClickListener{
    public interface OnModeClickListener {
        public void  onModeClick(int SelectedId);
    }
    public static class ModeItem {
        public String  name = null;
        public int    type = 0;
        public String  hint = null;
        public int    textRes = 0;
        public int    count = 0;
        // The same values under the names CameraActivity reads: the mode, its capture icon, the
        // setting key of its parameter and that setting's title.
        public final String mode;
        public final int iconRes;
        public final String settingKey;
        public final int settingTitleRes;
        /**
         * The alias fields are final and copied here, so later changes to name, type, hint or
         * count do not reach mode, iconRes, settingKey or settingTitleRes.
         */
        public ModeItem (String name, int type, String hint,int textRes, int count) {
            this.name = name;
            this.type = type;
            this.hint = hint;
            this.textRes = textRes;
            this.count = count;
            this.mode = name;
            this.iconRes = type;
            this.settingKey = hint;
            this.settingTitleRes = count;
        }
    };   
    private ArrayList<ModeItem> modes;

    /**
     * Filled by onLayout and indexed by child index; the size 5 matches the five labels created in
     * the constructor.
     */
    private int[] itemWidths = new int[5];
    private int[] itemOffsets = new int[5];
    private TextView[] itemViews = new TextView[5];

    private int selectedIndex = 0;
    /**
     * Sizes go to TextView.setTextSize(float), so they are in sp.
     */
    private int unselectedTextSize = 15;
    private int selectedTextSize = 20;

    private OnModeClickListener modeClickListener = null;
    private OnTouchListener touchListener = null;

    private Scroller scroller;
    /**
     * True from smoothScrollTo starting a run until finishScroll ends it.
     */
    private boolean scrolling;

    public CaptureModeLayout(Context context, AttributeSet attrs)  {
        super(context, attrs);

        scroller = new Scroller(context);

        // A single LayoutParams instance is shared by all five labels: wrap width, full height.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        int pad = Util.dipToPx(context, 4);
        for (int i = 0; i < 5; i++)  {
            itemViews[i] = new TextView(context);
            itemViews[i].setPadding(pad, 0, pad, 0);
            itemViews[i].setGravity(Gravity.CENTER);
            itemViews[i].setTextColor(0xffffffff);
            itemViews[i].setTextSize(unselectedTextSize);
            addView(itemViews[i], lp);
        }
    }

    /**
     * Matches by identity and returns -1 for a view that is not a direct child.
     */
    private int childIndexOf(View child) {
        int count = getChildCount();

        for (int i = 0; i < count; ++i) {
            if (getChildAt(i) == child) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * abortAnimation moves the Scroller to its final position, so the scrollTo below jumps
     * straight to the target instead of stopping midway.
     */
    private void  finishScroll ()  {
        if (scrolling)  {
            scroller.abortAnimation();

            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            if (oldX != x || oldY != y)  {
                scrollTo(x, y);
            }

        }
        scrolling = false;
    }

    /**
     * Always uses a fixed 500 ms duration; invalidate() leads to computeScroll, which advances the
     * run frame by frame.
     */
    void  smoothScrollTo (int x,int y, int velocity)  {

        int sx = getScrollX();
        int sy = getScrollY();

        int dx = x - sx;
        int dy = y - sy;
        if (dx == 0 && dy == 0)  {
            finishScroll();
            return;
        }

        scrolling = true;

        scroller.startScroll(sx, sy, dx, dy,500);
        invalidate();
    }

    public boolean isScrolling()  {
        return scrolling;
    }

    @Override
    public void  computeScroll ()  {

        // computeScrollOffset returns false once the run is over, and finishScroll then clears the
        // flag.
        if (scroller.isFinished() || !scroller.computeScrollOffset())  {

            finishScroll();
            return;
        }

        int oldX = getScrollX();
        int oldY = getScrollY();
        int x = scroller.getCurrX();
        int y = scroller.getCurrY();

        if (oldX != x || oldY != y)  {
            scrollTo(x, y);
        }

        // Requests another frame so computeScroll keeps being called until the run finishes.
        invalidate();
    }
    
    public int  getSelected ()  {
        return selectedIndex;
    }

    @Override
    public void  onClick(View view)  {
        int i = childIndexOf(view);

        if (i >= 0 && modeClickListener != null)  {
            modeClickListener.onModeClick(i);
        }
    }

    @Override
    protected void  onLayout (boolean changed,int l,int t, int r, int b)  {
        int count = getChildCount();
        View child;
        int i;

        int sum = 0;
        for (i = 0; i < count; ++i)  {
            child = getChildAt(i);
            itemWidths[i] = child.getMeasuredWidth();
            sum += child.getMeasuredWidth();
        }
        
        // Gap between labels; for example, widths 60, 80 and 70 with a 40 px gap give offsets 0,
        // 100 and 220.
        int interval = GalleryUtils.dpToPixel(20);

        int left = 0;
        for (i = 0; i < count; ++i) {
            child = getChildAt(i);
            int height = child.getMeasuredHeight();
            if (i == 0) {
                left = 0;
            } else {
            	left = left + interval + itemWidths[i - 1];
            }
            itemOffsets[i] = left;

            child.layout(left, 0, left + itemWidths[i], height);
        }

        // Runs after every layout because the offsets can change when the label widths change.
        setSelected(selectedIndex);
    }

    @Override
    protected void  onMeasure (int widthMeasureSpec,int heightMeasureSpec)  {
        // If the height spec is 0, the height becomes the first child's non-zero measured height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int count = getChildCount();

        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (height == 0) {
                height = child.getMeasuredHeight();
            }
            // Listeners are attached again on every measure pass, so a touch listener set earlier
            // is still applied to the labels.
            child.setOnClickListener(this);
            if (touchListener != null)  {
                child.setOnTouchListener(touchListener);
            }
        }

        setMeasuredDimension(width, height);
    }

    public void  setModeInfo (ArrayList<ModeItem> items) {
        // A null or empty list is ignored, and the previous labels stay.
        if (items == null || items.size() <= 0)  {
            return;
        }

        modes = items;
        // Precondition: at most five items, or itemViews throws ArrayIndexOutOfBoundsException;
        // labels past the list's size keep their old text.
        for (int i = 0; i < modes.size(); ++i) {
            itemViews[i].setText(modes.get(i).textRes);
        }
    }

    public void  setOnModeClickedListener (OnModeClickListener l)  {
        modeClickListener  = l;
    }

    @Override
    public void  setOnTouchListener (OnTouchListener l)  {
        super.setOnTouchListener(l);
        // Stored so that onMeasure can attach it to the children again.
        touchListener = l;
        int count = getChildCount();

        for (int i = 0; i < count; ++i)  {
            ((TextView)getChildAt(i)).setOnTouchListener(touchListener);
        }
    }

    public void  setSelected(int index)  {
        int count = getChildCount();
        TextView child;
        int dx;
        // Precondition: index must be 0–4, and layout must already have run, otherwise the widths
        // and offsets are still 0.
        selectedIndex = index;

        // Centres the label; for example, width 720 and a label of 80 px at offset 100 give dx
        // (720−80)>>1 = 320 and a scroll to −220, which puts the label at 320–400.
        dx = getWidth() - itemWidths[index];
        dx = dx >> 1;
        smoothScrollTo(itemOffsets[index] - dx, 0,0);

        for (int i = 0; i < count; ++i)  {
            child = (TextView)getChildAt(i);

            int color;
            if (i == selectedIndex)  {
                child.setTextSize(selectedTextSize);
                color = getResources().getColor(R.color.camera_mode_select_color);
            } else {
                child.setTextSize(unselectedTextSize);
                color = 0xffffffff;
            }
            child.setTextColor(color);

        }
    }
}

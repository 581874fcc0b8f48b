package com.oblatix.sports.online.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.oblatix.sports.R;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.widget.RelativeLayoutEx;

/**
 * Hosts the image pager and decides whether a touch sequence is a vertical pull handled here, or
 * is left to the pager for swipes and taps.
 */
public class OnlineImageViewLayout extends RelativeLayoutEx {
    private Context context;
    private OnlinePhotoViewPager pager;
    private LockImageViewPagerAdapter pagerAdapter;

    private boolean multiTouch = false;
    private boolean upEnabled = true;
    private ImageInfoVisibleListener imageInfoVisibleListener;

    private boolean dragging = false;
    private float downX, downY, lastX, lastY;
    private PullListener pullListener;

    public interface ImageInfoVisibleListener {
        void onInfoVisibilityChanged(int visibility);
    }

    public OnlineImageViewLayout(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public OnlineImageViewLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initViews(context);
    }

    public OnlineImageViewLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.online_imageview_layout, this, true);
        pager = (OnlinePhotoViewPager) view.findViewById(R.id.viewpager);
        pager.setPageMargin(Util.dipToPx(context, 8));
        pager.setLocked(false);
        // No URL list is given, so every page shows the placeholder and getCount returns 6.
        pagerAdapter = new LockImageViewPagerAdapter(context, null, false);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pagerAdapter.setListener(new LockImageViewPagerAdapter.ActionListener() {
            @Override
            public void onClick(boolean currentMode) {
                // Leaving photo view mode enables pulls and shows the image info. Entering it
                // disables pulls and hides the info.
                pagerAdapter.setPhotoViewMode(!currentMode);
                if (currentMode) {
                    upEnabled = true;
                    if (imageInfoVisibleListener != null) {
                        imageInfoVisibleListener.onInfoVisibilityChanged(View.VISIBLE);
                    }
                } else {
                    upEnabled = false;
                    if (imageInfoVisibleListener != null) {
                        imageInfoVisibleListener.onInfoVisibilityChanged(View.GONE);
                    }
                }
            }

            @Override
            public void onLongPress() {

            }
        });
        pager.setCurrentItem(0);
    }

    public ImageInfoVisibleListener getImageInfoVisibleListener() {
        return imageInfoVisibleListener;
    }

    public PullListener getPullListener() {
        return pullListener;
    }

    /**
     * Takes the events once a move is more vertical than horizontal, or once a second pointer goes
     * down. A move with equal x and y deltas changes nothing. A later, more horizontal move clears
     * dragging again.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger.info("haha", "OnlineImageViewLayout  onInterceptTouchEvent  ev y = " + ev.getY());
        boolean intercept = false;

        int action = ev.getAction();
        action = action & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                multiTouch = false;
                dragging = false;
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // An UP beyond the touch slop from the DOWN point is intercepted, so the child gets
                // ACTION_CANCEL instead of finishing a click.
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // do/while(false) only gives an early exit by break.
                do {
                    if (multiTouch || !upEnabled) {
                        break;
                    }

                    float curY = ev.getY();
                    float curX = ev.getX();
                    float detalY = curY - lastY;
                    float detalX = curX - lastX;

                    if (Math.abs(detalY) > Math.abs(detalX)) {
                        lastY = curY;
                        lastX = curX;
                        dragging = true;
                        break;
                    }

                    if (Math.abs(detalY) < Math.abs(detalX)) {
                        lastY = curY;
                        lastX = curX;
                        dragging = false;
                        break;
                    }
                } while (false);

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
        }
        if (multiTouch || dragging) {
            intercept = true;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.info("haha", "OnlineImageViewLayout  onTouchEvent  ev y = " + event.getY());

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                multiTouch = false;
                dragging = false;
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!multiTouch && upEnabled) {
                    if (dragging) {
                        if (pullListener != null) {
                            // Distance is positive downward. Under 100 px in total the gesture
                            // counts as a fade drag. For example, a press at 500 now at 420 gives
                            // onPullDrag(-80). Beyond that, the upward delta of this single move
                            // goes to onPullUpMove.
                            float distance = lastY - downY;
                            if (Math.abs(distance) < 100) {
                                pullListener.onPullDrag(distance);
                            } else {
                                pullListener.onPullUpMove((int) (lastY - event.getY()));
                            }
                        }
                    }
                }
                // Updated after the delta above, so the next move measures from this event.
                lastY = event.getY();
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (pullListener != null) {
                        // Passes the total upward distance, e.g. 800 - 600 = 200.
                        pullListener.onPullUpRelease((int) (downY - event.getY()));
                        return false;
                    }
                }
                break;
        }

        return false;
    }

    public void setImageInfoVisibleListener(ImageInfoVisibleListener imageInfoVisibleListener) {
        this.imageInfoVisibleListener = imageInfoVisibleListener;
    }

    public void setPullListener(PullListener pullListener) {
        this.pullListener = pullListener;
    }

    public void setUpEnabled(boolean upEnabled) {
        this.upEnabled = upEnabled;
    }
}

/*
 * A range selector for cutting video, drawn over an ImageView as a full bar, a highlighted span
 * and two draggable handles. The pixel geometry is built by layoutBars, which runs on the first
 * onDraw once the view's size is known. Touch handling then moves the handle Rects and keeps the
 * span's ends on the handle centres. The ends are turned into progress values on a 0..maxProgress
 * scale, 1000 by default. The listener gets onProgressChanged while a handle is dragged and
 * onCutFinished when the finger lifts.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.oblatix.sports.R;

public class VideoEditorCutSeekBar extends ImageView implements View.OnTouchListener {
    /**
     * Each handle bitmap is replaced by a freshly decoded normal or pressed image whenever its
     * pressed state changes.
     */
    private Bitmap handleLeftBitmap;
    private Bitmap handleRightBitmap;
    private Bitmap barBgBitmap;
    private Bitmap barBitmap;
    private CutProgressListener progressListener;

    private Resources resources;
    /**
     * A null barRect means no layout has run yet; the progress getters and onDraw test for that.
     */
    private Rect barRect;
    /**
     * The span's left and right edges sit on the handle centres. Its top and bottom are pulled in
     * by a quarter of the bar bitmap's height.
     */
    private Rect selectedRect;
    private Rect leftHandleRect;
    private Rect rightHandleRect;
    private static final int DRAG_LEFT = 0;
    private static final int DRAG_RIGHT = 1;
    private static final int DRAG_BOTH = 2;
    /**
     * -1 before the first touch, which matches none of the three modes. Once set, it is never
     * reset to -1.
     */
    private int dragMode = -1;
    private Rect drawRect = new Rect();
    private int maxProgress = 1000;
    private int minProgress = 0;
    private boolean isTracking = false;
    /**
     * -1 means no reference position; it is set on ACTION_DOWN and cleared on ACTION_UP and after
     * the first DRAG_BOTH move.
     */
    volatile float lastTouchX = -1;

    public VideoEditorCutSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmaps();
        setOnTouchListener(this);
    }

    /**
     * Decodes from resources, so resources must be assigned first; a new bitmap is returned on
     * every call.
     */
    public Bitmap decodeHandle(Bitmap old, boolean isPressed) {
        int resId = isPressed ? R.drawable.handle_pressed
                : R.drawable.handle_normal;
        return BitmapFactory.decodeResource(resources, resId);
    }

    public void loadBitmaps() {
        // Assigned before the decodeHandle calls below because decodeHandle reads it.
        resources = getContext().getResources();
        handleLeftBitmap = decodeHandle(handleLeftBitmap, false);
        handleRightBitmap = decodeHandle(handleRightBitmap, false);
        barBgBitmap = BitmapFactory.decodeResource(resources,
                R.drawable.bar_bg_01);
        barBitmap = BitmapFactory.decodeResource(resources, R.drawable.bar_bg);
    }

    public void layoutBars() {
        // True only on a repeat layout. The first layout happens inside onDraw, where neither a
        // redraw request nor a listener reset is needed.
        boolean requestInvalidate = barRect == null ? false : true;
        int width = getWidth();
        int height = getHeight();

        int barTop = (height - barBitmap.getHeight()) / 2;
        // The bar is inset by half a handle width on each side, so handle centres can reach its
        // ends. For example, with width 500, no padding and 40 px handles, the bar spans 20..480.
        barRect = new Rect(getPaddingLeft() + handleLeftBitmap.getWidth() / 2,
                barTop,
                width - getPaddingRight() - handleRightBitmap.getWidth() / 2,
                barTop + barBitmap.getHeight());

        leftHandleRect = new Rect(getPaddingLeft(),
                (height - handleLeftBitmap.getHeight()) / 2, getPaddingLeft()
                        + handleLeftBitmap.getWidth(),
                (height - handleLeftBitmap.getHeight()) / 2
                        + handleLeftBitmap.getHeight());
        // The right handle copies the left handle's vertical extent and is then moved to the right
        // edge, so every layout puts both handles back at the extremes.
        rightHandleRect = new Rect(leftHandleRect);
        rightHandleRect.left = width - getPaddingRight()
                - handleRightBitmap.getWidth();
        rightHandleRect.right = rightHandleRect.left + handleRightBitmap.getWidth();

        selectedRect = new Rect(barRect);
        selectedRect.top = barRect.top + barBitmap.getHeight() / 4;
        selectedRect.bottom = barRect.bottom - barBitmap.getHeight() / 4;

        if (requestInvalidate) {
            invalidate();
            if (progressListener != null) {
                // After a re-layout the handles are at the extremes, so the full range is
                // reported.
                progressListener.onProgressChanged(0,maxProgress);
            }
        }
    }

    public int getLeftProgress() {
        if (barRect == null) {
            return 0;
        }
        // Integer maths that truncates. For example, with bar 20..480 (width 460), a span left
        // edge of 135 and max 1000, the result is 115*1000/460 = 250.
        return (selectedRect.left - barRect.left)
                * maxProgress / (barRect.width());
    }

    public int getRightProgress() {
        if (barRect == null) {
            return maxProgress;
        }
        // With the same bar, a span right edge of 365 gives 345*1000/460 = 750.
        return (selectedRect.right - barRect.left)
                * maxProgress / barRect.width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (barRect == null) {
            layoutBars();
        }

        // One Rect is reused as the source rectangle for every bitmap to avoid allocating while
        // drawing; only its right and bottom change, and left and top stay 0.
        drawRect.set(0, 0, barBitmap.getWidth(), barBitmap.getHeight());

        canvas.drawBitmap(barBitmap, drawRect, barRect, null);

        drawRect.right = barBgBitmap.getWidth();
        drawRect.bottom = barBgBitmap.getHeight();

        // The full bar is stretched into barRect first, then the highlight bitmap is stretched
        // into the narrower selectedRect on top of it.
        canvas.drawBitmap(barBgBitmap, drawRect, selectedRect, null);

        drawRect.right = handleLeftBitmap.getWidth();
        drawRect.bottom = handleLeftBitmap.getHeight();

        canvas.drawBitmap(handleLeftBitmap, drawRect, leftHandleRect, null);
        canvas.drawBitmap(handleRightBitmap, drawRect, rightHandleRect, null);
        // Calling super last draws any ImageView content over the bar and handles.
        super.onDraw(canvas);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                // A handle under the finger switches to its pressed image; when the handles
                // overlap, both can switch.
                if (x >= leftHandleRect.left && x <= leftHandleRect.right) {
                    handleLeftBitmap = decodeHandle(handleLeftBitmap, true);
                }
                if (x >= rightHandleRect.left && x <= rightHandleRect.right) {
                    handleRightBitmap = decodeHandle(handleRightBitmap, true);
                }
                // 左右两点相交而且出现在重叠区域
                // left点的右边界 出现在 right点的范围内 || right点的左边界 出现在 left点的范围内
                if ((rightHandleRect.left >= leftHandleRect.left
                        && rightHandleRect.left <= leftHandleRect.right)
                        || (leftHandleRect.right >= rightHandleRect.left && leftHandleRect.right <= rightHandleRect.right)) {
                    // 该点在right的右边，表示是右拉
                    if (x >= rightHandleRect.right) {
                        // These early returns skip the invalidate at the end of the method.
                        dragMode = DRAG_RIGHT;
                        return true;
                        // 该点在left的左边，表示是左拉
                    } else if (x <= leftHandleRect.left) {
                        dragMode = DRAG_LEFT;
                        return true;
                        // 该点在left 和 right中间，表示整体拉动
                    } else if (x <= leftHandleRect.right
                            && x >= rightHandleRect.left) {
                        // DRAG_BOTH leaves the choice of handle to the first qualifying move:
                        // moving right then drags the right handle and moving left drags the left
                        // one.
                        dragMode = DRAG_BOTH;
                        return true;
                    }
                }
                // touch点在 left上，证明是拖轉left
                if (x >= leftHandleRect.left && x <= leftHandleRect.right) {
                    dragMode = DRAG_LEFT;
                }
                // touch点在 right上，证明是拖轉right
                else if (x >= rightHandleRect.left && x <= rightHandleRect.right) {
                    dragMode = DRAG_RIGHT;
                } else {// touch点在中间区域，证明是选择离右右近一点的点进行拖拽
                    // Between the handles, the nearer one is picked; ties go to the left. For
                    // example, with the left handle's right edge at 100, the right handle's left
                    // edge at 300 and x at 220, the distances are 120 against 80, so the right
                    // handle is picked.
                    if (x - leftHandleRect.right > rightHandleRect.left - x) {
                        handleRightBitmap = decodeHandle(handleRightBitmap, true);
                        dragMode = DRAG_RIGHT;
                    }else{
                        handleLeftBitmap = decodeHandle(handleLeftBitmap, true);
                        dragMode = DRAG_LEFT;
                    }
                }
                break;
            // 抬起后还原两点
            case MotionEvent.ACTION_UP:
                lastTouchX = -1;
                handleLeftBitmap = decodeHandle(handleLeftBitmap, false);
                handleRightBitmap = decodeHandle(handleRightBitmap, false);
                // If no drag mode was ever chosen, dragMode is -1 and onCutFinished is skipped.
                switch (dragMode) {
                    case DRAG_LEFT:
                    case DRAG_RIGHT:
                    case DRAG_BOTH:
                        progressListener.onCutFinished();
                        break;
                }
                break;
            // 移动则看由哪个点进行拖拽
            case MotionEvent.ACTION_MOVE:
                // Only ACTION_DOWN and the DRAG_BOTH branch write lastTouchX, so moves are
                // measured from the down position. Moves within 10 px of it are consumed without
                // any change.
                if (Math.abs(x - lastTouchX) <= 10) {
                    return true;
                }
                switch (dragMode) {
                    case DRAG_RIGHT:
                        // The right handle's centre is kept at or before the bar's end and at
                        // least half a handle width past the left handle's left edge, so the
                        // handles may overlap.
                        if (x > barRect.right) {
                            x = barRect.right;
                        } else if (x < leftHandleRect.left
                                + handleRightBitmap.getWidth() / 2) {
                            x = leftHandleRect.left + handleRightBitmap
                                    .getWidth() / 2;
                        }
                        // The offset puts the centre on x. For example, with left 440, width 40
                        // and x 300, the offset is 300-440-20 = -160, giving left 280 and centre
                        // 300.
                        rightHandleRect.offset(
                                (int) (x - rightHandleRect.left
                                        - handleRightBitmap.getWidth() / 2), 0);
                        // Both ends of the span are rebuilt from the handle centres, so it always
                        // matches the handles.
                        selectedRect.left = leftHandleRect.right - handleLeftBitmap.getWidth() / 2;
                        selectedRect.right = rightHandleRect.left + handleRightBitmap.getWidth() / 2;
                        progressListener.onProgressChanged(getLeftProgress(),
                                getRightProgress());
                        break;
                    case DRAG_LEFT:
                        // Mirror of the right-handle clamp: the centre stays at or after the bar's
                        // start and no further right than half a handle width before the right
                        // handle's right edge.
                        if (x < barRect.left) {
                            x = barRect.left;
                        } else if (x > rightHandleRect.right
                                - handleRightBitmap.getWidth() / 2) {
                            x = rightHandleRect.right
                                    - handleRightBitmap.getWidth() / 2;
                        }
                        leftHandleRect.offset(
                                (int) (x - leftHandleRect.right + handleLeftBitmap.getWidth() / 2),
                                0);
                        selectedRect.left = leftHandleRect.right - handleLeftBitmap.getWidth() / 2;
                        selectedRect.right = rightHandleRect.left + handleRightBitmap.getWidth() / 2;

                        progressListener.onProgressChanged(getLeftProgress(),
                                getRightProgress());
                        break;

                    case DRAG_BOTH:
                        // Runs only when a reference position exists; after the first move it is
                        // cleared, so this branch acts once.
                        if (lastTouchX != -1) {
                            float offset = x - lastTouchX;
                            if (offset > 0) {
                                handleRightBitmap = decodeHandle(
                                        handleRightBitmap, true);
                                handleLeftBitmap = decodeHandle(
                                        handleLeftBitmap, false);
                                // In this branch the right handle's left edge, not its centre, is
                                // moved to x.
                                if (x > barRect.right
                                        - handleRightBitmap.getWidth() / 2) {
                                    x = barRect.right
                                            - handleRightBitmap.getWidth() / 2;
                                } else if (x < leftHandleRect.left) {
                                    x = leftHandleRect.left;
                                }
                                rightHandleRect.offset(
                                        (int) (x - rightHandleRect.left), 0);
                                selectedRect.left = leftHandleRect.right - handleLeftBitmap.getWidth() / 2;
                                selectedRect.right = rightHandleRect.left + handleRightBitmap.getWidth() / 2;
                                progressListener.onProgressChanged(
                                        getLeftProgress(), getRightProgress());
                                // Switching the mode makes later moves continue as a normal
                                // single-handle drag.
                                dragMode = DRAG_RIGHT;
                            } else if (x < lastTouchX) {
                                handleRightBitmap = decodeHandle(
                                        handleRightBitmap, false);
                                handleLeftBitmap = decodeHandle(
                                        handleLeftBitmap, true);
                                // Here the left handle's right edge is the part moved to x.
                                if (x < (barRect.left + handleLeftBitmap
                                        .getWidth() / 2)) {
                                    x = barRect.left + handleLeftBitmap.getWidth() / 2;
                                } else if (x > rightHandleRect.right) {
                                    x = rightHandleRect.right;
                                }
                                leftHandleRect.offset(
                                        (int) (x - leftHandleRect.right), 0);
                                selectedRect.left = leftHandleRect.right - handleLeftBitmap.getWidth() / 2;
                                selectedRect.right = rightHandleRect.left + handleRightBitmap.getWidth() / 2;
                                progressListener.onProgressChanged(
                                        getLeftProgress(), getRightProgress());
                                dragMode = DRAG_LEFT;
                            }
                            lastTouchX = -1;
                        }
                        break;
                }
                break;
            default:
                // Other actions, such as ACTION_CANCEL, are consumed without a redraw.
                return true;
        }
        invalidate();
        return true;
    }

    public void setCutVideoProgressChangeListener(
            CutProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setLeftProgress(int progress) {
        // Requires a prior layout, since barRect must exist. For example, with bar 20..480, max
        // 1000 and progress 249, the left edge is 20 + 460*250/1000 = 135.
        selectedRect.left = barRect.left
                + (barRect.right - barRect.left) * (progress + 1) / maxProgress;
        leftHandleRect.left = selectedRect.left - handleLeftBitmap.getWidth()
                / 2;
        leftHandleRect.right = leftHandleRect.left
                + handleLeftBitmap.getWidth();
        // If the right handle now ends before the left one, it is moved onto the left handle and
        // the span collapses to zero width.
        if (rightHandleRect.right < leftHandleRect.right) {
            rightHandleRect.left = leftHandleRect.left;
            rightHandleRect.right = rightHandleRect.left
                    + handleRightBitmap.getWidth();
            selectedRect.right = selectedRect.left;
        }
        progressListener.onProgressChanged(getLeftProgress(), getRightProgress());
        invalidate();
    }

    public void setMax(int max) {
        // Only the scale changes; the pixel positions stay the same, so later progress values are
        // rescaled.
        this.maxProgress = max;
    }

    public static interface CutProgressListener {
        /**
         * The values come from the integer getters and arrive as whole numbers in float form.
         */
        public void onProgressChanged(float progressStart, float progressEnd);

        public void onCutFinished();
    }
}

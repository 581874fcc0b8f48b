/*
 * Draws a horizontal video-trim timeline: a grey bar filled with thumbnail frames, two draggable
 * handles that bound the chosen range, tag markers, a play cursor and mm:ss labels above the
 * handles. onMeasure derives the pixels per second from the width and maxSecondCount, places the
 * bar and handles, and sets up the ProgressScroller. onLayout sizes the thumbnails and starts
 * loading them. onDraw reads the scroller position, reports it to the listener and paints; it then
 * keeps redrawing while a fling runs, or asks for thumbnails once scrolling stops. Touches pass
 * through a GestureDetector that decides on touch-down whether the bar or a handle is being
 * dragged. An AsyncTask decodes frames into an LruCache keyed by thumbnail index, and the native
 * video handle it uses is shared with closeVideo under bitmapLock.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.oblatix.gallery.common.Utils;
import com.oblatix.sports.R;
import com.oblatix.sports.common.LibVideoEditor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;

public class ClipVideoControl extends View {
    private static final String TAG = "ClipVideoControl";
    /**
     * Touch modes set by onDown; onScroll and onFling act only on the part chosen there.
     */
    private static final int TOUCH_MODE_NONE = 0;
    private static final int TOUCH_MODE_CLIP = 1;
    private static final int TOUCH_MODE_LEFT_HANDLE = 2;
    private static final int TOUCH_MODE_RIGHT_HANDLE = 3;

    /**
     * Lower bound on thumbnails: setMaxSecondCount divides the visible span by it to get the
     * interval, and the loader pads short videos up to this many cache entries.
     */
    private static final int MIN_FRAME_COUNT = 6;

    /**
     * Static, so it is shared by every instance; setMaxSecondCount overwrites it, and onMeasure
     * divides the bar width by it to get pixels per second.
     */
    public static int maxSecondCount = 30;
    /**
     * Seconds between thumbnail frames, also static and set by setMaxSecondCount; for example, 30
     * visible seconds give ceil(30 / 6) = 5.
     */
    public static int intervalSecond = 50;

    /**
     * Video length in seconds (it is multiplied by 1000 for millisecond seek times); onDown
     * ignores gestures when it is under 3.
     */
    private int duration;

    private String videoFile;

    private boolean handlesVisible = true;
    private Context context;

    private GestureDetector gestureDetector = null;

    private Bitmap playCursorBitmap;
    private Rect playCursorRect = new Rect();

    private Bitmap leftHandleBitmap;
    private Bitmap rightHandleBitmap;
    private Rect leftHandleRect = new Rect();
    private Rect rightHandleRect = new Rect();

    /**
     * Width of one second on the bar, recomputed in every onMeasure; it starts at 1.
     */
    private int pixelsPerSecond = 1;

    /**
     * Set to 50dp by layoutHandles; the bar starts here, and onMeasure subtracts it from both
     * sides of the width.
     */
    private int leftMargin = 0;

    private Rect clipRect = new Rect();
    private Paint paint = new Paint();
    private Paint textPaint = new Paint();

    ProgressScroller scroller = null;
    private int totalWidth;

    private int lastProgress = 0;
    private boolean showPlayCursor = false;
    /**
     * Bar width in pixels, duration times pixelsPerSecond capped at totalWidth; the right handle
     * cannot move past its end.
     */
    private int selectedWidth = 0;
    /**
     * Three seconds in pixels, the smallest distance kept between the two handles.
     */
    private int minHandleGap = 0;
    /**
     * Once a handle has been dragged, layoutHandles stops resetting the handles to their initial
     * places on later measure passes.
     */
    private boolean handleDragged = false;
    private ClipVideoControlListener listener = null;
    private Bitmap tagBitmap = null;
    private int touchMode = TOUCH_MODE_NONE;
    private int[] tags = null;

    private int lastPlayPos = 0;

    volatile boolean isLoading = false;

    /**
     * Serialises use of videoHandle between the loader thread and closeVideo.
     */
    Object bitmapLock = new Object();

    /**
     * Created once in onLayout with room for 100 entries; keys are thumbnail indices, each
     * covering intervalSecond seconds of video.
     */
    private LruCache<Integer, Bitmap> bitmapCache = null;
    int thumbWidth = 0;
    int thumbHeight = 0;

    /**
     * thumbCount is how many indices past the start a single load pass covers; frameCount is how
     * many thumbnails fit across the bar; maxThumbIndex is the last index drawThumbnails uses for
     * the video.
     */
    int thumbCount = 0;
    int frameCount = 0;
    int maxThumbIndex = 0;

    /**
     * Zero means no file is open; the loader opens the file lazily and closeVideo resets the
     * handle to zero.
     */
    volatile int videoHandle = 0;
    AsyncTask<Void, Void, Void> loadTask = null;

    /**
     * First thumbnail index of the current load, or -1 when none is pending, so the next
     * loadThumbnails call starts a new pass.
     */
    private int loadingIndex = -1;


    /**
     * Decodes the handle, cursor and tag bitmaps once; their sizes drive the hit areas and layout.
     * All layout values stay zero until onMeasure runs.
     */
    public ClipVideoControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        scroller = new ProgressScroller(context);

        gestureDetector = new GestureDetector(context, new GestureHandler());

        leftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.left_shear);
        rightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.right_shear);
        playCursorBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.start);
        tagBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.preview_tag_1);
    }

    /**
     * Turns raw touches into bar scrolling, bar flings or handle drags, depending on the mode
     * chosen in onDown.
     */
    private class GestureHandler implements GestureDetector.OnGestureListener {

        public void onLongPress(MotionEvent event) {
            return;
        }

        public void onShowPress(MotionEvent event) {
            return;
        }

        /**
         * Hit-tests in order: bar, then left handle, then right handle. The handle hit areas reach
         * into the bar, so testing clipRect first sends any touch inside the bar to scrolling.
         * With a listener set, each of the three hits also fires one click callback.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Under 3 seconds, which is the minimum handle gap, the touch mode is left as it was
            // and false is returned.
            if (duration < 3) {
                return false;
            }

            if (clipRect.contains(x, y)) {
                touchMode = TOUCH_MODE_CLIP;
                if (listener != null) {
                    listener.onPositiveClick();
                    return true;
                }
            } else if (isTouchingLeftHandle(x, y)) {
                touchMode = TOUCH_MODE_LEFT_HANDLE;
                if (listener != null) {
                    listener.onNegativeClick();
                    return true;
                }
            } else if (isTouchingRightHandle(x, y)) {
                touchMode = TOUCH_MODE_RIGHT_HANDLE;
                // Touching the right handle also stops any thumbnail load in progress.
                cancelLoading();
                if (listener != null) {
                    listener.onNeutralClick();
                    return true;
                }
            } else {
                touchMode = TOUCH_MODE_NONE;
            }
            return true;
        }

        /**
         * Only a bar drag starts a fling, over the range 0..scrollRange; the velocity is negated
         * so that a leftward swipe moves the position forward. With nothing to scroll (range 0) it
         * returns false.
         */
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
                float velocityY) {
            if (touchMode == TOUCH_MODE_CLIP) {
                int maxDistance = scroller.getScrollRange();
                if (maxDistance == 0) {
                    return false;
                }

                scroller.fling((int) -velocityX, 0, maxDistance);
            }

            invalidate();
            return true;
        }

        /**
         * distanceX is the previous x minus the current x, so x is how far the finger moved; the
         * handles follow it directly. Bar scrolling passes distanceX unnegated, so dragging left
         * increases the position, clamped to 0..scrollRange.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int x = (int) -distanceX;

            if (touchMode == TOUCH_MODE_CLIP) {
                scroller.scrollTo(Math.round(distanceX), 0, scroller.getScrollRange());
            } else if (touchMode == TOUCH_MODE_LEFT_HANDLE) {
                moveLeftHandle(x);
                handleDragged = true;
            } else if (touchMode == TOUCH_MODE_RIGHT_HANDLE) {
                moveRightHandle(x);
                handleDragged = true;
            }

            invalidate();

            return true;
        }

        public boolean onSingleTapUp(MotionEvent event) {
            return false;
        }
    }

    /**
     * cancel(true) may interrupt the worker, and the loader checks isCancelled between frames;
     * clearing loadingIndex lets the same index be requested again.
     */
    private void cancelLoading() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

        loadingIndex = -1;
    }

    /**
     * Runs on every measure pass. For example, with pixelsPerSecond 20 and a 10-second video, the
     * bar is 200px wide (capped at totalWidth) and the handle gap is 60px.
     */
    private void layoutHandles(int totalWidth) {
        leftMargin = Util.dipToPx(context, 50f);

        paint.setColor(0xff616161);
        paint.setStyle(Paint.Style.FILL);

        clipRect.left = leftMargin;
        clipRect.top = Util.dipToPx(context, 40f);

        selectedWidth = duration * pixelsPerSecond;
        if (selectedWidth > totalWidth) {
            selectedWidth = totalWidth;
        }

        minHandleGap = pixelsPerSecond * 3;
        clipRect.right = clipRect.left + selectedWidth;
        clipRect.bottom = clipRect.top + Util.dipToPx(context, 44f);

        leftHandleRect.top = clipRect.top;
        leftHandleRect.bottom = clipRect.bottom;
        rightHandleRect.top = clipRect.top;
        rightHandleRect.bottom = clipRect.bottom;

        // Initial handle placement until the user drags one
        if (!handleDragged) {
            // The selection starts at second 0 and ends at second 6, or at the video's end if it
            // is shorter. With leftMargin 150 and 20px per second, the right handle's left edge
            // lands at 150 + 6 * 20 = 270.
            int start = 0;
            int last = duration;
            if (duration > 6) {
                last = 6;
            }
            // The left handle sits just outside the bar, so its right edge marks the start of the
            // selection.
            leftHandleRect.left = leftMargin + start * pixelsPerSecond - leftHandleBitmap.getWidth();
            leftHandleRect.right = leftHandleRect.left + leftHandleBitmap.getWidth();
            rightHandleRect.right = rightHandleRect.left + rightHandleBitmap.getWidth();
            rightHandleRect.left = leftMargin + last * pixelsPerSecond;
            rightHandleRect.right = rightHandleRect.left + rightHandleBitmap.getWidth();

            // The play cursor starts at the left handle's inner edge.
            playCursorRect.left = leftHandleRect.right;
            playCursorRect.right = playCursorRect.left + playCursorBitmap.getWidth();
            playCursorRect.top = clipRect.top;
            playCursorRect.bottom = clipRect.bottom;
        }
    }

    /**
     * Tracks the horizontal scroll position of the timeline and the range of
     * visible second indices.
     */
    class ProgressScroller {
        /**
         * Wraps the animated x position (scroller) and separately keeps currentPos, the position
         * last synced from onDraw, from which the visible range of seconds startIndex..endIndex is
         * derived.
         */
        protected DualAxisScroller scroller;

        protected int startOffset;

        protected int startIndex;

        protected int endIndex;

        protected int currentPos;

        protected int contentWidth;

        protected int viewWidth;

        /**
         * duration * pixelsPerSecond plus startOffset, set in setup; getScrollRange and
         * getScrollableWidth subtract the offset back out.
         */
        protected int totalLength = 0;

        public ProgressScroller(Context context) {
            scroller = new DualAxisScroller(context);
        }

        /**
         * An empty or inverted range collapses to 0..0; an unchanged range returns early.
         */
        private void updateIndexRange(int start, int end) {
            if (start == startIndex && end == endIndex) {
                return;
            }
            if (start < end) {
                startIndex = start;
                endIndex = end;
                return;
            }

            endIndex = startIndex = 0;
        }

        /**
         * Called from onMeasure with the bar width and leftMargin. For example, 60 seconds at 20px
         * with a 600px view gives a scroll range of 1200 - 600 = 600.
         */
        private void setup(int viewWidth, int contentWidth, int startOffset) {
            this.viewWidth = viewWidth;
            this.contentWidth = contentWidth;
            totalLength = duration * pixelsPerSecond + startOffset;
            setStartOffset(startOffset, 0, 0);

            refreshRange();
        }

        /**
         * The first index rounds down and the last rounds up to cover the right edge. For example,
         * position 130, 20px per second and a 600px view give 130 / 20 = 6 and (130 + 600 + 19) /
         * 20 = 37, the latter capped at duration.
         */
        private void refreshRange() {
            int position = currentPos;
            if (pixelsPerSecond == 0) {
                return;
            }
            int startIndex = position / pixelsPerSecond;
            int lastIndex = (position + viewWidth + pixelsPerSecond - 1) / pixelsPerSecond;
            startIndex = startIndex <= 0 ? 0 : startIndex;
            lastIndex = Math.min(duration, lastIndex);

            this.updateIndexRange(startIndex, lastIndex);
        }

        public int getScrollRange() {
            int range = totalLength - viewWidth - startOffset;
            if (range <= 0) {
                return 0;
            }
            return range;
        }

        /**
         * Screen offset of slot i, where each slot is unit pixels wide, relative to the left edge
         * of the visible content.
         */
        public int getOffsetForIndex(int i, int unit) {
            return i * unit - currentPos;
        }

        /**
         * Only the first argument is stored.
         */
        public void setStartOffset(int offset, int startOffset2, int length) {
            this.startOffset = offset;
        }

        /**
         * Updates currentPos and the visible range; force recomputes even when the position is
         * unchanged.
         */
        public void setPosition(int position, boolean force) {
            if (!force && currentPos == position)
                return;
            currentPos = position;
            refreshRange();
        }

        public int getScrollableWidth() {
            return totalLength - startOffset;
        }

        public void fling(int i, int j, int maxDistance) {
            int startX = getPosition();
            scroller.startScrollAnimated(startX, 0, i, 0, j, maxDistance, 0, 0, 0, 0);
        }

        public int getStartIndex() {
            return startIndex;
        }

        /**
         * Clamps the target and starts a zero-length scroll, so the position jumps at once.
         */
        public int scrollTo(int delta, int startPosition, int maxPosition) {
            int startX = scroller.getCurrX();
            int stopX = Utils.clamp(startX + delta, startPosition, maxPosition);
            if (stopX != startX) {
                scroller.startScroll(startX, 0, stopX - startX, 0, 0);
            }
            return delta - stopX;
        }

        /**
         * onDraw polls this every frame; true makes it invalidate again so the animation
         * continues.
         */
        public boolean isScrolling() {
            return scroller.computeScrollOffset();
        }

        /**
         * Marks the animation finished, then restarts it in place with zero distance, freezing a
         * fling when a new touch comes down.
         */
        public void stopScroll() {
            scroller.setFinished(true);
            scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), 0, 0, 0);
        }

        public int getPosition() {
            return scroller.getCurrX();
        }

    }

    /**
     * Converts each handle's second to milliseconds and formats it in UTC, so no time-zone offset
     * shifts the mm:ss text. Both labels sit 10px above the bar; the right label is moved 50px
     * left so it stays near its handle.
     */
    private void drawTimeLabels(Canvas canvas) {
        textPaint.setColor(Color.rgb(72, 61, 139));
        textPaint.setTextSize(30f);
        canvas.drawText(Util.formatUtcTime(getCurrentLeftHandlePos() * 1000L, "mm:ss"), leftHandleRect.right,
                leftHandleRect.top - 10, textPaint);

        textPaint.setColor(Color.rgb(72, 61, 139));
        textPaint.setTextSize(30f);
        canvas.drawText(Util.formatUtcTime(getCurrentRightHandlePos() * 1000L, "mm:ss"), rightHandleRect.left - 50,
                rightHandleRect.top - 10, textPaint);
    }

    /**
     * index is a second on the timeline; 0 and values past duration are skipped. A tag crossing
     * the bar's left edge is cropped on its left side, and one crossing the right edge is cropped
     * on its right. For example, a 20px tag at x 140 with margin 150 gets src.left 10 and is drawn
     * from 150. A null src draws the whole bitmap.
     */
    private void drawTag(Canvas canvas, int index) {
        if (index <= 0 || index > duration) {
            return;
        }

        Rect src = null;
        Rect dst = new Rect();
        int len = tagBitmap.getWidth();
        dst.left = index * pixelsPerSecond + leftMargin - scroller.getPosition();
        dst.right = dst.left + len;
        dst.top = clipRect.top + (clipRect.height() - tagBitmap.getHeight()) / 2;
        dst.bottom = dst.top + tagBitmap.getHeight();

        if (dst.right <= leftMargin || dst.left >= clipRect.right) {
            return;
        }

        if (dst.left > leftMargin && dst.right < clipRect.right) {
            // fully inside the clip area: draw the whole bitmap
        } else if (dst.left < leftMargin && dst.right > leftMargin) {
            src = new Rect();
            src.left = leftMargin - dst.left;
            src.top = 0;
            src.right = tagBitmap.getWidth();
            src.bottom = tagBitmap.getHeight();
            dst.left += src.left;
        } else if (dst.left < clipRect.right && dst.right > clipRect.right) {
            len = dst.right - clipRect.right;

            src = new Rect();
            src.left = 0;
            src.top = 0;
            src.right = tagBitmap.getWidth() - len;
            src.bottom = tagBitmap.getHeight();
            dst.right -= len;
        } else {
            return;
        }

        canvas.drawBitmap(tagBitmap, src, dst, paint);
    }

    private void drawClipRect(Canvas canvas, int width, int height) {
        canvas.drawRect(clipRect, paint);
    }

    /**
     * The hit area extends two bitmap widths past each side of the handle, five widths in all, and
     * spans only the bar's height, with exclusive bounds.
     */
    private boolean isTouchingLeftHandle(int x, int y) {
        int offset = leftHandleBitmap.getWidth();

        int left = leftHandleRect.left - offset - offset;
        int right = leftHandleRect.right + offset + offset;

        int top = leftHandleRect.top;
        int bottom = leftHandleRect.bottom;

        return x > left && x < right && y > top && y < bottom;
    }

    /**
     * The load window starts at the first visible second divided by intervalSecond; a request for
     * the index already loading is ignored, and any other running load is cancelled first.
     */
    @SuppressWarnings("unchecked")
    private void loadThumbnails() {
        final int index = scroller.getStartIndex() / intervalSecond;
        if (index == loadingIndex) {
            return;
        }
        cancelLoading();

        loadingIndex = index;

        // A raw AsyncTask whose overrides forward to the named helpers; the unchecked casts are
        // why the warning is suppressed.
        loadTask = new AsyncTask() {

            protected Void loadBitmaps(Void... params) {
                // The whole pass holds bitmapLock, so closeVideo waits until the pass ends or
                // notices it was cancelled.
                synchronized (bitmapLock) {
                    if (videoHandle == 0) {
                        videoHandle = LibVideoEditor.openInputFile(videoFile, 0);
                    }
                    if (videoHandle == 0) {
                        return null;
                    }

                    Bitmap bmp = null;
                    int duration = LibVideoEditor.getVideoDuration(videoHandle);
                    // The window is capped at the native duration divided by the interval, and the
                    // loop includes endIndex; for example, index 0, thumbCount 18 and a cap of 12
                    // decode indices 0..12.
                    int endIndex = index + thumbCount;
                    int max = duration / intervalSecond;
                    endIndex = endIndex <= max ? endIndex : max;
                    for (int i = index; i <= endIndex; i++) {
                        if (isCancelled()) {
                            return null;
                        }

                        bmp = bitmapCache.get(i);
                        if (bmp == null) {
                            // RGB_565 stores 2 bytes per pixel, half the memory of ARGB_8888, and
                            // has no alpha channel.
                            bmp = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);

                            // Seek time in milliseconds: with a 5-second interval, index 3 reads
                            // the frame at 15000.
                            LibVideoEditor.getBitmapAt(videoHandle, intervalSecond * i * 1000L, bmp);

                            bitmapCache.put(i, bmp);
                            // publishProgress leads to onProgressUpdate and invalidate on the UI
                            // thread, so each frame appears as soon as it is decoded.
                            publishProgress();
                        }
                    }
                    // Short videos: pad the cache up to six thumbnails
                    if (index == 0 && bitmapCache.size() < MIN_FRAME_COUNT) {
                        for (int i = ++endIndex; i <= 5; i++) {
                            if (isCancelled()) {
                                return null;
                            }

                            bmp = bitmapCache.get(i);
                            if (bmp == null) {
                                bmp = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.RGB_565);

                                LibVideoEditor.getBitmapAt(videoHandle, ClipVideoControl.this.duration * 1000L, bmp);

                                bitmapCache.put(i, bmp);
                                publishProgress();
                            }
                        }
                    }

                    Logger.info(TAG, "mBitmapChche.size() = " + bitmapCache.size());

                    return null;
                }
            }

            // Clearing loadingIndex lets a later call load the same window again.
            protected void finishLoading(Void result) {
                super.onPostExecute(result);
                loadingIndex = -1;
            }

            protected void refreshView(Void... progress) {
                super.onProgressUpdate(progress);
                invalidate();
            }

            @Override
            protected Object doInBackground(final Object[] paramArrayOfParams) {
                return loadBitmaps((Void[]) paramArrayOfParams);
            }

            @Override
            protected void onPostExecute(final Object result) {
                finishLoading((Void) result);
            }

            @Override
            protected void onProgressUpdate(final Object[] values) {
                refreshView((Void[]) values);
            }
        };
        loadTask.execute();
    }

    /**
     * Moves the handle by the finger delta, then keeps its right edge between leftMargin and the
     * right handle minus minHandleGap. The play cursor snaps to the handle, and the listener
     * receives the second under the handle's inner edge (including scroll) and the total length in
     * seconds.
     */
    private void moveLeftHandle(int offset) {
        leftHandleRect.left += offset;
        leftHandleRect.right += offset;

        if (leftHandleRect.right < leftMargin) {
            leftHandleRect.right = leftMargin;
            leftHandleRect.left = leftHandleRect.right - leftHandleBitmap.getWidth();
        } else if (leftHandleRect.right > rightHandleRect.left - minHandleGap) {
            leftHandleRect.right = rightHandleRect.left - minHandleGap;
            leftHandleRect.left = leftHandleRect.right - leftHandleBitmap.getWidth();
        }

        playCursorRect.left = leftHandleRect.right;
        playCursorRect.right = playCursorRect.left + playCursorBitmap.getWidth();

        if (listener != null) {
            listener.onLeftHandleMoved((scroller.getPosition() + leftHandleRect.right - leftMargin)
                    / pixelsPerSecond, getTotalProgress() / pixelsPerSecond);
        }
    }

    private boolean isTouchingRightHandle(int x, int y) {
        int offset = rightHandleBitmap.getWidth();

        int left = rightHandleRect.left - offset - offset;
        int right = rightHandleRect.right + offset + offset;

        int top = rightHandleRect.top;
        int bottom = rightHandleRect.bottom;

        return x > left && x < right && y > top && y < bottom;
    }

    /**
     * Keeps the right handle's left edge between the left handle plus minHandleGap and the end of
     * the bar; the play cursor is reset to the left handle.
     */
    private void moveRightHandle(int offset) {
        rightHandleRect.left += offset;
        rightHandleRect.right += offset;

        if (rightHandleRect.left > selectedWidth + leftMargin) {
            rightHandleRect.left = selectedWidth + leftMargin;
            rightHandleRect.right = rightHandleRect.left + rightHandleBitmap.getWidth();
        } else if (rightHandleRect.left < leftHandleRect.right + minHandleGap) {
            rightHandleRect.left = leftHandleRect.right + minHandleGap;
            rightHandleRect.right = rightHandleRect.left + rightHandleBitmap.getWidth();
        }

        playCursorRect.left = leftHandleRect.right;
        playCursorRect.right = playCursorRect.left + playCursorBitmap.getWidth();

        if (listener != null) {
            listener.onRightHandleMoved(
                    (scroller.getPosition() + rightHandleRect.left - leftMargin) / pixelsPerSecond,
                    getTotalProgress() / pixelsPerSecond);
        }
    }

    private void drawPlayCursor(Canvas canvas, int width, int height) {
        if (!showPlayCursor) {
            return;
        }

        canvas.drawBitmap(playCursorBitmap, null, playCursorRect, paint);
    }

    /**
     * Bitmaps are drawn unscaled at each rect's top-left corner.
     */
    private void drawHandles(Canvas canvas, int width, int height) {
        if (!handlesVisible) {
            return;
        }

        Util.dipToPx(context, 2f);

        canvas.drawBitmap(leftHandleBitmap, leftHandleRect.left, leftHandleRect.top, paint);
        canvas.drawBitmap(rightHandleBitmap, rightHandleRect.left, rightHandleRect.top, paint);
    }

    /**
     * Converts the first visible second into a thumbnail index, then draws up to frameCount more,
     * capped at maxThumbIndex but reaching index 5 at least. Each thumbnail is placed at i *
     * thumbWidth minus the scroll plus leftMargin and cropped to the bar. Cache misses are skipped
     * until a later invalidate.
     */
    private void drawThumbnails(Canvas canvas, int width, int height) {
        if (!handlesVisible) {
            return;
        }

        int i = (int) (scroller.getStartIndex() * pixelsPerSecond / thumbWidth);
        int end = i + frameCount;
        if (end > maxThumbIndex) {
            end = maxThumbIndex;
        }

        Rect src = new Rect(0, 0, thumbWidth, thumbHeight);
        Rect dst = new Rect(clipRect.left, clipRect.top, clipRect.left, clipRect.top + thumbHeight);

        Bitmap bmp = null;
        int start = scroller.getOffsetForIndex(i, thumbWidth);
        start = leftMargin;

        if(end < 6) {
        	end = 5;
        }
        
        Logger.info(TAG, "drawThumbnails  end = " + end);
        for (; i <= end; i++) {
            src.set(0, 0, thumbWidth, thumbHeight);
            dst.left = scroller.getOffsetForIndex(i, thumbWidth) + leftMargin;
            dst.right = dst.left + thumbWidth;

            bmp = bitmapCache.get(i);
            if (bmp == null) {
                Logger.info(TAG, "mBitmapChche.get(i) bitmap  i = " + i + " bmp = null");
                continue;
            }
            
            Logger.info(TAG, "mBitmapChche.get(i) bitmap  i = " + i + " bmp != null");

            if (dst.left >= clipRect.right || dst.right < clipRect.left) {
                continue;
            }

            // Crop against the bar's edges: trim the source and destination by the same number of
            // pixels so the image is not stretched.
            if (dst.left <= clipRect.left) {
                int offset = clipRect.left - dst.left;
                src.left += offset;
                dst.left += offset;
            }
            if (dst.right > clipRect.right) {
                int offset = dst.right - clipRect.right;
                src.right -= offset;
                dst.right -= offset;
            }
            canvas.drawBitmap(bmp, src, dst, paint);
        }
    }

    /**
     * The position is pushed only when it changes, unless isClicked forces it.
     */
    protected void updateProgress(int progress, boolean isClicked) {
        if (!isClicked && progress == lastProgress) {
            return;
        }

        lastProgress = progress;
        scroller.setPosition(progress, isClicked);
    }

    /**
     * Second under the handle's inner edge, counting the scroll offset; for example, scroll 100,
     * edge 250, margin 150 and 20px per second give (100 + 250 - 150) / 20 = 10.
     */
    public int getCurrentLeftHandlePos() {
        return (scroller.getPosition() + leftHandleRect.right - leftMargin) / pixelsPerSecond;
    }

    public int getCurrentRightHandlePos() {
        return (scroller.getPosition() + rightHandleRect.left - leftMargin) / pixelsPerSecond;
    }

    /**
     * The scrollable width is duration * pixelsPerSecond, so this returns the duration in whole
     * seconds.
     */
    public int getTotalProgress() {
        return scroller.getScrollableWidth() / pixelsPerSecond;
    }

    /**
     * Reports a position change to the listener, syncs the scroller's currentPos, then paints back
     * to front: bar, thumbnails, tags, handles, cursor, labels. During a scroll it invalidates
     * again for the next frame; once scrolling stops it requests thumbnails for the new window.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        boolean isScrolling = scroller.isScrolling();

        int position = scroller.getPosition();
        if (lastPlayPos != position) {
            lastPlayPos = position;
            // Current time is the second under the left handle's inner edge at this scroll
            // position.
            int currentTime = (leftHandleRect.right + position - leftMargin) / pixelsPerSecond;
            int totalTime = getTotalProgress();

            playCursorRect.left = leftHandleRect.right;
            playCursorRect.right = playCursorRect.left + playCursorBitmap.getWidth();

            if (listener != null) {
                listener.onProgressChanged(currentTime, totalTime);
            }
        }
        updateProgress(position, false);

        drawClipRect(canvas, width, height);

        drawThumbnails(canvas, width, height);

        drawTags(canvas, width, height);

        drawHandles(canvas, width, height);
        drawPlayCursor(canvas, width, height);
        drawTimeLabels(canvas);

        if (isScrolling) {
            invalidate();
        } else {
            loadThumbnails();
        }
    }

    /**
     * The cache is created only once, so it survives later layouts. For example, 30 visible
     * seconds at 5-second intervals give 6 frames; a 600px bar then gives 100px thumbnails, and a
     * 60-second video at 20px per second gives maxThumbIndex 1200 / 100 = 12.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Logger.info(TAG, "onLayout");

        if (bitmapCache == null) {
            bitmapCache = new LruCache(100);
        }

        frameCount = maxSecondCount / intervalSecond;
        if (frameCount <= 6) {
            frameCount = 6;
        }

        thumbCount = frameCount * 3;

        thumbWidth = totalWidth / frameCount;
        thumbHeight = clipRect.height();
        maxThumbIndex = duration * pixelsPerSecond / thumbWidth;
        
        loadThumbnails();
    }
    
    /**
     * Pixels per second is the inner width divided by maxSecondCount; for example, (1080 - 2 *
     * 150) / 30 = 26. The width is kept, and the height is forced to the bar's bottom edge, 40dp +
     * 44dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.info(TAG, "onMeasuer");

        int mode = MeasureSpec.getMode(widthMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        pixelsPerSecond = (width - leftMargin - leftMargin) / maxSecondCount;
        totalWidth = width - leftMargin - leftMargin;
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, mode);

        layoutHandles(totalWidth);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(leftHandleRect.bottom, heightMode);

        scroller.setup(totalWidth, clipRect.height(), leftMargin);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The detector sees each event first. A touch-down also freezes any fling, and a release
     * requests thumbnails for wherever scrolling stopped. Returning true keeps the rest of the
     * gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            scroller.stopScroll();
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            invalidate();

            loadThumbnails();
            break;
        }

        return true;
    }

    public void setClipVideoControlListener(ClipVideoControlListener listener) {
        this.listener = listener;
    }

    private void drawTags(Canvas canvas, int width, int height) {
        if (tags == null) {
            return;
        }

        for (int second : tags) {
            drawTag(canvas, second);
        }
    }

    /**
     * Length in seconds; it triggers no layout, and setMaxSecondCount reads it, so call this
     * first.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Visible span and interval: with a 30-second span, a 120-second video gets interval ceil(30 /
     * 6) = 5; a 20-second video shrinks the span to 20 with interval 4; a 4-second video gets span
     * 4 and interval 1. requestLayout reruns measure and layout so that the pixel scale and
     * thumbnail sizes follow.
     */
    public void setMaxSecondCount(int maxSecondCount) {
        this.maxSecondCount = maxSecondCount;

        int interval = 1;

        if (duration >= this.maxSecondCount) {
            interval = (int) Math.ceil(1f * this.maxSecondCount / MIN_FRAME_COUNT);
        } else if (duration < this.maxSecondCount && duration >= MIN_FRAME_COUNT) {
            this.maxSecondCount = duration;
            interval = (int) Math.ceil(1f * duration / MIN_FRAME_COUNT);
        } else {
            this.maxSecondCount = duration;
            interval = 1;
        }

        intervalSecond = interval;
        Logger.info(TAG, "sIntervalSecond = " + intervalSecond);

        requestLayout();
    }

    /**
     * The argument is divided by 1000 before scaling, so it is in milliseconds; for example, 12500
     * at 20px per second is 250px past the margin, minus the scroll. The cursor is then clamped so
     * it lies between the handles.
     */
    public void setPlayTime(int seconds) {
        playCursorRect.left = seconds * pixelsPerSecond / 1000 + leftMargin - scroller.getPosition();
        playCursorRect.right = playCursorRect.left + playCursorBitmap.getWidth();

        if (playCursorRect.right < leftHandleRect.right) {
            playCursorRect.left = leftHandleRect.right;
            playCursorRect.right = playCursorRect.left + playCursorBitmap.getWidth();
        }

        if (playCursorRect.right > rightHandleRect.left) {
            playCursorRect.right = rightHandleRect.left;
            playCursorRect.left = playCursorRect.right - playCursorBitmap.getWidth();
        }

        invalidate();
    }

    /**
     * Same placement and clamping as setPlayTime, but in whole seconds.
     */
    public void setProgress(int progress) {
        playCursorRect.left = progress * pixelsPerSecond + leftMargin - scroller.getPosition();
        playCursorRect.right = playCursorRect.left + playCursorBitmap.getWidth();

        if (playCursorRect.right < leftHandleRect.right) {
            playCursorRect.left = leftHandleRect.right;
            playCursorRect.right = playCursorRect.left + playCursorBitmap.getWidth();
        }

        if (playCursorRect.right > rightHandleRect.left) {
            playCursorRect.right = rightHandleRect.left;
            playCursorRect.left = playCursorRect.right - playCursorBitmap.getWidth();
        }

        invalidate();
    }

    /**
     * Stores the array reference; the tags appear on the next draw, since no invalidate is
     * requested here.
     */
    public void setTags(int[] seconds) {
        this.tags = seconds;
    }

    /**
     * The handle is closed before the path changes, so the next load opens the new file.
     */
    public void setVideoFile(String videoFile) {
        closeVideo();
        this.videoFile = videoFile;
    }

    /** The handle of the old file is closed; the next load opens the file it is given. */
    private void closeVideo() {
        synchronized (bitmapLock) {
            if (videoHandle != 0) {
                LibVideoEditor.closeInputFile(videoHandle);
                videoHandle = 0;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the native handle when the view leaves the window.
        closeVideo();
    }

    /**
     * current and total are seconds. The click callbacks fire from onDown: positive for the bar,
     * negative for the left handle, neutral for the right handle.
     */
    public interface ClipVideoControlListener {
        public void onProgressChanged(int current, int total);

        public void onLeftHandleMoved(int current, int total);

        public void onRightHandleMoved(int current, int total);

        public void onPositiveClick();

        public void onNegativeClick();

        public void onNeutralClick();
    }
}

/*
 * Draws a horizontal, scrollable strip of video thumbnail frames with a left handle fixed at x =
 * 46 and a movable right handle, and turns the pixel positions into an edit start, end and length
 * in milliseconds. init stores the frame count, the duration in seconds and the FrameLoader;
 * onSizeChanged then sizes the tiles, measures the timeline through ScrollController and builds
 * the handle rects. Each onDraw calls drawFrames, which derives the start time from the scroll
 * position and draws the loaded frames; onDraw then derives the selected length from the handle
 * gap and draws the handles, labels and dimmed areas. Touches go to a GestureDetector, and an
 * ACTION_DOWN stops any running scroll.
 */
package com.oblatix.sports.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.oblatix.sports.R;
import com.oblatix.sports.common.DisplayUtils;
import com.oblatix.sports.common.Util;
import com.oblatix.sports.video.upload.LocalVideoClipActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ClipVideoThumbnailsView extends View {
    /** 用于控制手势*/
    private GestureDetector mGestureDetector;
    /** 滑动帮助类*/
    protected ScrollController mScrollController;

    /** 当前滑动的偏移量*/
    protected int mScrollPosition = 0;
    /** 画笔*/
    private Paint mPaint = new Paint();

    /**
     * View size in pixels, set in onSizeChanged; mWidth bounds the dimmed areas and centers the
     * warning bitmap.
     */
    private int mHeight = 0;
    private int mWidth = 0;

    /** 片源的高度*/
    private int mClipHeight = 0;
    /** 片源的宽度*/
    private int mClipWidth = 0;
    /** 是否在拖动*/
    protected boolean mIsDragging = false;
    /** 图片的总个数*/
    private int mFrameCount = 0;
    /** 编辑的最小偏移量*/
    public int mMinOffset = 0;
    /** 编辑的最大偏移量*/
    private int mMaxOffset = 0;
    /** 时间格式化*/
    private SimpleDateFormat mTimeFormat;
    /** 时间格式化*/
    private SimpleDateFormat mSecondFormat;
    /** 用于格式化的时间对象*/
    private Date mDate;

    /** 左边的bitmap*/
    private Bitmap mLeftHandle;
    /** 右边的bitmap*/
    private Bitmap mHandleBitmap;
    /** 底部的bitmap*/
    private Bitmap mBottomBitmap;
    /** 滑块bitmap的副本*/
    private Bitmap mHandleBitmapCopy;
    /** warnbitmap*/
    private Bitmap mWarnBitmap;

    /** 左边滑块的位置信息*/
    private Rect mLeftRect;
    /** 右边滑块的位置信息*/
    private Rect mRightRect;
    /** 选中的位置信息*/
    private Rect mHighlightRect;
    /** 剪裁的位置信息*/
    Rect mClipRect;
    /** 底部bitmap的位置信息*/
    Rect mBottomRect;
    /** 选中部分源区域*/
    private Rect mSrcRect;
    /** warn rect*/
    private Rect mWarnRect;

    int mPosition = 0;

    /**
     * Total pixel width of all frames as reported by ScrollController; it is the divisor every
     * pixel-to-millisecond conversion uses.
     */
    private int mTimelineWidth;

    /** 编辑结束的时间*/
    private long mEditEndTime = 0;
    /** 编辑开始的时间*/
    private long mEditStartTime = 0;
    /** 选中片段的时长*/
    private long mEditTime = 0;

    /** 两个滑块间上次的距离*/
    int mLastOffset = 0;
    /** 上次播放的位置偏移量*/
    private long mLastPosition = 0;
    /** 上次的滑动位置*/
    private int mLastFrame = 0;
    /** 是否是第一次拖动*/
    private Boolean mIsFirst = false;
    /** 帧发生变化*/
    private boolean mPositionChanged = false;

    /**
     * Supplies the bitmap for each frame index; drawFrames asks it to load frames for the current
     * scroll position before drawing.
     */
    FrameLoader mFrameLoader = null;
    private Context mContext = null;
    float mOffset = 0;
    /** 限制的时长*/
    private int mFrameLimit;
    /** 轻提示*/
    private Toast mToast;

    /**
     * 根据id scale bitmap
     *
     * @param id
     * @return
     */
    private Bitmap scaleBitmap(int id) {
        // Both scale factors work out to 0.8 (scaleX is (w/h)*h*0.8/w), so the bitmap shrinks
        // evenly to 80%, e.g. 100x50 becomes 80x40.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), id);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float aspectRatio = (float) width / height;
        float scaleX = aspectRatio * height * 0.8f / width;
        float scaleY = height * 0.8f / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public ClipVideoThumbnailsView(Context context) {
        this(context, null);
        mContext = context;
    }

    /**
     * Creates the gesture and scroll helpers and decodes the handle bitmaps; the rects are built
     * later in onSizeChanged, once the view size is known.
     */
    @SuppressLint("NewApi")
    public ClipVideoThumbnailsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        mFrameLimit = LocalVideoClipActivity.MAX_CLIP_DURATION;
        // One Toast is reused, so repeated overflows show the same toast instead of stacking new
        // ones.
        mToast = Toast.makeText(mContext, mContext.getString(R.string.edittextoverflow), Toast.LENGTH_SHORT);
        mGestureDetector = new GestureDetector(getContext(), new GestureListener(this));
        // The 46 passed here matches the left margin used throughout this view for the start of
        // the timeline.
        mScrollController = new ScrollController(getContext(), 46);

        loadBitmaps();

    }

    /**
     * 格式化时间
     *
     * @param time 时间
     * @param flag 0：秒  1：分：秒
     * @return
     *
     */
    private String formatTime(long time, int flag) {
        // mDate and mTimeFormat are created in init, so this must not run before init.
        mDate.setTime(time);

        if (flag == 0) {
            // Whole seconds by integer division, e.g. 12500 ms gives "12".
            return String.valueOf(time / 1000);
        } else {
            // mTimeFormat uses GMT+0, so milliseconds are shown as elapsed minutes and seconds,
            // e.g. 75000 gives "01:15".
            return mTimeFormat.format(mDate);
        }
    }

    /**
     * 右边的滑动块移动
     *
     * @param offset offset 距离上一个点的位移
     */
    private void moveHandle(float offset) {
        mHighlightRect.left = mLeftRect.left; // 新区域贴紧左边缩略帧
        mHighlightRect.right = mLeftRect.left + mHandleBitmap.getWidth(); // 新区域覆盖当前帧，需要重设宽度
        // The offset is subtracted, so a positive offset moves the right handle to the left.
        mRightRect.left = mRightRect.left -  (int) offset; // 按位移移动右滑块
        int position = mScrollController.getScrollPosition();
        mPositionChanged = true;
        mFrameLoader.loadFrames(position, mPositionChanged, mTimelineWidth); // 为当前位置加载区域的bmp


        // Keeps the handle gap between mMinOffset and mMaxOffset; e.g. with the left handle at 46
        // and mMinOffset 40, the right handle cannot go below 86, and hitting the upper bound
        // shows the overflow toast.
        if (mRightRect.left < mLeftRect.left + mMinOffset) {

            mRightRect.left = mLeftRect.left + mMinOffset;

        } else if (mRightRect.left > mLeftRect.left + mMaxOffset) {
            mRightRect.left = mLeftRect.left + mMaxOffset;
            // 显示一个轻提示
            mToast.show();

        }

        // The right edge is recomputed after clamping so that the rect keeps the handle bitmap's
        // width.
        mRightRect.right = mRightRect.left + mHandleBitmap.getWidth();
        invalidate();

    }

    /**
     * 加载bitmap
     */
    private void loadBitmaps() {
        mLeftHandle = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.video_control_left_handle);
        mHandleBitmapCopy = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.video_control_handle);
        mHandleBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.video_control_handle);

        mBottomBitmap = scaleBitmap(R.drawable.video_control_bottom);
        mWarnBitmap = scaleBitmap(R.drawable.video_control_warn);
    }

    /**
     * 初始化各个rect
     */
    private void initRects() {
        // The left handle sits 46 px from the left and 50 px from the top, the same offsets
        // onSizeChanged gives ScrollController; the right handle starts mMaxOffset to its right.
        mLeftRect = new Rect(46, 50, mLeftHandle.getWidth() + 46, mLeftHandle.getHeight() + 50);
        mRightRect = new Rect(mLeftRect.left + mMaxOffset, 50, mLeftRect.left + mMaxOffset + mHandleBitmap.getWidth(), mHandleBitmap.getHeight());
        mHighlightRect = new Rect(46, 50, mHandleBitmap.getWidth() + 46, mLeftHandle.getHeight() + 50);
        // The bottom marker sits directly under the right handle; onDraw repositions it on every
        // frame.
        mBottomRect = new Rect(mRightRect.left, mRightRect.bottom, mRightRect.left + mBottomBitmap.getWidth(), mRightRect.bottom + mBottomBitmap.getHeight());
        mWarnRect = new Rect();
    }

    /**
     * 重置前的准备，默认不做处理
     */
    public void prepare() {
    }

    /**
     * 初始化
     *
     * @param frameCount  帧的总数
     * @param totalTime   视频总时长（秒）
     * @param frameLoader 帧加载器
     */
    public void init(int frameCount, int totalTime, final FrameLoader frameLoader) {

        // A true value makes onDraw show the warning bitmap until the first touch.
        mIsFirst = Util.getFirst(mContext, "isfirst_clipvideo");
        mTimeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        mSecondFormat = new SimpleDateFormat("ss", Locale.getDefault());
        mTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        mDate = new Date();
        // Provisional upper bound; onSizeChanged replaces it with a value derived from the clip
        // limit.
        mMaxOffset = DisplayUtils.getScreenWidth(mContext) - 138;
        mFrameCount = frameCount;
        mDuration = totalTime;

        // A video shorter than the clip limit caps the selectable length at its own duration.
        if (mDuration < LocalVideoClipActivity.MAX_CLIP_DURATION) {
            mFrameLimit = mDuration;
        }

        mFrameLoader = frameLoader;


        // Resets the scroll controller with the new frame count.
        refresh();
    }

    /**
     * 滑动到指定位置
     *
     * @param position 位置
     * @param animate  是否动画
     */
    protected void scrollTo(int position, boolean animate) {

        // drawFrames calls this on every draw with animate false, so this check keeps an unchanged
        // position from being sent to ScrollController again.
        if (animate || position != mScrollPosition) {
            mScrollPosition = position;
            mScrollController.scrollTo(position, animate);
        }
    }

    /**
     * 更新位置信息
     *
     * @param position
     * @param isDragging
     */
    public void updateHighlight(long position, boolean isDragging) {
        // With no drag in progress, the highlight snaps onto the right handle.
        if (!isDragging) {
            mHighlightRect.left = mRightRect.left;
            mHighlightRect.right = mRightRect.right;
            invalidate();
            return;
        }
        if (position == mLastPosition) {
            return;
        }

        mLastPosition = position;
        // Maps a playback time to x; e.g. duration 60 s, timeline 1200 px, start 10000 ms and
        // position 20000 ms give 10000*1200/60000 = 200, plus 46 = 246.
        mHighlightRect.left = (int) ((mLastPosition - mEditStartTime) * mTimelineWidth / (mDuration * 1000L) + mLeftRect.left);

        // The highlight never passes the right handle.
        if (mHighlightRect.left >= mRightRect.left) {
            mHighlightRect.left = mRightRect.left;
        }
        mHighlightRect.right = mHighlightRect.left + mHandleBitmap.getWidth();

        invalidate();
    }

    /**
     * 绘制帧
     *
     * @param canvas 画布
     * @return
     */
    protected boolean drawFrames(Canvas canvas) {

        // The result is passed back to onDraw as its loading flag, which calls invalidate again
        // while it is true.
        boolean done = mScrollController.computeScrollOffset();
        int position = mScrollController.getScrollPosition();

        // Any scroll movement moves the highlight back onto the left handle and tells the loader
        // that the position changed.
        if (mLastFrame != position) {
            mPositionChanged = true;
            mLastFrame = position;
            mHighlightRect.left = mLeftRect.left;
            mHighlightRect.right = mLeftRect.left + mHandleBitmap.getWidth();

        } else {
            mPositionChanged = false;
        }


        // Start time in ms from the scroll position; e.g. 60 s, position 300, timeline 1200 px
        // gives 15000 ms.
        mEditStartTime = (mDuration * position * 1000L) / mTimelineWidth;

        scrollTo(position, false);
        mFrameLoader.loadFrames(position, mPositionChanged, mTimelineWidth);


        int firstIndex = mScrollController.getFirstVisibleIndex();
        int lastIndex = mScrollController.getLastVisibleIndex();


        Rect rect;
        // Draws from firstIndex up to but not including lastIndex; frames the loader has not
        // returned yet are skipped.
        for (int i = firstIndex; i < lastIndex; i++) {

            rect = mScrollController.getFrameRect(i);
            Bitmap bitmap = mFrameLoader.getFrame(i);
            if (bitmap != null) {
                drawFrame(canvas, bitmap, rect, i);
            }

        }

        return done;
    }

    /**
     * 绘制帧
     *
     * @param canvas
     * @param bitmap
     * @param rect
     * @param position
     * @return
     */
    protected boolean drawFrame(Canvas canvas, Bitmap bitmap, Rect rect, int position) {
        boolean loading = false;
        // The last tile's width is scaled by the leftover part of the duration after whole
        // FRAME_INTERVALs, so a remainder of half an interval draws half a tile.
        if (position == mFrameCount - 1) {
            mClipRect = new Rect(rect.left, rect.top + 10, rect.left + mClipWidth * (mDuration % LocalVideoClipActivity.FRAME_INTERVAL) / LocalVideoClipActivity.FRAME_INTERVAL, rect.top + mClipHeight + 10);
        } else {
            mClipRect = new Rect(rect.left, rect.top + 10, rect.left + mClipWidth, rect.top + mClipHeight + 10);
        }
        // Source width is width*height/mClipHeight, centered horizontally over the full height;
        // e.g. a 160x90 frame with mClipHeight 180 gives width 80, from x 40 to 120.
        int sourceDis = bitmap.getWidth() * bitmap.getHeight() / mClipHeight;

        mSrcRect = new Rect(bitmap.getWidth() / 2 - sourceDis / 2, 0, sourceDis / 2 + bitmap.getWidth() / 2, bitmap.getHeight());
        // mClipRect and mSrcRect are left in fields; onDraw takes its vertical bounds from
        // mClipRect and reuses mSrcRect for the highlight.
        canvas.drawBitmap(bitmap, mSrcRect, mClipRect, mPaint);
        // Always returns false.
        return loading;
    }

    /**
     * 滑动到之前滑动到的位置
     */
    public void restoreScrollPosition() {
        scrollTo(mScrollController.getScrollPosition(), true);
        mScrollController.setScrollPosition(mScrollController.getScrollPosition());
        invalidate();
    }

    /**
     * 重置操作
     */
    public void refresh() {
        int w = getWidth();
        int h = getHeight();
        prepare();

        // Zero offsets and position here; onSizeChanged later sets the 46/0/50 offsets used for
        // layout.
        mScrollController.setOffsets(0, 0, 0);
        mScrollController.setScrollPosition(0);
        mScrollController.setDimensions(w, h, mClipWidth, mClipHeight, mFrameCount, 0);

        restoreScrollPosition();
    }

    public long getmEditEndTime() {
        return mEditEndTime;
    }

    public long getmEditStartTime() {
        return mEditStartTime;
    }

    public long getmEditTime() {
        return mEditTime;
    }

    /**
     * Video length in seconds, set by init.
     */
    private int mDuration;

    public void setmEditEndTime(int time) {

        mEditEndTime = time;
    }

    public void setmEditStartTime(int time) {
        mEditStartTime = time;
    }


    public void setmEditTime(int time) {
        mEditTime = time;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        boolean loading = drawFrames(canvas);
        // mClipRect stays null until at least one frame has been drawn, so nothing else is drawn
        // before that.
        if (mClipRect == null) {
            if (loading) {
                invalidate();
            }
            return;
        }

        //手指拖动后位置偏移
        if (mLastOffset != (mRightRect.left - mLeftRect.left)) {
            mHighlightRect.left = mLeftRect.left;
            mHighlightRect.right = mLeftRect.left + mHandleBitmap.getWidth();
            mLastOffset = (mRightRect.left - mLeftRect.left);

        }
        // Selected length from the handle gap; e.g. gap 400 px, 60 s, timeline 1200 px gives 20000
        // ms.
        mEditTime = mLastOffset * mDuration * 1000L / mTimelineWidth;
        mEditEndTime = mEditTime + mEditStartTime;
        // If the right handle reaches past the end of the timeline, the end is clamped to the
        // duration and the handle is pinned there; e.g. timeline 1200 and scroll 300 put it at x
        // 946.
        if (mRightRect.left - 46 + mScrollController.getScrollPosition() >= mTimelineWidth) {
            mEditEndTime = mDuration * 1000L;
            mEditTime = mDuration * 1000L - mEditStartTime;
            mRightRect.left = mTimelineWidth - mScrollController.getScrollPosition() + 46;
            mRightRect.right = mRightRect.left + mHandleBitmap.getWidth();

        }

        // Both handles extend 20 px below the frame strip.
        mLeftRect.bottom = mClipRect.bottom + 20;
        canvas.drawBitmap(mLeftHandle, new Rect(0, 0, mLeftHandle.getWidth(), mLeftHandle.getHeight()), mLeftRect, mPaint);

        mRightRect.bottom = mClipRect.bottom + 20;

        canvas.drawBitmap(mHandleBitmap, new Rect(0, 0, mHandleBitmap.getWidth(), mHandleBitmap.getHeight()), mRightRect, mPaint);


        mHighlightRect.top = mClipRect.top;
        mHighlightRect.bottom = mClipRect.bottom;
        canvas.drawBitmap(mHandleBitmap, mSrcRect, mHighlightRect, mPaint);

        // setColor also resets alpha to opaque, so each block sets its color before any setAlpha.
        mPaint.setColor(Color.rgb(255, 255, 255));
        mPaint.setTextSize(30);

        canvas.drawText(formatTime(mEditStartTime, 1), mLeftRect.left - 10, mLeftRect.top - 10, mPaint);

        mPaint.setColor(Color.rgb(255, 255, 255));
        mPaint.setTextSize(30);

        canvas.drawText(formatTime(mEditEndTime, 1), mRightRect.left - 10, mLeftRect.top - 10, mPaint);
        // When the end of the timeline is on screen, the area after it is filled grey and the part
        // between the right handle and that end is dimmed; otherwise the dimming reaches the
        // view's right edge.
        if (mTimelineWidth - mScrollController.getScrollPosition() + 46 <= mWidth) {
            mPaint.setColor(Color.rgb(54, 54, 54));
            mPaint.setStyle(Style.FILL);
            canvas.drawRect(new Rect(mTimelineWidth - mScrollController.getScrollPosition() + 46 + mHandleBitmap.getWidth(), mClipRect.top, mWidth, mClipRect.bottom), mPaint);

            mPaint.setColor(Color.rgb(0, 0, 0));
            mPaint.setStyle(Style.FILL);
            mPaint.setAlpha(128);
            canvas.drawRect(new Rect(mRightRect.right, mClipRect.top, mTimelineWidth - mScrollController.getScrollPosition() + 46, mClipRect.bottom), mPaint);

        } else {

            mPaint.setColor(Color.rgb(0, 0, 0));
            mPaint.setStyle(Style.FILL);
            mPaint.setAlpha(128);
            canvas.drawRect(new Rect(mRightRect.right, mClipRect.top, mWidth, mClipRect.bottom), mPaint);
        }

        // A scroll under 46 puts the start of the timeline at x = 46 minus scroll; grey fills left
        // of it and dimming covers the rest up to the left handle.
        if (mScrollController.getScrollPosition() - 46 < 0) {

            mPaint.setColor(Color.rgb(54, 54, 54));
            mPaint.setStyle(Style.FILL);
            canvas.drawRect(new Rect(0, mClipRect.top, 46 - mScrollController.getScrollPosition(), mClipRect.bottom), mPaint);

            mPaint.setColor(Color.rgb(0, 0, 0));
            mPaint.setStyle(Style.FILL);
            mPaint.setAlpha(128);
            canvas.drawRect(new Rect(46 - mScrollController.getScrollPosition(), mClipRect.top, mLeftRect.left, mClipRect.bottom), mPaint);
        } else {

            mPaint.setColor(Color.rgb(0, 0, 0));
            mPaint.setStyle(Style.FILL);
            mPaint.setAlpha(128);
            canvas.drawRect(new Rect(0, mClipRect.top, mLeftRect.left, mClipRect.bottom), mPaint);
        }

        // Orange bar under the strip between the two handles marks the selection.
        mPaint.setColor(Color.rgb(255, 162, 0));
        mPaint.setStyle(Style.FILL);
        canvas.drawRect(new Rect(mLeftRect.right, mClipRect.bottom, mRightRect.left, mLeftRect.bottom), mPaint);

        mPaint.setColor(Color.rgb(255, 255, 255));
        mPaint.setTextSize(30);

        FontMetrics fontMetrics = mPaint.getFontMetrics();
        float fontTotalHeight = fontMetrics.descent - fontMetrics.top;
        String showTime = formatTime(mEditTime, 0) + " s";
        // Centers the duration label between the handles, since the left handle is at x 46; the
        // gap is halved by integer division.
        float labelX = (mRightRect.left - mLeftRect.left) / 2 + 46 - 10;
        // The baseline goes below the handles by the font's descent-to-top height, rounded up,
        // plus 2 px.
        canvas.drawText(showTime, labelX, mLeftRect.bottom + 0 + (int) (Math.ceil(fontTotalHeight) + 2), mPaint);

        mBottomRect.left = mRightRect.left;
        mBottomRect.right = mRightRect.left + mBottomBitmap.getWidth();
        mBottomRect.top = mClipRect.bottom;
        mBottomRect.bottom = mBottomRect.top + mBottomBitmap.getHeight();

        canvas.drawBitmap(mBottomBitmap, new Rect(0, 0, mBottomBitmap.getWidth(), mBottomBitmap.getHeight()), mBottomRect, mPaint);

        // The warning bitmap is centered horizontally over the strip until the first touch.
        if (mIsFirst) {
            mWarnRect.left = mWidth / 2 - mWarnBitmap.getWidth() / 2;
            mWarnRect.right = mWarnRect.left + mWarnBitmap.getWidth();
            mWarnRect.top = mClipRect.top;
            mWarnRect.bottom = mClipRect.bottom;
            canvas.drawBitmap(mWarnBitmap, new Rect(0, 0, mWarnBitmap.getWidth(), mWarnBitmap.getHeight()), mWarnRect, mPaint);
        }

        // loading comes from computeScrollOffset, so redraws continue while the scroll is still
        // animating.
        if (loading) {
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // 46 px left margin and 50 px top, the same values initRects uses for the left handle.
        mScrollController.setOffsets(46, 0, 50);
        mScrollController.setScrollPosition(0);
        mHeight = h;
        mWidth = w;
        mClipHeight = mHeight / 2;
        // Six tiles fit across the width minus 138 px; e.g. w = 1080 gives tiles 157 px wide.
        mClipWidth = (w - 138) / 6;
        mScrollController.setDimensions(w, h, mClipWidth, mClipHeight, mFrameCount, mClipWidth * (mDuration % LocalVideoClipActivity.FRAME_INTERVAL) / LocalVideoClipActivity.FRAME_INTERVAL);
        // The timeline width depends on mFrameCount and mDuration, so it reflects whatever init
        // has set by now.
        mTimelineWidth = mScrollController.getTotalWidth();
        // The limit plus one second in pixels; e.g. a 30 s limit, 60 s video and 1200 px timeline
        // gives 31*1000*1200/60000 = 620.
        mMaxOffset = (int) ((mFrameLimit + 1) * 1000L * mTimelineWidth / (mDuration * 1000));
        // Two seconds in pixels, the shortest selection; with the same numbers that is 40 px.
        mMinOffset = (int) (2000 * (long) mTimelineWidth / (mDuration * 1000));
        // Must follow the offset computation because the right handle is placed at mMaxOffset.
        initRects();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 点击擦除warn
        mIsFirst = false;
        // The warning is cleared even when the view is disabled; every event is consumed either
        // way.
        if (!isEnabled()) {
            return true;
        }
        mGestureDetector.onTouchEvent(event);

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // 单击时，首次拖动时候的正确处理
                mIsDragging = mScrollController.isScrolling() ? false : true;// 如果滑动则为false，否则true
                mScrollController.stopScroll();
                invalidate();

                break;
            case MotionEvent.ACTION_UP:
                invalidate();
                break;
        }
        return true;
    }
}

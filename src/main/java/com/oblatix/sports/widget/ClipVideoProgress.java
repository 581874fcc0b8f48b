/*
 * Draws a horizontally scrolling strip of video thumbnails with two draggable trim handles, start
 * and end time labels above them, a duration label below, a dimmed mask outside the selection,
 * optional tag icons and a play pointer. setVideo supplies duration, item counts and formatters,
 * and onSizeChanged turns those into thumbnail width, strip width, minimum handle gap and the
 * handle rects. onDraw and the gesture listener rely on those values. Each frame recomputes start,
 * end and duration from the scroll offset plus handle positions, and reports changes to a
 * ClipVideoControlListener. Thumbnails are decoded on an AsyncTask through a native input handle
 * into an LruCache keyed by item index, with a lock shared with release() around that handle.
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
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.oblatix.sports.R;
import com.oblatix.sports.common.LibVideoEditor;
import com.oblatix.sports.common.Logger;
import com.oblatix.sports.common.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Custom view; all state lives on the UI thread except the thumbnail loader, which touches
 * inputHandle and bitmapCache from its background thread.
 */
public class ClipVideoProgress extends View {


    // 视频控制接口
    public static interface ClipVideoControlListener {
        public void onLeftHandlePress();

        /**
         * time is the left handle's position in milliseconds from the video start, and total is
         * the video duration in seconds.
         */
        public void onLeftHandleMove(long time, int total);

        public void onRightHandlePress();

        /**
         * Same units as onLeftHandleMove, measured at the right handle's left edge.
         */
        public void onRightHandleMove(long time, int total);

        /**
         * Sent when a touch-down lands on the thumbnail band outside both handles' hit areas.
         */
        public void onCenterPress();

        // 滚动位置改变
        public void onPlayPositionChange(long startTime, int totalWidth);
    }

    private Context context = null;

    /**
     * Last position handed to setScrollPosition, kept so unforced calls with the same value skip
     * the scroller.
     */
    protected int scrollPosition = 0;

    private Paint paint = new Paint();

    private int placeholderInt = 0;

    private int viewWidth = 0; // 进度条整体的宽度

    private int thumbHeight = 0; // 图片的高度

    /**
     * Set in onSizeChanged to a sixth of the width between the two insets; also the pixel width of
     * each decoded thumbnail bitmap.
     */
    private int thumbWidth = 0;

    private int itemCount = 0; // 一共由多少张图片组成

    protected boolean isTouching = false;

    /**
     * Kept at 1 or more by setVideo, because many pixel-to-time conversions divide by it.
     */
    private int videoDuration; // 视频总时间(s)

    /**
     * Scroll range reported by the scroller; pixel-to-time conversions use px * videoDuration *
     * 1000 / totalWidth.
     */
    private int totalWidth; // 图片总长度

    private String videoPath;

    public final int textSizeDp = 30; // 时间字体大小

    public final int textTopPaddingDp = 5; // 时间显示距离－拖动条的距离(dp)

    public final int tagGapDp = 3;

    public final int handleWidthDp = 25; // 把柄的宽度(dp)

    public int tagGapPx = 10; // 拖动条距离时间的距离

    /**
     * Both the left inset of the strip and the right inset; recomputed from handleWidthDp in the
     * two-argument constructor.
     */
    public int handleWidthPx = 80;

    public int textTopPaddingPx = 0; // 时间显示距离－拖动条的具体(px)

    public int timeLabelHeightPx = 0; // 时间标签高度(px)

    /**
     * Recomputed in the constructor as timeLabelHeightPx + tagGapPx, so the thumbnails start just
     * below the time labels.
     */
    public int trackBottomY = 80; // 拖动条上部距离父view顶部的距离

    private int thumbHeightDp = 44; // 图片的高度

    private int thumbCount; // 可编辑区域内的图片张数

    /**
     * Partial width of the final thumbnail when the duration is not a multiple of secondsPerItem;
     * 0 means the last item is full width.
     */
    public int lastItemWidth = 20; // 最后一张图片的宽度

    /**
     * thumbWidth * thumbCount, the widest span the handles may enclose, which corresponds to
     * maxEditSeconds.
     */
    private int thumbsTotalWidth = 0; // 总区域中可编辑的宽度

    private int maxEditSeconds = 20; // 最大编辑时间(s)

    private int minEditSeconds = 3; // 最小编辑时间(s)

    /**
     * Narrowest span the handles may enclose, the pixel width of minEditSeconds; dragging closer
     * clamps and shows the toast.
     */
    private int minGapPx = 0; // 滑块的最小距离

    /**
     * Only recalculated by setVideo for videos longer than maxEditSeconds; otherwise it keeps its
     * previous value.
     */
    public int secondsPerItem = 20;// 每张图片可以代表的时间

    private int touchMode = 0; // 0代表滚动 1代表拖动left 2代表拖动right

    private long editEndTime = 0; // 编辑结束时间(ms)

    private long editStartTime = 0; // 编辑开始时间(ms)

    private long editDuration = 0; // 编辑时长(ms)

    /**
     * Gap from the previous updateEditTimes call; editDuration is only recomputed when the gap
     * changes.
     */
    private int lastGapPx = 0; // 上次两个滑块的距离

    private long playTime = 0; // 当前播放时间(ms)

    /**
     * Scroll offset seen on the previous onDraw, used to detect scrolling and notify
     * onPlayPositionChange once per change.
     */
    private int lastFramePos = 0;

    /**
     * Set to GMT in setVideo so a millisecond count used as a Date prints as elapsed mm:ss without
     * a zone offset.
     */
    private SimpleDateFormat mmssFormat;

    private SimpleDateFormat secondsFormat;

    private SimpleDateFormat minuteSecondFormat;

    /**
     * Reused by both formatters to avoid allocating a Date per label per frame.
     */
    private Date tmpDate;

    private Boolean isFirstUse = false; // 是否首次使用剪辑

    /**
     * Gates only the drawing of the play pointer; its rect is still updated while hidden.
     */
    private boolean startMarkerVisible = false;

    private ClipVideoControlListener listener = null;

    /**
     * Tag times in seconds, drawn by drawTag; null draws nothing.
     */
    private int[] tagPositions = null;

    // 设置字体颜色
    private int textColor;

    protected GalleryScroller scroller;

    private GestureDetector gestureDetector;

    private Bitmap leftShearBitmap;

    private Bitmap rightShearBitmap;

    private Bitmap startBitmap;

    private Bitmap guideBitmap;

    private Bitmap previewTagBitmap; // 标签图标

    private Rect leftHandleRect; // 左滑块所在rect

    private Rect rightHandleRect; // 右滑块所在rect

    /**
     * Rebuilt for every thumbnail drawn, so after drawThumbnails it holds the last item's rect;
     * the mask, tags, pointer and onDown read its top and bottom.
     */
    private Rect thumbnailRect;

    private Rect playPointerRect;

    private Rect sourceRect;

    private Rect scratchRect;

    /**
     * Bounds of "00:00" at the label text size; its height sizes the label area and its width
     * right-aligns the end label.
     */
    private Rect timeTextBounds;

    /**
     * Built once, so the minimum-seconds message reflects minEditSeconds as it was at
     * construction.
     */
    private Toast toast = null;

    float unusedScale = 0.0F;

    private volatile boolean released = false;

    /**
     * Held by the background loader for its whole decode loop and by release() while closing, so
     * the handle is never closed mid-decode.
     */
    private Object lock = new Object();

    /**
     * Native handle from LibVideoEditor; 0 means not open. Opened lazily by the loader on first
     * use.
     */
    private volatile int inputHandle = 0;

    /**
     * Created once in the first onLayout with a capacity of 100; with no sizeOf override each
     * bitmap counts as one entry.
     */
    private LruCache<Integer, Bitmap> bitmapCache = null;

    /** 缩略图加载的异步任务 **/
    AsyncTask<Void, Void, Void> loadTask = null;

    /** 当前正在加载的IMAGE缩略图在图片列表中的位置. **/
    private int loadingIndex = -1;

    /**
     * Only stores the context; the measurements, bitmaps, gesture detector and scroller are set up
     * by the two-argument constructor.
     */
    public ClipVideoProgress(Context context) {
        super(context);
        this.context = context;
    }

    @SuppressLint("NewApi")
    public ClipVideoProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint.setColor(textColor);
        paint.setTextSize(textSizeDp);
        timeTextBounds = new Rect();
        // Measured before timeLabelHeightPx is derived, since that height depends on these bounds.
        paint.getTextBounds("00:00", 0, "00:00".length(), timeTextBounds);
        handleWidthPx = Util.dipToPx(this.context, handleWidthDp);
        textTopPaddingPx = Util.dipToPx(this.context, textTopPaddingDp);
        // Label area = text height + 10dp spacing + padding; trackBottomY below stacks tagGapPx on
        // top of it.
        timeLabelHeightPx = timeTextBounds.height() + Util.dipToPx(this.context, 10) + textTopPaddingPx;
        tagGapPx = Util.dipToPx(this.context, tagGapDp);
        trackBottomY = timeLabelHeightPx + tagGapPx;
        thumbHeight = Util.dipToPx(this.context, thumbHeightDp);
        textColor = this.context.getResources().getColor(R.color.white);

        toast = Toast.makeText(
                this.context,
                String.format(this.context.getString(R.string.min_video_edit_time),
                        minEditSeconds), Toast.LENGTH_SHORT);

        // Raw touches go through this detector, whose listener chooses between handle drags and
        // strip scrolling.
        gestureDetector = new GestureDetector(getContext(), new GestureListener());
        scroller = new GalleryScroller(getContext(), handleWidthPx);
        initBitmaps();
    }

    /**
     * The scale factors simplify to 0.8 on both axes, so a 100x50 resource becomes 80x40 with
     * filtering.
     */
    private Bitmap loadScaledBitmap(int drawableId) {
        Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), drawableId);
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        float scaleWidth = width;
        float scaleHeight = height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth / scaleHeight * scaleHeight * 0.8f / scaleWidth,
                0.8f * scaleHeight / scaleHeight);
        bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
        return bmp;

    }

    /**
     * 根据毫秒数获取"00:00"格式的字符串
     */
    private String formatClock(long milSec) {
        // Rounds to whole seconds first: 1499 ms gives "00:01", 1500 ms gives "00:02".
        int sec = Math.round((milSec * 1.0f) / 1000);
        tmpDate.setTime(sec * 1000);
        return mmssFormat.format(tmpDate);
    }

    /**
     * 根据距离拖动右滑块
     * 
     * @param distanceX
     */
    private void dragRightHandle(float distanceX) {
        // distanceX from the detector is the previous x minus the current x, so subtracting it
        // moves the handle with the finger.
        rightHandleRect.left -= distanceX; // 右滑块随手指移动
        rightHandleRect.right -= distanceX;
        // Clamps are tried in order: view edge, max span from the left handle, min gap (with
        // toast), then the absolute bound thumbsTotalWidth + handleWidthPx; only the first
        // matching one applies.
        if (rightHandleRect.left > (viewWidth - handleWidthPx)) { // 右滑块滑出右侧
            rightHandleRect.left = viewWidth - handleWidthPx;
            rightHandleRect.right = rightHandleRect.left + rightShearBitmap.getWidth();
        } else if (rightHandleRect.left > (leftHandleRect.right + thumbsTotalWidth)) {
            rightHandleRect.left = leftHandleRect.right + thumbsTotalWidth;
            rightHandleRect.right = rightHandleRect.left + rightShearBitmap.getWidth();
        } else if (rightHandleRect.left < (leftHandleRect.right + minGapPx)) {
            rightHandleRect.left = leftHandleRect.right + minGapPx;
            rightHandleRect.right = rightHandleRect.left + rightShearBitmap.getWidth();
            toast.show();
        } else if (rightHandleRect.left > (thumbsTotalWidth + handleWidthPx)) {
            rightHandleRect.left = thumbsTotalWidth + handleWidthPx;
            rightHandleRect.right = rightHandleRect.left + rightShearBitmap.getWidth();
        }
        // The pointer snaps to the right handle so it marks the end point being adjusted.
        playPointerRect.left = rightHandleRect.left;
        playPointerRect.right = playPointerRect.left + startBitmap.getWidth();
        if (listener != null) { // 调整滑块位置的通知
            if (listener != null) {
                // Example: scroll 0, right.left 680, handleWidthPx 80, totalWidth 1200, duration
                // 40 s gives 600 * 1000 * 40 / 1200 = 20000 ms.
                listener.onRightHandleMove(
                        ((scroller.getCurrentPosition() - handleWidthPx + rightHandleRect.left)
                                * 1000L * videoDuration / totalWidth), videoDuration);
            }

        }

    }

    /**
     * 判断触摸点是否落在左滑块附近(左右各扩大两个滑块宽度)
     */
    private boolean hitLeftHandle(int x, int y) {
        // Strict comparisons; with a 20 px bitmap at 60..80 the accepted x range is 21..119,
        // within the handle's own vertical bounds.
        int width = leftShearBitmap.getWidth(); // 解决触摸区域过小的问题
        int left = leftHandleRect.left - width - width;
        int right = (leftHandleRect.right + width) + width;
        int top = leftHandleRect.top;
        int bottom = leftHandleRect.bottom;
        if (x > left && x < right && y > top && y < bottom) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 根据毫秒数格式化显示的时长
     */
    private String formatDuration(long milSec) {
        // Under 60 s uses "ss秒" and strips leading zeros, so 5000 ms becomes "5秒"; longer values
        // use "mm分ss秒", so 90000 ms becomes "1分30秒".
        int sec = Math.round((milSec * 1.0f) / 1000);
        tmpDate.setTime(sec * 1000);
        String str = null;
        if (milSec < 60000L) { // 小于60s
            str = (secondsFormat.format(tmpDate)).replaceAll("^(0+)", ""); // 去掉开头的0
        } else { // 大于60s
            str = (minuteSecondFormat.format(tmpDate)).replaceAll("^(0+)", "");
        }
        return str;
    }

    /***
     * 初始化bitmap
     */
    private void initBitmaps() {
        // Called once from the constructor; the handle and pointer widths read from these bitmaps
        // size the rects and hit areas.
        leftShearBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.left_shear);
        startBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.start);
        rightShearBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                R.drawable.right_shear);
        guideBitmap = loadScaledBitmap(R.drawable.guide_clip_video);
        previewTagBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.preview_tag_1);
    }

    /**
     * Clamps in order: not before the strip start at handleWidthPx, not within minGapPx of the
     * right handle (with toast), not farther than thumbsTotalWidth from it.
     */
    private void dragLeftHandle(float distanceX) {
        leftHandleRect.left -= distanceX; // 左滑块随手指移动
        leftHandleRect.right -= distanceX;
        if (leftHandleRect.right < handleWidthPx) {
            leftHandleRect.right = handleWidthPx;
            leftHandleRect.left = leftHandleRect.right - leftShearBitmap.getWidth();
        } else if (leftHandleRect.right > rightHandleRect.left - (minGapPx)) {
            leftHandleRect.right = rightHandleRect.left - (minGapPx);
            leftHandleRect.left = leftHandleRect.right - leftShearBitmap.getWidth();
            toast.show();
        } else if (leftHandleRect.right < rightHandleRect.left - (thumbsTotalWidth)) {
            leftHandleRect.right = rightHandleRect.left - (thumbsTotalWidth);
            leftHandleRect.left = leftHandleRect.right - leftShearBitmap.getWidth();
        }

        // The pointer snaps to the left handle so it shows the new start frame.
        playPointerRect.right = leftHandleRect.right;
        playPointerRect.left = playPointerRect.right - startBitmap.getWidth();

        // Recomputed here as well as in onDraw so the listener and the next label draw see the
        // same start time.
        editStartTime = (scroller.getCurrentPosition() - handleWidthPx + leftHandleRect.right)
                * videoDuration * 1000L / totalWidth;
        if (listener != null) {
            listener.onLeftHandleMove(((scroller.getCurrentPosition() - handleWidthPx + leftHandleRect.right)
                    * 1000L * videoDuration / totalWidth), videoDuration);
        }

    }

    /**
     * 判断触摸点是否落在右滑块附近(左右各扩大两个滑块宽度)
     */
    private boolean hitRightHandle(int x, int y) {
        int width = rightShearBitmap.getWidth();
        int left = rightHandleRect.left - width - width;
        int right = (rightHandleRect.right + width) + width;
        int top = rightHandleRect.top;
        int bottom = rightHandleRect.bottom;
        if (x > left && x < right && y > top && y < bottom) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 初始化拖动手柄、游标和各个区域
     */
    private void layoutRects() {
        // The left handle ends at handleWidthPx and the right one starts thumbsTotalWidth later,
        // so the initial selection spans maxEditSeconds.
        leftHandleRect = new Rect(handleWidthPx - leftShearBitmap.getWidth(), timeLabelHeightPx,
                handleWidthPx, trackBottomY + thumbHeight + tagGapPx);
        rightHandleRect = new Rect(leftHandleRect.right + thumbsTotalWidth, timeLabelHeightPx,
                leftHandleRect.right + thumbsTotalWidth + rightShearBitmap.getWidth(),
                trackBottomY + thumbHeight + tagGapPx);
        // The pointer starts at the strip's left inset; drawPlayPointer later replaces its
        // vertical bounds with the thumbnail band.
        playPointerRect = new Rect(handleWidthPx, trackBottomY - 0, handleWidthPx
                + startBitmap.getWidth(), trackBottomY + startBitmap.getHeight());
        // 初始化一个临时区域
        scratchRect = new Rect();
        // Needs totalWidth and thumbsTotalWidth, so this runs after onSizeChanged has computed
        // them.
        updateEditTimes();

    }

    /**
     * 绘制时间标签
     * 
     * @param canvas
     */
    private void drawTimeLabels(Canvas canvas) {
        // Color and size are reset before each label because drawMask changes the same Paint
        // between frames.
        paint.setColor(textColor);
        paint.setTextSize(textSizeDp);
        // 绘制左侧时间
        canvas.drawText(formatClock(editStartTime), leftHandleRect.left, leftHandleRect.top
                - textTopPaddingPx, paint);
        paint.setColor(textColor);
        paint.setTextSize(textSizeDp);
        // 绘制右侧时间
        canvas.drawText(formatClock(editEndTime), rightHandleRect.right - timeTextBounds.width(),
                rightHandleRect.top - textTopPaddingPx, paint);
        paint.setColor(textColor);
        paint.setTextSize(textSizeDp);
        // 绘制中间时间
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Baseline sits descent - top + 2 px below the handles, so the whole glyph clears them.
        float newY = leftHandleRect.bottom
                + (int) (Math.ceil(fontMetrics.descent - fontMetrics.top) + 2.0);
        // x is the midpoint of the gap between the handles.
        canvas.drawText(formatDuration(editDuration), (rightHandleRect.left + leftHandleRect.right)
                / 2, newY, paint);
    }

    /**
     * 拖动滑块后计算编辑的时间和时间差
     */
    private void updateEditTimes() {
        // Start = (scroll offset - inset + left handle's right edge) mapped through totalWidth, in
        // ms.
        editStartTime = (scroller.getCurrentPosition() - handleWidthPx + leftHandleRect.right)
                * videoDuration * 1000L / totalWidth;
        if (lastGapPx != rightHandleRect.left - leftHandleRect.right) {
            lastGapPx = rightHandleRect.left - leftHandleRect.right;
            // Duration uses the maxEditSeconds-per-thumbsTotalWidth scale: a 300 px gap of 600 px
            // with 20 s max gives 10000 ms.
            editDuration = (maxEditSeconds) * 1000L * lastGapPx / (thumbsTotalWidth);
        }
        editEndTime = editDuration + editStartTime;

        Logger.info("ClipVidepThumbnailsView", "mEditStartTime = " + editStartTime
                + "  mEditTime = " + editDuration + "  mEditEndTime = " + editEndTime);

    }

    /**
     * 绘制灰色遮罩区域
     * 
     * @param canvas
     */
    private void drawMask(Canvas canvas) {
        // totalWidth - scroll + handleWidthPx is where the strip ends on screen; if that is inside
        // the view, the area past it is painted solid gray.
        if ((totalWidth - scroller.getCurrentPosition() + handleWidthPx) <= viewWidth) { // 判断是否滑动到了最右侧
            paint.setColor(Color.rgb(54, 54, 54));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(new Rect(totalWidth - scroller.getCurrentPosition() + handleWidthPx,
                    thumbnailRect.top, viewWidth, thumbnailRect.bottom), paint);

            paint.setColor(Color.rgb(0, 0, 0));
            paint.setStyle(Paint.Style.FILL);
            // setColor resets alpha, so setAlpha must follow it to get the 50% black dim over
            // thumbnails outside the selection.
            paint.setAlpha(128);
            canvas.drawRect(new Rect(rightHandleRect.right, thumbnailRect.top, totalWidth
                    - scroller.getCurrentPosition() + handleWidthPx, thumbnailRect.bottom), paint);
        } else {
            paint.setColor(Color.rgb(0, 0, 0));
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(128);
            canvas.drawRect(new Rect(rightHandleRect.right, thumbnailRect.top, viewWidth,
                    thumbnailRect.bottom), paint);
        }
        // 绘制左侧灰色区域
        if ((scroller.getCurrentPosition() - handleWidthPx) < 0) {
            paint.setColor(Color.rgb(54, 54, 54));
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(new Rect(0, thumbnailRect.top, handleWidthPx
                    - scroller.getCurrentPosition(), thumbnailRect.bottom), paint);

            paint.setColor(Color.rgb(0, 0, 0));
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(128);
            canvas.drawRect(new Rect(handleWidthPx - scroller.getCurrentPosition(),
                    thumbnailRect.top, leftHandleRect.left, thumbnailRect.bottom), paint);
        } else {
            paint.setColor(Color.rgb(0, 0, 0));
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(128);
            canvas.drawRect(new Rect(0, thumbnailRect.top, leftHandleRect.left,
                    thumbnailRect.bottom), paint);
        }

        // 绘制选中区域的下边框
        paint.setColor(Color.rgb(255, 162, 0));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new Rect(leftHandleRect.right, thumbnailRect.bottom,
                rightHandleRect.left, leftHandleRect.bottom), paint);

        // 绘制选中区域的上边框
        paint.setColor(Color.rgb(255, 162, 0));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new Rect(leftHandleRect.right, leftHandleRect.top, rightHandleRect.left,
                thumbnailRect.top), paint);
    }

    /**
     * Unforced calls with an unchanged position return early so onDraw can call this every frame
     * cheaply.
     */
    protected void setScrollPosition(int position, boolean force) {
        if (!force && position == scrollPosition)
            return;

        scrollPosition = position;
        scroller.setScrollPosition(position, force);

    }

    /**
     * cancel(true) may interrupt the loader; resetting loadingIndex lets the next startLoad run
     * even for the same index.
     */
    private void cancelLoad() {
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        loadingIndex = -1;
    }

    /**
     * 绘制标签
     * 
     * @param canvas
     */
    private void drawTags(Canvas canvas) {
        if (tagPositions == null) {
            return;
        }
        for (int pos : tagPositions) {
            drawTag(canvas, pos);
        }
    }

    /**
     * 绘制一个标签
     * 
     * @param canvas
     * @param timePos
     */
    private void drawTag(Canvas canvas, int timePos) {
        // Times of 0 or less and beyond videoDuration are skipped. x = timePos * totalWidth /
        // videoDuration - scroll + inset, e.g. 10 s of 40 s over 1200 px is 300 - scroll + 80.
        if (timePos > 0) {
            if (timePos > videoDuration) {
                return;
            }
            Rect dst = new Rect();
            int width = previewTagBitmap.getWidth();
            dst.left = timePos * totalWidth / videoDuration - scroller.getCurrentPosition()
                    + handleWidthPx;
            dst.right = dst.left + width;
            // Centered vertically in the thumbnail band.
            dst.top = thumbnailRect.top + (thumbnailRect.height() - previewTagBitmap.getHeight()) / 2;
            dst.bottom = dst.top + previewTagBitmap.getHeight();
            if (dst.right > 0) {
                if (dst.left >= viewWidth) {
                    return;
                }
                // Fully visible tags are drawn whole and the method returns.
                if (dst.left > 0 && dst.right < viewWidth) {
                    canvas.drawBitmap(previewTagBitmap, null, dst, paint);
                    return;
                }
                // 标签左侧超出可见区域
                if (dst.left < 0 && dst.right > 0) {
                    Rect src = new Rect();
                    int offset = src.left = dst.left;
                    src.top = 0;
                    src.right = previewTagBitmap.getWidth();
                    src.bottom = previewTagBitmap.getHeight();
                    dst.left += offset;
                    canvas.drawBitmap(previewTagBitmap, src, dst, paint);
                    return;
                }
                // 标签右侧超出可见区域
                if (dst.left < viewWidth && dst.right > viewWidth) {
                    // Trims the overflow from both source and destination so the icon is cut, not
                    // squeezed: view 720, dst 710..730 gives overflow 10 and dst right 720.
                    int overflow = dst.right - viewWidth;
                    Rect src = new Rect();
                    src.left = 0;
                    src.top = 0;
                    src.right = previewTagBitmap.getWidth() - overflow;
                    src.bottom = previewTagBitmap.getHeight();
                    dst.right -= overflow;
                    canvas.drawBitmap(previewTagBitmap, src, dst, paint);
                }
            }
        }
    }

    private void startLoad() {
        // Loads are keyed by the first visible item; a request for the index already loading is
        // ignored.
        final int loadIndex = scroller.getFirstVisibleIndex();

        if (loadIndex == loadingIndex)
            return;

        cancelLoad();

        loadingIndex = loadIndex;

        loadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Holding the lock for the whole loop keeps release() from closing the handle
                // while frames are decoded.
                synchronized (lock) {
                    if (inputHandle == 0) {
                        inputHandle = LibVideoEditor.openInputFile(videoPath, 0);
                    }
                    if (inputHandle == 0) {
                        return null;
                    }
                    int duration = LibVideoEditor.getVideoDuration(inputHandle);
                    // When the whole video fits the edit window, every item is loaded at even
                    // steps: 15 s over 6 items gives 2500 ms apart.
                    if (itemCount == thumbCount) {
                        int timeStepMs = videoDuration * 1000 / thumbCount;
                        for (int i = 0; i <= thumbCount - 1; i++) {
                            // Checked per item so a cancel from cancelLoad or release stops the
                            // loop at the next frame.
                            if (isCancelled()) {
                                return null;
                            }
                            Bitmap bmp = bitmapCache.get(i);
                            if (bmp == null) {
                                // RGB_565 uses 2 bytes per pixel; only missing cache entries are
                                // decoded.
                                bmp = Bitmap.createBitmap(thumbWidth, thumbHeight,
                                        Bitmap.Config.RGB_565);
                                LibVideoEditor.getBitmapAt(inputHandle, i * timeStepMs, bmp);
                                bitmapCache.put(i, bmp);
                                // Each new bitmap triggers onProgressUpdate on the UI thread,
                                // which redraws so thumbnails appear one by one.
                                publishProgress();
                            }
                        }

                    } else {
                        // Otherwise loads a window of thumbCount * 3 items from the first visible
                        // one, capped at duration / secondsPerItem; the bound is inclusive.
                        int toIndex = loadIndex + thumbCount * 3;
                        int maxNum = duration / secondsPerItem;
                        if (toIndex > (maxNum)) {
                            toIndex = maxNum;
                        }

                        for (int i = loadIndex; i <= toIndex; i++) {
                            if (isCancelled()) {
                                return null;
                            }
                            Bitmap bmp = bitmapCache.get(i);
                            if (bmp == null) {
                                bmp = Bitmap.createBitmap(thumbWidth, thumbHeight,
                                        Bitmap.Config.RGB_565);
                                LibVideoEditor.getBitmapAt(inputHandle,
                                        secondsPerItem * i * 1000L, bmp);
                                bitmapCache.put(i, bmp);
                                publishProgress();
                            }
                        }
                    }

                    Logger.info("ClipVidepThumbnailsView",
                            "mBitmapChche.size() = " + bitmapCache.size());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Clears the index so a later scroll back to the same position can start a new
                // load.
                loadingIndex = -1;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
                invalidate();
            }

        };
        loadTask.execute();
    }

    /** 绘制左侧手柄 **/
    private void drawLeftHandle(Canvas canvas) {
        Rect src = new Rect(0, 0, leftShearBitmap.getWidth(), leftShearBitmap.getHeight());
        canvas.drawBitmap(leftShearBitmap, src, leftHandleRect, paint);
    }

    /** 绘制右侧手柄 **/
    private void drawRightHandle(Canvas canvas) {
        Rect src = new Rect(0, 0, rightShearBitmap.getWidth(), rightShearBitmap.getHeight());
        canvas.drawBitmap(rightShearBitmap, src, rightHandleRect, paint);
    }

    /**
     * Cancels first so the loader exits at its next isCancelled check and gives up the lock
     * sooner.
     */
    public void release() {
        released = true;
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

        // Closed under the lock and zeroed, so a later load would reopen the file rather than use
        // a closed handle.
        synchronized (lock) {
            if (inputHandle != 0) {
                LibVideoEditor.closeInputFile(inputHandle);
                inputHandle = 0;
            }
        }

        if (bitmapCache != null) {
            bitmapCache.evictAll();
        }
    }

    /** 绘制缩略图 **/
    protected void drawThumbnails(Canvas canvas) {
        // The end index is exclusive; rects come from the scroller and missing cache entries draw
        // as gray placeholders.
        int start = scroller.getFirstVisibleIndex();
        int end = scroller.getLastVisibleIndex();

        for (int i = start; i < end; i++) {
            Rect rect = scroller.getItemRect(i);

            Bitmap bmp = bitmapCache.get(i);
            drawThumbnail(canvas, bmp, rect, i);
        }
    }

    /**
     * 设置视频缩略图
     * 
     * @param videoPath
     * @param maxEditSeconds
     * @param thumbnailCount
     * @param videoDurationS
     * @param listener
     */
    public void setVideo(String videoPath, int maxEditSeconds, int thumbnailCount,
            int videoDurationS, ClipVideoControlListener listener) {

        Logger.info("ClipVidepThumbnailsView", "init");
        thumbCount = thumbnailCount;
        this.videoPath = videoPath;
        this.maxEditSeconds = maxEditSeconds;
        videoDuration = videoDurationS;
        // A zero duration is bumped to 1 s because it is used as a divisor in layout and drawing.
        if (videoDuration == 0) {
            videoDuration++;
        }
        // Long videos: 20 s max over 6 thumbnails gives ceil(3.33) = 4 s per item, and a 50 s
        // video gives ceil(12.5) = 13 items.
        if (videoDuration > this.maxEditSeconds) {
            // 每张图片代表的时间
            secondsPerItem = (int) Math.ceil((this.maxEditSeconds * 1.0f) / thumbCount);// 一张照片代表的时间
            // 不能放整，基数的情况下在后边拼凑一张
            itemCount = (int) Math.ceil((videoDuration * 1.0f) / secondsPerItem);
        } else {
            // Short videos cap the edit window at the whole duration and use exactly thumbCount
            // items.
            this.maxEditSeconds = videoDuration;
            // 这时候只用提供少了的张数就可以
            itemCount = thumbCount;
        }
        isFirstUse = Util.getFirst(context, "isfirst_clipvideo");
        // The formatters are created here, so formatClock and formatDuration depend on setVideo
        // having run before the first draw.
        mmssFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        minuteSecondFormat = new SimpleDateFormat("mm分ss秒", Locale.CHINA);
        secondsFormat = new SimpleDateFormat("ss秒", Locale.CHINA);
        mmssFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        tmpDate = new Date();
        this.listener = listener;
        invalidate();
    }

    /**
     * 设置游标是否显示
     */
    public void setStartMarkerVisible(boolean visible) {
        startMarkerVisible = visible;
    }

    protected boolean drawThumbnail(Canvas canvas, Bitmap bmp, Rect rect, int index) {
        Logger.info("ClipVidepThumbnailsView", "renderItem position = " + index);
        Logger.info("ClipVidepThumbnailsView", "renderItem mCount = " + itemCount);
        Logger.info("ClipVidepThumbnailsView", "renderItem bmp = null" + (bmp == null));

        // Only the final item of a scrolling strip (more than 6 items) is narrowed to
        // lastItemWidth.
        if (index == (itemCount - 1) && itemCount > 6 && lastItemWidth != 0) {
            thumbnailRect = new Rect(rect.left, rect.top, rect.left + lastItemWidth, rect.top
                    + thumbHeight);
        } else {
            thumbnailRect = new Rect(rect.left, rect.top, rect.left + thumbWidth, rect.top
                    + thumbHeight);
        }

        if (bmp != null) {

            int srcWidth = bmp.getWidth();
            int srcHeihgt = bmp.getHeight();
            int dstWidth = srcWidth * srcHeihgt / thumbHeight;
            sourceRect = new Rect(0, 0, srcWidth, bmp.getHeight());
            // The whole bitmap is stretched into the target rect; the return value is false on
            // both paths.
            canvas.drawBitmap(bmp, sourceRect, thumbnailRect, paint);
            return false;
        }
        paint.setColor(Color.rgb(54, 54, 54));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(thumbnailRect, paint);
        return false;
    }

    public long getCurrentEditTime() {
        return editDuration;
    }

    public long getCurrentLeftHandlePos() {
        return editStartTime;
    }

    public long getCurrentRightHandlePos() {
        return editEndTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Logger.info("ClipVidepThumbnailsView", "onDraw");

        // Advances any scroll animation; true means it is still moving and another frame is
        // needed.
        boolean stillScrolling = scroller.computeScroll();

        int framePos = scroller.getCurrentPosition();
        Logger.info("ClipVidepThumbnailsView", "renderItems position = " + framePos);
        // On a scroll change the pointer snaps back to the left handle and the listener gets the
        // start time.
        if (lastFramePos != framePos) {
            lastFramePos = framePos;
            playPointerRect.right = leftHandleRect.right;
            playPointerRect.left = playPointerRect.right - startBitmap.getWidth();
            if (listener != null)
                listener.onPlayPositionChange(editStartTime, totalWidth);
        }

        updateEditTimes();
        setScrollPosition(framePos, false);

        // Order matters: thumbnails first, then the mask and handles painted over them.
        drawThumbnails(canvas); // 绘制缩略图
        drawTags(canvas); // 绘制标签
        drawPlayPointer(canvas); // 绘制游标

        drawTimeLabels(canvas); // 绘制时间标签
        drawMask(canvas); // 绘制灰色遮罩
        drawLeftHandle(canvas); // 绘制左侧把手
        drawRightHandle(canvas); // 绘制右侧
        // 如果滑动尚未结束，继续绘制
        if (stillScrolling) {
            invalidate();

        } else {
            // 滑动结束后加载缩略图
            startLoad();
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Logger.info("ClipVidepThumbnailsView", "onLayout");
        // The cache is created once, on the first layout, which also starts the first thumbnail
        // load.
        if (bitmapCache == null) {
            bitmapCache = new LruCache<Integer, Bitmap>(100);
            startLoad();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Logger.info("ClipVidepThumbnailsView", "onMeasure");
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Height is fixed at trackBottomY * 2 + thumbHeight: label space above the thumbnails and
        // a matching band below for the duration label.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(trackBottomY * 2 + thumbHeight, heightMode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        Logger.info("ClipVidepThumbnailsView", "onSizeChanged");
        viewWidth = (width);

        // Six thumbnails fill the width between the insets: 720 px wide with 80 px insets gives 93
        // px each.
        thumbWidth = (viewWidth - handleWidthPx - handleWidthPx) / 6;
        scroller.setOffsets(handleWidthPx, 0, trackBottomY);
        // Resizing resets the strip to its start.
        scroller.jumpTo(0);
        // 最后一张图片的宽度
        lastItemWidth = thumbWidth * (videoDuration % secondsPerItem) / (secondsPerItem);

        // Scrolling strips with a partial last item size the minimum gap in thumbnail units: 93 *
        // 3 / 4 = 69 px for 3 s.
        if ((itemCount != thumbCount) && (lastItemWidth != 0)) {
            scroller.setItemMetrics(width, height, thumbWidth, thumbHeight, itemCount, lastItemWidth);
            totalWidth = scroller.getScrollRange();
            thumbsTotalWidth = thumbWidth * thumbCount;
            minGapPx = (int) ((thumbWidth * 1.0f * minEditSeconds) / (secondsPerItem));
        } else {
            scroller.setItemMetrics(width, height, thumbWidth, thumbHeight, itemCount, 0);
            totalWidth = scroller.getScrollRange(); // 进度条总宽
            thumbsTotalWidth = thumbWidth * thumbCount; // 总区域可编辑的宽度
            // Otherwise the minimum gap is minEditSeconds' share of the whole strip width.
            minGapPx = (int) ((minEditSeconds * 1.0f * totalWidth) / (videoDuration)); // 滑块的最小距离
        }

        layoutRects(); // 初始化拖动手柄、游标和各个区域
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Any touch clears the first-use flag; a disabled view still consumes events.
        isFirstUse = false;
        if (!isEnabled())
            return true;

        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records whether a fling was running, then stops it so the finger takes over
                // immediately.
                isTouching = !scroller.isScrollFinished();
                scroller.finishScroll();
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                invalidate();
                // Lifting the finger loads thumbnails for wherever the strip now rests.
                startLoad();
                break;
        }

        // Always true so the view keeps receiving the rest of the gesture.
        return true;
    }

    public void setClipVideoControlListener(ClipVideoControlListener listener) {
        this.listener = listener;
    }

    public void setPlayTime(long milsec) {

        Logger.info("ClipVidepThumbnailsView", "milsec = " + milsec);
        Logger.info("ClipVidepThumbnailsView", "mPlayTime = " + playTime);
        // 如果相同不进行绘制
        if (milsec == playTime) {
            return;
        }
        playTime = milsec;
        // Offset from the left handle: play 12000 ms, start 10000 ms, 1200 px over 40 s gives 2000
        // * 1200 / 40000 = 60 px.
        playPointerRect.right = (int) ((playTime - editStartTime) * (totalWidth)
                / (videoDuration * 1000L) + leftHandleRect.right);
        // 判断游标是否达到了滑块，以及没有达到始终的问题
        if (playPointerRect.right >= rightHandleRect.left) {
            playPointerRect.left = rightHandleRect.left;
            playPointerRect.right = playPointerRect.left + startBitmap.getWidth();
        }
        if (playPointerRect.right <= leftHandleRect.right) {
            playPointerRect.right = leftHandleRect.right;
        }
        playPointerRect.left = playPointerRect.right - startBitmap.getWidth();
        invalidate();
    }

    /** 绘制游标 **/
    private void drawPlayPointer(Canvas canvas) {
        // Vertical bounds follow the thumbnail band on every draw, even while the pointer is
        // hidden.
        playPointerRect.top = thumbnailRect.top;
        playPointerRect.bottom = thumbnailRect.bottom;
        if (!startMarkerVisible) {
            return;
        }
        canvas.drawBitmap(startBitmap, null, playPointerRect, paint);
    }

    /**
     * Positions are in seconds; no redraw is requested here.
     */
    public void setTags(int[] tagPositions) {
        this.tagPositions = tagPositions;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    private class GestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();

            // Videos shorter than minEditSeconds choose no mode and notify no listener.
            if (videoDuration < minEditSeconds) {
                return false;
            }

            // The left handle is tested first, so when the widened hit areas overlap, the left
            // handle wins.
            if (hitLeftHandle(x, y)) {
                touchMode = 1;
                if (listener != null) {
                    listener.onLeftHandlePress();
                }
            } else if (hitRightHandle(x, y)) {
                touchMode = 2;

                if (listener != null) {
                    listener.onRightHandlePress();
                }
            } else if (y <= thumbnailRect.bottom && y >= thumbnailRect.top) {// 点击图片区域
                touchMode = 0;
                cancelLoad();
                if (listener != null) {
                    listener.onCenterPress();
                }
            } else {
                touchMode = 0;
            }

            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Modes 1 and 2 drag a handle; any other mode scrolls the strip, limited by the
            // scroller's remaining range for the width between the insets.
            if (touchMode == 1) {
                dragLeftHandle(distanceX);
            } else if (touchMode == 2) {
                dragRightHandle(distanceX);
            } else {
                int distance = scroller
                        .getRemainingScroll(viewWidth - handleWidthPx - handleWidthPx);
                scroller.clampScrollBy(Math.round(distanceX), 0, distance);
            }
            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are ignored while a handle is being dragged.
            if (touchMode == 1) {
                return true;
            } else if (touchMode == 2) {
                return true;
            }

            int distance = scroller.getRemainingScroll(viewWidth - handleWidthPx - handleWidthPx);
            // Returns false when getRemainingScroll reports no room to move.
            if (distance == 0)
                return false;

            // Velocity is negated to match onScroll's sign, where distanceX is the previous x
            // minus the current x.
            scroller.smoothScrollBy((int) (-velocityX), 0, distance);
            invalidate();
            return true;
        }
    };
}

package us.renbenix.edit.sdk.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 景深效果布局
 *
 */
public class PGEditTiltShiftView extends View implements View.OnTouchListener {

    private static final double RADIAN = 57.32;

    int width;
    private int height;
    int photoWidth;
    int photoHeight;
    int photoLeft;
    int photoRight;
    int photoTop;
    int photoBottom;

    /**
     * Set when a second finger goes down and cleared only on ACTION_UP. While it is set,
     * one-finger moves do not drag, so lifting one finger of a pinch does not move the frame.
     */
    boolean mIsPointer2 = false;
    float mLastX;
    float mLastY;
    float mLastVectorX;
    float mLastVectorY;
    double mLastDistance;
    TiltShiftViewListener mTiltShiftViewListener;
    /**
     * MIN_VALUE pixels as a fraction of the photo diagonal. For example, a 300x400 photo has a
     * diagonal of 500, which gives 10 / 500 = 0.02.
     */
    float mMinRoundRate;

    static private final float MAX_OUTSIDE_RATE = 0.9f;
    static private final float MIN_OUTSIDE_RATE = 0.1f;

    static private final int MIN_VALUE = 10;

    private Paint mInSidePaint = new Paint();
    private Paint mOutSidePaint;


    /**
     * p1是中心<br>
     * ｜-----------------|<br>
     * ｜                 |<br>
     * ｜                 |<br>
     * ｜        *p1      |<br>
     * ｜                 |<br>
     * ｜                 |<br>
     * ｜-----------------|<br>
     * p1.x p1.y 坐标
     */
    float[] mCircleParamValue;

    /**
     * p1.x p1.y 坐标<br>
     * p2[0] 旋转角度 <br>
     * p2[1] 内侧范围比例 <br>
     * p2[2] 外侧范围比例 <br>
     */
    float[] mLineParamValue1;
    float[] mLineParamValue2;

    private PGEditTiltShiftView$DrawView mNowDrawView;

    public PGEditTiltShiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInSidePaint.setColor(Color.argb(127, 0, 0, 0));
        mInSidePaint.setStyle(Paint.Style.STROKE);
        mInSidePaint.setStrokeWidth(2);
        mOutSidePaint = new Paint();
        mOutSidePaint.setColor(Color.argb(63, 0, 0, 0));
        mOutSidePaint.setStyle(Paint.Style.STROKE);
        mOutSidePaint.setStrokeWidth(2);
        init();
    }

    public PGEditTiltShiftView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInSidePaint.setColor(Color.argb(127, 0, 0, 0));
        mInSidePaint.setStyle(Paint.Style.STROKE);
        mInSidePaint.setStrokeWidth(2);
        mOutSidePaint = new Paint();
        mOutSidePaint.setColor(Color.argb(63, 0, 0, 0));
        mOutSidePaint.setStyle(Paint.Style.STROKE);
        mOutSidePaint.setStrokeWidth(2);
        init();
    }

    public PGEditTiltShiftView(Context context) {
        super(context);
        mInSidePaint.setColor(Color.argb(127, 0, 0, 0));
        mInSidePaint.setStyle(Paint.Style.STROKE);
        mInSidePaint.setStrokeWidth(2);
        mOutSidePaint = new Paint();
        mOutSidePaint.setColor(Color.argb(63, 0, 0, 0));
        mOutSidePaint.setStyle(Paint.Style.STROKE);
        mOutSidePaint.setStrokeWidth(2);
        init();
    }

    private void init() {
        this.setOnTouchListener(this);
    }


    /**
     * 清除掉上一个Tiltshift的状态<br>
     */
    public void clearTiltShift() {
        // The listener is dropped too, so later gestures report nothing until
        // setTilfShiftViewListener is called again.
        mNowDrawView = null;
        mTiltShiftViewListener = null;
    }

    /**
     * 初始化圆的参数<br>
     * setWidthHeight 后使用<br>
     *
     * @param params 参数
     */
    public void initCircleTiltShift(float[] params) {
        showCircleTiltShift(params);
        if (mTiltShiftViewListener != null) {
            // show... already sent a move. This extra stop gives the listener the starting values
            // as a finished gesture.
            mTiltShiftViewListener.stop(new float[][] {params});
        }
    }

    /**
     * 初始化线的参数<br>
     * setWidthHeight 后使用<br>
     *
     * @param params1 线的位置
     * @param params2 旋转角度及内外侧范围比例
     */
    public void initLineTiltShift(float[] params1, float[] params2) {
    	showLineTiltShift(params1, params2);
        if (mTiltShiftViewListener != null) {
            mTiltShiftViewListener.stop(new float[][] {params1, params2});
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	if (mNowDrawView != null) {
            mNowDrawView.drawView(canvas);
        }
    }

    /**
     * 通过用户的事件，执行相应的操作
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Anchor for drag deltas. The draw views move it forward after every move, so each
                // delta is incremental.
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            // 响应第一或第二个触控点按下
            case MotionEvent.ACTION_POINTER_1_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
                mIsPointer2 = true;
                // Seeded here so the first pinch move measures from this press and not from an
                // earlier gesture.
                mLastDistance = distanceBetweenFingers(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mNowDrawView != null) {
                    mNowDrawView.move(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_UP:
                mIsPointer2 = false;
                // -1 means there is no previous finger vector. The next two-finger move in line
                // mode only records the vector and does not rotate.
                mLastVectorX = -1;
                mLastVectorY = -1;
                if (mTiltShiftViewListener != null) {
                    if (mNowDrawView instanceof PGEditTiltShiftView$RoundDrawView) {
                        mTiltShiftViewListener.stop(new float[][]{mCircleParamValue});
                    } else {
                        // Any view other than the round one reports the two line arrays.
                        mTiltShiftViewListener.stop(new float[][]{mLineParamValue1, mLineParamValue2});
                    }
                }
                break;
        }
        // Every event is consumed, so this view keeps receiving MOVE and UP for the whole gesture.
        return true;
    }

    public void setTilfShiftViewListener(TiltShiftViewListener listener) {
        mTiltShiftViewListener = listener;
    }

    /**
     * 获得两个触控点的距离
     *
     * @param event 触控事件
     * @return double
     */
    final double distanceBetweenFingers(MotionEvent event) {
        // Reads pointers 0 and 1, so the event must carry at least two pointers.
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    public void setWidthHeight(int width, int height, int photoWidth, int photoHeight) {
        this.width = width;
        this.height = height;
        this.photoWidth = photoWidth;
        this.photoHeight = photoHeight;

        // Centres the photo in the view. For example, a 1080x1920 view with a 1080x810 photo gives
        // photoLeft 0 and photoTop 555.
        photoLeft = (width - photoWidth) / 2;
        photoTop = (height - photoHeight) / 2;

        photoRight = photoLeft + photoWidth;
        photoBottom = photoTop + photoHeight;

        // Pinch changes and band sizes are measured as fractions of this diagonal in pixels.
        diagonalLine = Math.round(Math.sqrt(photoWidth * photoWidth + photoHeight * photoHeight));
        mMinRoundRate = MIN_VALUE / (float) diagonalLine;
    }

    /**
     * 显示圆形景深范围框
     * @param params 参照了PGEditTiltShiftView#mCircleParamValue
     */
    public void showCircleTiltShift(float[] params) {
        mCircleParamValue = params;
        // A new draw view replaces whichever mode was active before.
        mNowDrawView = new PGEditTiltShiftView$RoundDrawView(this);
        if (mTiltShiftViewListener != null) {
            mTiltShiftViewListener.move(new float[][]{mCircleParamValue});
        }
    }

    /**
     * 显示线形景深范围框
     * @param params1 参照了PGEditTiltShiftView#mLineParamValue1
     * @param params2 参照了PGEditTiltShiftView#mLineParamValue2
     */
    public void showLineTiltShift(float[] params1, float[] params2) {
        mLineParamValue1 = params1;
        mLineParamValue2 = params2;
        mNowDrawView = new PGEditTiltShiftView$LineDrawView(this);
        if (mTiltShiftViewListener != null) {
            mTiltShiftViewListener.move(params1, params2);
        }
        invalidate();
    }

    long diagonalLine;

    /**
     * Told of the overlay's values (each shape's float arrays) while a finger moves it and when
     * it is let go.
     */
    public interface TiltShiftViewListener {
        void move(float[]... values);

        void stop(float[]... values);
    }
}

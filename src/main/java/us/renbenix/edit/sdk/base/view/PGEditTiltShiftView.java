/*
 * Draws and edits a tilt-shift focus overlay, either round or a straight band, over a photo
 * centred in the view, and reports its values to a listener. setWidthHeight must run first because
 * it sets the photo's pixel bounds and diagonal, which every gesture uses. A show or init call
 * keeps the caller's float arrays by reference and picks a RoundDrawView or LineDrawView as the
 * current shape. onTouch then records the touch start and pinch distance and routes each move to
 * that shape, which edits the shared arrays in place and calls listener.move. The final finger up
 * calls listener.stop.
 */
package us.renbenix.edit.sdk.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 景深效果布局
 *
 */
public class PGEditTiltShiftView extends View implements View.OnTouchListener {

    /**
     * Degrees per radian, used to turn the acos result into degrees: a cosine of 0.998 is about
     * 0.063 rad, which becomes about 3.6 degrees.
     */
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
     * Set when a second finger goes down and cleared only when the last finger lifts. So once one
     * of two fingers is lifted, single-finger moves are ignored rather than jumping from a stale
     * mLastX/mLastY.
     */
    boolean mIsPointer2 = false;
    float mLastX;
    float mLastY;
    /**
     * Last vector from finger 0 to finger 1; -1 in both fields marks "no previous vector" and is
     * set on every final finger up.
     */
    float mLastVectorX;
    float mLastVectorY;
    double mLastDistance;
    TiltShiftViewListener mTiltShiftViewListener;
    /**
     * MIN_VALUE pixels as a fraction of the diagonal: a diagonal of 1000 gives 0.01, so the later
     * MIN_OUTSIDE_RATE clamp of 0.1 decides unless the diagonal is under 100.
     */
    float mMinRoundRate;

    /**
     * Bounds for the outer rate of both shapes; since the inner rate is always set to outer/9, it
     * then lies between about 0.011 and 0.1.
     */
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

    /**
     * Shape that gets move events and draw calls; it is null before any show call and after
     * clearTiltShift, in which case drawing and moves do nothing.
     */
    private DrawView mNowDrawView;

    /**
     * Each of the three constructors builds the same two stroke paints (half- and quarter-opaque
     * black) and then makes the view its own touch listener.
     */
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
        // With both cleared, later touches neither change values nor reach a listener until a show
        // call sets a shape again.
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
        // The listener first gets move (from showCircleTiltShift) and then stop with the same
        // array, so the start values arrive as a finished gesture.
        showCircleTiltShift(params);
        if (mTiltShiftViewListener != null) {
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
        // getAction() keeps the pointer-index bits, so POINTER_1_DOWN and POINTER_2_DOWN match a
        // finger going down at pointer index 0 or 1.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            // 响应第一或第二个触控点按下
            case MotionEvent.ACTION_POINTER_1_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
                mIsPointer2 = true;
                // Baseline for pinch scaling: each scale step uses the change from this distance,
                // then stores the new distance.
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
                // Resets the vector marker so the next two-finger gesture starts by only recording
                // its vector.
                mLastVectorX = -1;
                mLastVectorY = -1;
                if (mTiltShiftViewListener != null) {
                    // Any current shape other than RoundDrawView, including none, reports the two
                    // line arrays.
                    if (mNowDrawView instanceof RoundDrawView) {
                        mTiltShiftViewListener.stop(new float[][]{mCircleParamValue});
                    } else {
                        mTiltShiftViewListener.stop(new float[][]{mLineParamValue1, mLineParamValue2});
                    }
                }
                break;
        }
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
        // Reads pointer indexes 0 and 1, so it is only called while at least two fingers are down.
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Example: view 1080x1920 with photo 600x800 gives left 240, top 560, right 840, bottom 1360,
     * diagonal 1000 and mMinRoundRate 0.01.
     */
    public void setWidthHeight(int width, int height, int photoWidth, int photoHeight) {
        this.width = width;
        this.height = height;
        this.photoWidth = photoWidth;
        this.photoHeight = photoHeight;

        photoLeft = (width - photoWidth) / 2;
        photoTop = (height - photoHeight) / 2;

        photoRight = photoLeft + photoWidth;
        photoBottom = photoTop + photoHeight;

        // The squares are int products, so their sum must fit in an int before sqrt.
        diagonalLine = Math.round(Math.sqrt(photoWidth * photoWidth + photoHeight * photoHeight));
        mMinRoundRate = MIN_VALUE / (float) diagonalLine;
    }

    /**
     * 显示圆形景深范围框
     * @param params 参照了PGEditTiltShiftView#mCircleParamValue
     */
    public void showCircleTiltShift(float[] params) {
        // The array is kept by reference, so later gestures change the caller's array in place.
        mCircleParamValue = params;
        mNowDrawView = new RoundDrawView(this);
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
        mNowDrawView = new LineDrawView(this);
        if (mTiltShiftViewListener != null) {
            mTiltShiftViewListener.move(params1, params2);
        }
        invalidate();
    }

    /**
     * Photo diagonal in pixels. Every rate (radius, band width, pinch change) is a fraction of it.
     */
    long diagonalLine;

    /**
     * Told of the overlay's values (each shape's float arrays) while a finger moves it and when
     * it is let go.
     */
    public interface TiltShiftViewListener {
        void move(float[]... values);

        void stop(float[]... values);
    }

    /**
     * One shape of the tilt-shift overlay (round or line): it moves with the fingers and draws itself
     * on the view that owns it.
     */
    public abstract static class DrawView {
        protected PGEditTiltShiftView owner;

        public DrawView(PGEditTiltShiftView outer) {
            owner = outer;
        }

        public abstract void move(MotionEvent event);

        public abstract void drawView(Canvas canvas);
    }

    /**
     * A horizontal band: drags move its centre, and two fingers change its angle and width.
     */
    public static class LineDrawView extends DrawView {
        public LineDrawView(PGEditTiltShiftView outer) {
            super(outer);
            // This class's own private owner hides the base field, so it must be assigned before
            // the width reads below. The Rect fields are already built by their initialisers at
            // this point.
            owner = outer;
            // Both rectangles run from -width to 2*width, three view widths across.
            mInSideLine.left = -owner.width;
            mInSideLine.right = 2 * owner.width;
            mOutSideLine.left = -owner.width;
            mOutSideLine.right = 2 * owner.width;
            init();
        }

        public void init() {

        }

        @Override
        public void move(MotionEvent event) {
            // One finger drags the band, two fingers rotate and pinch it, and any other count is
            // ignored.
            switch (event.getPointerCount()) {
                case 1:
                    if (!owner.mIsPointer2) {
                        moveView(event);
                    }
                    break;
                case 2:
                    scaleAndRotate(event);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void drawView(Canvas canvas) {
            // Recomputes the band rectangles in pixels from the current values.
            changeLineValue();
        }

        /**
         * Example: photoLeft 240, width 600, lineX 0.5 puts the centre at 540. A drag of +400
         * reaches 940, which is past photoRight 840, so x becomes 1. A drag of +60 gives 0.5 + 0.1
         * = 0.6.
         */
        private void moveView(MotionEvent event) {
            float lineX = owner.mLineParamValue1[0];
            float lineY = owner.mLineParamValue1[1];
            float nowX = event.getX();
            float nowY = event.getY();
            float moveX = nowX - owner.mLastX;
            float moveY = nowY - owner.mLastY;
            float oldRealX = owner.photoLeft + owner.photoWidth * lineX;
            float oldRealY = owner.photoTop + owner.photoHeight * lineY;
            if ((oldRealX + moveX) < owner.photoLeft) {
                owner.mLineParamValue1[0] = 0;
            } else if ((oldRealX + moveX) > owner.photoRight) {
                owner.mLineParamValue1[0] = 1;
            } else {
                owner.mLineParamValue1[0] = lineX + moveX / owner.photoWidth;
            }
            if ((oldRealY + moveY) < owner.photoTop) {
                owner.mLineParamValue1[1] = 0;
            } else if ((oldRealY + moveY) > owner.photoBottom) {
                owner.mLineParamValue1[1] = 1;
            } else {
                owner.mLineParamValue1[1] = lineY + moveY / owner.photoHeight;
            }
            owner.mLastX = event.getX();
            owner.mLastY = event.getY();
            owner.invalidate();
            if (owner.mTiltShiftViewListener != null) {
                owner.mTiltShiftViewListener.move(owner.mLineParamValue1, owner.mLineParamValue2);
            }
        }

        private void scaleAndRotate(MotionEvent event) {

            // On the first two-finger move after a finger up, only the vector is recorded;
            // rotation starts on the next move.
            if (owner.mLastVectorY == -1 || owner.mLastVectorX == -1) {
                owner.mLastVectorX = event.getX(1) - event.getX(0);
                owner.mLastVectorY = event.getY(1) - event.getY(0);
            } else {
                float vector2X = event.getX(1) - event.getX(0);
                float vector2Y = event.getY(1) - event.getY(0);
                double allV1 = Math.sqrt(owner.mLastVectorX * owner.mLastVectorX + owner.mLastVectorY * owner.mLastVectorY);
                double allV2 = Math.sqrt(vector2X * vector2X + vector2Y * vector2Y);
                // Cosine of the turn between the old and new finger vectors. If the old vector has
                // zero length (both fields start at 0, not -1), this is NaN and the range test
                // skips rotation.
                double cosya = (owner.mLastVectorX * vector2X + owner.mLastVectorY * vector2Y) / (allV1 * allV2);
                if (cosya >= -1 && cosya <= 1) {
                    // 弧度换算成角度
                    float angle = (float) (Math.acos(cosya) * RADIAN);
                    // Only turns under 4 degrees per event change the angle. Larger jumps are
                    // dropped, but the vector is still updated below.
                    if (angle < 4) {
                        // A smaller slope than before turns the step negative.
                        if ((vector2Y / vector2X) < (owner.mLastVectorY / owner.mLastVectorX)) {
                            angle = -angle;
                        }
                        float oldangle = owner.mLineParamValue2[0];
                        owner.mLineParamValue2[0] += angle;
                        // An old angle in (90, 90.1) is overwritten to 90.1, a sum that enters
                        // (269, 271) from outside to 270.2, and an old angle in (90.2, 90.8) to 90.8.
                        // These overwrites replace the sum just added.
                        if (oldangle > 90f && oldangle < 90.1f) {
                            owner.mLineParamValue2[0] = 90.1f;
                        }
                        if ((oldangle <= 269f || oldangle >= 271f)
                                && owner.mLineParamValue2[0] > 269f && owner.mLineParamValue2[0] < 271f) {
                            owner.mLineParamValue2[0] = 270.2f;
                        }
                        if (oldangle > 90.2 && oldangle < 90.8) {
                            owner.mLineParamValue2[0] = 90.8f;
                        }
                    }
                }
                owner.mLastVectorX = vector2X;
                owner.mLastVectorY = vector2Y;
            }
            // Example: with diagonal 1000, spreading the fingers by 100 px gives 100/2000 = 0.05,
            // so an outer rate of 0.3 becomes 0.35 and the inner rate 0.35/9 ≈ 0.039.
            double nowDistance = owner.distanceBetweenFingers(event);
            double length = nowDistance - owner.mLastDistance;
            double moveRate = length / (owner.diagonalLine << 1);
            owner.mLineParamValue2[2] += (float) moveRate;
            if (owner.mLineParamValue2[2] > MAX_OUTSIDE_RATE) {
                owner.mLineParamValue2[2] = MAX_OUTSIDE_RATE;
            } else if (owner.mLineParamValue2[2] < MIN_OUTSIDE_RATE) {
                owner.mLineParamValue2[2] = MIN_OUTSIDE_RATE;
            }
            owner.mLineParamValue2[1] = owner.mLineParamValue2[2] / 9;
            owner.mLastDistance = nowDistance;
            owner.invalidate();
            if (owner.mTiltShiftViewListener != null) {
                owner.mTiltShiftViewListener.move(owner.mLineParamValue1, owner.mLineParamValue2);
            }
        }

        /**
         * Hides DrawView.owner; it is set in the constructor to the same view.
         */
        private final PGEditTiltShiftView owner;

        /**
         * Example: photoTop 560, height 800, lineY 0.5, diagonal 1000, inner 0.0389, outer 0.35.
         * The inner band is 921 to 999, and the outer band adds 311 px each side, giving 610 to
         * 1310.
         */
        private void changeLineValue() {
            float lineY = owner.mLineParamValue1[1];
            float inSideRate = owner.mLineParamValue2[1];
            float outSideRate = owner.mLineParamValue2[2];
            //计算上下边距换算成像素数
            mInSideLine.top = Math.round(owner.photoTop + owner.photoHeight * lineY - owner.diagonalLine * inSideRate);
            mInSideLine.bottom = Math.round(mInSideLine.top + 2 * inSideRate * (float) owner.diagonalLine);
            mOutSideLine.top = Math.round(mInSideLine.top - (outSideRate - inSideRate) * owner.diagonalLine);
            mOutSideLine.bottom = Math.round(mInSideLine.bottom + (outSideRate - inSideRate) * owner.diagonalLine);
        }

        private Rect mInSideLine = new Rect();
        private Rect mOutSideLine = new Rect();
    }

    /**
     * A round focus area: drags move its centre, and two fingers change its size.
     */
    public static class RoundDrawView extends DrawView {
        public RoundDrawView(PGEditTiltShiftView outer) {
            super(outer);
            owner = outer;
        }

        @Override
        public void move(MotionEvent event) {

            switch (event.getPointerCount()) {
                case 1:
                    if (!owner.mIsPointer2) {
                        moveView(event);
                    }
                    break;
                case 2:
                    scaleView(event);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void drawView(Canvas canvas) {

        }

        /**
         * 移动整个景深范围<br>
         *
         * @param event MotionEvent
         */
        public void moveView(MotionEvent event) {
            // Drag in pixels, turned into a fraction of the photo size. Example: a 60 px drag
            // across a 600 px photo moves x by 0.1, clamped to [0, 1].
            float moveX = (event.getX() - owner.mLastX);
            float moveY = (event.getY() - owner.mLastY);
            float tmpMoveX = moveX / owner.photoWidth;
            float tmpMoveY = moveY / owner.photoHeight;

            float tmpValue = owner.mCircleParamValue[0];
            // The sign only chooses which limit is checked. A zero move takes the else branch and
            // leaves the value unchanged.
            if (moveX > 0) {
                if (tmpValue + tmpMoveX > 1) {
                    owner.mCircleParamValue[0] = 1;
                } else {
                    owner.mCircleParamValue[0] = tmpValue + tmpMoveX;
                }
            } else {
                if (tmpValue + tmpMoveX < 0) {
                    owner.mCircleParamValue[0] = 0;
                } else {
                    owner.mCircleParamValue[0] = tmpValue + tmpMoveX;
                }
            }

            tmpValue = owner.mCircleParamValue[1];
            if (moveY > 0) {
                if (tmpValue + tmpMoveY > 1) {
                    owner.mCircleParamValue[1] = 1;
                } else {
                    owner.mCircleParamValue[1] = tmpValue + tmpMoveY;
                }
            } else {
                if (tmpValue + tmpMoveY < 0) {
                    owner.mCircleParamValue[1] = 0;
                } else {
                    owner.mCircleParamValue[1] = tmpValue + tmpMoveY;
                }
            }
            owner.mLastX = event.getX();
            owner.mLastY = event.getY();
            owner.invalidate();
            if (owner.mTiltShiftViewListener != null) {
                owner.mTiltShiftViewListener.move(new float[][]{owner.mCircleParamValue});
            }
        }

        /**
         * 缩放景深范围框<br>
         *
         * @param event MotionEvent
         */
        public void scaleView(MotionEvent event) {

            // Index 3 is the outer rate and index 2 the inner rate. The pinch change is a fraction
            // of twice the diagonal, as in the line shape.
            float oldRate = owner.mCircleParamValue[3];
            double nowDistance = owner.distanceBetweenFingers(event);
            double length = nowDistance - owner.mLastDistance;
            double moveRate = length / (owner.diagonalLine << 1);

            // Floors at mMinRoundRate first, then clamps to [0.1, 0.9]. So with a diagonal of 1000
            // the effective minimum is 0.1.
            if ((float) moveRate + oldRate < owner.mMinRoundRate) {
                owner.mCircleParamValue[3] = owner.mMinRoundRate;
            } else {
                owner.mCircleParamValue[3] = (float) (oldRate + moveRate);
            }
            if (owner.mCircleParamValue[3] > MAX_OUTSIDE_RATE) {
                owner.mCircleParamValue[3] = MAX_OUTSIDE_RATE;
            } else if (owner.mCircleParamValue[3] < MIN_OUTSIDE_RATE) {
                owner.mCircleParamValue[3] = MIN_OUTSIDE_RATE;
            }
            owner.mCircleParamValue[2] = owner.mCircleParamValue[3] / 9;
            owner.mLastDistance = nowDistance;
            owner.invalidate();
            if (owner.mTiltShiftViewListener != null) {
                owner.mTiltShiftViewListener.move(new float[][]{owner.mCircleParamValue});
            }
        }

        /**
         * Hides DrawView.owner; it is set in the constructor to the same view.
         */
        private final PGEditTiltShiftView owner;
    }
}

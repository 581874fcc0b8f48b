package us.renbenix.edit.sdk.base.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * Line mode. mLineParamValue1 holds the position fractions, and mLineParamValue2 holds the angle,
 * the inner rate and the outer rate.
 */
public class PGEditTiltShiftView$LineDrawView extends PGEditTiltShiftView$DrawView {
    public PGEditTiltShiftView$LineDrawView(PGEditTiltShiftView outer) {
        super(outer);
        owner = outer;
        // The horizontal extent is fixed here at one view width either side of the view.
        // changeLineValue only updates top and bottom.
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
        switch (event.getPointerCount()) {
            case 1:
                // Single-finger moves are ignored after a pinch until every finger is lifted.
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
        // Only recomputes the band rectangles. Nothing is drawn on the canvas.
        changeLineValue();
    }

    private void moveView(MotionEvent event) {
        float lineX = owner.mLineParamValue1[0];
        float lineY = owner.mLineParamValue1[1];
        float nowX = event.getX();
        float nowY = event.getY();
        float moveX = nowX - owner.mLastX;
        float moveY = nowY - owner.mLastY;
        // Fraction to pixel, then the new position is clamped to the photo edges so the fraction
        // stays in [0, 1]. For example, width 1080 at 0.5 is 540 px, and a 108 px move gives 0.6.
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

        if (owner.mLastVectorY == -1 || owner.mLastVectorX == -1) {
            owner.mLastVectorX = event.getX(1) - event.getX(0);
            owner.mLastVectorY = event.getY(1) - event.getY(0);
        } else {
            float vector2X = event.getX(1) - event.getX(0);
            float vector2Y = event.getY(1) - event.getY(0);
            double allV1 = Math.sqrt(owner.mLastVectorX * owner.mLastVectorX + owner.mLastVectorY * owner.mLastVectorY);
            double allV2 = Math.sqrt(vector2X * vector2X + vector2Y * vector2Y);
            // Cosine of the angle between the previous and current finger vectors. Out-of-range
            // rounding, or NaN from a zero-length vector, fails the check, so acos is never given
            // a bad value.
            double cosya = (owner.mLastVectorX * vector2X + owner.mLastVectorY * vector2Y) / (allV1 * allV2);
            if (cosya >= -1 && cosya <= 1) {
                // 弧度换算成角度
                float angle = (float) (Math.acos(cosya) * 57.32);
                // A turn of 4 degrees or more in one event is dropped.
                if (angle < 4) {
                    // The sign comes from comparing the slopes of the two vectors.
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
                    double f = oldangle;
                    if (f > 90.2 && f < 90.8) {
                        owner.mLineParamValue2[0] = 90.8f;
                    }
                }
            }
            owner.mLastVectorX = vector2X;
            owner.mLastVectorY = vector2Y;
        }
        double nowDistance = owner.distanceBetweenFingers(event);
        double length = nowDistance - owner.mLastDistance;
        // Change in finger distance over twice the diagonal. With a diagonal of 500, spreading the
        // fingers by 100 px adds 0.1.
        double moveRate = length / (owner.diagonalLine << 1);
        owner.mLineParamValue2[2] += (float) moveRate;
        // The outer rate stays in [0.1, 0.9]. The inner rate is always outer / 9, so 0.45 gives
        // 0.05.
        if (owner.mLineParamValue2[2] > 0.9f) {
            owner.mLineParamValue2[2] = 0.9f;
        } else if (owner.mLineParamValue2[2] < 0.1f) {
            owner.mLineParamValue2[2] = 0.1f;
        }
        owner.mLineParamValue2[1] = owner.mLineParamValue2[2] / 9;
        owner.mLastDistance = nowDistance;
        owner.invalidate();
        if (owner.mTiltShiftViewListener != null) {
            owner.mTiltShiftViewListener.move(owner.mLineParamValue1, owner.mLineParamValue2);
        }
    }

    private final PGEditTiltShiftView owner;

    /**
     * The inner band reaches diagonal * inner rate on each side of the line. The outer band adds
     * (outer - inner) * diagonal beyond each inner edge. With a diagonal of 1000, inner 0.05 and
     * outer 0.45, that is 50 px and then 400 px more.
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

package us.renbenix.edit.sdk.base.view;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Circle mode. [0] and [1] are centre fractions, [3] is the outer rate and [2] is the inner rate.
 */
public class PGEditTiltShiftView$RoundDrawView extends PGEditTiltShiftView$DrawView {
    public PGEditTiltShiftView$RoundDrawView(PGEditTiltShiftView outer) {
        super(outer);
        owner = outer;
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
        float moveX = (event.getX() - owner.mLastX);
        float moveY = (event.getY() - owner.mLastY);
        // Pixel delta to photo fraction. With a 1000 px wide photo, 50 px is 0.05. The centre is
        // clamped to [0, 1] on each axis.
        float tmpMoveX = moveX / owner.photoWidth;
        float tmpMoveY = moveY / owner.photoHeight;

        float tmpValue = owner.mCircleParamValue[0];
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

        float oldRate = owner.mCircleParamValue[3];
        double nowDistance = owner.distanceBetweenFingers(event);
        double length = nowDistance - owner.mLastDistance;
        double moveRate = length / (owner.diagonalLine << 1);

        // Because the 0.1 floor below runs afterwards, mMinRoundRate only decides the result when
        // it exceeds 0.1, which happens with a diagonal under 100 px.
        if ((float) moveRate + oldRate < owner.mMinRoundRate) {
            owner.mCircleParamValue[3] = owner.mMinRoundRate;
        } else {
            owner.mCircleParamValue[3] = (float) (oldRate + moveRate);
        }
        if (owner.mCircleParamValue[3] > 0.9f) {
            owner.mCircleParamValue[3] = 0.9f;
        } else if (owner.mCircleParamValue[3] < 0.1f) {
            owner.mCircleParamValue[3] = 0.1f;
        }
        // The inner rate is always one ninth of the outer rate.
        owner.mCircleParamValue[2] = owner.mCircleParamValue[3] / 9;
        // Stored on every move, so each scale step is relative to the previous event.
        owner.mLastDistance = nowDistance;
        owner.invalidate();
        if (owner.mTiltShiftViewListener != null) {
            owner.mTiltShiftViewListener.move(new float[][]{owner.mCircleParamValue});
        }
    }

    private final PGEditTiltShiftView owner;
}

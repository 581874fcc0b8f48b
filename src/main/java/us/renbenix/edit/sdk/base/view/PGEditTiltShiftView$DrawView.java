package us.renbenix.edit.sdk.base.view;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * One shape of the tilt-shift overlay (round or line): it moves with the fingers and draws itself
 * on the view that owns it.
 */
public abstract class PGEditTiltShiftView$DrawView {
    protected PGEditTiltShiftView owner;

    public PGEditTiltShiftView$DrawView(PGEditTiltShiftView outer) {
        owner = outer;
    }

    public abstract void move(MotionEvent event);

    public abstract void drawView(Canvas canvas);
}

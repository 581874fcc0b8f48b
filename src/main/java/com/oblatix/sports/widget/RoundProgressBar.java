/*
 * Draws a full ring in roundColor, then an arc in the progress colour that starts at the top and
 * sweeps 360 * progress / max degrees. The three-argument constructor lets attributes override the
 * field defaults. setMax and setProgress store their values under the object's lock and call
 * postInvalidate, which may be called from any thread.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.oblatix.sports.R;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max. Attributes:
 * max, roundColor (the empty ring), roundProgressColor and roundWidth.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Field initialisers act as the defaults when an attribute is missing.
     */
    private int max = 100;
    private int progress = 0;
    private int roundColor = Color.LTGRAY;
    private int progressColor = Color.rgb(255, 162, 0);
    /**
     * In pixels; getDimension converts the attribute to pixels.
     */
    private float roundWidth = 6f;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        // Chains to the three-argument constructor so the attributes are read.
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        max = a.getInt(R.styleable.RoundProgressBar_max, max);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, roundColor);
        progressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, progressColor);
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, roundWidth);
        a.recycle();
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // 0 is allowed; onDraw then draws only the empty ring.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    /** Clamped to 0..max; also the "progress" property that ObjectAnimator drives. */
    public synchronized void setProgress(int progress) {
        // Clamps into range: with max 100, setProgress(150) stores 100 and setProgress(-5) stores
        // 0.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting the oval by half the stroke width keeps
        // the ring inside the padded area.
        float half = roundWidth / 2;
        oval.set(half + getPaddingLeft(), half + getPaddingTop(),
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawOval(oval, paint);
        if (max > 0) {
            paint.setColor(progressColor);
            // -90 degrees is twelve o'clock and a positive sweep runs clockwise: a progress of 25
            // out of 100 sweeps 90 degrees, to three o'clock. The float math avoids integer
            // truncation.
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        }
    }
}

/*
 * Splits the width into frameCount equal cells and draws each frame the listener has ready,
 * centre-cropped into its cell, with one cell outlined as the selector. setupFrames must run
 * first: without a listener and a positive frame count, nothing is drawn and touches are refused.
 * A drag moves the selector by the finger's travel since ACTION_DOWN, clamps it to the strip and
 * reports its left edge through onSeekRequested.
 */
package com.oblatix.sports.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of a video's frames with a frame-wide selector that the user drags to pick the cover.
 * Dragging reports the selector's place as index out of maxIndex (pixels) to the listener.
 */
public class PickVideoCoverView extends View {

    /**
     * The same listener both supplies bitmaps for onDraw and receives the seek reports.
     */
    public interface CoverSelectListener {
        /** The frame at index, or null while it is not decoded. */
        Bitmap getFrame(int index);

        void onSeekRequested(int index, boolean byUser, int maxIndex);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect src = new Rect();
    private final Rect dst = new Rect();
    private CoverSelectListener listener;
    private int frameCount = 0;
    private int duration = 0;
    /**
     * Left edge of the selector in pixels, kept within 0..maxSelectorX().
     */
    private int selectorX = 0;
    /**
     * Finger x and selector x saved at ACTION_DOWN, so a drag moves the selector relatively and a
     * touch does not make it jump.
     */
    private float downX;
    private int downSelectorX;

    public PickVideoCoverView(Context context) {
        super(context);
    }

    public PickVideoCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** durationSeconds is kept for the listener's mapping; frames come from the listener. */
    public void setupFrames(int frameCount, int durationSeconds, CoverSelectListener listener) {
        this.frameCount = frameCount;
        this.duration = durationSeconds;
        this.listener = listener;
        // A new set of frames puts the selector back on the first cell.
        selectorX = 0;
        invalidate();
    }

    private int cellWidth() {
        // Integer division: 1000 px over 7 frames gives cells of 142, leaving 6 px unused at the
        // right. With no frames, one cell spans the view.
        return frameCount > 0 ? getWidth() / frameCount : getWidth();
    }

    private int maxSelectorX() {
        // Largest left edge that keeps the selector cell inside the view; in the example above,
        // 1000 - 142 = 858.
        return Math.max(0, getWidth() - cellWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener == null || frameCount <= 0) {
            return;
        }
        int cell = cellWidth();
        int h = getHeight();
        for (int i = 0; i < frameCount; i++) {
            Bitmap frame = listener.getFrame(i);
            if (frame == null) {
                continue;
            }
            // centre crop of the frame into its cell
            int bw = frame.getWidth();
            int bh = frame.getHeight();
            // Crops to the cell's aspect ratio. A 1280x720 frame in a 142 x 100 cell gives 720 *
            // 142 / 100 = 1022 px of width, so src spans 129 to 1151. Math.max(1, h) avoids
            // dividing by zero before the view has a height.
            int cropW = Math.min(bw, bh * cell / Math.max(1, h));
            src.set((bw - cropW) / 2, 0, (bw + cropW) / 2, bh);
            dst.set(i * cell, 0, (i + 1) * cell, h);
            canvas.drawBitmap(frame, src, dst, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.rgb(255, 162, 0));
        // The 4 px stroke is centred on the outline, so a 2 px inset keeps it inside the cell.
        canvas.drawRect(selectorX + 2, 2, selectorX + cell - 2, h - 2, paint);
        // Restores FILL on the shared paint.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || listener == null || frameCount <= 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downSelectorX = selectorX;
                // Claims the gesture so the following MOVE and UP events arrive.
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int x = downSelectorX + (int) (event.getX() - downX);
                selectorX = Math.max(0, Math.min(x, maxSelectorX()));
                // When maxSelectorX is 0 (one cell fills the view), every position is 0 and no
                // seek is reported.
                if (maxSelectorX() > 0) {
                    listener.onSeekRequested(selectorX, true, maxSelectorX());
                }
                invalidate();
                return true;
            default:
                return true;
        }
    }
}

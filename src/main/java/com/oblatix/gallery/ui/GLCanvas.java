/*
 * Wraps an Android Canvas for GLView rendering: save, restore and translate pass straight through,
 * and the draw methods place a bitmap or drawable into a given rectangle.
 */
package com.oblatix.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * What gallery components draw on: the render view's canvas, with the component's origin.
 */
public class GLCanvas {
    private final Canvas canvas;
    /**
     * Filtering smooths bitmaps drawn at a scale other than one.
     */
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused by every drawBitmap call instead of allocating a rect per draw.
     */
    private final Rect target = new Rect();

    public GLCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void save() {
        canvas.save();
    }

    public void restore() {
        canvas.restore();
    }

    public void translate(float x, float y) {
        canvas.translate(x, y);
    }

    public void clear(int color) {
        canvas.drawColor(color);
    }

    public void drawBitmap(Bitmap bitmap, int x, int y, int width, int height) {
        target.set(x, y, x + width, y + height);
        // A null source rect draws the whole bitmap, stretched to fill target.
        canvas.drawBitmap(bitmap, null, target, bitmapPaint);
    }

    public void drawDrawable(Drawable drawable, int x, int y, int width, int height) {
        drawable.setBounds(x, y, x + width, y + height);
        drawable.draw(canvas);
    }
}

/*
 * Draws and edits a crop rectangle in view pixels inside the picture's rectangle. setWidthHeight
 * must run first: it centres the picture rectangle, resets the crop to all of it and sets the
 * touch size. Each show method fits the largest centred crop of its ratio. A drag then moves the
 * crop or resizes it from the bottom-right corner, clamped inside the picture, and onDraw dims
 * what lies outside.
 */
package us.renbenix.edit.sdk.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame over the picture: free or held to a ratio, moved by dragging inside it and sized
 * by dragging near its corner. getCropRectF gives it relative to the picture (0 to 1 on each
 * axis), or null before the picture's size is known.
 */
public class PGEditCropView extends View {
    private final Paint dim = new Paint();
    private final Paint line = new Paint();
    private final RectF photo = new RectF();
    private final RectF crop = new RectF();
    private float ratio; // width / height, 0 for free
    /**
     * The previous touch point, so each move applies only the change since the last event.
     */
    private float lastX, lastY;
    /**
     * Chosen on ACTION_DOWN and kept for the whole gesture.
     */
    private boolean resizing;
    /**
     * The 48 px default holds until setWidthHeight sets 24 dp; it is both the corner grab radius
     * and the smallest crop side.
     */
    private float touchSlop = 48;

    public PGEditCropView(Context context) {
        super(context);
        dim.setColor(0x99000000);
        line.setColor(Color.WHITE);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(3);
    }

    /** The area the picture is centred in, and the picture's shown size. */
    public void setWidthHeight(int areaWidth, int areaHeight, int photoWidth, int photoHeight, DisplayMetrics dm) {
        // With a 1080x1500 area and a 1080x810 picture, left is 0 and top is 345.
        float left = (areaWidth - photoWidth) / 2f, top = (areaHeight - photoHeight) / 2f;
        photo.set(left, top, left + photoWidth, top + photoHeight);
        crop.set(photo);
        touchSlop = 24 * dm.density;
    }

    public RectF getCropRectF() {
        // Before setWidthHeight the picture rectangle is empty, and this check avoids dividing by
        // zero.
        if (photo.width() <= 0 || photo.height() <= 0) {
            return null;
        }
        // With the picture at 100 to 1100 and the crop's left at 350, the relative left is
        // 250/1000 = 0.25.
        return new RectF((crop.left - photo.left) / photo.width(), (crop.top - photo.top) / photo.height(),
                (crop.right - photo.left) / photo.width(), (crop.bottom - photo.top) / photo.height());
    }

    private void show(float ratio) {
        this.ratio = ratio;
        if (ratio <= 0) {
            crop.set(photo);
        } else {
            // The crop starts at full width, then shrinks to fit the height. For a 1000x600
            // picture at ratio 1, h = 1000 > 600, so h becomes 600 and w becomes 600, centred.
            float w = photo.width(), h = w / ratio;
            if (h > photo.height()) {
                h = photo.height();
                w = h * ratio;
            }
            crop.set(photo.centerX() - w / 2, photo.centerY() - h / 2, photo.centerX() + w / 2, photo.centerY() + h / 2);
        }
        invalidate();
    }

    public void showCropFree() { show(0); }
    public void showCrop11() { show(1f); }
    public void showCrop23() { show(2f / 3f); }
    public void showCrop32() { show(3f / 2f); }
    public void showCrop34() { show(3f / 4f); }
    public void showCrop43() { show(4f / 3f); }
    public void showCrop916() { show(9f / 16f); }
    public void showCrop169() { show(16f / 9f); }
    /**
     * Ratios are width over height, so vertical 0.618 is taller than wide.
     */
    public void showCrop618Vertical() { show(0.618f); }
    public void showCrop618Horizontal() { show(1f / 0.618f); }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                // A touch within touchSlop of the bottom-right corner resizes, and any other touch
                // moves; left and top stay fixed while resizing.
                resizing = Math.hypot(x - crop.right, y - crop.bottom) < touchSlop;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastX, dy = y - lastY;
                lastX = x;
                lastY = y;
                if (resizing) {
                    // Width is kept between touchSlop and the room left to the picture's right
                    // edge. With a ratio, height follows width and dy is ignored.
                    float w = Math.max(touchSlop, Math.min(crop.width() + dx, photo.right - crop.left));
                    float h = ratio > 0 ? w / ratio : Math.max(touchSlop, Math.min(crop.height() + dy, photo.bottom - crop.top));
                    // If the height would pass the picture's bottom, it is cut there and, with a
                    // ratio, the width is recomputed from it.
                    if (crop.top + h > photo.bottom) {
                        h = photo.bottom - crop.top;
                        w = ratio > 0 ? h * ratio : w;
                    }
                    crop.right = crop.left + w;
                    crop.bottom = crop.top + h;
                } else {
                    // The move is clamped so the crop stays inside the picture: with the crop 10
                    // px right of the picture's left edge, a dx of -30 becomes -10.
                    dx = Math.max(photo.left - crop.left, Math.min(dx, photo.right - crop.right));
                    dy = Math.max(photo.top - crop.top, Math.min(dy, photo.bottom - crop.bottom));
                    crop.offset(dx, dy);
                }
                invalidate();
                return true;
            // Other actions, up included, are consumed without change.
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The top and bottom bands span the full width, and the side bands only cover crop.top to
        // crop.bottom, so the dimmed areas never overlap.
        canvas.drawRect(photo.left, photo.top, photo.right, crop.top, dim);
        canvas.drawRect(photo.left, crop.bottom, photo.right, photo.bottom, dim);
        canvas.drawRect(photo.left, crop.top, crop.left, crop.bottom, dim);
        canvas.drawRect(crop.right, crop.top, photo.right, crop.bottom, dim);
        canvas.drawRect(crop, line);
    }
}

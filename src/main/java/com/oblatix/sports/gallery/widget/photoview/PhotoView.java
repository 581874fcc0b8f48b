/*
 * Holds the picture and forwards scale and tap calls to a PhotoViewAttacher, telling it to refit
 * whenever the drawable or the view's frame changes.
 */
package com.oblatix.sports.gallery.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that fits its picture and lets the user zoom it (pinch, double tap) and move it; the
 * touch work is done by its PhotoViewAttacher.
 */
public class PhotoView extends ImageView {
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attacher places the picture through the image matrix, which ImageView applies only
        // with the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    public void setScale(float scale) {
        attacher.setScale(scale);
    }

    public float getScale() {
        return attacher.getScale();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can set a drawable from the layout before attacher is assigned,
        // so the refit is skipped while attacher is null.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Refits only when the frame really changed, so a layout pass at the same size keeps the
        // user's zoom.
        if (changed && attacher != null) {
            attacher.update();
        }
        return changed;
    }
}

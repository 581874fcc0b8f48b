package com.oblatix.gallery.anim;

import com.oblatix.gallery.ui.GLCanvas;

/**
 * An animation that draws on a gallery canvas.
 */
public abstract class CanvasAnimation extends Animation {
    public abstract int getDuration();

    public abstract void draw(GLCanvas canvas);
}

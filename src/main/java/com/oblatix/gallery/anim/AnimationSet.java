/*
 * Groups canvas animations so they are drawn and stepped together; its own applyProgress does
 * nothing, so all visible change comes from the children.
 */
package com.oblatix.gallery.anim;

import com.oblatix.gallery.ui.GLCanvas;

import java.util.ArrayList;
import java.util.Iterator;

public class AnimationSet extends CanvasAnimation {
    private final ArrayList<CanvasAnimation> animations = new ArrayList<>();
    private int duration = 0;

    @Override
    public int getDuration() {
        return this.duration;
    }

    @Override
    protected void applyProgress(float progress) {
    }

    @Override
    public void draw(GLCanvas canvas) {
        for (int i = 0; i < this.animations.size(); i++) {
            ((CanvasAnimation) this.animations.get(i)).draw(canvas);
        }
    }

    @Override
    public boolean advance(long frameTime) {
        boolean more = false;
        Iterator<CanvasAnimation> iterator = this.animations.iterator();
        while (iterator.hasNext()) {
            // Uses |= rather than || so every child is advanced on each frame, even after an
            // earlier one reported it is still running; the set keeps going while any child does.
            more |= ((CanvasAnimation) iterator.next()).advance(frameTime);
        }
        return more;
    }
}

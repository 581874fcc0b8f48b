/*
 * Drives a time-based animation from frame timestamps: advance turns the time since the start into
 * a progress fraction from 0 to 1, optionally reshapes it with the interpolator and hands it to
 * the subclass's applyProgress, then marks itself not running once the duration has passed.
 */
package com.oblatix.gallery.anim;

import android.view.animation.Interpolator;

import com.oblatix.gallery.common.Utils;

public abstract class Animation {
    private int duration;
    private Interpolator interpolator;
    // -2: not running, -1: start on the next frame, otherwise the start time
    private long startTime = -2;

    protected abstract void applyProgress(float progress);

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean advance(long frameTime) {
        if (this.startTime == -2) {
            return false;
        }
        if (this.startTime == -1) {
            this.startTime = frameTime;
        }
        // With a duration of 300 and a start time of 1000, a frame at 1150 gives 150 / 300 = 0.5,
        // and any frame at or after 1300 clamps to 1.0 and ends the run.
        int elapsedTime = (int) (frameTime - this.startTime);
        float x = Utils.clamp(((float) elapsedTime) / ((float) this.duration), 0.0f, 1.0f);
        if (this.interpolator != null) {
            x = this.interpolator.getInterpolation(x);
        }
        applyProgress(x);
        if (elapsedTime >= this.duration) {
            this.startTime = -2;
        }
        if (this.startTime != -2) {
            return true;
        }
        return false;
    }
}

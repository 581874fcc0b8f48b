package com.oblatix.sports.online.image;

/**
 * Holder for one int property animation. propertyName must match a setter on target, e.g. "height"
 * needs setHeight(int).
 */
public class AnimationSpec {
    public Object target;
    public String propertyName;
    public int startValue;
    public int endValue;
    public long duration;

    public AnimationSpec(Object target, String propertyName, int startValue, int endValue, long duration) {
        this.target = target;
        this.propertyName = propertyName;
        this.startValue = startValue;
        this.endValue = endValue;
        this.duration = duration;
    }
}

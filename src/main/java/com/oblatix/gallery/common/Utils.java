/*
 * Clamps ints and floats into a range, and throws AssertionError on a false condition whether or
 * not JVM assertions are enabled.
 */
package com.oblatix.gallery.common;

public class Utils {

    /**
     * max is checked first, so when min exceeds max the result is max: clamp(5, 10, 3) gives 3.
     */
    public static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * NaN fails both comparisons and comes back unchanged.
     */
    public static float clamp(float x, float min, float max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    public static void assertTrue(boolean cond) {
        if (!cond) {
            throw new AssertionError();
        }
    }
}

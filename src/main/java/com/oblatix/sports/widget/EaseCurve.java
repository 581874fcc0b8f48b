/*
 * Holds an ease-out curve plus two 101-entry lookup tables, filled once at class load by bisecting
 * a pair of cubic curves. easeOut scales its input by 8 and passes it through a two-piece
 * exponential. It then multiplies the result by a normalizer computed at the end of the static
 * block, so easeOut(1) returns 1.
 */
package com.oblatix.sports.widget;

public class EaseCurve {
    private static float scale = 8.0f;
    private static float decelerationRate;
    // Spline lookup tables, filled once in the static initializer below
    private static final float[] splinePosition;
    private static final float[] splineTime;
    /**
     * This must start at 1. The static block calls easeOut(1) while the value is still 1 to get
     * the raw end value, then stores its reciprocal.
     */
    private static float normalizer = 1f;

    static {
        decelerationRate = (float) (Math.log(0.78) / Math.log(0.9));
        splinePosition = new float[101];
        splineTime = new float[101];
        float xMin = 0.0f;
        // xMin and yMin are not reset for each sample. Both cubics rise steadily and alpha only
        // grows, so each new root lies at or above the previous one and the search can start
        // there.
        float yMin = 0.0f;
        for (int i = 0; i < 100; i++) {
            float alpha = i / 100.0f;

            // bisect for the point where the first curve reaches alpha
            float xMax = 1.0f;
            while (true) {
                float x = (xMax - xMin) / 2.0f + xMin;
                float oneMinusX = 1.0f - x;
                float coef = x * 3.0f * oneMinusX;
                float cube = x * x * x;
                float tx = (oneMinusX * 0.175f + x * 0.35000002f) * coef + cube;
                if (Math.abs(tx - alpha) < 1e-05) {
                    splinePosition[i] = coef * (oneMinusX * 0.5f + x) + cube;
                    break;
                }
                if (tx > alpha) {
                    xMax = x;
                } else {
                    xMin = x;
                }
            }

            // bisect for the point where the second curve reaches alpha
            float yMax = 1.0f;
            while (true) {
                float y = (yMax - yMin) / 2.0f + yMin;
                float oneMinusY = 1.0f - y;
                float coef = y * 3.0f * oneMinusY;
                float cube = y * y * y;
                float dy = (oneMinusY * 0.5f + y) * coef + cube;
                if (Math.abs(dy - alpha) < 1e-05) {
                    splineTime[i] = coef * (oneMinusY * 0.175f + y * 0.35000002f) + cube;
                    break;
                }
                if (dy > alpha) {
                    yMax = y;
                } else {
                    yMin = y;
                }
            }
        }
        // The loops fill only indices 0–99, so the last entry of both tables is set to 1 here.
        splineTime[100] = 1.0f;
        splinePosition[100] = 1.0f;
        // The raw easeOut(1) uses x = 8: (1 - e^-7)·0.632 + 0.368 ≈ 0.9994, so the normalizer
        // comes out at about 1.0006.
        normalizer = 1.0f / easeOut(1.0f);
    }

    static float easeOut(float x) {
        float y;
        x *= scale;
        // Below 1 (inputs under 0.125) the curve is x - (1 - e^-x); above 1 it rises from 1/e
        // toward 1. Both pieces give 1/e at x = 1, so they join. Example: input 0.0625 gives x =
        // 0.5 and y ≈ 0.5 - 0.3935 = 0.1065.
        if (x < 1f) {
            y = x - (1f - (float) Math.exp(-x));
        } else {
            float start = 0.36787945f; // 1/e
            float x2 = 0.63212055f; // 1 - 1/e
            y = (1f - (float) Math.exp(1f - x)) * x2 + start;
        }
        return normalizer * y; // to scale curve so that easeOut(1) == 1
    }
}

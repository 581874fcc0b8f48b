package us.renbenix.androidsdk;

import android.content.Context;

/**
 * Stand-in for the image SDK's native renderer (an off-screen GL engine that cannot be had). It
 * keeps the effect key it is given and runs each render pass in the caller's thread; the drawing
 * is PGRendererMethod's (plain Android graphics, effects passed through unchanged).
 */
public class PGImageSDK {
    private final String key;
    private boolean destroyed;
    private PGFaceMakeUp makeUp;

    public PGImageSDK(Context context, String key, byte[] shaders) {
        this.key = key;
    }

    public void renderAction(PGRendererMethod method) {
        if (destroyed || method == null) {
            return;
        }
        method.attach(key, null);
        method.rendererAction();
    }

    public void destroySDK() {
        destroyed = true;
    }

    public boolean isDestroy() {
        return destroyed;
    }

    public PGFaceMakeUp getMakeUp() {
        if (makeUp == null) {
            makeUp = new PGFaceMakeUp();
        }
        return makeUp;
    }

    /** Mean red, green and blue (0..255) of the area of an NV21 frame. */
    public double[] getBenchmarkSkinColor(byte[] nv21, int w, int h, int x, int y, int width,
                                          int height, int rotate, int centre) {
        double[] sum = new double[3];
        int n = 0;
        for (int j = Math.max(0, y); j < Math.min(h, y + height); j++) {
            for (int i = Math.max(0, x); i < Math.min(w, x + width); i++) {
                int yy = nv21[j * w + i] & 0xff;
                int uv = w * h + (j / 2) * w + (i & ~1);
                int v = (nv21[uv] & 0xff) - 128, u = (nv21[uv + 1] & 0xff) - 128;
                sum[0] += clamp(yy + 1.402 * v);
                sum[1] += clamp(yy - 0.344 * u - 0.714 * v);
                sum[2] += clamp(yy + 1.772 * u);
                n++;
            }
        }
        if (n > 0) {
            for (int k = 0; k < 3; k++) sum[k] /= n;
        }
        return sum;
    }

    /** Mean luminance (0..255) of the area of an NV21 frame. */
    public float getSkinAverageBrightness(byte[] nv21, int w, int h, int x, int y, int width,
                                          int height, int rotate, int centre) {
        long sum = 0;
        int n = 0;
        for (int j = Math.max(0, y); j < Math.min(h, y + height); j++) {
            for (int i = Math.max(0, x); i < Math.min(w, x + width); i++) {
                sum += nv21[j * w + i] & 0xff;
                n++;
            }
        }
        return n == 0 ? 0f : sum / (float) n;
    }

    private static double clamp(double v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}

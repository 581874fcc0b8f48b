package us.renbenix.androidsdk;

import java.io.Serializable;

/**
 * Stand-in for the image SDK's native renderer (PGImageSDK and its parts), which cannot be had:
 * a crop rectangle in coordinates relative to the picture, 0..1 on each axis.
 */
public class PGRect implements Serializable {
    private float x1, y1, x2 = 1f, y2 = 1f;

    public PGRect() {
    }

    public PGRect(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public float getX_1() { return x1; }
    public float getY_1() { return y1; }
    public float getX_2() { return x2; }
    public float getY_2() { return y2; }
    public void setX_1(float v) { x1 = v; }
    public void setY_1(float v) { y1 = v; }
    public void setX_2(float v) { x2 = v; }
    public void setY_2(float v) { y2 = v; }
}

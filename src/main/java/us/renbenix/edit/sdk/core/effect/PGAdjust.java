/*
 * Stores image adjustments: a crop rectangle in normalized coordinates, computed by crop, and
 * three mirror flags that setEnableMirror writes together. The values are only held and returned
 * here, and getCropRect returns null until crop has run once.
 */
package us.renbenix.edit.sdk.core.effect;

import us.renbenix.androidsdk.PGRect;

public class PGAdjust {

    /**
     * 是否可以镜像
     */
    private boolean mEnableMirror = false;

    /**
     * 沿XY垂直轴翻转
     */
    private boolean mMirrorX = false;

    /**
     * 沿YX垂直轴翻转
     */
    private boolean mMirrorY = false;

    /**
     * 裁切参数
     */
    private PGRect mCropRect;

    /**
     * 裁切滤镜
     */
    public void crop(int bitmapW, int bitmapH, int canvasW, int canvasH, int rotate) {
        // Each call replaces the field with a new PGRect, so a rect returned earlier by
        // getCropRect keeps its old values.
        mCropRect = new PGRect();

        // The operands are float, so a zero bitmap width or height gives infinity or NaN rather
        // than an exception.
        float yScale = 1.0f * canvasH / bitmapH;
        float xScale = 1.0f * canvasW / bitmapW;

        // Example: a 100x200 bitmap on a 100x100 canvas gives yScale 0.5 and xScale 1, so width is
        // 100, offset 50 and startX 0.25, and the rect becomes (0.25, 0, 0.75, 1).
        if (yScale < xScale) {
            float width = 1.0f * canvasH * bitmapW / canvasW;

            float offset = (bitmapH - width) / 2.0f;

            float startX = offset / bitmapH;
            mCropRect.setX_1(startX);
            mCropRect.setY_1(0.0f);
            mCropRect.setX_2(1.0f - mCropRect.getX_1());
            mCropRect.setY_2(1.0f);
        } else if (yScale > xScale) {
            float height = 1.0f * canvasW / canvasH * bitmapH;

            float offset = (bitmapW - height) / 2.0f;

            float startY = offset / bitmapW;
            mCropRect.setX_1(0.0f);
            mCropRect.setY_1(startY);
            mCropRect.setX_2(1.0f);
            mCropRect.setY_2(1.0f - mCropRect.getY_1());
        } else {
            mCropRect.setX_1(0.0f);
            mCropRect.setY_1(0.0f);
            mCropRect.setX_2(1.0f);
            mCropRect.setY_2(1.0f);
        }

        // For 90 or 270 the rect is rebuilt from (y1, x1, y2, x2), so (0.25, 0, 0.75, 1) becomes
        // (0, 0.25, 1, 0.75); any other angle leaves it as computed.
        if (rotate == 90 || rotate == 270) {
            mCropRect = new PGRect(mCropRect.getY_1(), mCropRect.getX_1(),
                    mCropRect.getY_2(), mCropRect.getX_2());
        }
    }

    public PGRect getCropRect() {
        return mCropRect;
    }

    public boolean isEnableMirror() {
        return mEnableMirror;
    }

    public boolean isMirrorX() {
        return mMirrorX;
    }

    public boolean isMirrorY() {
        return mMirrorY;
    }

    public void setEnableMirror(boolean enableMirror, boolean mirrorX, boolean mirrorY) {
        mEnableMirror = enableMirror;
        mMirrorX = mirrorX;
        mMirrorY = mirrorY;
    }
}

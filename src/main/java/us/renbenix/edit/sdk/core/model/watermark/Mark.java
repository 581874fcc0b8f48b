/*
 * Base for watermarks. It keeps size, a transform matrix, paint, alpha, a shadow flag and a type
 * name. Rotation, scale and translation are tracked both as running totals and as matrix
 * operations. rotate and scale pivot on the mark's center mapped through the current matrix,
 * translate adds an offset, and subclasses render in draw. clone gives the copy its own matrix and
 * bounds.
 */
package us.renbenix.edit.sdk.core.model.watermark;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class Mark implements Cloneable {
    protected Rect bounds;
    protected Matrix matrix;
    protected Matrix tempMatrix;
    protected Paint paint;
    protected float width;
    protected float height;
    protected float rotation = 0.0F;
    protected float scale = 1.0F;
    protected float translateX = 0.0F;
    protected float translateY = 0.0F;
    /**
     * Subclasses multiply alpha by 255 to get a Paint alpha, so 1.0 (the constructor value) is
     * opaque.
     */
    protected float alpha;
    protected boolean shadowEnabled;
    protected String markType;

    public Mark() {
        alpha = 1.0F;
        matrix = new Matrix();
        tempMatrix = new Matrix();
        bounds = new Rect();
        paint = new Paint();
    }

    public String getMarkType() {
        return markType;
    }

    public void rotate(float angle) {
        rotation += angle;
        // Java's % keeps the sign, so rotation stays between -360 and 360. For example, 350 plus
        // 20 gives 10, and -370 gives -10.
        rotation = rotation % 360F;
        float[] points = new float[2];
        points[0] = width / 2.0F;
        points[1] = height / 2.0F;
        // The local center (width/2, height/2) is mapped through the current matrix, so the mark
        // turns around the point where its center is now drawn. width and height have to be
        // measured first for this to be the real center.
        matrix.mapPoints(points);
        matrix.postRotate(angle, points[0], points[1]);
    }

    public void translate(float tx, float ty) {
        translateX += tx;
        translateY += ty;
        matrix.postTranslate(tx, ty);
    }

    public abstract void draw(Canvas canvas);

    public void setShadowEnabled(boolean enabled) {
        shadowEnabled = enabled;
    }

    public float getWidth() {
        return width;
    }

    public void scale(float s) {
        // Scale factors multiply, so 2 followed by 0.5 brings the total back to 1. The pivot is
        // the mapped center, as in rotate.
        scale *= s;
        float[] points = new float[2];
        points[0] = width / 2.0F;
        points[1] = height / 2.0F;
        matrix.mapPoints(points);
        matrix.postScale(s, s, points[0], points[1]);
    }

    public float getHeight() {
        return height;
    }

    public void setAlpha(float a) {
        alpha = a;
    }

    public void setMarkType(String markType) {
        this.markType = markType;
    }

    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so paint and tempMatrix remain shared with the
        // original; only matrix and bounds are copied.
        Mark mark = (Mark) super.clone();
        mark.matrix = new Matrix(matrix);
        mark.bounds = new Rect(bounds);
        return mark;
    }
}

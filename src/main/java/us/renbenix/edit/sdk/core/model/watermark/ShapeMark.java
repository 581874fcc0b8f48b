/*
 * A watermark that draws an SVG shape chosen by name. setShapeName builds the asset path, and
 * loadSvg parses that SVG with the current color and alpha into a PictureDrawable. draw paints the
 * picture into bounds, and translate keeps bounds in step with the total offset. loadSvg must
 * succeed before draw or copyShape, since both dereference the drawable.
 */
package us.renbenix.edit.sdk.core.model.watermark;

import android.graphics.Canvas;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;

import com.larvalabs.svgandroid.SVGParser;

public class ShapeMark extends Mark {
    private PictureDrawable drawable;
    private String shapeName;
    private int color;
    private int extra;
    private String svgPath;

    public ShapeMark() {
        markType = "Shape";
        // In Android color ints, -1 is 0xFFFFFFFF, which is opaque white.
        color = -1;
    }

    public void translate(float tx, float ty) {
        super.translate(tx, ty);
        // bounds follow translation only. For example, a total offset of (10, 20) with size 100x50
        // gives left 10, top 20, right 110 and bottom 70.
        bounds.left = (int) translateX;
        bounds.right = (int) (translateX + width);
        bounds.top = (int) translateY;
        bounds.bottom = (int) (translateY + height);
    }

    public void setColor(int c) {
        color = c;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        float[] points = new float[2];
        points[0] = width / 2.0F;
        points[1] = height / 2.0F;
        matrix.mapPoints(points);
        // Scale and rotation are applied to the canvas around the mapped center, using the running
        // totals, because drawPicture paints into bounds rather than through the matrix.
        canvas.scale(scale, scale, points[0], points[1]);
        canvas.rotate(rotation, points[0], points[1]);
        // alpha in 0 to 1 becomes 0 to 255; for example, 0.5 gives 127.
        drawable.setAlpha((int) (alpha * 255F));
        canvas.drawPicture(drawable.getPicture(), bounds);
        // Restoring the canvas undoes the scale and rotate, so later drawing sees the canvas as it
        // was.
        canvas.restore();
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
        // For example, "star" gives watermark/svg/star.svg, which loadSvg reads from /assets/ on
        // the classpath.
        svgPath = "watermark/svg/" + shapeName + ".svg";
    }

    public Object clone() throws CloneNotSupportedException {
        return copyShape();
    }

    public PictureDrawable getDrawable() {
        return drawable;
    }

    public boolean loadSvg() {
        try {
            // Color is fixed into the parsed picture, so a later setColor shows only after another
            // loadSvg.
            drawable = SVGParser.getSVGFromInputStream(getClass().getResourceAsStream("/assets/" + svgPath), color, alpha)
                    .createPictureDrawable();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ShapeMark", "Failed parse svg file:" + svgPath + "," + e.getMessage());
            return false;
        }
    }

    public ShapeMark copyShape() throws CloneNotSupportedException {
        // Mark.clone gives the copy its own matrix and bounds, and the drawable is wrapped anew
        // around the same Picture.
        ShapeMark shapeMark = (ShapeMark) super.clone();
        shapeMark.drawable = new PictureDrawable(drawable.getPicture());
        shapeMark.color = color;
        shapeMark.extra = extra;
        shapeMark.shapeName = shapeName;
        shapeMark.svgPath = svgPath;
        return shapeMark;
    }
}

/*
 * A watermark that draws multi-line text one character at a time. Orientation 0 runs left to right
 * with lines stacked downward; any other value runs top to bottom with lines as columns.
 * setContent splits the text into lines. measure sets paint size and typeface and computes width
 * and height from font metrics and spacing. draw sets color, shadow, alpha and size, then places
 * each character by mapping its slot through the matrix and scaling and rotating the canvas about
 * that point. setContent has to run before measure or draw can use lines.
 */
package us.renbenix.edit.sdk.core.model.watermark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.util.Log;

public class TextMark extends Mark {
    protected String content;
    protected String fontName;
    protected float textSize;
    protected int color;
    /**
     * Extra pixels between lines: a vertical gap for horizontal text, a horizontal gap between
     * columns for vertical text.
     */
    protected int lineSpacing;
    /**
     * Extra pixels between neighbouring characters, along the direction of the line.
     */
    protected int charSpacing;

    private String[] lines;
    /**
     * 0 lays text out horizontally; any other value lays it out vertically.
     */
    protected int orientation;

    public TextMark() {
        markType = "Text";
        textSize = 40F;
        paint.setTextAlign(Align.CENTER);
        paint.setAntiAlias(true);
    }

    //水平方向布局
    private void drawHorizontal(Canvas canvas) {
        FontMetrics fontMetrics = paint.getFontMetrics();
        for (int i = 0; i < lines.length; i++) {
            // Row i starts at i times the line height (bottom minus top) plus lineSpacing. For
            // example, height 50 and spacing 10 put row 2 at y 120.
            float baseY = (float) i * ((fontMetrics.bottom - fontMetrics.top) + (float) lineSpacing);
            for (int j = 0; j < lines[i].length(); j++) {
                // x is the right edge of character j: the width of the first j+1 characters plus j
                // gaps. Subtracting half the character's width below gives its center. For
                // example, with 20-wide characters and spacing 4, j=1 gives 4+40=44 and a center
                // of 34.
                float baseX = charSpacing * j + paint.measureText(lines[i], 0, j + 1);
                float[] points = new float[2];
                points[0] = baseX;
                points[1] = baseY;

                // Mapping applies the mark's transform to the slot position, and the canvas scale
                // and rotate then turn each glyph about that point.
                matrix.mapPoints(points);
                canvas.save();
                canvas.scale(scale, scale, points[0], points[1]);
                canvas.rotate(rotation, points[0], points[1]);
                // fontMetrics.top is negative, so subtracting it moves the baseline down until the
                // glyph's top sits at the row's y. The paint's CENTER alignment centers the glyph
                // on x.
                canvas.drawText(lines[i], j, j + 1, points[0] - paint.measureText(lines[i], j, j + 1) / 2F, points[1] - fontMetrics.top, paint);
                canvas.restore();
            }
        }
    }

    private void drawVertical(Canvas canvas) {
        int i = 0;
        FontMetrics fontMetrics = paint.getFontMetrics();
        for (i = 0; i < lines.length; i++) {
            //每一行进行绘制
            if (lines[i] != null && lines[i].length() > 0) {
                // Line i uses lineNo = length-1-i, so the first line takes the rightmost column
                // and empty lines still hold their column position.
                int lineNo = lines.length - 1 - i;
                float baseX = (measureTailWidth(lineNo) + (float) lineSpacing * (float) lineNo);
                // Character k sits k times (line height plus charSpacing) below the top, and its
                // right side meets the column's right edge.
                for (int k = 0; k < lines[i].length(); k++) {

                    //每个字符绘制居中,高度在上
                    float baseY = k * (fontMetrics.bottom - fontMetrics.top + charSpacing);
                    float points[] = new float[2];
                    points[0] = baseX;
                    points[1] = baseY;

                    matrix.mapPoints(points);

                    canvas.save();
                    canvas.scale(scale, scale, points[0], points[1]);
                    canvas.rotate(rotation, points[0], points[1]);
                    canvas.drawText(lines[i], k, k + 1,
                            points[0] - paint.measureText(lines[i], k, k + 1) / 2F, points[1] - fontMetrics.top, paint);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * A column's width is its widest single character; an empty line gives 0.
     */
    private float measureLine(String line) {
        float max = 0.0f;

        for (int i = 0; i < line.length(); i++) {
            float tmp = paint.measureText(line, i, i + 1);
            if (tmp > max)
                max = tmp;
        }

        return max;
    }

    private float measureLinesWidth(int lineIndex) {
        float total = 0.0F;

        for (int i = 0; i <= lineIndex; i++) {
            if (lines[i].length() <= 0) continue;
            total += measureLine(lines[i]);
        }
        return total;
    }

    /**
     * Sums column widths of the last lineIndex+1 lines, counting back from the end; lineIndex 0
     * measures only the last line. lineIndex above length-1 would drive i negative.
     */
    private float measureTailWidth(int lineIndex) {
        float total = 0.0F;

        int i = lines.length - 1;
        while (lineIndex >= 0) {
            if (lines[i].length() > 0) {
                total += measureLine(lines[i]);
            }
            i--;
            lineIndex--;
        }

        return total;
    }

    /**
     * Recomputes width and height from the current lines, text size, typeface and spacing. draw
     * never calls it, yet these sizes set the center pivot in rotate and scale. A null content is
     * logged and leaves the old size.
     */
    private void layout() {
        if (content == null) {
            Log.e("TextMark", "have no content in TextWaterMark");
            return;
        }
        paint.setTextSize(textSize);

        // When TypefaceManager returns no face for the name, the paint keeps its current typeface.
        if (fontName != null) {
            Typeface face = TypefaceManager.getInstance().getTypeface(fontName);
            if (face != null) paint.setTypeface(face);
        }
        FontMetrics fontMetrics = paint.getFontMetrics();
        float itemHeight = fontMetrics.bottom - fontMetrics.top;

        if (orientation == 0) {
            float maxWidth = 0.0F;
            for (int i = 0; i < lines.length; i++) {
                // A line is its text width plus one gap between each pair of characters; for
                // example, 5 characters measuring 100 with spacing 4 give 116.
                float tmp = paint.measureText(lines[i]) + (float) charSpacing * (float) (lines[i].length() - 1);
                if (maxWidth < tmp) maxWidth = tmp;
            }
            width = maxWidth;
            height = itemHeight * (float) lines.length + (float) (lines.length - 1) * (float) lineSpacing;
        } else {
            // Counts the characters of the longest line, since each character takes one step down
            // a column.
            int maxLines = 0;
            for (int i = 0; i < lines.length; i++) {
                if (maxLines < lines[i].length())
                    maxLines = lines[i].length();
            }
            // For example, 4 characters 50 high with charSpacing 5 give 215.
            height = itemHeight * (float) maxLines + (float) (maxLines - 1) * (float) charSpacing;
            // Sums each column's widest character plus lineSpacing between columns, matching the x
            // positions used by drawVertical.
            width = measureLinesWidth(lines.length - 1) + (float) (lines.length - 1) * (float) lineSpacing;
        }
    }

    public void setColor(int c) {
        color = c;
    }

    public void draw(Canvas canvas) {
        // Color is set before alpha because setColor also replaces the paint's alpha; setAlpha
        // below then applies the mark's own alpha. Clones share this paint through Mark.clone, so
        // every draw resets all of it.
        paint.setColor(color);
        if (shadowEnabled) {
            // The shadow falls 5 px to the right for horizontal text and 5 px down for vertical
            // text.
            if (orientation == 0)
                paint.setShadowLayer(3F, 5F, 0.0F, Color.GRAY);
            else
                paint.setShadowLayer(3F, 0.0F, 5F, Color.GRAY);
        } else {
            // A zero radius removes any shadow left on the paint.
            paint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        }

        if (fontName != null) {
            Typeface face = TypefaceManager.getInstance().getTypeface(fontName);
            if (face != null) paint.setTypeface(face);
        }
        paint.setAlpha((int) (alpha * 255F));
        // textSize is reapplied here, so drawing follows setTextSize even when measure has not run
        // since.
        paint.setTextSize(textSize);

        if (orientation == 0) {
            drawHorizontal(canvas);
        } else {
            drawVertical(canvas);
        }
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setContent(String content) {
        if (content == null) {
            Log.e("TextMark", "content = null in setContent");
            return;
        }

        // Only a changed string is split again. String.split drops trailing empty strings, so
        // "ab\n" yields one line, while "ab\n\ncd" keeps an empty middle line.
        if (!content.equals(this.content)) {
            this.content = content;
            lines = this.content.split("\n");
        }
    }

    public void setLineSpacing(int spacing) {
        lineSpacing = spacing;
    }

    protected Object clone() throws CloneNotSupportedException {
        // The lines array stays shared with the original until either side calls setContent, which
        // assigns a new array instead of changing the old one.
        TextMark textMark = (TextMark) super.clone();
        textMark.fontName = fontName == null ? null : new String(fontName);
        textMark.content = content == null ? null : new String(content);
        return textMark;
    }

    /**
     * Call after setContent and after any change of size, font, spacing or orientation, so width
     * and height match what draw will produce.
     */
    public void measure() {
        layout();
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setCharSpacing(int charSpacing) {
        this.charSpacing = charSpacing;
    }
}

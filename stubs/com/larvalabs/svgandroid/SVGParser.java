/* Stand-in for svgandroid's com.larvalabs.svgandroid.SVGParser (no served package has it). It reads the SVG it
 * is handed: the size from viewBox (or width/height), and the shapes of its <path d>, <polygon points>, <rect>
 * and <circle> elements, filled in the given colour and alpha into a Picture. Styles, gradients, strokes and
 * transforms are not read; an elliptical arc is drawn as a line to its end point. */
package com.larvalabs.svgandroid;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds its elements with regular expressions rather than an XML parser and fills every shape with
 * the one paint built from the given colour and alpha. Any element other than svg, path, polygon,
 * rect and circle is skipped, so line, polyline and ellipse elements, which the svgandroid library
 * draws, leave nothing in the picture.
 */
public class SVGParser {

    private static final Pattern ELEMENT = Pattern.compile("<(svg|path|polygon|rect|circle)\\b([^>]*)>", Pattern.DOTALL);
    private static final Pattern TOKEN = Pattern.compile("[A-Za-z]|[-+]?(?:\\d*\\.\\d+|\\d+\\.?)(?:[eE][-+]?\\d+)?");

    public static SVG getSVGFromInputStream(InputStream in, int color, float alpha) throws IOException {
        if (in == null) {
            throw new IOException("no SVG input");
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        in.close();
        String text = buf.toString("UTF-8");

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAlpha((int) (alpha * 255F));

        Picture picture = new Picture();
        Canvas canvas = null;
        Matcher m = ELEMENT.matcher(text);
        while (m.find()) {
            String name = m.group(1);
            String attrs = m.group(2);
            if (name.equals("svg")) {
                float[] box = numbers(attr(attrs, "viewBox"));
                int w = box.length == 4 ? (int) Math.ceil(box[2]) : (int) number(attr(attrs, "width"), 100);
                int h = box.length == 4 ? (int) Math.ceil(box[3]) : (int) number(attr(attrs, "height"), 100);
                canvas = picture.beginRecording(w, h);
                if (box.length == 4) {
                    canvas.translate(-box[0], -box[1]);
                }
                continue;
            }
            if (canvas == null) {
                throw new IOException("no <svg> element");
            }
            if (name.equals("path")) {
                canvas.drawPath(parsePath(attr(attrs, "d")), paint);
            } else if (name.equals("polygon")) {
                float[] p = numbers(attr(attrs, "points"));
                Path path = new Path();
                for (int i = 0; i + 1 < p.length; i += 2) {
                    if (i == 0) {
                        path.moveTo(p[i], p[i + 1]);
                    } else {
                        path.lineTo(p[i], p[i + 1]);
                    }
                }
                path.close();
                canvas.drawPath(path, paint);
            } else if (name.equals("rect")) {
                float x = number(attr(attrs, "x"), 0), y = number(attr(attrs, "y"), 0);
                canvas.drawRect(x, y, x + number(attr(attrs, "width"), 0), y + number(attr(attrs, "height"), 0), paint);
            } else {
                canvas.drawCircle(number(attr(attrs, "cx"), 0), number(attr(attrs, "cy"), 0), number(attr(attrs, "r"), 0), paint);
            }
        }
        if (canvas == null) {
            throw new IOException("no <svg> element");
        }
        picture.endRecording();
        return new SVG(picture);
    }

    private static String attr(String attrs, String name) {
        Matcher m = Pattern.compile("(?:^|\\s)" + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(attrs);
        return m.find() ? m.group(1) : null;
    }

    private static float number(String value, float fallback) {
        if (value == null) {
            return fallback;
        }
        Matcher m = TOKEN.matcher(value);
        return m.find() && !Character.isLetter(m.group().charAt(0)) ? Float.parseFloat(m.group()) : fallback;
    }

    private static float[] numbers(String value) {
        if (value == null) {
            return new float[0];
        }
        List<String> tokens = tokens(value);
        float[] out = new float[tokens.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = Float.parseFloat(tokens.get(i));
        }
        return out;
    }

    private static List<String> tokens(String value) {
        List<String> out = new ArrayList<String>();
        Matcher m = TOKEN.matcher(value);
        while (m.find()) {
            out.add(m.group());
        }
        return out;
    }

    /** Path data: M L H V C S Q T A Z, absolute and relative. */
    static Path parsePath(String d) {
        Path path = new Path();
        if (d == null) {
            return path;
        }
        List<String> t = tokens(d);
        float x = 0, y = 0, startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        char cmd = 'M', prev = ' ';
        int i = 0;
        while (i < t.size()) {
            if (Character.isLetter(t.get(i).charAt(0))) {
                cmd = t.get(i++).charAt(0);
                if (cmd == 'Z' || cmd == 'z') {
                    path.close();
                    x = startX;
                    y = startY;
                    prev = cmd;
                    continue;
                }
            }
            boolean rel = Character.isLowerCase(cmd);
            float ox = rel ? x : 0, oy = rel ? y : 0;
            try {
                switch (Character.toUpperCase(cmd)) {
                    case 'M':
                        x = ox + f(t, i++);
                        y = oy + f(t, i++);
                        path.moveTo(x, y);
                        startX = x;
                        startY = y;
                        cmd = rel ? 'l' : 'L';
                        break;
                    case 'L':
                        x = ox + f(t, i++);
                        y = oy + f(t, i++);
                        path.lineTo(x, y);
                        break;
                    case 'H':
                        x = ox + f(t, i++);
                        path.lineTo(x, y);
                        break;
                    case 'V':
                        y = oy + f(t, i++);
                        path.lineTo(x, y);
                        break;
                    case 'C': {
                        float x1 = ox + f(t, i++), y1 = oy + f(t, i++);
                        ctrlX = ox + f(t, i++);
                        ctrlY = oy + f(t, i++);
                        x = ox + f(t, i++);
                        y = oy + f(t, i++);
                        path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                        break;
                    }
                    case 'S': {
                        boolean smooth = "CcSs".indexOf(prev) >= 0;
                        float x1 = smooth ? 2 * x - ctrlX : x, y1 = smooth ? 2 * y - ctrlY : y;
                        ctrlX = ox + f(t, i++);
                        ctrlY = oy + f(t, i++);
                        x = ox + f(t, i++);
                        y = oy + f(t, i++);
                        path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                        break;
                    }
                    case 'Q':
                        ctrlX = ox + f(t, i++);
                        ctrlY = oy + f(t, i++);
                        x = ox + f(t, i++);
                        y = oy + f(t, i++);
                        path.quadTo(ctrlX, ctrlY, x, y);
                        break;
                    case 'T': {
                        boolean smooth = "QqTt".indexOf(prev) >= 0;
                        ctrlX = smooth ? 2 * x - ctrlX : x;
                        ctrlY = smooth ? 2 * y - ctrlY : y;
                        x = ox + f(t, i++);
                        y = oy + f(t, i++);
                        path.quadTo(ctrlX, ctrlY, x, y);
                        break;
                    }
                    case 'A':
                        i += 5;
                        x = ox + f(t, i++);
                        y = oy + f(t, i++);
                        path.lineTo(x, y);
                        break;
                    default:
                        i++;
                }
            } catch (IndexOutOfBoundsException e) {
                break;
            }
            prev = cmd;
        }
        return path;
    }

    private static float f(List<String> t, int i) {
        return Float.parseFloat(t.get(i));
    }
}

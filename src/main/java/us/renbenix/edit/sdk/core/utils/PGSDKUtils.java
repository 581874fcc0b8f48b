package us.renbenix.edit.sdk.core.utils;

import android.graphics.Point;

public class PGSDKUtils {
    /** Where point (x, y) of a w x h picture lands when the picture is turned clockwise by rotate degrees. */
    public static Point rotatePoint(int x, int y, int w, int h, int rotate) {
        switch ((rotate % 360 + 360) % 360) {
            case 90:
                return new Point(h - y, x);
            case 180:
                return new Point(w - x, h - y);
            case 270:
                return new Point(y, w - x);
            default:
                return new Point(x, y);
        }
    }
}

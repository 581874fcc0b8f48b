/*
 * The set-up and effect methods only store, count or ignore their arguments, so nothing is
 * retouched; the two file methods ignore rotation, copy src to dst byte for byte and return false
 * only when that copy throws an IOException.
 */
package us.renbenix.androidsdk;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import android.graphics.Bitmap;

/**
 * Stand-in for the image SDK's native face make-up engine (face points, eye, nose and acne
 * retouching), which cannot be had. It keeps what it is given and passes the picture through
 * unchanged: a bitmap stays as it is, and a file is copied from src to dst.
 */
public class PGFaceMakeUp {
    private List addList, removeList, updateList;
    private int acneSpots;

    public static class PGMakeUpPoint {
        private int x, y;

        public PGMakeUpPoint() {
        }

        public PGMakeUpPoint(int x, int y) {
            setXY(x, y);
        }

        public void setXY(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public int getX() { return x; }
        public int getY() { return y; }

        /** "x,y", the form the skin engine's parameters are read in. */
        @Override
        public String toString() {
            return x + "," + y;
        }
    }

    public void initFaceMakeUp(List addList, List removeList, List updateList) {
        this.addList = addList;
        this.removeList = removeList;
        this.updateList = updateList;
    }

    public void setBlackEye(String texture, PGMakeUpPoint leftEye, PGMakeUpPoint rightEye,
                            PGMakeUpPoint leftCentre, PGMakeUpPoint rightCentre, PGMakeUpPoint top,
                            PGMakeUpPoint bottom, float strong) {
    }

    public void setNoseShadow(String texture, PGMakeUpPoint topLeft, PGMakeUpPoint topRight,
                              PGMakeUpPoint bottomLeft, PGMakeUpPoint bottomRight, PGMakeUpPoint top,
                              PGMakeUpPoint bottom, float strong) {
    }

    public void setNoseLightShadow(String texture, PGMakeUpPoint topLeft, PGMakeUpPoint topRight,
                                   PGMakeUpPoint bottomLeft, PGMakeUpPoint bottomRight,
                                   PGMakeUpPoint top, PGMakeUpPoint bottom, float strong) {
    }

    public void setBigEye(float strong) {
    }

    public void setAncePosition(float x, float y, float radius) {
        acneSpots++;
    }

    public void drawMakeUp(Bitmap bitmap) {
    }

    public void cleanFaceAnce(Bitmap bitmap) {
    }

    public boolean drawMakeUp(String src, String dst, int rotation) {
        return copy(src, dst);
    }

    public boolean drawMakeUpWithCleanAnce(String src, String dst, int rotation) {
        return copy(src, dst);
    }

    public void cleanAction() {
        acneSpots = 0;
        addList = removeList = updateList = null;
    }

    private static boolean copy(String src, String dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

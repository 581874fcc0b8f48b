package us.renbenix.androidsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the image SDK's native renderer (a GL engine that cannot be had). One render pass:
 * the subclass's rendererAction() loads pictures into numbered textures, names an effect and its
 * parameters, calls make() and takes the made picture out. This stand-in draws with plain Android
 * graphics what that can do (crop, rotate, mirror, scale in adjustImage; the output as JPEG, PNG,
 * pixels or onto the view). The effects themselves (filters, tone, tilt-shift, skin) are the
 * native engine's: make() passes the picture through unchanged. With no effect key (the licence
 * gives none) the engine refuses every effect but the plain picture ("Effect=Normal"): setEffect
 * and setEffectParams answer false.
 */
public abstract class PGRendererMethod {
    private static final int TEXTURES = 8;
    private final Bitmap[] textures = new Bitmap[TEXTURES];
    private Bitmap result;
    private String effect;
    private String key = "";
    private PGGLSurfaceView view;
    private boolean needCleanColor;
    private int background = 0xFF000000;

    /** The pass itself, run by PGImageSDK.renderAction or PGGLSurfaceView.renderAction. */
    public abstract void rendererAction();

    final void attach(String key, PGGLSurfaceView view) {
        this.key = key == null ? "" : key;
        this.view = view;
    }

    private boolean effectsLicensed() {
        return key != null && key.length() > 0;
    }

    private static boolean valid(int index) {
        return index >= 0 && index < TEXTURES;
    }

    private boolean put(int index, Bitmap bitmap) {
        if (!valid(index) || bitmap == null) {
            return false;
        }
        textures[index] = bitmap;
        return true;
    }

    public boolean setImageFromPath(int index, String path) {
        return path != null && put(index, BitmapFactory.decodeFile(path));
    }

    public boolean setImageFromJPEG(int index, byte[] jpeg) {
        return jpeg != null && put(index, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    /** Decodes a JPEG so that its long side is at most maxLength. */
    public boolean setImageFromJPEG(int index, byte[] jpeg, int maxLength) {
        if (jpeg == null) {
            return false;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
        o.inSampleSize = 1;
        while (maxLength > 0 && Math.max(o.outWidth, o.outHeight) / o.inSampleSize > maxLength) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        return put(index, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o));
    }

    public boolean setSupportImageFromPNG(int index, byte[] png) {
        return setImageFromJPEG(index, png);
    }

    public boolean setSupportImageFromPNGPath(int index, String path) {
        return setImageFromPath(index, path);
    }

    public boolean setImageFromARGB(int index, int[] pixels, int width, int height) {
        if (pixels == null || width <= 0 || height <= 0 || pixels.length < width * height) {
            return false;
        }
        return put(index, Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    /** NV21 frames: the luminance plane becomes a grey picture. */
    public boolean setImageFromYUV420SP(int index, byte[] yuv, int width, int height) {
        if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height) {
            return false;
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int y = yuv[i] & 0xff;
            pixels[i] = 0xFF000000 | (y << 16) | (y << 8) | y;
        }
        return setImageFromARGB(index, pixels, width, height);
    }

    /** A GL texture exists only in a GL context, which this stand-in has not. */
    public boolean setImageFromTexture(int index, int texture, int width, int height, boolean flip) {
        return false;
    }

    public void clearImage(int index) {
        if (valid(index)) {
            textures[index] = null;
        }
    }

    public void setCleanColor() {
        if (needCleanColor) {
            result = null;
        }
    }

    public void toggleNeedCleanColor(boolean need) {
        needCleanColor = need;
    }

    public void setBackground(int r, int g, int b, int a) {
        background = (a << 24) | (r << 16) | (g << 8) | b;
    }

    public boolean setEffect(String effect) {
        if (!effectsLicensed() && !"Effect=Normal".equals(effect)) {
            return false;
        }
        this.effect = effect;
        return true;
    }

    public boolean setEffectParams(String effect, String params) {
        return effectsLicensed() && effect != null;
    }

    /**
     * Crops texture index by rect (0..1 of the picture), turns it by rotate degrees, mirrors it
     * and scales it so that its long side is dstImageLong (0 keeps the size).
     */
    public boolean adjustImage(int index, boolean swap, int rotate, PGRect rect, boolean mirrorX,
                               boolean mirrorY, int dstImageLong, boolean clear) {
        Bitmap src = valid(index) ? textures[index] : null;
        if (src == null) {
            return false;
        }
        int w = src.getWidth(), h = src.getHeight();
        Rect crop = new Rect(0, 0, w, h);
        if (rect != null) {
            crop.set(Math.round(rect.getX_1() * w), Math.round(rect.getY_1() * h),
                    Math.round(rect.getX_2() * w), Math.round(rect.getY_2() * h));
            if (!crop.intersect(0, 0, w, h) || crop.width() <= 0 || crop.height() <= 0) {
                return false;
            }
        }
        Matrix m = new Matrix();
        m.postScale(mirrorX ? -1 : 1, mirrorY ? -1 : 1);
        m.postRotate(rotate);
        int outW = crop.width(), outH = crop.height();
        if (swap || rotate % 180 != 0) {
            outW = crop.height();
            outH = crop.width();
        }
        if (dstImageLong > 0) {
            float s = dstImageLong / (float) Math.max(outW, outH);
            m.postScale(s, s);
        }
        Bitmap cropped = Bitmap.createBitmap(src, crop.left, crop.top, crop.width(), crop.height());
        Bitmap out = Bitmap.createBitmap(cropped, 0, 0, cropped.getWidth(), cropped.getHeight(), m, true);
        textures[index] = out;
        return true;
    }

    /** Makes the picture: the native effect is not drawn, so texture 0 passes through. */
    public boolean make() {
        if (textures[0] == null) {
            return false;
        }
        Bitmap in = textures[0];
        Bitmap out = Bitmap.createBitmap(in.getWidth(), in.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(background);
        canvas.drawBitmap(in, 0, 0, null);
        result = out;
        return true;
    }

    public String getEffect() {
        return effect;
    }

    public boolean setResultImageToInput(int index) {
        return result != null && put(index, result.copy(Bitmap.Config.ARGB_8888, true));
    }

    public PGColorBuffer getMakedImage2Buffer() {
        if (result == null) {
            return null;
        }
        int w = result.getWidth(), h = result.getHeight();
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        return new PGColorBuffer(pixels, w, h);
    }

    public boolean getMakedImage2JpegFile(String path, int quality) {
        return write(path, Bitmap.CompressFormat.JPEG, quality, false);
    }

    public boolean getMakedImage2PngFile(String path, boolean flip) {
        return write(path, Bitmap.CompressFormat.PNG, 100, flip);
    }

    private boolean write(String path, Bitmap.CompressFormat format, int quality, boolean flip) {
        if (result == null || path == null) {
            return false;
        }
        Bitmap out = result;
        if (flip) {
            Matrix m = new Matrix();
            m.postScale(1, -1);
            out = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), m, false);
        }
        try (OutputStream os = new FileOutputStream(path)) {
            return out.compress(format, quality, os);
        } catch (IOException e) {
            return false;
        }
    }

    /** Shows the made picture in the view that runs this pass, fitted into the given area. */
    public boolean getMakedImage2Screen(int mirror, int x, int y, int width, int height) {
        if (result == null || view == null || width <= 0 || height <= 0) {
            return false;
        }
        view.show(result, new Rect(x, y, x + width, y + height), mirror != 0);
        return true;
    }

    // The CPU skin engine is native too: it takes its settings and leaves the picture as it is.
    private boolean skinEngine;

    public void setCpuSkinSoftenEngineParam(int saveMiddleResult, float bigEye, int flw, int eyeBag,
                                            float faceUp, float faceDown) {
    }

    public boolean initCpuSkinSoftenEngine(int width, int height, int faceX, int faceY, int faceW,
                                           int faceH, int[] leftEye, int[] rightEye, int[] mouth) {
        skinEngine = textures[0] != null;
        return skinEngine;
    }

    public boolean runCpuSkinSoftenEngine(int strength, int options) {
        return skinEngine && make();
    }

    public void destroyCpuSkinSoftenEngine() {
        skinEngine = false;
    }
}

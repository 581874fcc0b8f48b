/*
 * Stamps watermark marks onto the current image. applyWaterMark takes the canvas width from
 * eft.gpuCmd, the height from eft.preCmd and the mark description from eft.cpuCmd, then parses the
 * marks and draws them onto a transparent bitmap of that size. It encodes that bitmap as PNG,
 * passes it to the renderer as support image 7, sets a DrawObject effect and makes the image. It
 * returns false if the bitmap cannot be built, the effect cannot be set or make fails.
 */
package us.renbenix.edit.sdk.core.strategy.process;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.List;

import us.renbenix.edit.sdk.core.model.PGEft;
import us.renbenix.edit.sdk.core.model.watermark.Mark;
import us.renbenix.edit.sdk.core.model.watermark.WaterMark;
import us.renbenix.edit.sdk.core.strategy.RendererMethodImpl;

/**
 *
 * 画水印
 *
 */
public class PGRenderWaterMarkProcessStrategy implements ProcessStrategy {

	@Override
	public boolean process(RendererMethodImpl impl, Object data) {
		PGEft eft = (PGEft) data;
		return applyWaterMark(impl, eft);
	}

    /**
     * Returns null for a null list or when bitmap creation throws, for example with a zero or
     * negative size; an empty list gives a fully transparent bitmap.
     */
    private Bitmap createWaterMarkBitmap(List marks, int width, int height) {
        if (marks == null) {
            Log.e("WaterMarkProcessStrategy", "Arguments 0 marks = null");
            return null;
        }
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            Log.e("WaterMarkProcessStrategy", "Failed createBitmap for WaterMark");
            return null;
        }
        if (bitmap == null) {
            Log.d("WaterMarkProcessStrategy", "Bitmap.createBitmap() return null");
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        // Marks are drawn in list order, so a later mark paints over an earlier one where they
        // overlap.
        for(int i=0;i<marks.size();i++){
            Mark m = (Mark)marks.get(i);
            m.draw(canvas);
        }
        return bitmap;
    }

	public boolean applyWaterMark(RendererMethodImpl impl, PGEft eft) {
		long lastTime = System.currentTimeMillis();
        boolean ok;
        String arguments = eft.cpuCmd;
        // Integer.valueOf throws NumberFormatException if either command string is not a plain
        // integer, before any rendering starts.
        int pWidth = java.lang.Integer.valueOf(eft.gpuCmd);
        int pHeight = java.lang.Integer.valueOf(eft.preCmd);

        List marks = WaterMark.parseMarks(pWidth, pHeight, arguments);
        Bitmap waterMarkBitmap = createWaterMarkBitmap(marks, pWidth, pHeight);
        boolean hasBitmap = waterMarkBitmap != null;
        if (!hasBitmap) {
            ok = false;
            Log.d("WaterMarkProcessStrategy", "Failed genWaterMark()");
        } else {
            impl.setSupportImageFromPNG(7, toPngBytes(waterMarkBitmap));
            // The bitmap is recycled once its PNG bytes have been copied out, so it must not be
            // used after this line.
            waterMarkBitmap.recycle();
            ok = impl.setEffect("Effect=DrawObject;objectPosition=0.5,0.5,1;objectBlendParam=1,1");
            if (!ok) {
                Log.e("WaterMarkProcessStrategy", "Set effect failed, gpu cmd:Effect=DrawObject;objectPosition=0.5,0.5,1;objectBlendParam=1,1");
            } else {
                ok = impl.make();
                if (!ok)
                {
                    Log.e("WaterMarkProcessStrategy", "Make failed, gpu cmd:" + eft.gpuCmd);
                }
                long nowTime = System.currentTimeMillis();
                Log.d("WaterMarkProcessStrategy", "processImage cost " + (nowTime - lastTime) + " ms");
            }
        }
        return ok;
	}

	public byte[] toPngBytes(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
	}

}

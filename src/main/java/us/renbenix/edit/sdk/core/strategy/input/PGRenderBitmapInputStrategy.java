/*
 * Loads an Android Bitmap as packed ARGB pixels into renderer image 0. It then makes at most one
 * adjustImage call chosen from the bundle: rotation first, else a size limit, else a crop rect,
 * else mirroring.
 */
package us.renbenix.edit.sdk.core.strategy.input;

import android.graphics.Bitmap;
import android.os.Bundle;

import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGRenderBitmapInputStrategy implements InputStrategy {


    /**
     * Copies every pixel into a row-major int array with a stride equal to the width; a 100x50
     * bitmap gives 5000 ints.
     */
    private int[] extractPixels(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixels[] = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    @Override
    public boolean loadInput(PGRendererMethod rendererMethod, Object inputData, Bundle bundle) {
        // The cast relies on PGRenderInputStrategyFactory having chosen this strategy for a
        // Bitmap.
        return loadBitmap(rendererMethod, (Bitmap) inputData, bundle);
    }

    public boolean loadBitmap(PGRendererMethod rendererMethod, Bitmap bitmap, Bundle bundle) {
        // A null bitmap is a caller error and throws, while a recycled one only fails, since its
        // pixels can no longer be read.
        if (bitmap == null) {
            throw new IllegalArgumentException("Bitmap cannot be NULL!");
        }

        if (bitmap.isRecycled()) {
            SdkLog.d("", "Bitmap already recycled!");
            return false;
        }

        int[] pixels = extractPixels(bitmap);
        // A failure here is logged and returned; no adjust branch runs.
        boolean success = rendererMethod.setImageFromARGB(0, pixels, bitmap.getWidth(), bitmap.getHeight());
        if (!success) {
            SdkLog.e("", "Set argb image failed, image:" + bitmap.getWidth() + ", " + bitmap.getHeight());
            return false;
        }

        // Without a bundle, the loaded image is used unadjusted.
        if (bundle == null) {
            return success;
        } else {
            int orientation = bundle.getInt("orientation", 0);
            int maxLengthDefVal = 0;
            int maxLength = bundle.getInt("max_length", maxLengthDefVal);
            // Mirroring counts as requested when either key is present, even if both values are
            // false.
            boolean inputMirror = bundle.containsKey("input_mirror_x") || bundle.containsKey("input_mirror_y");
            boolean mirrorX = bundle.getBoolean("input_mirror_x", false);
            boolean mirrorY = bundle.getBoolean("input_mirror_y", false);
            PGRect adjustRect = (PGRect) bundle.getSerializable("input_adjust_rect");
            // The second argument is true for quarter turns: 90 gives 90 % 180 = 90, so true,
            // while 180 gives false. This branch passes 0 as the max length, so max_length is
            // ignored whenever orientation is non-zero.
            if (orientation != 0) {
                success = rendererMethod.adjustImage(0, orientation % 180 != 0, orientation, adjustRect, mirrorX, mirrorY, 0, true);
                if (!success) {
                    SdkLog.e("", "Adjust image failed:" + orientation);
                    return success;
                }
            } else if (maxLength != maxLengthDefVal) {
                success = rendererMethod.adjustImage(0, false, 0, adjustRect, mirrorX, mirrorY, maxLength, true);
                if (!success) {
                    SdkLog.e("", "Adjust image failed:" + orientation);
                    return success;
                }
            } else if (adjustRect != null) {
                success = rendererMethod.adjustImage(0, false, 0, adjustRect, mirrorX, mirrorY, maxLength, true);
                if (!success) {
                    SdkLog.e("", "Adjust image failed:" + orientation);
                    return success;
                }
            } else if (inputMirror) {
                success = rendererMethod.adjustImage(0, false, 0, null, mirrorX, mirrorY, maxLength, true);
                if (!success) {
                    SdkLog.e("", "Adjust image failed:" + orientation);
                    return success;
                }
            }
        }
        return success;
    }
}

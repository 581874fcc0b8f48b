/*
 * Loads an image file by path into renderer image 0. It tries the loader that matches the
 * extension first and the other loader as a fallback. It then makes at most one adjustImage call:
 * rotation, else a crop rect, else mirroring, else a size limit.
 */
package us.renbenix.edit.sdk.core.strategy.input;

import android.os.Bundle;

import java.io.File;

import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGRenderPathInputStrategy implements InputStrategy {
    /**
     * Tries setImageFromPath, then setSupportImageFromPNGPath if that fails; returns true if
     * either one succeeds.
     */
    private boolean loadJpgThenPng(PGRendererMethod rendererMethod, String path, int maxLength) {
        boolean success;

        success = rendererMethod.setImageFromPath(0, path);
        if (!success) {
            SdkLog.e("", "Set jpg image failed, try to set image by png format:" + path);
            success = rendererMethod.setSupportImageFromPNGPath(0, path);
            if (!success) {
                SdkLog.e("", "Set png image failed, path:" + path);
            }
        }

        return success;
    }

    /**
     * Uses the same two loaders in reverse order, for paths ending in png.
     */
    private boolean loadPngThenJpg(PGRendererMethod rendererMethod, String path, int maxLength) {
        boolean success;

        success = rendererMethod.setSupportImageFromPNGPath(0, path);
        if (!success) {
            SdkLog.e("", "Set png image failed, try to set image by jpg format:" + path);
            success = rendererMethod.setImageFromPath(0, path);
            if (!success) {
                SdkLog.e("", "Set jpg image failed, path:" + path);
            }
        }

        return success;
    }

    @Override
    public boolean loadInput(PGRendererMethod rendererMethod, Object inputData, Bundle bundle) {
        return loadPath(rendererMethod, (String) inputData, bundle);
    }

    /**
     * The bundle is required, since it is read without a null check.
     */
    public boolean loadPath(PGRendererMethod rendererMethod, String path, Bundle bundle) {
        boolean success;

        if (path == null) {
            throw new IllegalArgumentException("Image path cannot be NULL!");
        }

        if (!new File(path).exists()) {
            SdkLog.e("", "Image does not exists, path:" + path);
            return false;
        }

        // Set image data
        int maxLength = bundle.getInt("max_length", 0);

        // The test ignores case and has no dot, so photo.JPEG and a name ending in xjpg both go
        // JPEG-first. Anything else that does not end in png also goes JPEG-first.
        if (path.toLowerCase().endsWith("jpg") || path.toLowerCase().endsWith("jpeg")) {
            success = loadJpgThenPng(rendererMethod, path, maxLength);
        } else if (path.toLowerCase().endsWith("png")) {
            success = loadPngThenJpg(rendererMethod, path, maxLength);
        } else {
            // Default to try jpg format image
            success = loadJpgThenPng(rendererMethod, path, maxLength);
        }
        if (!success) {
            return false;
        }

        // Adjust image
        int orientation = bundle.getInt("orientation", 0);
        // Mirroring counts as requested when either key is present, even if the values are false.
        boolean inputMirror = bundle.containsKey("input_mirror_x") || bundle.containsKey("input_mirror_y");
        boolean mirrorX = bundle.getBoolean("input_mirror_x", false);
        boolean mirrorY = bundle.getBoolean("input_mirror_y", false);
        PGRect adjustRect = (PGRect) bundle.getSerializable("input_adjust_rect");
        // Unlike the bitmap input, this orientation branch passes max_length through. An
        // orientation of 270 gives 270 % 180 = 90, so the second argument is true.
        if (orientation != 0) {
            success = rendererMethod.adjustImage(0, orientation % 180 != 0, orientation, adjustRect, mirrorX, mirrorY, maxLength, true);
            if (!success) {
                SdkLog.e("", "Adjust image failed:" + orientation);
            }
        } else if (adjustRect != null) {
            success = rendererMethod.adjustImage(0, false, 0, adjustRect, mirrorX, mirrorY, maxLength, true);
            if (!success) {
                SdkLog.e("", "Adjust image failed:" + orientation);
            }
        } else if (inputMirror) {
            success = rendererMethod.adjustImage(0, false, 0, null, mirrorX, mirrorY, maxLength, true);
            if (!success) {
                SdkLog.e("", "Adjust image failed:" + orientation);
            }
        } else if (maxLength != 0) {
            success = rendererMethod.adjustImage(0, false, 0, null, mirrorX, mirrorY, maxLength, true);
            if (!success) {
                SdkLog.e("", "Adjust image failed:" + orientation);
            }
        }

        // An adjust failure is logged and returned as false.
        return success;
    }
}

/*
 * Loads the current frame of a SurfaceTexture into renderer image 0, using the GL texture id and
 * preview size from the bundle. It then optionally rotates, size-limits or crops the image,
 * without alpha support or mirroring.
 */
package us.renbenix.edit.sdk.core.strategy.input;

import android.graphics.SurfaceTexture;
import android.os.Bundle;

import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGRenderTextureInputStrategy implements InputStrategy {
    @Override
    public boolean loadInput(PGRendererMethod rendererMethod, Object inputData, Bundle bundle) {
        return loadTexture(rendererMethod,(SurfaceTexture) inputData,bundle);
    }

    public boolean loadTexture(PGRendererMethod rendererMethod, SurfaceTexture surfaceTexture, Bundle bundle) {
        long startTime;
        boolean success;

        startTime = System.currentTimeMillis();
        SdkLog.v("111111111", "setInputImage: updateTexImage");
        // updateTexImage latches the newest frame and needs the texture's GL context current on
        // the calling thread; a null surface texture throws here.
        surfaceTexture.updateTexImage();
        SdkLog.v("22222222", "Set clean color time:" + (System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        // An absent texture_id, preview_width or preview_height reads as 0; the bundle itself must
        // not be null.
        int textureHandle = bundle.getInt("texture_id");
        int width = bundle.getInt("preview_width");
        int height = bundle.getInt("preview_height");
        SdkLog.v("22222222", "Get width height time:" + (System.currentTimeMillis() - startTime) + "/" + width + "/" + height);
        startTime = System.currentTimeMillis();
        success = rendererMethod.setImageFromTexture(0, textureHandle, width, height, false);
        SdkLog.v("22222222", "Set Image time:" + (System.currentTimeMillis() - startTime));
        if (!success) {
            SdkLog.e("", "Set image from texture failed:" + textureHandle);
            return false;
        }

        startTime = System.currentTimeMillis();
        int orientation = bundle.getInt("orientation", 0);
        int maxLength = bundle.getInt("max_length", 0);
        PGRect adjustRect = (PGRect) bundle.getSerializable("input_adjust_rect");
        // Priority is rotation, then max_length, then the crop rect. The rotation branch passes 0
        // as the max length, so 90 gives 90 % 180 = 90, hence true, with no size limit.
        if (orientation != 0) {
            success = rendererMethod.adjustImage(0, orientation % 180 != 0, orientation, adjustRect, false, false, 0, false);
            if (!success) {
                SdkLog.e("", "Adjust image failed:" + orientation);
            }
        } else if (maxLength != 0) {
            success = rendererMethod.adjustImage(0, false, 0, adjustRect, false, false, maxLength, false);
            if (!success) {
                SdkLog.e("", "Adjust image failed:" + orientation);
            }
        } else if (adjustRect != null) {
            success = rendererMethod.adjustImage(0, false, 0, adjustRect, false, false, maxLength, false);
            if (!success) {
                SdkLog.e("", "Adjust image failed:" + orientation);
            }
        }
        SdkLog.v("22222222", "Adjust Image time:" + (System.currentTimeMillis() - startTime));
        // An adjust failure is logged and returned as false; without adjust options, the load
        // result stands.
        return success;
    }
}

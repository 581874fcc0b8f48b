/*
 * Loads raw bytes into renderer image 0 as either JPEG data or a YUV420SP frame, chosen by the
 * bundle's image_format, then optionally rotates or crops the image. The bundle is required and
 * must hold image_format; neither is checked for null, and the value input_format_file_path sends
 * the bytes to setImageFromJPEG.
 */
package us.renbenix.edit.sdk.core.strategy.input;

import android.os.Bundle;

import us.renbenix.androidsdk.PGRect;
import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.edit.sdk.core.utils.SdkLog;

public class PGRenderByteArrayInputStrategy implements InputStrategy {
    @Override
    public boolean loadInput(PGRendererMethod rendererMethod, Object inputData, Bundle bundle) {
        return loadBytes(rendererMethod, (byte[]) inputData, bundle);
    }

    public boolean loadBytes(PGRendererMethod rendererMethod, byte[] bytes, Bundle bundle) {
        boolean success;
        long startTime = System.currentTimeMillis();
        if (bytes == null) {
            throw new IllegalArgumentException("Data cannot be NULL!");
        }

        // Anything under 1024 bytes is rejected before decoding, so a 1023-byte array returns
        // false.
        if (bytes.length < 1024) {
            SdkLog.e("", "Invalid data length:" + bytes.length);
            return false;
        }

        SdkLog.v("22222222", "Pre check time:" + (System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
        String format;
        // Set image data
        format = bundle.getString("image_format");
        SdkLog.v("22222222", "Get image format time:" + (System.currentTimeMillis() - startTime));
        boolean supportAlphaChannel;
        // This route keeps alpha support on and passes a non-zero max_length, such as 1280, to the
        // three-argument setImageFromJPEG.
        if (format.equals("input_format_file_path")) {
            int maxLengthDefVal = 0;
            int maxLength = bundle.getInt("max_length", maxLengthDefVal);
            startTime = System.currentTimeMillis();
            supportAlphaChannel = true;
            if (maxLength != maxLengthDefVal) {
                success = rendererMethod.setImageFromJPEG(0, bytes, maxLength);
            } else {
                success = rendererMethod.setImageFromJPEG(0, bytes);
            }
            if (!success) {
                SdkLog.e("", "Set image from jpeg failed:" + bytes.length);
                return false;
            }
        } else if (format.equals("input_format_bytes_yuv420sp")) {
            startTime = System.currentTimeMillis();
            // YUV frames have no alpha channel, so this flag turns alpha support off in the later
            // adjustImage call.
            supportAlphaChannel = false;
            SdkLog.v("22222222", "Set clean color time:" + (System.currentTimeMillis() - startTime));
            startTime = System.currentTimeMillis();
            // A missing preview_width or preview_height reads as 0.
            int width = bundle.getInt("preview_width");
            int height = bundle.getInt("preview_height");
            SdkLog.v("22222222", "Get width height time:" + (System.currentTimeMillis() - startTime) + "/" + bytes.length + "/" + width + "/" + height);
            startTime = System.currentTimeMillis();
            success = rendererMethod.setImageFromYUV420SP(0, bytes, width, height);
            SdkLog.v("22222222", "Set Image time:" + (System.currentTimeMillis() - startTime));
            startTime = System.currentTimeMillis();
            if (!success) {
                SdkLog.e("", "Set image from yuv420sp failed:" + bytes.length);
                return false;
            }
        } else {
            // Any other format string fails; the log shows the byte count, not the format.
            SdkLog.e("", "Unknown image format:" + bytes.length);
            return false;
        }
        SdkLog.v("22222222", "Post time:" + (System.currentTimeMillis() - startTime));

        // Adjust image
        startTime = System.currentTimeMillis();
        int orientation = bundle.getInt("orientation", 0);
        int maxLengthDefVal = 0;
        int maxLength = bundle.getInt("max_length", maxLengthDefVal);
        PGRect adjustRect = (PGRect) bundle.getSerializable("input_adjust_rect");
        // Rotation wins over cropping and passes 0 as the max length, so max_length reaches
        // adjustImage only through the crop branch. No mirroring is applied for byte input.
        if (orientation != 0) {
            success = rendererMethod.adjustImage(0, orientation % 180 != 0, orientation, adjustRect, false, false, 0, supportAlphaChannel);
            if (!success) {
                SdkLog.e("", "Adjust image failed:" + orientation);
            }
        } else if (adjustRect != null) {
            success = rendererMethod.adjustImage(0, false, 0, adjustRect, false, false, maxLength, supportAlphaChannel);
            if (!success) {
                SdkLog.e("", "Adjust image failed:" + orientation);
            }
        }
        SdkLog.v("22222222", "Adjust image time:" + (System.currentTimeMillis() - startTime));
        // An adjust failure is logged and returned as false; with no orientation and no rect, the
        // load result is returned.
        return success;
    }
}

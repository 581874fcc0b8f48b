/*
 * Decodes an image file downsampled so its larger side lands near 640 for landscape or 360 for
 * portrait, in two passes: one reading only the bounds, then the real decode with a 16-bit pixel
 * format.
 */
package com.oblatix.sports.image.upload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImagesUpLoadUtils {
    public static  Bitmap decodeSampledBitmap(String path){
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inJustDecodeBounds = false;
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        int inSampleSize = 1;
        // A 1920x1080 file is landscape and wider than 640, so 1920/640 gives a sample size of 3;
        // square images match neither branch and keep 1.
        if(outWidth >outHeight && outWidth>640 ){
            inSampleSize = (int) (((float)options.outWidth )/640.0f);
        }else if(outWidth<outHeight && outHeight>360){
            inSampleSize = (int) (((float)options.outHeight )/360.0f);
        }
        // Keeps the sample size at least 1, which also covers an unreadable file whose bounds come
        // back negative.
        if(inSampleSize<=0){
            inSampleSize = 1;
        }
        options.inSampleSize = inSampleSize;
        // RGB_565 uses two bytes per pixel and drops alpha, halving memory against the default
        // format.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;//同时设置才会有效
        options.inInputShareable = true;//当系统内存不够时候图片自动被回收
        return BitmapFactory.decodeFile(path, options);
    }
}

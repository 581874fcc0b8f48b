package com.oblatix.gallery.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.oblatix.gallery.app.PageHost;
import com.oblatix.gallery.common.BitmapUtils;
import com.oblatix.gallery.data.ImageSource;
import com.oblatix.gallery.data.LocalMediaSource;
import com.oblatix.gallery.data.MediaItem;

/**
 * Decodes the picture a photo page shows for an item: the photo, sampled down to the screen
 * unless full size is asked for, or a frame of a video.
 */
public class ImageLoader {
    /** MediaStore.Images.Thumbnails.FULL_SCREEN_KIND */
    private static final int FULL_SCREEN_KIND = 2;
    private final int maxSide;

    public ImageLoader(PageHost host, boolean fullSize) {
        DisplayMetrics metrics = host.getContext().getResources().getDisplayMetrics();
        maxSide = fullSize ? Integer.MAX_VALUE : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /** Runs off the UI thread; null when the item has nothing to show. */
    public Bitmap load(MediaItem item) {
        if (item instanceof LocalMediaSource) {
            return BitmapUtils.createVideoThumbnail(((LocalMediaSource) item).filePath,
                    FULL_SCREEN_KIND);
        }
        if (!(item instanceof ImageSource)) {
            return null;
        }
        String path = ((ImageSource) item).filePath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (longer / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}

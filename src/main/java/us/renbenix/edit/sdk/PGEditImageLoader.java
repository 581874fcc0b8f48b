package us.renbenix.edit.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's image loader for effect icons: set up once with the application (init), it decodes a
 * picture url (file://, content:// or a plain path) and keeps recent ones in memory.
 */
public class PGEditImageLoader {
    private static final int CACHE_BYTES = 4 * 1024 * 1024;
    private static Context sContext;
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(CACHE_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The picture at url, or null when it cannot be read. */
    public static Bitmap load(String url) {
        if (url == null) {
            return null;
        }
        Bitmap bitmap = sCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            bitmap = BitmapFactory.decodeFile(uri.getScheme() == null ? url : uri.getPath());
        } else if (sContext != null) {
            try (InputStream in = sContext.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException | RuntimeException e) {
                bitmap = null;
            }
        }
        if (bitmap != null) {
            sCache.put(url, bitmap);
        }
        return bitmap;
    }
}

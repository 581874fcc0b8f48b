package com.oblatix.gallery.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.oblatix.gallery.util.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The thumbnail cache the local album and the camera album keep on disk. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // DomorApplication is not in the build yet
public class DiskImageCacheTest {

    @Test
    public void thumbnailIsFoundOnlyForTheSameFileTimeAndSizeUntilTheCacheIsCleared() {
        Context context = RuntimeEnvironment.getApplication();
        DiskImageCache cache = new DiskImageCache(context, "imgcache");
        MediaSet path = MediaSet.fromString("/local/image/item").getChild(7);
        byte[] jpeg = {1, 2, 3, 4, 5};
        cache.putImageData(path, 2, jpeg, 1000L, 50L);

        // a second cache over the same folder reads what the first one wrote
        ImageCacheService.ImageData data =
                new DiskImageCache(context, "imgcache").getImageData(path, 2, 1000L, 50L);
        assertNotNull(data);
        assertArrayEquals(jpeg, Arrays.copyOfRange(data.data, data.offset, data.data.length));
        // a changed file (new time or size) or another kind of image misses the old thumbnail
        assertNull(cache.getImageData(path, 2, 2000L, 50L));
        assertNull(cache.getImageData(path.toString(), 2, 1000L, 60L));
        assertNull(cache.get(path.toString(), 1, 1000L, 50L));
        // each cache is its own folder
        assertNull(new DiskImageCache(context, "camera_imgcache").getImageData(path, 2, 1000L, 50L));

        assertNotNull(cache.getImageData(path, 2, 1000L, 50L));
        CacheManager.clearCache(context, "imgcache");
        assertNull(cache.getImageData(path, 2, 1000L, 50L));
    }
}

/*
 * Sizes entries by bitmap byte count, so maxSize is a byte budget. A bitmap of 100 rows at 400
 * bytes per row counts as 40,000.
 */
package com.videogo.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * LRU缓存
 */
public class BitmapLruCache<K> extends LruCache {

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	protected int bitmapSize(K k, Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	protected int sizeOf(Object k, Object bitmap) {
		return bitmapSize((K) k, (Bitmap) bitmap);
	}

}

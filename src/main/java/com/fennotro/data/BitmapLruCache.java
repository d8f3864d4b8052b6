/*
 * Caches Volley ImageLoader bitmaps in memory, keyed by image URL. Sizes are counted in kilobytes,
 * so the limit passed to the constructor must be in kilobytes too.
 */
package com.fennotro.data;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * A memory cache for Volley's ImageLoader, its size counted in kilobytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSizeInKilobytes) {
        super(maxSizeInKilobytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // For example, a 100×100 ARGB_8888 bitmap is 40,000 bytes, which counts as 39 KB; integer
        // division counts a bitmap under 1024 bytes as 0.
        return bitmap.getByteCount() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}

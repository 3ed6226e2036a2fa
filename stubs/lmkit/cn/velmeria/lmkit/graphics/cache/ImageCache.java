// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a two-level image cache, memory then disk; either level
// may be missing or switched off in its params.
package cn.velmeria.lmkit.graphics.cache;

import android.graphics.Bitmap;

public class ImageCache<K> {
    public static class ImageCacheParams {
        public boolean memCacheEnabled;
        public boolean diskCacheEnabled;
        /** The memory cache's size in KB. */
        public int memCacheSize;
    }

    private final AbstractCache memCache;
    private final AbstractCache diskCache;

    public ImageCache(ImageCacheParams params, AbstractCache memCache, AbstractCache diskCache) {
        this.memCache = params.memCacheEnabled ? memCache : null;
        this.diskCache = params.diskCacheEnabled ? diskCache : null;
    }

    public AbstractCache getMemCache() {
        return memCache;
    }

    public AbstractCache getDiskCache() {
        return diskCache;
    }

    /** The key's bitmap from memory, or null. */
    public Bitmap getFromMemory(K key) {
        return memCache == null ? null : memCache.get(key);
    }

    /** The key's bitmap from disk (also put into memory), or null. */
    public Bitmap getFromDisk(K key) {
        if (diskCache == null || !diskCache.containsBitmap(key)) {
            return null;
        }
        Bitmap bitmap = diskCache.get(key);
        if (bitmap != null && memCache != null) {
            memCache.add(key, bitmap);
        }
        return bitmap;
    }

    /** Stores the bitmap in both levels. */
    public void put(K key, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (memCache != null) {
            memCache.add(key, bitmap);
        }
        if (diskCache != null && !diskCache.containsBitmap(key)) {
            diskCache.add(key, bitmap);
        }
    }
}

package common.gallery.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The gallery's decoded pictures kept in memory, which a low-memory signal drops.
 */
public class GalleryMemoryCache {
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static void clear() {
        cache.evictAll();
    }
}

package message.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import cn.velmeria.lmkit.graphics.cache.AbstractCache;

/** The memory level of the chat image cache: the most recently used bitmaps, up to 8 MB. */
public class MemoryImageCache extends AbstractCache {

    private final LruCache<Object, Bitmap> cache = new LruCache<Object, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(Object key, Bitmap value) {
            return value.getByteCount();
        }
    };

    @Override
    public void add(Object key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    @Override
    public boolean containsBitmap(Object key) {
        return key != null && cache.get(key) != null;
    }

    @Override
    public void remove(Object key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    @Override
    public void clear() {
        cache.evictAll();
    }

    @Override
    protected Bitmap getBitmap(Object key) {
        return key == null ? null : cache.get(key);
    }
}

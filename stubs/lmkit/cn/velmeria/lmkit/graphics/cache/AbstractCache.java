// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a cache of bitmaps under keys, one level of an
// ImageCache (memory or disk).
package cn.velmeria.lmkit.graphics.cache;

import android.graphics.Bitmap;

public abstract class AbstractCache {
    public abstract void add(Object key, Bitmap bitmap);

    public abstract boolean containsBitmap(Object key);

    public abstract void remove(Object key);

    public abstract void clear();

    protected abstract Bitmap getBitmap(Object key);

    /** The key's bitmap, or null. */
    public Bitmap get(Object key) {
        return getBitmap(key);
    }
}

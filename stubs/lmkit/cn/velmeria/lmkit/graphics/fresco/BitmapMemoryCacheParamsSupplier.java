// Stand-in for the maker's utility kit (cn.velmeria.lmkit): the limits of fresco's bitmap memory cache, sized from
// the app's memory class (a quarter of it, at most 256 entries).
package cn.velmeria.lmkit.graphics.fresco;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class BitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
    private static final int MAX_CACHE_ENTRIES = 256;

    private final ActivityManager activityManager;

    public BitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        int memoryClassMb = activityManager == null ? 64 : activityManager.getMemoryClass();
        int maxCacheSize = Math.min(memoryClassMb * 1024 * 1024 / 4, Integer.MAX_VALUE);
        return new MemoryCacheParams(maxCacheSize, MAX_CACHE_ENTRIES, maxCacheSize, Integer.MAX_VALUE,
                maxCacheSize / 8);
    }
}

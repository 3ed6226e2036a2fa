/*
 * Configures the image worker base class for chat images: cache, resources and the executor that
 * loads run on. The memCache flag, fixed at construction, chooses between a memory-plus-disk cache
 * that writes the small "_s" files and a disk-only cache that writes full-size files. Load
 * requests pass their data as a String path to loadFile.
 */
package message.image;

import android.content.res.Resources;
import android.graphics.Bitmap;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.ImageWorker;
import cn.velmeria.lmkit.graphics.cache.ImageCache;

import common.thread.AvatarThreadPool;

import java.util.concurrent.Executor;

public class CachedImageWorker extends ImageWorker {

    private static final String TAG = "e";
    private boolean memCache;

    @Override
    protected Bitmap loadBitmap(Object data) {
        return loadFile((String) data);
    }

    public CachedImageWorker(boolean memCache) {
        // Assigned before init() because initCache reads it.
        this.memCache = memCache;
        init();
    }

    @Override
    protected ImageCache<String> initCache() {
        if (memCache) {
            final ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams();
            params.diskCacheEnabled = true;
            params.memCacheEnabled = true;
            // Memory layer enabled with a size of 1024, in the units ImageCacheParams uses.
            params.memCacheSize = 1024;

            // The same true flag makes DiskImageCache use "_s" file names.
            return new ImageCache<>(params, new MemoryImageCache(), new DiskImageCache(memCache));
        } else {
            final ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams();
            params.diskCacheEnabled = true;

            // Disk-only: the memory cache slot is null.
            return new ImageCache<>(params, null, new DiskImageCache(memCache));
        }
    }

    @Override
    protected Resources initResources() {
        return AppUtils.getContext().getResources();
    }

    @Override
    protected Executor initExecutor() {
        // Loads share the executor of the avatar thread pool.
        return Dispatcher.getThreadPool(AvatarThreadPool.class).getExecutor();
    }

    protected Bitmap loadFile(String path) {
        return null;
    }
}

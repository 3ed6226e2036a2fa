// Stand-in for the maker's utility kit (cn.velmeria.lmkit): loads bitmaps into image views off the main thread,
// through a two-level ImageCache; a subclass gives the cache, resources, executor and the loading itself.
package cn.velmeria.lmkit.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import cn.velmeria.lmkit.graphics.cache.ImageCache;

public abstract class ImageWorker {
    private ImageCache<String> cache;
    private Resources resources;
    private Executor executor;

    /** Sets the worker up; a subclass calls it once its fields are set. */
    protected void init() {
        cache = initCache();
        resources = initResources();
        executor = initExecutor();
    }

    protected abstract ImageCache<String> initCache();

    protected abstract Resources initResources();

    protected abstract Executor initExecutor();

    /** Loads the bitmap of the data (on the executor's thread), or null. */
    protected abstract Bitmap loadBitmap(Object data);

    protected Resources getResources() {
        return resources;
    }

    public ImageCache<String> getCache() {
        return cache;
    }

    /** Shows the data's bitmap in the view: from memory at once, else from disk or loadBitmap in the background. */
    public void loadImage(final Object data, final RecyclingImageView view, final ImageOptions options) {
        if (data == null || view == null) {
            return;
        }
        final String key = String.valueOf(data);
        view.onLoadStart(options, Uri.parse(key));
        Bitmap cached = cache.getFromMemory(key);
        if (cached != null) {
            show(view, key, cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = cache.getFromDisk(key);
                if (bitmap == null) {
                    bitmap = loadBitmap(data);
                    cache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        show(view, key, result);
                    }
                });
            }
        });
    }

    private void show(RecyclingImageView view, String key, Bitmap bitmap) {
        if (!Uri.parse(key).equals(view.getLoadingUri())) {
            return; // the view was given other data meanwhile
        }
        if (bitmap == null) {
            view.onLoadFailed();
        } else {
            view.setImageBitmap(bitmap);
            view.onLoadShown(bitmap.getWidth(), bitmap.getHeight());
        }
    }
}

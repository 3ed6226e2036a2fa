/*
 * Only a few of Fresco's settings exist here; without a memory cache supplier the pipeline keeps
 * its own 256 entries instead of Fresco's default, which is sized from the app's memory, and
 * without a trim registry nothing trims the cache.
 */
package com.facebook.imagepipeline.d;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Stand-in for Fresco's pipeline settings, under the short name the code uses (fresco is not
 * served here): a(context) starts the builder a_2, whose a(...) setters take the bitmap format,
 * the memory cache limits, the disk cache, the progressive JPEG settings and the trim registry,
 * and a() builds.
 */
public class h {
    private final Context context;
    private final Bitmap.Config bitmapConfig;
    private final Supplier<MemoryCacheParams> memoryCacheParams;
    private final com.facebook.b.b.c_2 diskCacheConfig;
    private final com.facebook.imagepipeline.f.e_2 progressiveJpegConfig;
    private final com.facebook.common.g.e_2 memoryTrimmableRegistry;

    private h(a_2 b) {
        context = b.context;
        bitmapConfig = b.bitmapConfig;
        memoryCacheParams = b.memoryCacheParams;
        diskCacheConfig = b.diskCacheConfig != null ? b.diskCacheConfig : com.facebook.b.b.c_2.a(b.context).a();
        progressiveJpegConfig = b.progressiveJpegConfig;
        memoryTrimmableRegistry = b.memoryTrimmableRegistry;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public Context getContext() {
        return context;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public Supplier<MemoryCacheParams> getBitmapMemoryCacheParamsSupplier() {
        return memoryCacheParams;
    }

    public com.facebook.b.b.c_2 getMainDiskCacheConfig() {
        return diskCacheConfig;
    }

    public com.facebook.imagepipeline.f.e_2 getProgressiveJpegConfig() {
        return progressiveJpegConfig;
    }

    public com.facebook.common.g.e_2 getMemoryTrimmableRegistry() {
        return memoryTrimmableRegistry;
    }

    public static class a_2 {
        private final Context context;
        private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        private Supplier<MemoryCacheParams> memoryCacheParams;
        private com.facebook.b.b.c_2 diskCacheConfig;
        private com.facebook.imagepipeline.f.e_2 progressiveJpegConfig;
        private com.facebook.common.g.e_2 memoryTrimmableRegistry;

        a_2(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public a_2 a(Bitmap.Config config) {
            bitmapConfig = config;
            return this;
        }

        public a_2 a(Supplier<MemoryCacheParams> supplier) {
            memoryCacheParams = supplier;
            return this;
        }

        public a_2 a(com.facebook.b.b.c_2 config) {
            diskCacheConfig = config;
            return this;
        }

        public a_2 a(com.facebook.imagepipeline.f.e_2 config) {
            progressiveJpegConfig = config;
            return this;
        }

        public a_2 a(com.facebook.common.g.e_2 registry) {
            memoryTrimmableRegistry = registry;
            return this;
        }

        public h a() {
            return new h(this);
        }
    }
}

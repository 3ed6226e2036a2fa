/*
 * Unlike Fresco's pipeline, which decodes on its own executors and finishes its data sources
 * later, every fetch here decodes on the caller's thread, and its data sources are already
 * finished when they are returned.
 */
package com.facebook.imagepipeline.core;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.LruCache;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for Fresco's ImagePipeline (fresco is not served here). It decodes with Android's
 * BitmapFactory what this device holds (file, content, android.resource and res URIs, and a
 * network URI whose image is already in the disk cache folder) and keeps the decoded bitmaps in a
 * memory cache. fetchDecodedImage does not wait for the network: a network image not yet cached
 * fails there; download (used by the controllers, off the main thread) fetches it with okhttp into
 * the disk cache.
 */
public class ImagePipeline {
    private final Context context;
    private final File diskCacheDir;
    private final Bitmap.Config bitmapConfig;
    private final LruCache<Uri, Bitmap> memoryCache;
    private final ExecutorService networkExecutor = Executors.newFixedThreadPool(2);
    private OkHttpClient httpClient;

    public ImagePipeline(com.facebook.imagepipeline.d.h config) {
        context = config.getContext();
        diskCacheDir = config.getMainDiskCacheConfig().getBaseDirectory();
        bitmapConfig = config.getBitmapConfig();
        int entries = 256;
        if (config.getBitmapMemoryCacheParamsSupplier() != null) {
            MemoryCacheParams params = config.getBitmapMemoryCacheParamsSupplier().get();
            if (params != null && params.maxCacheEntries > 0) {
                entries = params.maxCacheEntries;
            }
        }
        // LruCache counts each bitmap as one unit because sizeOf is not overridden, so the default
        // of 256 means 256 bitmaps whatever their size, whereas Fresco bounds its cache in bytes
        // by maxCacheSize.
        memoryCache = new LruCache<>(entries);
        if (config.getMemoryTrimmableRegistry() != null) {
            config.getMemoryTrimmableRegistry().a(type -> {
                if (type.a() >= 1.0) {
                    clearMemoryCaches();
                } else {
                    memoryCache.trimToSize((int) (memoryCache.size() * (1 - type.a())));
                }
            });
        }
    }

    public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest request, Object callerContext) {
        if (request == null || request.getSourceUri() == null) {
            return new DataSource<>(null, new IllegalArgumentException("no image request"));
        }
        Uri uri = request.getSourceUri();
        Bitmap bitmap = memoryCache.get(uri);
        if (bitmap == null) {
            bitmap = decode(uri);
            if (bitmap != null) {
                memoryCache.put(uri, bitmap);
            }
        }
        if (bitmap == null) {
            return new DataSource<>(null, new java.io.IOException("cannot load " + uri));
        }
        CloseableImage image = new com.facebook.imagepipeline.h.b_2(bitmap);
        return new DataSource<>(CloseableReference.of(image), null);
    }

    public ExecutorService getNetworkExecutor() {
        return networkExecutor;
    }

    /** Whether the image of uri can only come from the network. */
    public boolean isNetworkUri(Uri uri) {
        return uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()));
    }

    /** Downloads a network image into the disk cache; true when the file is there afterwards. */
    public boolean download(Uri uri) {
        File file = getDiskCacheFile(uri);
        if (file.exists()) {
            return true;
        }
        synchronized (this) {
            if (httpClient == null) {
                httpClient = new OkHttpClient();
            }
        }
        File partial = new File(file.getPath() + ".part");
        try (Response response = httpClient.newCall(new Request.Builder().url(uri.toString()).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return partial.renameTo(file);
        } catch (Exception e) {
            partial.delete();
            return false;
        }
    }

    /** The disk cache file of a URI, whether or not it exists yet. */
    public File getDiskCacheFile(Uri uri) {
        return new File(diskCacheDir, Integer.toHexString(uri.toString().hashCode()) + ".cache");
    }

    public void evictFromMemoryCache(Uri uri) {
        if (uri != null) {
            memoryCache.remove(uri);
        }
    }

    public void evictFromCache(Uri uri) {
        if (uri == null) {
            return;
        }
        evictFromMemoryCache(uri);
        File f = getDiskCacheFile(uri);
        if (f.exists()) {
            f.delete();
        }
    }

    public void clearMemoryCaches() {
        memoryCache.evictAll();
    }

    private Bitmap decode(Uri uri) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = bitmapConfig;
        String scheme = uri.getScheme();
        try {
            if (scheme == null || "file".equals(scheme)) {
                return uri.getPath() == null || !new File(uri.getPath()).isFile() ? null : BitmapFactory.decodeFile(uri.getPath(), opts);
            }
            if ("res".equals(scheme)) {
                return BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(uri.getLastPathSegment()), opts);
            }
            if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    return in == null ? null : BitmapFactory.decodeStream(in, null, opts);
                }
            }
            // Any other scheme is looked up only in the disk cache, so asset and data URIs, which
            // Fresco decodes, give null here.
            File cached = getDiskCacheFile(uri);
            return cached.exists() ? BitmapFactory.decodeFile(cached.getPath(), opts) : null;
        } catch (Exception e) {
            return null;
        }
    }
}

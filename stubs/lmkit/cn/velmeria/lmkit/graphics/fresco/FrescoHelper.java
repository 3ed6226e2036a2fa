// Stand-in for the maker's utility kit (cn.velmeria.lmkit): turns ImageOptions into requests and controllers of the
// fresco stand-in, and reaches its caches. The controller downloads the first uri's network image itself; when no
// uri loads, a later network uri of the list is downloaded by the pipeline and the view loads again.
package cn.velmeria.lmkit.graphics.fresco;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.utils.ImageUtil;
import cn.velmeria.lmkit.utils.StorageUtil;

public final class FrescoHelper {
    private FrescoHelper() {
    }

    public static PipelineDraweeControllerBuilder convertOption(RecyclingImageView view, Uri uri, ImageOptions options) {
        return convertOptionMultiUri(view, options, uri);
    }

    /** As convertOption; autoPlay makes the options play an animated image. */
    public static PipelineDraweeControllerBuilder convertOption(RecyclingImageView view, Uri uri, ImageOptions options,
                                                                boolean autoPlay) {
        if (options != null && autoPlay) {
            options.setAutoPlayAnimations(true);
        }
        return convertOption(view, uri, options);
    }

    /** A controller builder that shows the first of the uris that loads. */
    public static PipelineDraweeControllerBuilder convertOptionMultiUri(final RecyclingImageView view,
                                                                        final ImageOptions options, final Uri... uris) {
        view.onLoadStart(options, uris.length > 0 ? uris[0] : null);
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        if (uris.length > 0) {
            builder.setImageRequest(ImageRequest.fromUri(uris[0]));
        }
        if (uris.length > 1) {
            builder.setLowResImageRequest(ImageRequest.fromUri(uris[1]));
        }
        builder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
                view.onLoadShown(info == null ? 0 : info.getWidth(), info == null ? 0 : info.getHeight());
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                for (int i = 1; i < uris.length; i++) {
                    if (downloadThenRetry(view, options, uris[i], uris)) {
                        return;
                    }
                }
                view.onLoadFailed();
            }
        });
        return builder;
    }

    /** Starts a download of a network uri that isn't cached yet; the view loads again when it ends. */
    private static boolean downloadThenRetry(final RecyclingImageView view, final ImageOptions options, final Uri uri,
                                             final Uri[] uris) {
        if (uri == null || !Fresco.hasBeenInitialized()) {
            return false;
        }
        final ImagePipeline pipeline = Fresco.getImagePipeline();
        if (!pipeline.isNetworkUri(uri) || pipeline.getDiskCacheFile(uri).exists()) {
            return false;
        }
        pipeline.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final boolean ok = pipeline.download(uri);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!uris[0].equals(view.getLoadingUri())) {
                            return;
                        }
                        if (ok) {
                            view.setController(convertOptionMultiUri(view, options, uris).build());
                        } else {
                            view.onLoadFailed();
                        }
                    }
                });
            }
        });
        return true;
    }

    public static ImageRequestBuilder getRequestBuilderFromOption(Uri uri, ImageOptions options) {
        return ImageRequestBuilder.newBuilderWithSource(uri);
    }

    /** Downloads the image of the url into the disk cache, on the pipeline's network thread. */
    public static void prefetchImageToDisk(String url, ImageOptions options) {
        if (url == null || !Fresco.hasBeenInitialized()) {
            return;
        }
        final Uri uri = Uri.parse(url);
        final ImagePipeline pipeline = Fresco.getImagePipeline();
        if (!pipeline.isNetworkUri(uri) || pipeline.getDiskCacheFile(uri).exists()) {
            return;
        }
        pipeline.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                pipeline.download(uri);
            }
        });
    }

    /** The path of the uri's image in the disk cache, or null when it isn't there. */
    public static String getDiskCacheFilePath(Uri uri) {
        if (uri == null || !Fresco.hasBeenInitialized()) {
            return null;
        }
        File file = Fresco.getImagePipeline().getDiskCacheFile(uri);
        return file.exists() ? file.getPath() : null;
    }

    public static Bitmap getBitmapFormDiskCache(Uri uri) {
        String path = getDiskCacheFilePath(uri);
        return path == null ? null : BitmapGenerator.decodeFile(path);
    }

    /** Stores the bitmap as the uri's image in the disk cache (as PNG). */
    public static void addBitmapToDiskCache(Uri uri, Bitmap bitmap) {
        if (uri == null || bitmap == null || !Fresco.hasBeenInitialized()) {
            return;
        }
        Fresco.getImagePipeline().evictFromMemoryCache(uri);
        StorageUtil.saveImage(bitmap, Fresco.getImagePipeline().getDiskCacheFile(uri).getPath(),
                Bitmap.CompressFormat.PNG, 100, true);
    }

    /** The bitmap cut to a circle, or null without one. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        return ImageUtil.getRoundedBitmap(bitmap, 0f, 0);
    }

    public static void clearBitmapCache() {
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }

    /** Drops the uri's image from the memory and disk caches. */
    public static void clearBitMapCacheByUri(Uri uri) {
        if (uri != null && Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().evictFromCache(uri);
        }
    }
}

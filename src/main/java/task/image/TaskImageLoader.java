/*
 * Loads a task image into a RecyclingImageView. The incoming URL is rewritten by
 * TaskApi.getMedalIconUrl and parsed into a Uri. FrescoHelper.convertOption then turns it, with
 * the caller's ImageOptions, into a controller set on the view. The two public methods differ only
 * in the boolean passed to getMedalIconUrl: false for loadImage and true for loadImageCached.
 */
package task.image;

import android.net.Uri;

import api.net.TaskApi;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;

public class TaskImageLoader {

    public static void loadImage(String originUrl, RecyclingImageView imageView, ImageOptions options) {
        // A null view returns at once, before any URL is built.
        if (imageView == null) {
            return;
        }
        Uri uri = buildUri(originUrl);
        imageView.setController(FrescoHelper.convertOption(imageView, uri, options).build());
    }

    public static void loadImageCached(String originUrl, RecyclingImageView imageView, ImageOptions options) {
        if (imageView == null) {
            return;
        }
        Uri uri = buildCachedUri(originUrl);
        imageView.setController(FrescoHelper.convertOption(imageView, uri, options).build());
    }

    private static Uri buildUri(String originUrl) {
        String useUrl = TaskApi.getMedalIconUrl(originUrl, false);
        return Uri.parse(useUrl);
    }

    private static Uri buildCachedUri(String originUrl) {
        String useUrl = TaskApi.getMedalIconUrl(originUrl, true);
        return Uri.parse(useUrl);
    }
}

/*
 * Loads, caches and evicts group avatars through Fresco. Each id has two keys built by
 * GroupApi.buildPhotoUrl: a thumbnail and an original. A group whose fresh info says it was
 * created and has avatar token 0 goes to OrnamentAvatarLoader; every other group loads by URL.
 * cacheAvatar writes a local image under both keys, and clearAvatarCache evicts both, so the two
 * keys stay in step.
 */
package group.avatar;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;

import api.net.GroupApi;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.BitmapGenerator;
import cn.velmeria.lmkit.graphics.CacheStat;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.torvedor.music.R;

import common.avatar.OrnamentAvatarLoader;

import group.chat.GroupInfoManager;
import group.model.GroupInfo;

import share.ShareImageCache;

public class GroupAvatarLoader {

    public static void loadAvatar(final int roomId, RecyclingImageView view, ImageOptions options) {
        if (view == null) {
            return;
        }

        final GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(roomId);
        // OrnamentAvatarLoader is used only when the info is not dirty, the group is created and
        // the token is 0. Dirty info or a nonzero token falls through to a URL load.
        if (!groupInfo.isDirty() && groupInfo.isCreate() && groupInfo.getAvatarToken() == 0) {
            OrnamentAvatarLoader.loadAvatarWithOptions(roomId, view, options);

        } else {
            // Loads only the thumbnail URL.
            PipelineDraweeControllerBuilder builder = FrescoHelper.convertOption(view, thumbAvatarUri(roomId), options);
            view.setController(builder.build());
        }
    }

    public static void loadAvatarWithThumb(final int roomId, RecyclingImageView view, ImageOptions options) {
        if (view == null) {
            return;
        }

        final GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(roomId);
        if (!groupInfo.isDirty() && groupInfo.isCreate() && groupInfo.getAvatarToken() == 0) {
            OrnamentAvatarLoader.loadAvatarWithPrefetch(roomId, view, options);

        } else {
            // Requests the original image and shows the thumbnail as a low-res placeholder until
            // it arrives.
            PipelineDraweeControllerBuilder builder = FrescoHelper.convertOption(view, originalAvatarUri(roomId), options);
            builder.setLowResImageRequest(ImageRequest.fromUri(thumbAvatarUri(roomId)));
            view.setController(builder.build());
        }
    }

    /**
     * 获取头像缓存路径, 不存在时返回应用图标路径
     */
    public static String getAvatarPath(int roomId) {
        // Uses the thumbnail's disk cache file. If that file is absent, it returns a cached copy
        // of the app icon raw resource.
        String avatarPath = FrescoHelper.getDiskCacheFilePath(thumbAvatarUri(roomId));
        if (StorageUtil.isExists(avatarPath)) {
            return avatarPath;
        } else {
            return ShareImageCache.cacheRawResource(AppUtils.getContext(), R.raw.app_icon,
                    null);
        }
    }

    public static void cacheAvatar(int roomId, String originalPath) {
        // Stores the full decoded bitmap under the original key, then a 100x100 center-cropped
        // thumbnail from ThumbnailUtils under the thumbnail key.
        Bitmap bitmap = BitmapGenerator.decodeFile(originalPath);
        FrescoHelper.addBitmapToDiskCache(originalAvatarUri(roomId), bitmap);
        Bitmap thumbBmp = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
        FrescoHelper.addBitmapToDiskCache(thumbAvatarUri(roomId), thumbBmp);
    }

    public static CacheStat getCacheStat() {
        return null;
    }

    public static void clearAvatarCache(int roomId) {
        // Evicts both keys from the image pipeline's caches, so the next load fetches fresh data.
        Fresco.getImagePipeline().evictFromCache(thumbAvatarUri(roomId));
        Fresco.getImagePipeline().evictFromCache(originalAvatarUri(roomId));
    }

    private static Uri thumbAvatarUri(int roomId) {
        return Uri.parse(GroupApi.buildPhotoUrl(roomId, false, 0));
    }

    private static Uri originalAvatarUri(int roomId) {
        return Uri.parse(GroupApi.buildPhotoUrl(roomId, true, 0));
    }

}

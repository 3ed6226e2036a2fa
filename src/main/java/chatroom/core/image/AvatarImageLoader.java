/*
 * Loads room avatars through Fresco. Three private builders turn a room id into ChatRoomWebApi
 * URIs: the plain avatar, the blur variant and the thumbnail. The display methods set a Fresco
 * controller on a RecyclingImageView, the evict methods drop those URIs from the pipeline caches,
 * and getAvatarLocalPath reads the disk cache. setCurrentRoom compares against and updates the
 * static currentRoom.
 */
package chatroom.core.image;

import android.net.Uri;

import chatroom.core.model.RoomInfo;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.graphics.CacheStat;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import api.net.ChatRoomWebApi;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.torvedor.music.R;

import share.ShareImageCache;

public class AvatarImageLoader {
    private static RoomInfo currentRoom;

    /**
     * 显示房间头像
     */
    public static void displayAvatar(int roomId, RecyclingImageView imgView, ImageOptions options) {
        // A null view is ignored; the same guard is in every display method.
        if (imgView == null) return;
        PipelineDraweeControllerBuilder builder = FrescoHelper.convertOption(
                imgView, buildAvatarUri(roomId), options);
        imgView.setController(builder.build());
    }

    /**
     * 显示房间头像，同时附带普通头像地址的图片请求
     */
    public static void displayAvatarWithProcessor(
            int roomId, RecyclingImageView imgView, ImageOptions options) {
        if (imgView == null) return;
        PipelineDraweeControllerBuilder builder = FrescoHelper.convertOption(
                imgView, buildBlurAvatarUri(roomId), options);
        // Fresco shows the low-resolution request (the plain avatar) until the blur URI has
        // loaded.
        builder.setLowResImageRequest(com.facebook.imagepipeline.request.ImageRequest.fromUri(buildAvatarUri(roomId)));
        imgView.setController(builder.build());
    }

    public static void displayAvatarSmall(int roomId, RecyclingImageView imgView, ImageOptions options) {
        if (imgView == null) return;
        PipelineDraweeControllerBuilder builder = FrescoHelper.convertOption(
                imgView, buildThumbAvatarUri(roomId), options);
        imgView.setController(builder.build());
    }

    /**
     * 获取房间头像的本地缓存路径，不存在时返回应用图标
     */
    public static String getAvatarLocalPath(int roomId) {
        // Looks up the disk cache file of the plain avatar. When that file is absent, the raw app
        // icon is copied through ShareImageCache and that path is returned instead.
        String path = FrescoHelper.getDiskCacheFilePath(buildAvatarUri(roomId));
        if (StorageUtil.isExists(path)) {
            return path;
        }
        return ShareImageCache.cacheRawResource(
                AppUtils.getContext(), R.raw.app_icon, null);
    }

    /**
     * 设置当前房间，首次设置或房间变化时清除 2147000001 的头像缓存
     */
    public static void setCurrentRoom(RoomInfo newRoom) {
        // The cached avatar and thumbnail for id 2147000001 are evicted on the first call and
        // again whenever the session id differs. A call with the same session id changes neither
        // currentRoom nor the cache.
        if (currentRoom != null) {
            if (currentRoom.getSessionId() != newRoom.getSessionId()) {
                Fresco.getImagePipeline().evictFromCache(buildAvatarUri(2147000001));
                Fresco.getImagePipeline().evictFromCache(buildThumbAvatarUri(2147000001));
                currentRoom = newRoom;
            }
        } else {
            currentRoom = newRoom;
            Fresco.getImagePipeline().evictFromCache(buildAvatarUri(2147000001));
            Fresco.getImagePipeline().evictFromCache(buildThumbAvatarUri(2147000001));
        }
    }

    /**
     * 从图片缓存中清除该房间的头像
     */
    public static void evictAvatarCache(int roomId) {
        // All three variants are evicted, so the next display of any of them refetches.
        Fresco.getImagePipeline().evictFromCache(buildAvatarUri(roomId));
        Fresco.getImagePipeline().evictFromCache(buildBlurAvatarUri(roomId));
        Fresco.getImagePipeline().evictFromCache(buildThumbAvatarUri(roomId));
    }

    private static Uri buildAvatarUri(int roomId) {
        String url = ChatRoomWebApi.buildRoomUrl(roomId, false, 0);
        return Uri.parse(url);
    }

    private static Uri buildBlurAvatarUri(int roomId) {
        String url = ChatRoomWebApi.buildRoomUrl(roomId, true, 0);
        return Uri.parse(url);
    }

    private static Uri buildThumbAvatarUri(int roomId) {
        String url = ChatRoomWebApi.buildRoomMemberUrl(roomId, 1);
        return Uri.parse(url);
    }

    /**
     * Returns null in every case.
     */
    public static CacheStat getCacheStat() {
        return null;
    }
}

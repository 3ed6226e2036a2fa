/*
 * Chooses image sources for chat picture attachments, then either binds them to Fresco image views
 * or fetches them from the image pipeline. Four private or public URI builders supply the
 * candidates: the local file path, that path with "_L" appended, and two remote URLs built from
 * the current room id and the picture's unique id. The room is read from ChatRoomManager, and
 * every method here that needs it, except prefetchImage, stops or returns "" when that room is
 * missing or invalid. Wherever both kinds are used, local candidates come before remote ones.
 */
package chatroom.daodao.image;

import android.net.Uri;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.model.RoomInfo;

import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import common.cache.PathUtil;

import api.net.ChatRoomWebApi;

import common.widget.inputbox.view.KeywordsCache;

import message.content.ActMessage;
import message.content.ChatMessage;
import message.content.PictureAttachmentData;

/**
 * 到到图片加载工具
 */
public class DaodaoImageLoader {
    /**
     * Hands FrescoHelper.convertOptionMultiUri the plain file URI and then the small remote URI,
     * in that order, and sets the built controller on the view. Nothing is loaded when the room is
     * missing or invalid, or when the view is null.
     */
    public static void loadImage(PictureAttachmentData pictureData, RecyclingImageView imageViews, ImageOptions mImageOptions) {
        RoomInfo roomInfo = ChatRoomManager.getRoomData();
        if (roomInfo == null || !roomInfo.isValid()) {
            return;
        }

        if (imageViews == null) {
            return;
        }

        long roomId = roomInfo.getRoomId();
        String uniqueId = pictureData.getUniqueId();
        PipelineDraweeControllerBuilder builder = FrescoHelper.convertOptionMultiUri(imageViews, mImageOptions, buildFileUri(pictureData.getFilePath()),
                buildRemoteUri(roomId, uniqueId));

        imageViews.setController(builder.build());
    }

    /**
     * Picks the source by whether the file exists on disk. When the file is present, picture type
     * 8 loads the plain file directly, and other types request the "_L" file while the plain file
     * serves as the low-resolution image. When the file is absent, the room icon URL is the main
     * request and the small room icon URL is the low-resolution one.
     */
    public static void loadImageWithFallback(PictureAttachmentData picAttachment, RecyclingImageView imageView, ImageOptions imageOptions) {
        RoomInfo roomInfo = ChatRoomManager.getRoomData();
        if (roomInfo == null || !roomInfo.isValid()) {
            return;
        }

        if (imageView == null) {
            return;
        }

        long roomId = roomInfo.getRoomId();
        if (StorageUtil.isExists(picAttachment.getFilePath())) {
            PipelineDraweeControllerBuilder builder;
            if (picAttachment.getPictureType() == 8) {
                builder = FrescoHelper.convertOption(imageView, buildFileUri(picAttachment.getFilePath()), imageOptions);
            } else {
                builder = FrescoHelper.convertOption(imageView, buildFileLikeUri(picAttachment.getFilePath()), imageOptions);
                builder.setLowResImageRequest(ImageRequest.fromUri(buildFileUri(picAttachment.getFilePath())));
            }
            imageView.setController(builder.build());
        } else {
            PipelineDraweeControllerBuilder builder = FrescoHelper.convertOption(imageView, buildRemoteLikeUri(roomId, picAttachment.getUniqueId()), imageOptions);
            builder.setLowResImageRequest(ImageRequest.fromUri(buildRemoteUri(roomId, picAttachment.getUniqueId())));
            imageView.setController(builder.build());
        }
    }

    /**
     * Returns the first pipeline data source whose hasResult() check passes; each one that fails
     * is closed. Returns null if none passes, or if the room or options are missing.
     */
    public static DataSource<CloseableReference<CloseableImage>> prefetchImage(ChatMessage chatMessage, ImageOptions imageOptions) {
        // hasResult() is checked right after each fetch starts, so a source passes only if its
        // image is already available at that moment. The caller takes ownership of a returned
        // source and must close it.
        DataSource<CloseableReference<CloseableImage>> fetchDataSource;
        RoomInfo roomInfo = ChatRoomManager.getRoomData();
        // Unlike the loaders, this rejects only a null room; isValid() is not checked.
        if (roomInfo == null || imageOptions == null) {
            return null;
        }
        // Message type 29 carries an ActMessage. Its keyword is turned into a search URL, which is
        // tried as the only candidate.
        if (chatMessage.getMessageType() == 29) {
            ActMessage actMessage = chatMessage.getMessageData(ActMessage.class);
            if (actMessage == null) {
                return null;
            }
            ImageRequest imageRequest = FrescoHelper.getRequestBuilderFromOption(Uri.parse(KeywordsCache.buildSearchUrl(actMessage.getKeyword())), imageOptions).build();
            fetchDataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
            if (fetchDataSource.hasResult()) {
                return fetchDataSource;
            }
            fetchDataSource.close();
        } else {
            PictureAttachmentData pictureAttachment = chatMessage.getMessageData(PictureAttachmentData.class);
            if (pictureAttachment == null) {
                return null;
            }

            // Candidates are tried in a fixed order: the "_L" file, the plain file, the room icon
            // URL, then the small room icon URL. Each failed source is closed before the next
            // fetch starts.
            ImageRequest imageRequest = FrescoHelper.getRequestBuilderFromOption(buildFileLikeUri(pictureAttachment.getFilePath()), imageOptions).build();
            fetchDataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
            if (fetchDataSource.hasResult()) {
                return fetchDataSource;
            }
            fetchDataSource.close();

            imageRequest = FrescoHelper.getRequestBuilderFromOption(buildFileUri(pictureAttachment.getFilePath()), imageOptions).build();
            fetchDataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
            if (fetchDataSource.hasResult()) {
                return fetchDataSource;
            }
            fetchDataSource.close();

            imageRequest = FrescoHelper.getRequestBuilderFromOption(buildRemoteLikeUri(roomInfo.getRoomId(), pictureAttachment.getUniqueId()), imageOptions).build();
            fetchDataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
            if (fetchDataSource.hasResult()) {
                return fetchDataSource;
            }
            fetchDataSource.close();

            imageRequest = FrescoHelper.getRequestBuilderFromOption(buildRemoteUri(roomInfo.getRoomId(), pictureAttachment.getUniqueId()), imageOptions).build();
            fetchDataSource = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
            if (fetchDataSource.hasResult()) {
                return fetchDataSource;
            }
            fetchDataSource.close();
        }

        return null;
    }

    /**
     * Deletes the whole directory returned by PathUtil.getImageCacheDir().
     */
    public static void clearCache() {
        StorageUtil.deleteDir(PathUtil.getImageCacheDir());
    }

    /**
     * Type 8 defers to getLocalPath. Other types return the "_L" file when it exists, e.g.
     * "/a/b.jpg_L" for file path "/a/b.jpg"; otherwise the Fresco disk cache path for the room
     * icon URL, or "" when there is no valid room.
     */
    public static String getCachePath(PictureAttachmentData picAttachment) {
        if (picAttachment.getPictureType() == 8) {
            return getLocalPath(picAttachment);
        }

        if (StorageUtil.isExists(picAttachment.getFilePath() + "_L")) {
            return picAttachment.getFilePath() + "_L";
        }

        RoomInfo roomInfo = ChatRoomManager.getRoomData();
        if (roomInfo == null || !roomInfo.isValid()) {
            return "";
        }
        return FrescoHelper.getDiskCacheFilePath(buildRemoteLikeUri(roomInfo.getRoomId(), picAttachment.getUniqueId()));
    }

    /**
     * Returns the file path when that file exists, otherwise the disk cache path for the room icon
     * URL, or "" when there is no valid room.
     */
    public static String getLocalPath(PictureAttachmentData picAttachment) {
        if (StorageUtil.isExists(picAttachment.getFilePath())) {
            return picAttachment.getFilePath();
        }

        RoomInfo roomInfo = ChatRoomManager.getRoomData();
        if (roomInfo == null || !roomInfo.isValid()) {
            return "";
        }
        return FrescoHelper.getDiskCacheFilePath(buildRemoteLikeUri(roomInfo.getRoomId(), picAttachment.getUniqueId()));
    }

    /**
     * The small-icon URL from ChatRoomWebApi, used as the low-resolution or last remote candidate.
     */
    private static Uri buildRemoteUri(long roomId, String uniqueId) {
        return Uri.parse(ChatRoomWebApi.getRoomSmallIconUrl(roomId, uniqueId));
    }

    public static Uri buildFileUri(String path) {
        return Uri.parse("file://" + path);
    }

    private static Uri buildRemoteLikeUri(long roomId, String uniqueId) {
        return Uri.parse(ChatRoomWebApi.getRoomIconUrl(roomId, uniqueId));
    }

    private static Uri buildFileLikeUri(String path) {
        return Uri.parse("file://" + path + "_L");
    }
}

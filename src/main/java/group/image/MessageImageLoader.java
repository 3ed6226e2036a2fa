/*
 * Static helpers that choose image sources for chat picture attachments and interactive messages,
 * bind them to a RecyclingImageView through Fresco controllers, prefetch decoded images and
 * resolve on-disk paths. Every source comes from four private builders: a local file, the same
 * file with an "_L" suffix, a remote original from AttachmentApi.buildImageUrl and a remote
 * thumbnail from AttachmentApi.buildThumbnailUrl. The display methods build a controller with
 * FrescoHelper and set it on the view. The path methods return a local file when StorageUtil
 * reports that it exists, and otherwise the Fresco disk cache path for the remote original. No
 * state is kept between calls.
 */
package group.image;

import android.net.Uri;

import api.net.AttachmentApi;

import cn.velmeria.lmkit.graphics.CacheStat;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.torvedor.music.R;

import common.widget.inputbox.view.KeywordsCache;
import message.content.ActMessage;
import message.content.ChatMessage;
import message.content.PictureAttachmentData;

/**
 * 聊天消息图片加载
 */

public class MessageImageLoader {


    /**
     * 展示图片消息，本地文件优先，其次缩略图
     *
     * @param data             消息数据
     * @param view             显示目标view
     * @param option           显示选项
     */
    public static void showImageMessage(PictureAttachmentData data, RecyclingImageView view, ImageOptions option) {
        // A null view or null message does nothing, so the view keeps whatever controller it
        // already had.
        if (view == null || data == null) {
            return;
        }
        Uri originalUri = buildUri(data.getFileId(), data.getFileToken());
        Uri fileUri = buildFileUri(data.getFilePath());
        // The local file URI is passed before the thumbnail URI;
        // FrescoHelper.convertOptionMultiUri decides how the two are combined.
        PipelineDraweeControllerBuilder builder = FrescoHelper.convertOptionMultiUri(view, option, fileUri, originalUri);
        view.setController(builder.build());
    }

    /**
     * 优先显示本地图片，然后网络图片
     *
     * @param data             消息数据
     * @param view             显示目标view
     * @param option           显示选项
     */
    public static void showCachedOrRemote(PictureAttachmentData data, RecyclingImageView view, ImageOptions option) {
        if (view == null || data == null) {
            return;
        }
        Uri fileUri;
        Uri originalUri;
        PipelineDraweeControllerBuilder builder;
        // Existence is checked on the path with _L appended, which is the first request; the
        // plain file goes in as the second request.
        if (StorageUtil.isExists(data.getFilePath()+"_L")) {
            fileUri = buildLargeFileUri(data.getFilePath());
            originalUri = buildFileUri(data.getFilePath());
            // The _L file is the main request and the plain local file is the low-resolution
            // request, which Fresco shows until the main image is ready.
            builder = FrescoHelper.convertOption(view, fileUri, option);
            builder.setLowResImageRequest(ImageRequest.fromUri(originalUri));
        } else {
            // Without an _L file no local file is tried: the remote original is the main request
            // and the remote thumbnail is the low-resolution one, so this branch never shows the
            // plain local file.
            fileUri = buildOriginalUri(data.getFileId(), data.getFileToken());
            originalUri = buildUri(data.getFileId(), data.getFileToken());
            builder = FrescoHelper.convertOption(view, fileUri, option);
            builder.setLowResImageRequest(ImageRequest.fromUri(originalUri));
        }
        view.setController(builder.build());
    }

    /**
     * 显示互动消息图片
     *
     * @param data             消息数据
     * @param view             显示目标view
     * @param option           显示选项
     */
    public static void showImageUrl(ActMessage data, RecyclingImageView view, ImageOptions option) {
        if (view == null || data == null) {
            return;
        }
        // The URL comes only from the message keyword through KeywordsCache.buildSearchUrl.
        // getCachePath and prefetchImage build it the same way, so all three point at the same
        // cache entry.
        Uri uri = Uri.parse(KeywordsCache.buildSearchUrl(data.getKeyword()));
        PipelineDraweeControllerBuilder builder = FrescoHelper.convertOption(view, uri, option);
        view.setController(builder.build());
    }

    /**
     * 显示图片，加载中及加载失败时显示失败占位图
     *
     * @param uri     图片链接
     * @param view    显示目标view
     */
    public static void showFailurePlaceholder(String uri, RecyclingImageView view) {
        // Unlike the other show methods, this one does not check view or uri for null. The same
        // failure drawable is used both while loading and after a failure.
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.message_attach_failed);
        builder.showImageOnFail(R.drawable.message_attach_failed);
        ImageOptions option = builder.build();
        // Animation autoplay is set on the built options, not through the builder, and this
        // happens before the options are turned into a controller.
        option.setAutoPlayAnimations(true);
        PipelineDraweeControllerBuilder cb = FrescoHelper.convertOption(view, Uri.parse(uri), option);
        view.setController(cb.build());
    }

    /**
     * 获取本地文件路径
     *
     * @param data  数据源
     */
    public static String getLocalPath(PictureAttachmentData data) {
        // Type 8 skips the _L check and goes to getOriginalPath, which prefers the plain local
        // file.
        if (data.getType() == 8)
            return getOriginalPath(data);
        // For other types the _L file wins if it exists, otherwise the disk cache path of the
        // remote original is used; this path never checks the plain local file. For /data/img with
        // /data/img_L on disk, the result is /data/img_L.
        if (StorageUtil.isExists(data.getFilePath()+"_L")) {
            return data.getFilePath()+"_L";
        }
        return FrescoHelper.getDiskCacheFilePath(buildOriginalUri(data.getFileId(), data.getFileToken()));
    }

    /**
     * 获取互动，缓存图片路径
     *
     * @param data 数据源
     */
    public static String getCachePath(ActMessage data) {
        // data must be non-null. The returned path is for the same URL that showImageUrl loads.
        return FrescoHelper.getDiskCacheFilePath(Uri.parse(KeywordsCache.buildSearchUrl(data.getKeyword())));
    }

    /**
     * 查找原始文件路径，本地文件不存在时取缓存路径
     *
     * @param data  数据源
     */
    public static String getOriginalPath(PictureAttachmentData data) {
        if (StorageUtil.isExists(data.getFilePath())) {
            return data.getFilePath();
        }
        return FrescoHelper.getDiskCacheFilePath(buildOriginalUri(data.getFileId(), data.getFileToken()));
    }

    /**
     * 按大图、本地图、原图、缩略图的顺序获取图片，返回第一个满足条件的数据源
     *
     * @param chatMessage 消息
     * @param option      显示选项
     */
    public static DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> prefetchImage(ChatMessage chatMessage, ImageOptions option) {
        // A null option returns null before chatMessage is used. chatMessage itself must be
        // non-null because the next step dereferences it.
        if (option == null) {
            return null;
        }
        DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> fetchDataSource;

        // Message type 29 is read as an ActMessage and fetched by its keyword URL; every other
        // type is read as a PictureAttachmentData.
        if (chatMessage.getMessageType() == 29) {
            ActMessage data = chatMessage.getContent(ActMessage.class);
            if (data == null) {
                return null;
            }
            Uri uri = Uri.parse(KeywordsCache.buildSearchUrl(data.getKeyword()));
            ImageRequest requestBuilder = FrescoHelper.getRequestBuilderFromOption(uri, option).build();
            fetchDataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(requestBuilder, null);
            // hasResult() is checked right after the fetch starts, so a source is returned only if
            // its decoded image is already available at that moment.
            if (fetchDataSource.hasResult()) {
                return fetchDataSource;
            }
        } else {
            PictureAttachmentData data = chatMessage.getContent(PictureAttachmentData.class);
            if (data == null) {
                return null;
            }
            ImageRequest request;
            // Candidates are tried in a fixed order: _L local file, plain local file, remote
            // original, remote thumbnail. The first one with an immediate result is returned.
            request = FrescoHelper.getRequestBuilderFromOption(buildLargeFileUri(data.getFilePath()), option).build();
            fetchDataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, null);
            if (fetchDataSource.hasResult()) {
                return fetchDataSource;
            }
            request = FrescoHelper.getRequestBuilderFromOption(buildFileUri(data.getFilePath()), option).build();
            fetchDataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, null);
            if (fetchDataSource.hasResult()) {
                return fetchDataSource;
            }
            request = FrescoHelper.getRequestBuilderFromOption(buildOriginalUri(data.getFileId(), data.getFileToken()), option).build();
            fetchDataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, null);
            if (fetchDataSource.hasResult()) {
                return fetchDataSource;
            }
            request = FrescoHelper.getRequestBuilderFromOption(buildUri(data.getFileId(), data.getFileToken()), option).build();
            fetchDataSource = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().fetchDecodedImage(request, null);
            if (fetchDataSource.hasResult()) {
                return fetchDataSource;
            }
        }

        // Null means no candidate had a decoded image ready when the method was called.
        return null;
    }

    /**
     * 构建缩略图uri
     *
     * @return 图片url
     */
    private static Uri buildUri(String fileId, String fileToken) {
        // The thumbnail URL is built from the attachment's file id and token; buildOriginalUri
        // uses the same pair for the full image.
        return Uri.parse(AttachmentApi.buildThumbnailUrl(fileId, fileToken));
    }

    private static Uri buildFileUri(String file) {
        return Uri.parse("file://" + file);
    }

    private static Uri buildOriginalUri(String fileId, String fileToken) {
        return Uri.parse(AttachmentApi.buildImageUrl(fileId, fileToken));
    }

    private static Uri buildLargeFileUri(String file) {
        return Uri.parse("file://" + file+"_L");
    }

    public static CacheStat getCacheStat() {
        return null;
    }
}

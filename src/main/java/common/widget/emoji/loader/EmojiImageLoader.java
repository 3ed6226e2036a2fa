/*
 * Static helpers that show emoji images and package logos. Each display looks for a local file
 * first; if the file is missing, it shows the server URI while a background thread downloads the
 * file for later calls. A package download fetches the package's emoji list, saves its JSON,
 * parses it and passes the items to EmojiDownloadManager. The manager's callbacks update a
 * progress view and, at the end, add the package to the downloaded ids. Emoji paths take source 0
 * for the full image and 1 for the preview, while logo paths use 0 for the logo and 1 for the
 * package icon; the save methods follow the same mapping.
 */
package common.widget.emoji.loader;

import android.net.Uri;

import android.util.SparseIntArray;
import android.widget.ImageView;

import api.net.ApiResult;
import api.net.CompletionListener;
import api.net.EmojiWebApi;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.graphics.fresco.FrescoHelper;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import common.cache.PathUtil;

import message.image.DownloadProgressView;
import message.image.EmojiGifLoader;
import common.widget.emoji.download.EmojiDownloadCallback;
import common.widget.emoji.download.EmojiDownloadManager;
import common.widget.emoji.type.EmojiItem;
import common.widget.emoji.type.EmojiPackage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiImageLoader {

    /**
     * The same fallback drawable shows while loading and on failure.
     */
    public static void displayUri(RecyclingImageView image, Uri uri) {
        ImageOptions.Builder builder = new ImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.ic_dynamic_emoji_fail);
        builder.showImageOnFail(R.drawable.ic_dynamic_emoji_fail);
        image.setController(FrescoHelper.convertOption(image, uri, builder.build()).build());
    }

    public static void displayLogo(RecyclingImageView image, EmojiPackage emojiType) {
        Uri uri;
        String definePath = PathUtil.getPackageLogoPath(emojiType);
        File defineFile = new File(definePath);
        if (defineFile.exists()) {
            uri = Uri.parse("file://" + definePath);
        } else {
            // The download runs in the background, so this call still shows the server URI; the
            // next call finds the file.
            fetchLogo(emojiType);
            uri = Uri.parse(EmojiWebApi.getLogoUri(emojiType, 0));
        }
        displayUri(image, uri);
    }

    /**
     * 获取表情类型封面
     */
    private static void fetchLogo(final EmojiPackage emojiType) {
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                EmojiWebApi.downloadLogo(emojiType, 0, null);
            }
        });
    }

    // The package list of the download screen: which packages are listed as downloaded, and the
    // downloads that run, each shown by its progress view.

    private static final SparseIntArray emojiIds = new SparseIntArray();
    /**
     * Keyed by package id, with the progress view as value. An entry lives from the start of
     * download until failure or completion, so a present key means the package is being
     * downloaded.
     */
    private static final Map<Integer, Object> downloadTasks = new ConcurrentHashMap<>();

    /** The downloaded package ids, each mapped to itself. */
    public static SparseIntArray getEmojiIds() {
        // Reads under the map's own lock and returns a copy, so callers can iterate without
        // holding the lock.
        synchronized (emojiIds) {
            return emojiIds.clone();
        }
    }

    public static Map<Integer, Object> getDownloadTasks() {
        // Returns the live map, not a copy.
        return downloadTasks;
    }

    public static void addEmoji(int packageId) {
        synchronized (emojiIds) {
            emojiIds.put(packageId, packageId);
        }
    }

    /** Drops a package from the downloaded ones; its files go too. */
    public static void removeEmoji(int packageId) {
        synchronized (emojiIds) {
            emojiIds.delete(packageId);
        }
        // The files and the download manager's record are removed outside the lock.
        StorageUtil.deleteDir(PathUtil.getTypeDirPath(packageId));
        EmojiDownloadManager.deleteEmoji(packageId);
    }

    /** The emoji packages on the server, each as an item with the package id and name. */
    public static void loadEmojiList(final CompletionListener<List<EmojiItem>> callback) {
        EmojiWebApi.getEmojiPackages(packages -> {
            // On failure or a null list, the result carries the failure flag and no data.
            ApiResult<List<EmojiItem>> result = new ApiResult<>(packages.isSuccess());
            if (packages.isSuccess() && packages.getData() != null) {
                List<EmojiItem> items = new ArrayList<>();
                for (EmojiPackage pack : packages.getData())
                    items.add(new EmojiItem(pack.getId(), pack.getId(), pack.getName()));
                result.setData(items);
            }
            callback.onCompleted(result);
        });
    }

    /**
     * Downloads the emojis of a package (the item's id): its list is fetched first, then every
     * emoji; the view shows the progress, and the package counts as downloaded at the end.
     */
    public static void download(final EmojiItem packageItem, final DownloadProgressView progressView) {
        final int packageId = packageItem.getId();
        // Registered before the request so the package counts as in progress at once; the failure
        // branch and onComplete remove it.
        downloadTasks.put(packageId, progressView);
        progressView.onStart();
        EmojiWebApi.getEmojiPackageInfo(packageId, info -> {
            if (!info.isSuccess() || info.getData() == null) {
                downloadTasks.remove(packageId);
                progressView.onFail();
                return;
            }
            // The package's JSON array is written to its info path before any emoji is fetched.
            StorageUtil.write(PathUtil.getEmojiInfoPath(packageId), new ByteArrayInputStream(info.getData().toString().getBytes()));
            List<EmojiItem> emojis = parseEmojiList(packageId, info.getData());
            EmojiDownloadManager.startDownload(packageId, emojis, new EmojiDownloadCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(int percent) {
                    // Progress is posted to the UI thread before it touches the view.
                    Dispatcher.runOnUiThread(() -> progressView.onProgress(percent));
                }

                @Override
                public void onComplete() {
                    // The task is cleared and the package marked downloaded before success is
                    // posted to the view.
                    downloadTasks.remove(packageId);
                    addEmoji(packageId);
                    Dispatcher.runOnUiThread(progressView::onSuccess);
                }
            });
        });
    }

    private static EmojiGifLoader gifLoader;

    /** Plays a gif emoji in an image view, loaded and cached by the gif loader. */
    public static void displayEmoji(EmojiItem emoji, ImageView imageView) {
        // Created on first use and shared by every later call.
        if (gifLoader == null)
            gifLoader = new EmojiGifLoader();
        gifLoader.loadEmoji(emoji, imageView, null);
    }

    public static void displayEmoji(RecyclingImageView image, EmojiItem emoji) {
        Uri uri = resolveUri(emoji, 0);
        // The tag records which URI this view was last asked to show.
        image.setTag(uri);
        displayUri(image, uri);
    }

    public static Uri resolveUri(EmojiItem emoji, int source) {
        String emojiPath = "";
        if (source == 0) {
            emojiPath = PathUtil.getEmojiPath(emoji);
        } else if (source == 1) {
            emojiPath = PathUtil.getEmojiPreviewPath(emoji);
        }
        File emojiFile = new File(emojiPath);
        Uri uri;
        if (emojiFile.exists()) {
            uri = Uri.parse("file://" + emojiPath);
        } else {
            // Starts the download for this source; the returned URI points to the server until the
            // file exists.
            fetchEmoji(emoji, source);
            uri = Uri.parse(EmojiWebApi.getEmojiInfoUri(emoji, source));
        }
        return uri;
    }

    /**
     * 预加载表情类型封面
     */
    public static void preloadLogo(final EmojiPackage emojiType) {
        // Uses source 1, the package icon path that EmojiTypeItemView reads, and runs on the
        // common thread, whereas fetchLogo uses source 0 on the HTTP thread.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                EmojiWebApi.downloadLogo(emojiType, 1, null);
            }
        });
    }

    public static void fetchEmoji(final EmojiItem emoji, final int source) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                EmojiWebApi.downloadEmoji(emoji, source, null);
            }
        });
    }

    /**
     * 解析表情列表结果
     */
    public static List<EmojiItem> parseEmojiList(int type, JSONArray emojis) {
        List<EmojiItem> list = new ArrayList<>();
        try {
            // A JSONException stops the loop but keeps the items already parsed. For [{…}, 5,
            // {…}], the entry 5 fails getJSONObject, so one item is returned.
            for (int i = 0; i < emojis.length(); i++) {
                JSONObject emoji = emojis.getJSONObject(i);
                // Missing fields give id 0 and an empty name rather than an error.
                int id = emoji.optInt("emoji_id");
                String name = emoji.optString("emoji_name");
                // type is the package id, so each item is tied to that package.
                EmojiItem emojiItem = new EmojiItem(type, id, name);
                list.add(emojiItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 保存表情文件
     */
    public static void saveEmoji(InputStream entity, EmojiItem emoji, int source) {
        String path = "";
        // Uses the same source mapping as resolveUri, so a saved file is found by later displays.
        if (source == 0) {
            path = PathUtil.getEmojiPath(emoji);
        } else if (source == 1) {
            path = PathUtil.getEmojiPreviewPath(emoji);
        }
        StorageUtil.write(path, entity);
    }

    public static void saveLogo(InputStream entity, EmojiPackage emojiType, int source) {
        String path = "";
        // Source 1 writes the path EmojiTypeItemView reads, and 0 writes the path displayLogo
        // reads.
        if (source == 1) {
            path = PathUtil.getPackagePath(emojiType);
        } else if (source == 0) {
            path = PathUtil.getPackageLogoPath(emojiType);
        }
        StorageUtil.write(path, entity);
    }
}

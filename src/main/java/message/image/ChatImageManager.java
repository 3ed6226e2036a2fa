/*
 * Static entry point for chat background items and chat images. Background items live in a
 * SparseArray keyed by id, filled from ChatBackgroundTable and saved back to it on a common
 * thread. Images go through two CachedImageWorkers created on first use: an original worker that
 * is disk-only and stores full-size files, and a thumbnail worker with a memory cache that stores
 * "_s" files.
 */
package message.image;

import android.graphics.Bitmap;
import android.util.SparseArray;

import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;

import app.database.FunctionDatabase;
import app.db.tables.ChatBackgroundTable;

import message.content.BackgroundItem;

public class ChatImageManager {
    private static CachedImageWorker messageCache;
    private static CachedImageWorker thumbWorker;

    private static SparseArray<BackgroundItem> messages = new SparseArray<>();

    public static void loadMessages() {
        // Replaces the whole in-memory map with the table's contents.
        messages = DatabaseManager.getDataTable(FunctionDatabase.class, ChatBackgroundTable.class).getAllBackgrounds();
    }

    public static BackgroundItem getMessage(int gid) {
        // SparseArray.get returns null for an id with no entry.
        return messages.get(gid);
    }

    public static void putMessage(final int id, final BackgroundItem background) {
        // The map is updated at once, so getMessage sees the item before the database save
        // finishes.
        messages.put(id, background);
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDatabase.class, ChatBackgroundTable.class).saveBackground(id, background);
            }
        });
    }

    public static void loadImage(String path, RecyclingImageView view, ImageOptions options) {
        getOriginalWorker().loadImage(path, view, options);
    }

    public static void loadThumbnail(String path, RecyclingImageView view, ImageOptions options) {
        getThumbWorker().loadImage(path, view, options);
    }

    public static void saveToDisk(String path, Bitmap bitmap) {
        // Full-size copy under the plain key, with no memory copy.
        getOriginalWorker().getCache().getDiskCache().add(path, bitmap);
    }

    public static void cacheImage(String path, Bitmap bitmap) {
        // Thumbnails go both to disk, as key + "_s", and to the memory cache.
        getThumbWorker().getCache().getDiskCache().add(path, bitmap);
        getThumbWorker().getCache().getMemCache().add(path, bitmap);
    }

    public static void clearMemCache() {
        // Only the thumbnail worker was built with a memory cache.
        getThumbWorker().getCache().getMemCache().clear();
    }

    /**
     * Created on first use and reused afterwards.
     */
    private static CachedImageWorker getOriginalWorker() {
        if (messageCache == null) {
            messageCache = new CachedImageWorker(false);
        }

        return messageCache;
    }

    private static CachedImageWorker getThumbWorker() {
        if (thumbWorker == null) {
            thumbWorker = new CachedImageWorker(true);
        }

        return thumbWorker;
    }
}

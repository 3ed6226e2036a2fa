/*
 * Tracks emoji package downloads by type id in two static collections guarded by one lock: a map
 * from id to the callback of a download in progress, and a list of ids whose download has
 * finished. startDownload registers the callback on the HTTP thread, starts requests for every
 * item and reports percentage progress as they complete; finishDownload then moves the id from the
 * in-progress map to the completed list. The query methods let views rebind to a running download
 * or see that one finished, and deleteEmoji clears the completed mark and broadcasts the id.
 */
package common.widget.emoji.download;

import android.util.SparseArray;

import api.net.ApiResult;
import api.net.CompletionListener;
import api.net.EmojiWebApi;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import common.widget.emoji.type.EmojiItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 表情下载管理类
 */
public class EmojiDownloadManager {
    private static final SparseArray<EmojiDownloadCallback> downloadTasks = new SparseArray<>();
    private static final List<Integer> completedIds = new ArrayList<>();
    private static final Object lock = new Object();

    /**
     * The callback is registered before onStart, so isDownloading already returns true when
     * onStart runs. Each item's completion bumps a shared atomic counter, so every completion gets
     * a distinct count. With 3 items, the second completion reports (int)(2/3f*100) = 66, and only
     * the completion that sees the count reach size finishes the task, provided each listener
     * fires once.
     */
    public static void startDownload(int typeId, List<EmojiItem> emojis, EmojiDownloadCallback callback) {
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                AppLogger.d("EmojiDownloadManager", "run: " + Thread.currentThread());
                synchronized (lock) {
                    downloadTasks.put(typeId, callback);
                }
                callback.onStart();
                int size = emojis.size();
                AtomicInteger count = new AtomicInteger(0);
                for (EmojiItem e : emojis) {
                    EmojiWebApi.downloadEmoji(e, 0, new CompletionListener<InputStream>() {
                        @Override
                        public void onCompleted(ApiResult<InputStream> result) {
                            // Progress counts every completion, whatever the result holds.
                            int c = count.incrementAndGet();
                            float rate = c / (float) size;
                            callback.onProgress((int) (rate * 100));
                            if (c == size) {
                                finishDownload(typeId, callback);
                            }
                        }
                    });
                    // The second request, with argument 1, has no listener, so it never counts
                    // toward progress or completion.
                    EmojiWebApi.downloadEmoji(e, 1, null);
                }
                // With no items no listener ever fires, so the task is finished here directly and
                // onComplete follows onStart with no progress calls.
                if (size == 0) {
                    finishDownload(typeId, callback);
                }
            }
        });
    }

    /**
     * onComplete runs outside the lock and before the id leaves the in-progress map, so
     * isDownloading is still true while it runs.
     */
    private static void finishDownload(int typeId, EmojiDownloadCallback callback) {
        callback.onComplete();
        synchronized (lock) {
            completedIds.add(typeId);
            downloadTasks.remove(typeId);
        }
    }

    public static boolean isDownloading(int id) {
        synchronized (lock) {
            return downloadTasks.get(id) != null;
        }
    }

    public static EmojiDownloadCallback getDownloadTask(int id) {
        synchronized (lock) {
            return downloadTasks.get(id);
        }
    }

    /**
     * The parameter is an Integer, so List.remove removes the matching value rather than the
     * element at that index; only the first occurrence goes. deleteEmoji's int is boxed into this
     * overload.
     */
    public static void removeCompleted(Integer id) {
        synchronized (lock) {
            completedIds.remove(id);
        }
    }

    public static boolean isCompleted(int id) {
        synchronized (lock) {
            return completedIds.contains(id);
        }
    }

    public static void deleteEmoji(int id) {
        removeCompleted(id);
        MessageProxy.sendMessage(40210005, id);
    }
}

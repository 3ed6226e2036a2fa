/*
 * Shows animated emoji GIFs in ImageViews. loadEmoji shows a GifMemoryCache hit directly; on a
 * miss it shows the failure icon as a placeholder and runs a LoadGifTask on the HTTP thread pool.
 * The task decodes the local GIF file if it exists, otherwise downloads it through downloadGif,
 * stores the result in the cache and passes it to showGif. downloadGif uses TransactionManager,
 * keyed by the emoji's string form, so requests for one emoji made while a download is open wait
 * for that download instead of starting another.
 */
package message.image;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.velmeria.common.support.perf.HttpCounter;
import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.SyncInvoker;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.thread.HttpThreadPool;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.network.http.Http;
import cn.velmeria.lmkit.utils.StorageUtil;

import com.torvedor.music.R;

import api.net.EmojiWebApi;

import common.cache.PathUtil;
import common.widget.emoji.type.EmojiItem;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

public class EmojiGifLoader {
    /**
     * Incremented on every loadEmoji call that passes the null emoji check.
     */
    protected AtomicLong requestCounter = new AtomicLong(0L);
    private GifMemoryCache gifCache;
    private Executor executor;
    private Handler handler;
    private Map<String, SoftReference<LoadGifTask>> pendingTasks;

    public EmojiGifLoader() {
        initialize();
    }

    protected void initialize() {
        // Memory cache built with a size of 10.
        gifCache = new GifMemoryCache(10);
        executor = createExecutor();
        // Per-emoji task map keyed by the emoji's string; deliverResult removes the entry when a
        // task finishes.
        pendingTasks = new HashMap<>();
    }

    public void loadEmoji(EmojiItem emoji, ImageView imageView, ImageOptions options) {
        if (emoji == null) {
            return;
        }

        if (options == null) {
            // A null options argument becomes the default build.
            options = new ImageOptions.Builder().build();
        }

        if (options.isProcessAsync() && handler == null) {
            // new Handler() binds to the calling thread's looper; it is created on the first async
            // call and used by showGif to post from other threads.
            handler = new Handler();
        }

        requestCounter.incrementAndGet();

        GifDrawable gifDrawable = null;
        if (gifCache != null) {
            // Cache lookups use emoji.toString() as the key.
            if (gifCache.get(emoji.toString()) != null) {
                gifDrawable = gifCache.get(emoji.toString());
            }
        }

        if (gifDrawable != null) {
            showGif(imageView, gifDrawable);
        } else {
            // Placeholder until the task delivers; a failed load leaves this same icon.
            imageView.setImageResource(R.drawable.ic_dynamic_emoji_fail);

            LoadGifTask task = new LoadGifTask(this, emoji, imageView);
            task.executeOnExecutor(executor);
        }
    }

    protected Executor createExecutor() {
        return Dispatcher.getThreadPool(HttpThreadPool.class).getExecutorService();
    }

    /**
     * Blocks its calling thread, so it runs inside LoadGifTask's background work. Returns null
     * when the download or decode fails, or when a shared download does not report within the
     * wait.
     */
    protected GifDrawable downloadGif(final EmojiItem emoji) {
        // One-element array so the branches below can set the result.
        final GifDrawable[] gifDrawable = new GifDrawable[1];
        final String filePath = PathUtil.getEmojiGifPath(emoji);
        final String requestUri = EmojiWebApi.getEmojiInfoUri(emoji, 1);
        final String key = emoji.toString();
        final SyncInvoker<GifDrawable> invoker = new SyncInvoker<>();
        final ClientTransaction.TransactionListener listener = new ClientTransaction.TransactionListener() {
            @Override
            public void onTransactionCreated(Object transactionKey, boolean repeated) {
                AppLogger.d(String.format("Created.%s.%s", key, repeated));
            }

            @Override
            public void onTransactionCompleted(Object transactionKey, Object userData) {
                // Hands the finished transaction's data to the invoker that a repeated request
                // waits on.
                invoker.getCallback().run((GifDrawable) userData);
            }

            @Override
            public void onTransactionTimeout(Object transactionKey) {
                AppLogger.d(String.format("Timeout.%s", key));
            }
        };

        // A request for a key that already has an open transaction is marked repeated instead of
        // starting another download.
        ClientTransaction transaction = TransactionManager.newTransaction(key, null, 15000, listener);
        if (transaction.isRepeated()) {
            // The wait of 15500 ms is 500 ms longer than the transaction's 15000 ms timeout.
            if (invoker.waitFor(15500)) {
                gifDrawable[0] = invoker.getResult();
            } else {
                gifDrawable[0] = null;
            }
        } else {
            try {
                // Downloaded bytes are counted only when the file fetch reports success.
                if (Http.getFile(requestUri, filePath)) {
                    HttpCounter.increaseFile(7028, new File(filePath).length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Decoding is tried even if the download threw, so a file already at the path can
                // still be used.
                gifDrawable[0] = new GifDrawableBuilder().from(filePath).build();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Ends the transaction, passing the result, possibly null, as its data.
            TransactionManager.endTransaction(key, gifDrawable[0]);
        }

        return gifDrawable[0];
    }

    private void showGif(final ImageView imageView, final GifDrawable drawable) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (imageView != null) {
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    } else {
                        // A null drawable shows the failure icon.
                        imageView.setImageResource(R.drawable.ic_dynamic_emoji_fail);
                    }
                }
            }
        };

        // Off the main thread the view update is posted to handler; on it the update runs at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(r);
        } else {
            r.run();
        }
    }

    private static class LoadGifTask extends AsyncTask<Void, Void, GifDrawable> {
        private final EmojiItem emoji;
        /**
         * Weak so a pending task does not keep the view alive; once the view is gone, decoding,
         * download and display are skipped.
         */
        private final WeakReference<ImageView> viewRef;
        EmojiGifLoader owner;

        public LoadGifTask(EmojiGifLoader owner, EmojiItem emoji, ImageView imageView) {
            this.emoji = emoji;
            this.viewRef = new WeakReference<>(imageView);
            this.owner = owner;
        }

        @Override
        protected GifDrawable doInBackground(Void... params) {
            GifDrawable gifDrawable = loadGif(params);

            return gifDrawable;
        }

        @Override
        protected void onPostExecute(GifDrawable result) {
            deliverResult(result);
        }

        protected GifDrawable loadGif(Void... params) {
            GifDrawable gifDrawable = null;
            String filePath = PathUtil.getEmojiGifPath(emoji);
            if (StorageUtil.isExists(filePath)) {
                // Skips decoding when the task is cancelled or the view is gone.
                if (!isCancelled() && getView() != null) {
                    try {
                        gifDrawable = new GifDrawableBuilder().from(filePath).build();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError error) {
                        error.printStackTrace();
                        // An out-of-memory decode caches null and returns without trying a
                        // download.
                        owner.gifCache.put(emoji, null);

                        return null;
                    }
                }
            }

            if (gifDrawable == null) {
                if (!isCancelled() && getView() != null) {
                    // Downloads only if the local file was missing or failed to decode.
                    gifDrawable = owner.downloadGif(emoji);
                }
            }

            // Stores whatever was loaded, including null.
            owner.gifCache.put(emoji, gifDrawable);

            return gifDrawable;
        }

        protected void deliverResult(GifDrawable result) {
            if (isCancelled()) {
                result = null;
            }

            owner.pendingTasks.remove(emoji.toString());

            ImageView imageView = getView();
            if (imageView != null) {
                owner.showGif(imageView, result);
            }
        }

        private ImageView getView() {
            return viewRef.get();
        }
    }
}

// Stand-in for the maker's utility kit (cn.velmeria.lmkit): per-key timeouts; a key that is not cancelled in time
// is reported to the callback on the main thread.
package cn.velmeria.lmkit.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TimeoutHelper<K> {
    public interface OnTimeoutCallback<K> {
        void onTimeout(TimeoutHelper<K> helper, K key);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<K, Runnable> pending = new HashMap<>();
    private OnTimeoutCallback<K> callback;

    public void setCallback(OnTimeoutCallback<K> callback) {
        this.callback = callback;
    }

    /** Starts (or restarts) the key's timeout. */
    public synchronized void request(final K key, long timeoutMs) {
        cancel(key);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (TimeoutHelper.this) {
                    if (pending.get(key) != this) {
                        return;
                    }
                    pending.remove(key);
                }
                if (callback != null) {
                    callback.onTimeout(TimeoutHelper.this, key);
                }
            }
        };
        pending.put(key, runnable);
        handler.postDelayed(runnable, timeoutMs);
    }

    public synchronized void cancel(K key) {
        Runnable runnable = pending.remove(key);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }
}

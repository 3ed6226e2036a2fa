// Stand-in for the maker's utility kit (cn.velmeria.lmkit): callbacks waiting for an answer under a key. The waiters
// of a key that gets no answer within the timeout are dropped and told onCallback(false, null).
package cn.velmeria.lmkit.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallbackCache<K, V> {
    public interface Callback<V> {
        void onCallback(boolean success, V value);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long timeoutMs;
    private final Map<K, List<Callback<V>>> callbacks = new HashMap<>();
    private final Map<K, Runnable> timeouts = new HashMap<>();

    public CallbackCache(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /** True while callbacks wait under the key. */
    public synchronized boolean contains(K key) {
        return callbacks.containsKey(key);
    }

    /** Adds a waiter; the key's timeout starts with its first waiter. A null callback only marks the key. */
    public synchronized void add(final K key, Callback<V> callback) {
        List<Callback<V>> list = callbacks.get(key);
        if (list == null) {
            list = new ArrayList<>();
            callbacks.put(key, list);
            Runnable timeout = new Runnable() {
                @Override
                public void run() {
                    List<Callback<V>> expired;
                    synchronized (CallbackCache.this) {
                        if (timeouts.get(key) != this) {
                            return;
                        }
                        timeouts.remove(key);
                        expired = callbacks.remove(key);
                    }
                    if (expired != null) {
                        for (Callback<V> callback : expired) {
                            callback.onCallback(false, null);
                        }
                    }
                }
            };
            timeouts.put(key, timeout);
            handler.postDelayed(timeout, timeoutMs);
        }
        if (callback != null) {
            list.add(callback);
        }
    }

    /** Takes the key's waiters out (null when none wait). */
    public synchronized List<Callback<V>> remove(K key) {
        Runnable timeout = timeouts.remove(key);
        if (timeout != null) {
            handler.removeCallbacks(timeout);
        }
        return callbacks.remove(key);
    }
}

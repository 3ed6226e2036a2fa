package cn.velmeria.common.torvedor.config.configfield;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the server config fields (key to string value), kept in the "server_config" settings
 * file so that they survive restarts.
 */
public class ConfigFieldManager {
    private static final Map<String, String> sFields = new ConcurrentHashMap<>();

    public interface OnUpdateListener {
        void onSuccess(boolean loaded);
    }

    public static synchronized void init() {
        Map<String, ?> all = AppUtils.getContext().getSharedPreferences("server_config", 0).getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (entry.getValue() != null) {
                sFields.put(entry.getKey(), String.valueOf(entry.getValue()));
            } else {
                sFields.remove(entry.getKey());
            }
        }
        sFields.keySet().retainAll(all.keySet());
    }

    static String getField(String key) {
        return key == null ? null : sFields.get(key);
    }

    /**
     * Reloads the stored fields on the HTTP thread and reports success to the listener.
     */
    public static void loadAllServerConfig(final boolean force, final OnUpdateListener listener) {
        Dispatcher.runOnHttpThread(new Runnable() {
            @Override
            public void run() {
                init();
                if (listener != null) {
                    listener.onSuccess(true);
                }
            }
        });
    }
}

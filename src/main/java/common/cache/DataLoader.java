package common.cache;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.lmkit.debug.AppLogger;

/**
 * Represents a data loader which obtains data and cache it.
 */
public abstract class DataLoader {

    /**
     * Tag for debugging.
     */
    private static final String TAG = "DataLoader";

    /**
     * A value of 0 means the next reload is not throttled.
     */
    private long lastLoadTime;
    private boolean loading;
    private boolean loaded;
    private boolean reload;

    public DataLoader() {
        this.lastLoadTime = 0;
    }

    /**
     * Print debug info.
     */
    public static void logDebug(String message) {
        AppLogger.d(TAG, message, false);
    }

    /**
     * Start to load the data, subclass should override {@link #onLoad(boolean)} to implement the loading operation and call
     * {@link #finishLoad(boolean, boolean)} after all the data load successfully, otherwise the loading process will be timeout after
     * a specific time.
     *
     * @param reload Whether it should reload data even it has been loaded.
     * @param force  Whether to reload even if the last load was within {@link #getTimeoutMillis()}.
     * @return True if should start to load, otherwise false is returned.
     */
    public final boolean startLoad(boolean reload, boolean force) {
        // Only a reload without force is throttled. With the 2-minute default, a reload 60 s after
        // the previous start returns false.
        if (reload && !force) {
            if (System.currentTimeMillis() - lastLoadTime < getTimeoutMillis()) {
                return false;
            }
        }

        // The time is recorded before the transaction check, so an attempt that finds a load
        // already running still restarts the window.
        lastLoadTime = System.currentTimeMillis();

        this.reload = reload;
        // If finishLoad is not called within 15 s, the transaction times out, loading clears and
        // onLoadTimeout runs.
        ClientTransaction transaction = TransactionManager.newTransaction(getTransactionKey(), null, 15_000L, new ClientTransaction.SimpleTransactionListener() {
            @Override
            public void onTransactionCreated(Object key, boolean isRepeated) {
                logDebug("onTransactionCreated: key = " + key + ", isRepeated = " + isRepeated);
                loading = true;
            }

            @Override
            public void onTransactionCompleted(Object key, Object data) {
                logDebug("onTransactionCompleted: key = " + key);
                loading = false;
            }

            @Override
            public void onTransactionTimeout(Object key) {
                logDebug("onTransactionTimeout: key = " + key);
                loading = false;
                onLoadTimeout();
            }
        });
        // Only the caller that created the transaction runs onLoad. A concurrent call with the
        // same key returns false.
        if (!transaction.isRepeated()) {// 判断是否已在加载中。
            logDebug("onLoadData: loaderId = " + getLoaderId() + ", isReload = " + reload);
            onLoad(reload);
            return true;
        }

        return false;
    }

    /**
     * Invoke this method if load has finished.
     *
     * @param loaded If all the data has been loaded.
     */
    public final void finishLoad(boolean success, boolean loaded) {
        // loaded is set before onLoadFinished runs, so the subclass already sees the new value
        // through isLoaded.
        this.loaded = loaded;
        // Ending the transaction fires onTransactionCompleted, which clears loading.
        TransactionManager.endTransaction(getTransactionKey(), null);
        onLoadFinished(success, loaded);
    }

    /**
     * Start to load data.
     *
     * @param isReload If reload the data, usually false in normal case.
     */
    protected abstract void onLoad(boolean isReload);

    /**
     * Called when load finished.
     *
     * @param success If loading success.
     * @param loaded  If data has been loaded fully.
     */
    protected abstract void onLoadFinished(boolean success, boolean loaded);

    /**
     * Called when load timeout.
     */
    protected void onLoadTimeout() {
    }

    /**
     * Clear the data which has been cached.
     */
    public abstract void clearData();

    /**
     * @return The transaction key.
     */
    public abstract String getTransactionKey();

    public abstract int getRequestType();

    /**
     * Get id of the loader, for debug purpose.
     */
    public abstract int getLoaderId();

    /**
     * 两次重新加载之间的最小间隔毫秒数，默认为 2 分钟.
     */
    public int getTimeoutMillis() {
        // 120000 ms.
        return 2 * 60 * 1000;
    }

    /**
     * @return If the loader is loading data.
     */
    public boolean isLoading() {
        return loading;
    }

    /**
     * @return If the loader has been loaded.
     */
    public boolean isLoaded() {
        return loaded;
    }

    public boolean isReload() {
        return reload;
    }

    /**
     * Mark the loader to reload the data next time.
     * 刷新 Load 时间，使得下次 Load 时立即重新 Load.
     */
    public void resetLoadTime() {
        lastLoadTime = 0;
    }

    /**
     * Clean the loader data and flags, also reset the loading time.
     */
    public void reset() {
        clearData();
        loaded = false;
        loading = false;
        // Together with lastLoadTime = 0, this makes the next reload skip the throttle.
        reload = true;
        lastLoadTime = 0;
    }
}

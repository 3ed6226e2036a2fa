/*
 * One pending request keyed by an object, with its creation time and two windows measured from
 * that time: a timeout and a repeat check. A repeat made by TransactionManager shares the listener
 * list object of the pending transaction. Completing or timing out the stored one therefore
 * notifies every listener that joined. TransactionManager decides when a transaction is created,
 * completed or timed out; this class only checks the windows and passes the outcome to every
 * listener.
 */
package cn.velmeria.common.support.transmgr;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A pending request, known by its key, that ends with TransactionManager.endTransaction or times
 * out. A request made again under the same key while one is pending joins it (isRepeated) and
 * gets the same outcome.
 */
public class ClientTransaction {

    public interface TransactionListener {
        void onTransactionCreated(Object transactionKey, boolean repeated);

        void onTransactionCompleted(Object transactionKey, Object response);

        void onTransactionTimeout(Object transactionKey);
    }

    /**
     * A no-op base, so callers override only the callbacks they need.
     */
    public static class SimpleTransactionListener implements TransactionListener {
        @Override
        public void onTransactionCreated(Object transactionKey, boolean repeated) {
        }

        @Override
        public void onTransactionCompleted(Object transactionKey, Object response) {
        }

        @Override
        public void onTransactionTimeout(Object transactionKey) {
        }
    }

    private final Object mKey;
    private final Object mParam;
    private final long mCreateTime;
    private final long mTimeoutMs;
    private final long mRepeatedCheckMs;
    private final boolean mRepeated;
    private final List<TransactionListener> mListeners;

    ClientTransaction(Object key, Object param, long timeoutMs, long repeatedCheckMs, boolean repeated,
                      List<TransactionListener> listeners) {
        mKey = key;
        mParam = param;
        mCreateTime = System.currentTimeMillis();
        mTimeoutMs = timeoutMs;
        mRepeatedCheckMs = repeatedCheckMs;
        mRepeated = repeated;
        // A fresh CopyOnWriteArrayList lets listeners join while complete or timeout iterate the
        // same list.
        mListeners = listeners == null ? new CopyOnWriteArrayList<>() : listeners;
    }

    public Object getKey() {
        return mKey;
    }

    public Object getParam() {
        return mParam;
    }

    public boolean isRepeated() {
        return mRepeated;
    }

    long getCreateTime() {
        return mCreateTime;
    }

    boolean isTimedOut(long now) {
        // Example: created at 1000 with a 15000 ms timeout, it counts as timed out from 16000 on.
        return now - mCreateTime >= mTimeoutMs;
    }

    boolean isWithinRepeatedCheck(long now) {
        // Example: with a 5000 ms window from 1000, a request at 5999 is a repeat and one at 6000
        // is not.
        return now - mCreateTime < mRepeatedCheckMs;
    }

    List<TransactionListener> getListeners() {
        return mListeners;
    }

    void complete(Object response) {
        for (TransactionListener listener : mListeners) {
            // Each listener is called in its own try, so one that throws does not stop the rest
            // from hearing the outcome.
            try {
                listener.onTransactionCompleted(mKey, response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void timeout() {
        for (TransactionListener listener : mListeners) {
            try {
                listener.onTransactionTimeout(mKey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

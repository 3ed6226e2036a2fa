package cn.velmeria.common.support.transmgr;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Lets a thread wait for a result that another thread hands to getCallback().run(result).
 */
public class SyncInvoker<T> {

    public interface Callback<T> {
        void run(T result);
    }

    private final CountDownLatch mLatch = new CountDownLatch(1);
    private volatile T mResult;

    private final Callback<T> mCallback = new Callback<T>() {
        @Override
        public void run(T result) {
            mResult = result;
            mLatch.countDown();
        }
    };

    public Callback<T> getCallback() {
        return mCallback;
    }

    /**
     * True when the result came within the time.
     */
    public boolean waitFor(long timeoutMs) {
        try {
            return mLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public T getResult() {
        return mResult;
    }
}

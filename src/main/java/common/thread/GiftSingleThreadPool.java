/*
 * Runs gift tasks one at a time, in submission order, on a single lazily created thread.
 * getExecutor and getExecutorService return the same executor, which is built once under the lock.
 * Delayed and periodic submission throw UnsupportedOperationException.
 */
package common.thread;

import cn.velmeria.common.torvedor.thread.ISubmitable;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class GiftSingleThreadPool implements ISubmitable {
    private volatile ExecutorService executorService;
    private Object lock = new Object();
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "GiftSingleThreadPool(1 SingleThread) Thread #" + counter.getAndIncrement());
        }
    };

    @Override
    public void submit(Runnable runnable) {
        // A null task is ignored rather than rejected.
        if (runnable != null) {
            // ExecutorService.submit wraps the task in a Future that is discarded here. An
            // exception thrown by the task is kept in that Future and never reaches the thread's
            // handler.
            getExecutorService().submit(runnable);
        }
    }

    @Override
    public Future submit(Runnable r, long initialDelay, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Future submit(Runnable r, long initialDelay, long period, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ExecutorService getExecutorService() {
        if (executorService == null) {
            synchronized (lock) {
                if (executorService == null) {
                    // This executor's queue is unbounded, so extra tasks wait rather than being
                    // dropped.
                    executorService = Executors.newSingleThreadExecutor(threadFactory);
                }
            }
        }
        return executorService;
    }

    @Override
    public Executor getExecutor() {
        // Creates the executor on first use, the same as getExecutorService.
        return getExecutorService();
    }

    @Override
    public String getName() {
        return "GiftSingleThreadPool";
    }
}

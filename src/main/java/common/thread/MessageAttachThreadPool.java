/*
 * Serialises message attachment work on one lazily started thread, so tasks finish in the order
 * they were submitted. Both getters return the single executor, which is built under the lock the
 * first time either getter or submit is called. Scheduled submission is not supported and throws
 * UnsupportedOperationException.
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

public class MessageAttachThreadPool implements ISubmitable {
    private volatile ExecutorService executorService;
    private Object lock = new Object();
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "MessageAttachThreadPool(1 SingleThread) Thread #" + counter.getAndIncrement());
        }
    };

    @Override
    public void submit(Runnable runnable) {
        // A null task is skipped silently.
        if (runnable != null) {
            // The returned Future is dropped, so an exception from the task stays inside it and is
            // not logged.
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
                    // Unbounded queue: nothing is rejected while this executor is running.
                    executorService = Executors.newSingleThreadExecutor(threadFactory);
                }
            }
        }
        return executorService;
    }

    @Override
    public Executor getExecutor() {
        // The executor is created on first use, as in getExecutorService.
        return getExecutorService();
    }

    @Override
    public String getName() {
        return "MessageAttachThreadPool";
    }
}

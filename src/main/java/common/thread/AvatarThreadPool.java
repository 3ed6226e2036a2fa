/*
 * Provides a lazily built pool of five worker threads for avatar tasks, reached through
 * getExecutor or the plain submit. The pool is created once, under the lock, on first use, and
 * every later call on the same instance shares it. Only immediate execution is supported. The
 * delayed, periodic and ExecutorService entry points throw UnsupportedOperationException.
 */
package common.thread;

import cn.velmeria.common.torvedor.thread.ISubmitable;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 头像线程池
 */
public class AvatarThreadPool implements ISubmitable {
    private volatile Executor executor;
    private Object lock = new Object();
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "AvatarThreadPool(5 15 LinkedBlockingQueue) Thread #" + counter.getAndIncrement());
        }
    };

    @Override
    public Executor getExecutor() {
        if(executor == null) {
            synchronized (lock) {
                if(executor == null) {
                    // Core and maximum are both 5, so the 60 second keep-alive never trims
                    // threads. The queue holds 28 tasks: with 5 tasks running and 28 waiting, a
                    // 34th submit drops the oldest queued task instead of rejecting the new one.
                    executor = new ThreadPoolExecutor(5, 5, 60, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>(28),
                            threadFactory,
                            new ThreadPoolExecutor.DiscardOldestPolicy());
                }
            }
        }
        return executor;
    }

    @Override
    public void submit(Runnable runnable) {
        if (runnable != null) {
            getExecutor().execute(runnable);
        }
    }


    @Override
    public Future submit(Runnable runnable, long initialDelay, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Future submit(Runnable r, long initialDelay, long period, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ExecutorService getExecutorService() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getName() {
        return "AvatarThreadPool";
    }
}

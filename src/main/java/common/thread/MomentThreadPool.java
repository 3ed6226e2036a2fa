/*
 * Runs moment tasks on a lazily built pool of five threads with a small bounded queue, reached
 * through getExecutor or submit. Creation happens once, under the lock, and later calls on the
 * same instance share the result. The delayed, periodic and ExecutorService methods throw
 * UnsupportedOperationException.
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

public class MomentThreadPool implements ISubmitable {
    private volatile Executor executor;
    private Object lock = new Object();
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "MomentThreadPool(5 15 LinkedBlockingQueue) Thread #" + counter.getAndIncrement());
        }
    };

    @Override
    public Executor getExecutor() {
        if(executor == null) {
            synchronized (lock) {
                if(executor == null) {
                    // With core and maximum both 5, the pool stays at five threads. The queue
                    // holds 15 tasks, so once 5 tasks are running and 15 are waiting, each new
                    // task evicts the oldest waiting one: a 21st submit drops the task queued
                    // first.
                    executor = new ThreadPoolExecutor(5, 5, 60, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>(15),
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
            // Uses execute rather than submit, so an exception from a task propagates in the
            // worker thread instead of being kept in a Future.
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
        return "MomentThreadPool";
    }
}

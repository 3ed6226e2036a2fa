/*
 * Queues local tasks and runs them one after another on a single thread, which is created on the
 * first submit or getter call. The double-checked lock on the volatile field makes concurrent
 * first calls share one executor. Only immediate submission works; the delayed and periodic
 * variants throw UnsupportedOperationException.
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

/**
 * 本地单线程池
 * 多任务会排队执行
 */
public class LocalSingleThreadPool implements ISubmitable {

    private volatile ExecutorService executorService;
    private Object lock = new Object();
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "LocalSingleThreadPool(1 SingleThreadPool) Thread #" + counter.getAndIncrement());
        }
    };

    @Override
    public void submit(Runnable runnable) {
        if (runnable != null) {
            // Because submit returns a Future that is ignored here, a failing task's exception is
            // held in that Future, and the thread keeps serving the queue.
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
                    // The queue has no bound, so a burst of tasks waits in order instead of being
                    // discarded.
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
        return "LocalSingleThreadPool";
    }
}

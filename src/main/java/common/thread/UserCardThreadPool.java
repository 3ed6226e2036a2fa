/*
 * Runs user card tasks on a lazily created fixed pool of five threads whose failures are logged.
 * The static thread factory names each thread with a running counter, logs its creation, and
 * installs a handler that logs any uncaught exception. submit uses execute so that such exceptions
 * reach that handler. Delayed and periodic submission throw UnsupportedOperationException.
 */
package common.thread;

import cn.velmeria.common.torvedor.thread.ISubmitable;
import cn.velmeria.lmkit.debug.AppLogger;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class UserCardThreadPool implements ISubmitable {
    private volatile ExecutorService executorService;
    private Object lock = new Object();
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            // The counter is shared by every instance of this class, so thread numbers keep rising
            // across pools and replacements.
            String name = "UserCardThreadPool_Thread_#" + counter.getAndIncrement();
            AppLogger.i("RxJava", name + " created");
            Thread thread = new Thread(runnable, name);
            // Only the exception's message is logged, under the tag RxJava.
            thread.setUncaughtExceptionHandler((t, e) -> logException(name, t, e));
            return thread;
        }
        private void logException(String name, Thread thread, Throwable throwable) {
            AppLogger.i("RxJava", name + " Exception:" + throwable.getMessage());
        }
    };

    @Override
    public void submit(Runnable runnable) {
        if (runnable != null) {
            // With execute, a task's exception ends its worker thread and reaches the handler. The
            // pool then starts a replacement thread, which gets the next number, for example #6.
            getExecutorService().execute(runnable);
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
                    // Five threads with an unbounded queue, so tasks beyond five wait rather than
                    // being dropped.
                    executorService = Executors.newFixedThreadPool(5, threadFactory);
                }
            }
        }
        return executorService;
    }

    @Override
    public Executor getExecutor() {
        // The pool is created on first use, as in getExecutorService.
        return getExecutorService();
    }

    @Override
    public String getName() {
        return "UserCardThreadPool";
    }
}

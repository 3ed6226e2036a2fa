/*
 * Backs Dispatcher's HTTP path with one lazily built executor of four threads. Delayed and
 * periodic submits wait on Dispatcher's scheduled executor and then hand the task to this
 * executor.
 */
package cn.velmeria.common.torvedor.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pool for HTTP work; Dispatcher.runOnHttpThread runs on it.
 */
public class HttpThreadPool implements ISubmitable {
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "HttpThreadPool Thread #" + counter.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    };

    private ThreadPoolExecutor executor;

    @Override
    public synchronized Executor getExecutor() {
        return getExecutorService();
    }

    @Override
    public void submit(Runnable runnable) {
        if (runnable != null) {
            getExecutorService().execute(runnable);
        }
    }

    @Override
    public Future submit(Runnable runnable, long initialDelay, TimeUnit unit) {
        // The scheduler thread only does the handoff, so long HTTP work never holds a scheduler
        // thread. Cancelling the returned future stops a handoff not yet made.
        return Dispatcher.getScheduledExecutor().schedule(() -> submit(runnable), initialDelay, unit);
    }

    @Override
    public Future submit(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        ScheduledExecutorService scheduler = Dispatcher.getScheduledExecutor();
        // Each tick enqueues a new run whether or not the last one has finished, so runs can
        // overlap when the work outlasts the period.
        return scheduler.scheduleAtFixedRate(() -> submit(runnable), initialDelay, period, unit);
    }

    @Override
    public synchronized ExecutorService getExecutorService() {
        if (executor == null) {
            // Core and max are both 4 over an unbounded queue, so the pool never grows past four
            // threads and extra work waits in the queue.
            executor = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(), threadFactory);
            // Lets even the core threads end after 60 idle seconds, so an idle pool holds no
            // threads.
            executor.allowCoreThreadTimeOut(true);
        }
        return executor;
    }

    @Override
    public String getName() {
        return "HttpThreadPool";
    }
}

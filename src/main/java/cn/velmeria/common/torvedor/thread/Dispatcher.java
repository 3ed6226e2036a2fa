/*
 * Routes work to the main thread or to lazily created executors, each behind its own entry method.
 * The UI path checks the current thread and either runs the task inline or posts it through one
 * shared main-looper Handler. The background paths create their executor on first use under the
 * class lock and then hand the task over. Pools that implement ISubmitable live in a class-keyed
 * map, and HttpThreadPool reuses the scheduled executor here for its delayed work.
 */
package cn.velmeria.common.torvedor.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on the UI thread or on one of the app's named background threads and pools. The
 * background threads are daemons, so they never keep the process alive by themselves.
 */
public class Dispatcher {
    /**
     * Defaults to the main looper's thread at class load, so isOnUiThread works even if init is
     * never called.
     */
    private static Thread sMainThread = Looper.getMainLooper().getThread();
    private static Handler sMainHandler;

    /**
     * Keyed by each pool's runtime class, so a pool registered as a subclass is not found by
     * asking for its superclass.
     */
    private static final Map<Class<?>, ISubmitable> sThreadPools = new ConcurrentHashMap<>();

    private static ExecutorService sCommonExecutor;
    private static ExecutorService sSingleExecutor;
    private static ExecutorService sDBSingleExecutor;
    private static ExecutorService sUploadExecutor;
    private static ScheduledExecutorService sScheduledExecutor;

    /**
     * Each call makes a fresh counter, so every executor numbers its own threads from 1, as in
     * CommonThread #1 and CommonThread #2.
     */
    private static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + " #" + counter.getAndIncrement());
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /**
     * Binds the dispatcher to the app's main thread.
     */
    public static void init(Thread mainThread) {
        sMainThread = mainThread;
    }

    /**
     * Synchronized so that concurrent first callers share one Handler instead of each making their
     * own.
     */
    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static boolean isOnUiThread() {
        // Either test is enough, so after init with some other thread the main looper's own thread
        // still counts as the UI thread.
        return Thread.currentThread() == sMainThread || Looper.myLooper() == Looper.getMainLooper();
    }

    public static void registerThreadPool(ISubmitable pool) {
        if (pool != null) {
            sThreadPools.put(pool.getClass(), pool);
        }
    }

    /**
     * Returns the registered pool of this class; an unregistered one is created and registered.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ISubmitable> T getThreadPool(Class<T> poolClass) {
        ISubmitable pool = sThreadPools.get(poolClass);
        if (pool == null) {
            // Double-checked: the lock is taken only on a miss, and the second lookup stops two
            // racing callers from each creating and storing a pool.
            synchronized (sThreadPools) {
                pool = sThreadPools.get(poolClass);
                if (pool == null) {
                    try {
                        // Needs an accessible no-argument constructor; any failure here comes back
                        // as an IllegalStateException naming the class.
                        pool = poolClass.newInstance();
                    } catch (Exception e) {
                        throw new IllegalStateException("Cannot create thread pool " + poolClass, e);
                    }
                    sThreadPools.put(poolClass, pool);
                }
            }
        }
        return (T) pool;
    }

    /**
     * Runs at once when called on the UI thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null) return;
        if (isOnUiThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void delayRunOnUiThread(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            getMainHandler().postDelayed(runnable, delayMillis);
        }
    }

    public static synchronized void runOnCommonThread(Runnable runnable) {
        if (sCommonExecutor == null) {
            // Four fixed threads; work beyond that waits in the executor's queue.
            sCommonExecutor = Executors.newFixedThreadPool(4, factory("CommonThread"));
        }
        sCommonExecutor.execute(runnable);
    }

    public static void runOnNewThread(Runnable runnable) {
        // Each call gets a fresh daemon thread, all of them named NewThread, with no pool behind
        // them.
        Thread thread = new Thread(runnable, "NewThread");
        thread.setDaemon(true);
        thread.start();
    }

    public static void runOnHttpThread(Runnable runnable) {
        getThreadPool(HttpThreadPool.class).submit(runnable);
    }

    /**
     * Work that yields a result (or throws); the future holds either.
     */
    public static <T> Future<T> runOnHttpThread(Callable<T> callable) {
        // Bypasses submit(Runnable) and goes to the executor service directly, so a Future comes
        // back.
        return getThreadPool(HttpThreadPool.class).getExecutorService().submit(callable);
    }

    /**
     * One ordered worker thread, shared by boot work and other sequential tasks.
     */
    public static synchronized void runOnSingleThread(Runnable runnable) {
        if (sSingleExecutor == null) {
            // Tasks run one at a time, in the order they were handed over.
            sSingleExecutor = Executors.newSingleThreadExecutor(factory("SingleThread"));
        }
        sSingleExecutor.execute(runnable);
    }

    public static synchronized void runOnDBSingleThread(Runnable runnable) {
        if (sDBSingleExecutor == null) {
            sDBSingleExecutor = Executors.newSingleThreadExecutor(factory("DBSingleThread"));
        }
        sDBSingleExecutor.execute(runnable);
    }

    public static synchronized void runOnUploadThread(Runnable runnable) {
        if (sUploadExecutor == null) {
            sUploadExecutor = Executors.newSingleThreadExecutor(factory("UploadThread"));
        }
        sUploadExecutor.execute(runnable);
    }

    static synchronized ScheduledExecutorService getScheduledExecutor() {
        if (sScheduledExecutor == null) {
            // Two threads, shared by the delays here and by HttpThreadPool's delayed and periodic
            // submits.
            sScheduledExecutor = Executors.newScheduledThreadPool(2, factory("ScheduledThread"));
        }
        return sScheduledExecutor;
    }

    public static Future<?> runOnScheduledThread(Runnable runnable, long delay, TimeUnit unit) {
        return getScheduledExecutor().schedule(runnable, delay, unit);
    }

    public static Future<?> runOnScheduledThread(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        // By the JDK contract, a run that throws stops all later runs of this schedule.
        return getScheduledExecutor().scheduleAtFixedRate(runnable, initialDelay, period, unit);
    }
}

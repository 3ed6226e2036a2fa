package cn.velmeria.common.torvedor.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A named thread pool that Dispatcher can hold and hand out by class.
 */
public interface ISubmitable {

    Executor getExecutor();

    void submit(Runnable runnable);

    Future submit(Runnable runnable, long initialDelay, TimeUnit unit);

    Future submit(Runnable runnable, long initialDelay, long period, TimeUnit unit);

    ExecutorService getExecutorService();

    String getName();
}

/*
 * Runs each given task on the calling thread under one static lock, so tasks submitted from
 * different threads never overlap. A null task is ignored.
 */
package call.core;

public class CallSyncRunner {

    private static Object lock = new Object();

    public static void runSynchronized(Runnable runnable) {
        if (runnable == null)
            return;
        synchronized (lock) {
            CallManager.log("CallSyncTask.submit(), task run");
            runnable.run();
        }
    }

}

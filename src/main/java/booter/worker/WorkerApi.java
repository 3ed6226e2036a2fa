package booter.worker;

import booter.AlarmScheduler;
import booter.WorkerBooter;

/**
 * Controls the worker's link to the server: init makes sure the native client is up, start arms
 * the heartbeat alarm, stop disarms it.
 */
public class WorkerApi {

    /**
     * With force, the native client is opened again even when it is up.
     */
    public static void init(boolean force) {
        if (force || !WorkerBooter.isNativeInitialized()) {
            WorkerBooter.initNative();
        }
    }

    public static void start() {
        AlarmScheduler.schedule(-1);
    }

    public static void stop() {
        AlarmScheduler.cancel();
    }
}

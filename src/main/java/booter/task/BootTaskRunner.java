package booter.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Boot work that waits for the home screen; runPending runs what is queued, once.
 */
public class BootTaskRunner {
    private static final List<Runnable> sPending = new ArrayList<>();

    public static void runPending() {
        List<Runnable> tasks;
        synchronized (sPending) {
            tasks = new ArrayList<>(sPending);
            sPending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }
}

// Stand-in for the maker's utility kit (cn.velmeria.lmkit): a task that runs at most once per period, when checked.
package cn.velmeria.lmkit.function;

public class PeriodTask {
    private final Interval interval;
    private final Runnable task;

    public PeriodTask(Runnable task, long periodMs) {
        this.task = task;
        this.interval = new Interval(periodMs);
    }

    /** Runs the task when it hasn't run within the period. */
    public void checkPeriod() {
        if (interval.check()) {
            task.run();
        }
    }
}

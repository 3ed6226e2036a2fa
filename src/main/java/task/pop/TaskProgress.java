/*
 * Immutable value that pairs a task's id and type with its done and target counts, all fixed at
 * construction and read back through getters.
 */
package task.pop;

/**
 * Progress of a special task: how many of its target count are done.
 */
public class TaskProgress {

    private final int taskId;
    private final int taskType;
    private final int currentCount;
    private final int targetCount;

    /**
     * Takes the counts as given; nothing checks that currentCount stays within targetCount or that
     * the target is above zero.
     */
    public TaskProgress(int taskId, int taskType, int currentCount, int targetCount) {
        this.taskId = taskId;
        this.taskType = taskType;
        this.currentCount = currentCount;
        this.targetCount = targetCount;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getTaskType() {
        return taskType;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public int getTargetCount() {
        return targetCount;
    }
}

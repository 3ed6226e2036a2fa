/*
 * Status record for one task, keyed by id and type, with status, time and progress values. The
 * two-argument constructor sets only the key, leaving the rest at 0.
 */
package task.pop;

/**
 * @Description 任务状态信息
 */
public class TaskStatusInfo {
    private int taskId;
    private int taskType;
    private int status;
    private int time;
    private int progress;

    /**
     * Every field stays 0 until set.
     */
    public TaskStatusInfo() {
    }

    public TaskStatusInfo(int taskId, int taskType) {
        this.taskId = taskId;
        this.taskType = taskType;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        // Prints id, type, status and time; progress is not included.
        return "TaskStatusInfo{" +
                "mTaskID=" + taskId +
                ", mTaskType=" + taskType +
                ", mStatus=" + status +
                ", mTime=" + time +
                '}';
    }
}

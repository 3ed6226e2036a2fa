/*
 * Holds a session's status and count with getters and setters, plus start and end times that are
 * stored through setters only.
 */
package task.pop;

public class TaskSession {
    private int status;
    private int count;
    private long startTime;
    private long endTime;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}

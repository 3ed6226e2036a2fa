/*
 * Groups the three pieces known about one task: its TaskItem detail, its TaskProgress counts and
 * its status record. TaskDoneModel reads the detail and the progress to build its rows.
 */
package task.pop;

import common.config.model.TaskItem;

/**
 * @Description 任务内容信息
 */
public class TaskContentInfo {
    private TaskItem taskDetail;                           // 任务详情
    private TaskProgress taskSpecialInfo;         // 特殊任务信息
    private TaskStatusInfo taskStatusInfo;         // 任务状态信息

    public TaskItem getTaskDetail() {
        return taskDetail;
    }

    public void setTaskDetail(TaskItem taskDetail) {
        this.taskDetail = taskDetail;
    }

    public TaskProgress getTaskSpecialInfo() {
        return taskSpecialInfo;
    }

    public void setTaskSpecialInfo(TaskProgress taskSpecialInfo) {
        this.taskSpecialInfo = taskSpecialInfo;
    }

    public TaskStatusInfo getTaskStatusInfo() {
        return taskStatusInfo;
    }

    public void setTaskStatusInfo(TaskStatusInfo taskStatusInfo) {
        this.taskStatusInfo = taskStatusInfo;
    }

    @Override
    public String toString() {
        // Each part is printed through its own toString, so a missing part shows as "null".
        return "TaskContentInfo{" +
                "mTaskDetail=" + taskDetail +
                ", mTaskSpecialInfo=" + taskSpecialInfo +
                ", mTaskStatusInfo=" + taskStatusInfo +
                '}';
    }
}

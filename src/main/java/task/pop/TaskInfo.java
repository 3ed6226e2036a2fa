/*
 * A serializable task record: id, type, progress, display texts, counts, status, time limit, link,
 * level and reward coins. The setters store values as given, with no range checks. Natural
 * ordering follows sortOrder, with larger values first.
 */
package task.pop;

import java.io.Serializable;

/**
 * @Description 任务信息
 */
public class TaskInfo implements Serializable, Comparable {
    private int taskId;              // 任务ID
    private int type;                // 任务类型
    private int progress;            // 任务进度
    private int sortOrder;           // 排序顺序
    private String title;            // 任务标题
    private String description;      // 任务描述
    private String iconUrl;          // 图标URL
    private int currentCount;        // 当前数量
    private int targetCount;         // 目标数量
    private int status;              // 任务状态
    private int timeLimit;           // 时限
    private String detailText;       // 具体内容
    private String actionText;       // 动作文字
    private String linkUrl;          // 跳转链接
    private int level;               // 等级
    private int rewardCoins;         // 奖励数量

    @Override
    public int compareTo(Object o) {
        // A non-TaskInfo argument causes a ClassCastException here; otherwise the result equals
        // compareBySortOrder.
        TaskInfo anotherTask = (TaskInfo) o;
        return this.compareBySortOrder(anotherTask);
    }

    public TaskInfo() {
    }

    /**
     * Sets only the id; every other field stays 0 or null.
     */
    public TaskInfo(int taskId) {
        this.taskId = taskId;
    }

    // Getters and Setters
    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public int getTargetCount() {
        return targetCount;
    }

    public void setTargetCount(int targetCount) {
        this.targetCount = targetCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public String getDetailText() {
        return detailText;
    }

    public void setDetailText(String detailText) {
        this.detailText = detailText;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRewardCoins() {
        return rewardCoins;
    }

    public void setRewardCoins(int rewardCoins) {
        this.rewardCoins = rewardCoins;
    }

    /**
     * Subtracts this sortOrder from the other's, so a larger sortOrder sorts earlier in an
     * ascending sort. For example, this 2 and another 5 give 3, which is positive, so this task
     * sorts after the other.
     */
    public int compareBySortOrder(TaskInfo another) {
        return another.getSortOrder() - this.sortOrder;
    }
}

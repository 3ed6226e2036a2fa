package common.config.model;

/**
 * A group of the task list: its id, its name and its tasks.
 */
public class UiTaskGroup {
    private int groupId;
    private String groupName;
    private java.util.List<TaskItem> taskItems;

    public UiTaskGroup(int groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.taskItems = new java.util.ArrayList<>();
    }

    public int getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public java.util.List<TaskItem> getTaskItems() {
        return taskItems;
    }

    public void addTask(TaskItem item) {
        taskItems.add(item);
    }

    /** After parsing: the tasks are put in their order and pointed at this group. */
    public void onParsed() {
        java.util.Collections.sort(taskItems, (a, b) -> Integer.compare(a.getOrder(), b.getOrder()));
        for (TaskItem item : taskItems)
            item.setGroup(this);
    }
}

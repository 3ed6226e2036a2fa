/*
 * Holds one task-list entry parsed from config. The constructor fixes the id and type, setters
 * fill in the rest, and the owning group sets the group link after it sorts its tasks. The getters
 * hide nulls: the description falls back to an empty string, and the coin text falls back to the
 * numeric reward. Visibility is checked against the installed app version on each call, so the
 * result follows that version.
 */
package common.config.model;

/**
 * A task of the task list: its id and type, its title, description and coins, its order, the
 * app versions it shows in (0 for no bound), and the group it belongs to.
 */
public class TaskItem {
    private int taskId;
    private int taskType;
    private String name;
    private int order;
    private String coins;
    private int minVersion;
    private int maxVersion;
    private int buttonType;
    private String description;
    private int reward;
    private int status;
    /**
     * Back link set by UiTaskGroup.onParsed; it stays null until that group has been parsed.
     */
    private UiTaskGroup group;

    public TaskItem(int taskId, int taskType) {
        this.taskId = taskId;
        this.taskType = taskType;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getTaskType() {
        return taskType;
    }

    public String getTitle() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public UiTaskGroup getGroup() {
        return group;
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    public String getTip() {
        return description != null ? description : "";
    }

    public String getCoinCount() {
        // A null or empty coins string falls back to the reward: coins "" with reward 30 gives
        // "30". A non-empty coins string wins even when a reward is set.
        return coins != null && !coins.isEmpty() ? coins : String.valueOf(reward);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes the same field as setName, so whichever of the two is called last wins.
     */
    public void setTitle(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public void setMaxVersion(int maxVersion) {
        this.maxVersion = maxVersion;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setGroup(UiTaskGroup group) {
        this.group = group;
    }

    /** Whether the installed app version lies in the task's version range. */
    public boolean isEnabled() {
        int version = common.cache.VersionManager.getInstalledVersion();
        // A bound of 0 turns that bound off, and both bounds are inclusive. With min 0 and max
        // 500, any version up to 500 passes. With min 300 and max 0, version 300 and above pass.
        return (minVersion == 0 || version >= minVersion) && (maxVersion == 0 || version <= maxVersion);
    }
}

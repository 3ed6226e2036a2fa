package common.config.model;

/**
 * A wealth level of the config table: its level, the wealth range [start, end) it covers, its
 * title and its icon name.
 */
public class ConfigRow {
    private int level;
    private int start;
    private int end;
    private String title;
    private String iconName;

    public ConfigRow(int level, int start, int end, String title, String iconName) {
        this.level = level;
        this.start = start;
        this.end = end;
        this.title = title;
        this.iconName = iconName;
    }

    public int getLevel() {
        return level;
    }

    public int getId() {
        return level;
    }

    public int getStart() {
        return start;
    }

    public int getMinWealth() {
        return start;
    }

    public int getRequiredWealth() {
        return start;
    }

    public int getWealth() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getMaxWealth() {
        return end;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return title;
    }

    public String getIconName() {
        return iconName;
    }

    /** The icon name of the newer style. */
    public String getNewIconName(int level) {
        return iconName + "_0_new";
    }
}

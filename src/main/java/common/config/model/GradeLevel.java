package common.config.model;

/**
 * An online grade of the config table: its level, title and icon name, the online hours
 * [start, end) that it covers, and the coins it rewards.
 */
public class GradeLevel {
    private int level;
    private String title;
    private String iconName;
    private float start;
    private float end;
    private int coins;

    public GradeLevel() {
    }

    public GradeLevel(int level, String title, String iconName, float start, float end, int coins) {
        this.level = level;
        this.title = title;
        this.iconName = iconName;
        this.start = start;
        this.end = end;
        this.coins = coins;
    }

    public int getLevel() {
        return level;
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

    public float getStart() {
        return start;
    }

    public float getHours() {
        return start;
    }

    public float getMinHours() {
        return start;
    }

    public float getOnlineHours() {
        return start;
    }

    public float getEnd() {
        return end;
    }

    public float getMaxHours() {
        return end;
    }

    public int getRewardCoin() {
        return coins;
    }

    /** The icon name of the newer style. */
    public String getNewIconName(int level) {
        return iconName + "_0_new";
    }
}

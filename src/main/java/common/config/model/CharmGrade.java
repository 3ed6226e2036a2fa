/*
 * Holder for one charm grade row, set once in the constructor; several getters are aliases that
 * return the same field under another name.
 */
package common.config.model;

/**
 * A charm grade of the config table: its level, male and female titles and icon names, and
 * the charm range [start, end) that it covers.
 */
public class CharmGrade {
    private int level;
    private String maleTitle;
    private String femaleTitle;
    private String maleIcon;
    private String femaleIcon;
    /**
     * The charm bounds are long, unlike the int level.
     */
    private long start;
    private long end;

    public CharmGrade(int level, String maleTitle, String femaleTitle, String maleIcon, String femaleIcon, long start, long end) {
        this.level = level;
        this.maleTitle = maleTitle;
        this.femaleTitle = femaleTitle;
        this.maleIcon = maleIcon;
        this.femaleIcon = femaleIcon;
        this.start = start;
        this.end = end;
    }

    public int getLevel() {
        return level;
    }

    public String getMaleTitle() {
        return maleTitle;
    }

    public String getFemaleTitle() {
        return femaleTitle;
    }

    /**
     * Alias of getMaleTitle; getFemaleName likewise returns femaleTitle.
     */
    public String getMaleName() {
        return maleTitle;
    }

    public String getFemaleName() {
        return femaleTitle;
    }

    public String getMaleIcon() {
        return maleIcon;
    }

    public String getFemaleIcon() {
        return femaleIcon;
    }

    /**
     * Appends "_new" to the stored icon name, so "m3" becomes "m3_new"; a null icon gives
     * "null_new".
     */
    public String getMaleIconNew() {
        return maleIcon + "_new";
    }

    public String getFemaleIconNew() {
        return femaleIcon + "_new";
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    /**
     * getMinCharm and getMaxCharm return start and end, the same values as getStart and getEnd.
     */
    public long getMinCharm() {
        return start;
    }

    public long getMaxCharm() {
        return end;
    }
}

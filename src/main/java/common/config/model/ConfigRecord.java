package common.config.model;

/**
 * A visitor permission row: the wealth level and the number of visitor records it grants.
 */
public class ConfigRecord {
    private int wealthLevel;
    private int recordNum;

    public ConfigRecord(int wealthLevel, int recordNum) {
        this.wealthLevel = wealthLevel;
        this.recordNum = recordNum;
    }

    public int getWealthLevel() {
        return wealthLevel;
    }

    public int getLevel() {
        return wealthLevel;
    }

    public int getRecordNum() {
        return recordNum;
    }

    public int getValue() {
        return recordNum;
    }
}

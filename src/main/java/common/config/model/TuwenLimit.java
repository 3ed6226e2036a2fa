package common.config.model;

/**
 * A time limit choice for picture posts: its level, the seconds, the power (mode) it needs and
 * its name.
 */
public class TuwenLimit {
    private int level;
    private int seconds;
    private int mode;
    private String name;

    public TuwenLimit(int level, int seconds, int mode, String name) {
        this.level = level;
        this.seconds = seconds;
        this.mode = mode;
        this.name = name;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }
}

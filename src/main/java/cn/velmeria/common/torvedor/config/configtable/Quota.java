package cn.velmeria.common.torvedor.config.configtable;

/**
 * A response quota: at most count calls of the named response within duration ms. Its string
 * form is "name:count:duration".
 */
public class Quota {
    private String name;
    private int count;
    private int duration;

    public Quota(String name, int count, int duration) {
        this.name = name;
        this.count = count;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public int getDuration() {
        return duration;
    }

    public String toStr() {
        return name + ":" + count + ":" + duration;
    }

    /**
     * Parses the toStr form; a missing or bad number becomes 0.
     */
    public static Quota fromStr(String str) {
        String[] parts = str == null ? new String[0] : str.split(":");
        String name = parts.length > 0 ? parts[0] : null;
        return new Quota(name, parseInt(parts, 1), parseInt(parts, 2));
    }

    private static int parseInt(String[] parts, int index) {
        try {
            return parts.length > index ? Integer.parseInt(parts[index].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return toStr();
    }
}

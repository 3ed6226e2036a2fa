/*
 * Pair of an int version and a long timestamp with plain accessors; nothing here links the two or
 * checks their values.
 */
package group.model;

public class GroupMeta {

    private int version;
    private long timestamp;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

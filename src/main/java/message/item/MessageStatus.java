/*
 * Plain mutable holder for an unread count, a boolean flag and a timestamp. Each has a getter and
 * a setter, and no logic ties them together.
 */
package message.item;

public class MessageStatus {

    private int unreadCount;
    private boolean flag;
    private long timestamp;

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

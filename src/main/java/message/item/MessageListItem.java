package message.item;

import java.lang.ref.WeakReference;

public abstract class MessageListItem implements Comparable {
    private long sortTime;
    private long extraTime;
    private int flag;
    private int count;
    private boolean pinned;
    private WeakReference<DataChangeListener> listener;

    @Override
    public int compareTo(Object o) {
        return compareWith((MessageListItem) o);
    }

    protected MessageListItem(int count) {
        this.count = count;
    }

    public abstract CharSequence getTitle();

    public abstract CharSequence getSummary();

    public abstract int getType();

    public int getFlag() {
        return flag;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int unreadCount) {
        this.count = unreadCount;
    }

    public void increment() {
        this.count += 1;
    }

    public void decrement() {
        this.count -=1;
    }

    public long getSortTime() {
        return sortTime;
    }

    public long getExtraTime() {
        return extraTime;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void updateStatus(MessageStatus status) {
        if (status != null) {
            pinned = status.isFlag();
            extraTime = status.getTimestamp();
        }
    }

    public void setListener(DataChangeListener listener) {
        if (this.listener == null || this.listener.get() != listener) {
            this.listener = new WeakReference<>(listener);
        }
    }

    void notifyDataChanged() {
        if (listener != null && listener.get() != null) {
            listener.get().onDataChanged(this);
        }
    }

    public int compareWith(MessageListItem other) {
        if (other.isPinned() && isPinned()) { //都置顶 未读消息优先，按时间
            if (getCount() > 0 && other.getCount() > 0) {
                return (int) (other.getSortTime() - getSortTime());
            } else { //都置顶 其中一个有未读消息则未读消息靠前
                if (other.getCount() > 0) {
                    return 1;
                } else if (getCount() > 0) {
                    return -1;
                } else { //都置顶且都无未读消息 按照置顶时间
                    return (int) (other.getExtraTime() - getExtraTime());
                }
            }
        } else if (other.isPinned()) {
            return 1;
        } else if (isPinned()) {
            return -1;
        } else {
            return (int) (other.getSortTime() - getSortTime());
        }
    }

    public interface DataChangeListener {
        void onDataChanged(MessageListItem item);
    }
}

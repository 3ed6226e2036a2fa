package chatroom.core.model;

/**
 * The tag a shown gift bulletin view carries: the gift, when it was shown, when it was last hit
 * and refreshed, and its pending dismiss task.
 */
public class GiftMessageTag {
    private GiftInfo gift;
    private long showTime;
    private long lastHitTime;
    private long refreshTime;
    private Runnable dismissTask;

    /** The gift shown. */
    public GiftInfo getGift() {
        return gift;
    }

    public void setGift(GiftInfo gift) {
        this.gift = gift;
    }

    public void setDismissTask(Runnable dismissTask) {
        this.dismissTask = dismissTask;
    }

    /** Time of the last hit. */
    public void setLastHitTime(long lastHitTime) {
        this.lastHitTime = lastHitTime;
    }

    /** Time the view was shown. */
    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    /** The pending dismiss task. */
    public Runnable getDismissTask() {
        return dismissTask;
    }

    public void setRefreshTime(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    /** Time of the last refresh. */
    public long getRefreshTime() {
        return refreshTime;
    }

    public long getLastHitTime() {
        return lastHitTime;
    }
}

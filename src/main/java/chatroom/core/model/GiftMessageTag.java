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
    public GiftInfo a() {
        return gift;
    }

    public void a(GiftInfo gift) {
        this.gift = gift;
    }

    public void a(Runnable dismissTask) {
        this.dismissTask = dismissTask;
    }

    /** Time of the last hit. */
    public void a(long lastHitTime) {
        this.lastHitTime = lastHitTime;
    }

    /** Time the view was shown. */
    public long b() {
        return showTime;
    }

    public void b(long showTime) {
        this.showTime = showTime;
    }

    /** The pending dismiss task. */
    public Runnable c() {
        return dismissTask;
    }

    public void c(long refreshTime) {
        this.refreshTime = refreshTime;
    }

    /** Time of the last refresh. */
    public long d() {
        return refreshTime;
    }

    public long getLastHitTime() {
        return lastHitTime;
    }
}

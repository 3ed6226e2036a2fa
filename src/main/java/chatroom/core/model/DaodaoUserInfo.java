/*
 * A mutable setting object. The five-argument constructor fixes the gift, the giver and the
 * receiver and stamps the creation time. The counts, the open and showing state, the level, the
 * duration, the limit and the update time change through setters. isEnabled and isActive derive
 * availability from the open flag and the flower count.
 */
package chatroom.core.model;

/**
 * The room's thumb-up flower setting: the gift given as flower, how many, how many per thumb-up,
 * who set it and for whom, whether it is open, and its limits.
 */
public class DaodaoUserInfo extends ThumbUpFlowerInfo {
    private int productId;
    private int flowerCount;
    private int thumbUpCount;
    private int giverId;
    private int userId;
    private boolean open;
    private boolean showing;
    private int level;
    private int duration;
    private int limit;
    private long updateTime;

    public DaodaoUserInfo() {
    }

    public DaodaoUserInfo(int productId, int flowerCount, int thumbUpCount, int giverId, int userId) {
        this.productId = productId;
        this.flowerCount = flowerCount;
        this.thumbUpCount = thumbUpCount;
        this.giverId = giverId;
        this.userId = userId;
        // The update time is in milliseconds since the epoch, read from the device clock.
        this.updateTime = System.currentTimeMillis();
    }

    /** This setting with the open flag set; used when it is applied to the room. */
    public DaodaoUserInfo withOpenState(boolean open) {
        this.open = open;
        return this;
    }

    public int getProductId() {
        return productId;
    }

    public int getFlowerCount() {
        return flowerCount;
    }

    public void setFlowerCount(int flowerCount) {
        this.flowerCount = flowerCount;
    }

    /** Flowers still to be given. */
    public int getSurplusCount() {
        return flowerCount;
    }

    public int getThumbUpCount() {
        return thumbUpCount;
    }

    public void setThumbUpCount(int thumbUpCount) {
        this.thumbUpCount = thumbUpCount;
    }

    public int getGiverId() {
        return giverId;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * A setting that is open but has no flowers left counts as not enabled. For example, open with
     * flowerCount 0 gives false, and open with 3 gives true.
     */
    public boolean isEnabled() {
        return open && flowerCount > 0;
    }

    /**
     * Active follows only the open flag, so a setting can be active and yet not enabled.
     */
    public boolean isActive() {
        return open;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * No other setter touches updateTime; callers set it themselves when they change the setting.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}

/*
 * Records one received-gift notice. The sender and arrival time are fixed at construction.
 * Product, count, module, flag and source are set afterwards, and single gifts are appended
 * through addGift. The played flag starts false and changes only through setPlayed.
 */
package gift.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收礼通知: a product or a set of gifts received from a user. Notifies sort by the time they arrived
 * (MeUI sorts the unplayed ones before replaying them).
 */
public class GiftNotify implements Serializable, Comparable<GiftNotify> {
    private int userId;
    private String userName;
    private long reachTime;
    private int giveModule;
    private int productId;
    private int productCount;
    private int flag;
    private int sourceId;
    private boolean played;
    /**
     * Final and created empty, so getGifts never returns null.
     */
    private final List<GiftItem> gifts = new ArrayList<>();

    public GiftNotify(int userId, String userName, long reachTime) {
        this.userId = userId;
        this.userName = userName;
        this.reachTime = reachTime;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public long getReachTime() {
        return reachTime;
    }

    @Override
    public int compareTo(GiftNotify other) {
        // Long.compare places earlier arrivals first. Two notices with the same reachTime compare
        // as 0 whatever their sender, so this order does not match equals, which is not
        // overridden.
        return Long.compare(reachTime, other.reachTime);
    }

    public int getGiveModule() {
        return giveModule;
    }

    public void setGiveModule(int giveModule) {
        this.giveModule = giveModule;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * The pet id when the gift was given by a pet.
     */
    public int getSourceId() {
        return sourceId;
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public void addGift(int giftId, int count) {
        gifts.add(new GiftItem(giftId, count));
    }

    /**
     * Returns the live list, so a caller that adds or removes entries changes this notice.
     */
    public List<GiftItem> getGifts() {
        return gifts;
    }
}

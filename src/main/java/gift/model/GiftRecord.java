/*
 * Holds one gift income or expense entry as plain mutable fields that are set one by one and read
 * back without any check or conversion. Several getters use other names than their fields:
 * getCount returns the change value, getSourceType the give module, getReasonId the reason and
 * getDatetime the insert time. A field that was never set reads as 0 or null.
 */
package gift.model;

/**
 * 礼物收支记录
 */
public class GiftRecord {
    private long tradeId;
    private int userId;
    private int peerId;
    private int giftId;
    private int giftType;
    /**
     * Read back through getCount; no getter carries this field's own name.
     */
    private int changeValue;
    private int giveModule;
    private int reason;
    /**
     * The coin, point and charm changes are stored separately and read through getCoinCount,
     * getPointCount and getCharmCount.
     */
    private int coinChangeValue;
    private int pointChangeValue;
    private int charmChangeValue;
    /**
     * Kept as the exact string it was set with; getDatetime returns it unparsed.
     */
    private String insertDt;

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public int getCount() {
        return changeValue;
    }

    public void setChangeValue(int changeValue) {
        this.changeValue = changeValue;
    }

    public int getSourceType() {
        return giveModule;
    }

    public void setGiveModule(int giveModule) {
        this.giveModule = giveModule;
    }

    public int getReasonId() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public int getCoinCount() {
        return coinChangeValue;
    }

    public void setCoinChangeValue(int coinChangeValue) {
        this.coinChangeValue = coinChangeValue;
    }

    public int getPointCount() {
        return pointChangeValue;
    }

    public void setPointChangeValue(int pointChangeValue) {
        this.pointChangeValue = pointChangeValue;
    }

    public int getCharmCount() {
        return charmChangeValue;
    }

    public void setCharmChangeValue(int charmChangeValue) {
        this.charmChangeValue = charmChangeValue;
    }

    public String getDatetime() {
        return insertDt;
    }

    public void setInsertDt(String insertDt) {
        this.insertDt = insertDt;
    }
}

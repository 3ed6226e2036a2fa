/*
 * Holds one wallet transaction, set field by field. getChange, getReasonCode and getDate read the
 * change value, the reason and the insert time under shorter names.
 */
package shop.model;

/**
 * 钱包交易记录
 */
public class TradeRecord {
    private int userId;
    private int peerId;
    private double changeValue;
    private int reason;
    /**
     * Kept as text exactly as given; getDate returns it unparsed.
     */
    private String insertDt;
    private long tradeNo;
    private long tradeId;

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public double getChange() {
        return changeValue;
    }

    public void setChangeValue(double changeValue) {
        this.changeValue = changeValue;
    }

    public int getReasonCode() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public String getDate() {
        return insertDt;
    }

    public void setInsertDt(String insertDt) {
        this.insertDt = insertDt;
    }

    public long getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(long tradeNo) {
        this.tradeNo = tradeNo;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }
}

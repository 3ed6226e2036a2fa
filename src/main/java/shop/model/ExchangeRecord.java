/*
 * Holds one exchange record, set field by field. Its getters read the stored values under other
 * names: the trade id as the order id, the goods name as the description, the goods type as the
 * type and the insert date as the timestamp.
 */
package shop.model;

/**
 * 兑换记录
 */
public class ExchangeRecord {
    private String tradeId;
    private int userId;
    private int goodsId;
    private String goodsName;
    private int goodsType;
    /**
     * Boxed, so getPrice returns null when setGoodsPrice was never called or was given null, and a
     * caller that unboxes it must check for that.
     */
    private Double goodsPrice;
    private long insertDate;
    private String attachName;

    public String getOrderId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getDescription() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public Double getPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(Double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public long getTimestamp() {
        return insertDate;
    }

    public void setInsertDate(long insertDate) {
        this.insertDate = insertDate;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }
}

/*
 * Describes one good that can be exchanged. It is serializable, so it can be passed as a whole. It
 * is ordered by price through compareTo, so a sorted list runs from cheapest to dearest.
 */
package shop.model;

import java.io.Serializable;

/**
 * 可兑换商品(话费, Q币, 金币)
 */
public class GoodsInfo implements Serializable, Comparable<GoodsInfo> {
    private int goodsId;
    private String goodsName;
    private int goodsType;
    private double goodsSize;
    /**
     * The only field that compareTo reads.
     */
    private double goodsPrice;
    private String goodsDesc;
    private int lifeDays;
    private int attachNum;
    private int goodsState;
    private int limitUid;
    private int orderId;
    private int openDate;
    private String limitDuration;
    private int limitWealth;

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public void setGoodsSize(double goodsSize) {
        this.goodsSize = goodsSize;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(double goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public void setLifeDays(int lifeDays) {
        this.lifeDays = lifeDays;
    }

    public void setAttachNum(int attachNum) {
        this.attachNum = attachNum;
    }

    public void setGoodsState(int goodsState) {
        this.goodsState = goodsState;
    }

    public void setLimitUid(int limitUid) {
        this.limitUid = limitUid;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public void setOpenDate(int openDate) {
        this.openDate = openDate;
    }

    public String getLimitDuration() {
        return limitDuration;
    }

    public void setLimitDuration(String limitDuration) {
        this.limitDuration = limitDuration;
    }

    public int getLimitWealth() {
        return limitWealth;
    }

    public void setLimitWealth(int limitWealth) {
        this.limitWealth = limitWealth;
    }

    /**
     * Cheaper goods come first.
     */
    @Override
    public int compareTo(GoodsInfo other) {
        // Double.compare keeps the order total: -0.0 sorts before 0.0, and NaN sorts after every
        // other price. Equal prices give 0, but equals is not overridden, so two goods at the same
        // price compare as equal while being unequal objects, and a TreeSet would keep only one of
        // them. A null argument throws NullPointerException.
        return Double.compare(goodsPrice, other.goodsPrice);
    }
}

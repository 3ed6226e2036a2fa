/*
 * Holds a WeChat prepay reply, and getOrder turns it into a ShopOrder so the order can be kept
 * until its payment is confirmed.
 */
package shop.model;

/**
 * 微信支付预下单信息
 */
public class PrepayInfo {
    private String outTradeNo;
    private String pid;
    private int payType;
    private String prepayId;
    private String sign;
    private String extData;

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getExtData() {
        return extData;
    }

    /**
     * The unfinished order this prepay stands for, paid through WeChat.
     */
    public ShopOrder getOrder() {
        // The trade number fills both the order id and the trade id. The price is 0.0, the number
        // is 1, the gold count is 0 and the codes are empty. The sign and pay type stay here, and
        // only the prepay id is copied across.
        ShopOrder order = new ShopOrder(outTradeNo, pid, "weixinpay", 0.0, outTradeNo, 1, "", 0, "", "", "");
        order.setPrepayId(prepayId);
        return order;
    }
}

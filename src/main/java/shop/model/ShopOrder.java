/*
 * Holds one recharge order while it waits for payment confirmation. The constructor fixes every
 * field except the prepay id. The prepay id is set afterwards, as PrepayInfo.getOrder does for
 * WeChat payments, and stays null until then.
 */
package shop.model;

/**
 * 未完成的充值订单, kept until the payment is confirmed.
 */
public class ShopOrder {
    private String orderId;
    private String productId;
    /**
     * Name of the payment channel, such as the "weixinpay" that PrepayInfo.getOrder passes.
     */
    private String paymentType;
    /**
     * Boxed Double: the constructor accepts null, and getPrice then returns null.
     */
    private Double price;
    private String tradeId;
    private int number;
    private String payCode;
    private int goldNumber;
    private String vacCode;
    private String ctcPayCode;
    private String phoneImsi;
    /**
     * Not a constructor argument, so it is null until setPrepayId is called.
     */
    private String prepayId;

    /**
     * Takes the arguments in field order. The order id and trade id may be the same string, as
     * PrepayInfo.getOrder passes the trade number for both.
     */
    public ShopOrder(String orderId, String productId, String paymentType, Double price, String tradeId, int number,
                     String payCode, int goldNumber, String vacCode, String ctcPayCode, String phoneImsi) {
        this.orderId = orderId;
        this.productId = productId;
        this.paymentType = paymentType;
        this.price = price;
        this.tradeId = tradeId;
        this.number = number;
        this.payCode = payCode;
        this.goldNumber = goldNumber;
        this.vacCode = vacCode;
        this.ctcPayCode = ctcPayCode;
        this.phoneImsi = phoneImsi;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public Double getPrice() {
        return price;
    }

    public String getTradeId() {
        return tradeId;
    }

    public int getNumber() {
        return number;
    }

    public String getPayCode() {
        return payCode;
    }

    public int getGoldNumber() {
        return goldNumber;
    }

    public String getVacCode() {
        return vacCode;
    }

    public String getCtcPayCode() {
        return ctcPayCode;
    }

    public String getPhoneImsi() {
        return phoneImsi;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }
}

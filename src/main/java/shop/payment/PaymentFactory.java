/*
 * Lazily creates and caches one AlipayPayment and one WeixinPayment, returning the cached object
 * on every later call.
 */
package shop.payment;

public class PaymentFactory {

    private static PaymentMethod alipayInstance;
    private static PaymentMethod weixinInstance;

    public static PaymentMethod getAlipayPayment() {
        if (alipayInstance == null) {
            alipayInstance = new AlipayPayment();
        }
        return alipayInstance;
    }

    public static PaymentMethod getWeixinPayment() {
        // Constructing WeixinPayment fetches the WeChat API object, so that happens only on the
        // first call.
        if (weixinInstance == null) {
            weixinInstance = new WeixinPayment();
        }
        return weixinInstance;
    }
}

/*
 * Holds the payment keys for Alipay, WeChat pay and Huawei pay, as they arrive in the pay key
 * reply. OrderInfoBuilder reads the Alipay partner, seller and private key to build and sign
 * orders. The two WeChat values are read back under the names sign key and partner id.
 */
package shop.model;

/**
 * 支付密钥信息
 */
public class PayKeyInfo {
    private String alipayPartner;
    private String alipaySeller;
    /**
     * Base64 text of a PKCS#8 RSA private key. OrderInfoBuilder decodes it to sign orders, and
     * when it is null or malformed the signature comes out as an empty string.
     */
    private String alipayRsaPrivate;
    private String wxpayPartner;
    private String wxpayPartnerId;
    private String huaweiAppId;
    private String huaweiPayId;
    private String huaweiPrivateKey;
    private String huaweiPublicKey;

    public String getAlipayPartner() {
        return alipayPartner;
    }

    public void setAlipayPartner(String alipayPartner) {
        this.alipayPartner = alipayPartner;
    }

    public String getAlipaySeller() {
        return alipaySeller;
    }

    public void setAlipaySeller(String alipaySeller) {
        this.alipaySeller = alipaySeller;
    }

    public String getAlipayRsaPrivate() {
        return alipayRsaPrivate;
    }

    public void setAlipayRsaPrivate(String alipayRsaPrivate) {
        this.alipayRsaPrivate = alipayRsaPrivate;
    }

    /**
     * Returns the WeChat partner value under the name sign key.
     */
    public String getSignKey() {
        return wxpayPartner;
    }

    public void setWxpayPartner(String wxpayPartner) {
        this.wxpayPartner = wxpayPartner;
    }

    /**
     * Returns the WeChat partner id field.
     */
    public String getPartnerId() {
        return wxpayPartnerId;
    }

    public void setWxpayPartnerId(String wxpayPartnerId) {
        this.wxpayPartnerId = wxpayPartnerId;
    }

    public void setHuaweiAppId(String huaweiAppId) {
        this.huaweiAppId = huaweiAppId;
    }

    public void setHuaweiPayId(String huaweiPayId) {
        this.huaweiPayId = huaweiPayId;
    }

    public void setHuaweiPrivateKey(String huaweiPrivateKey) {
        this.huaweiPrivateKey = huaweiPrivateKey;
    }

    public void setHuaweiPublicKey(String huaweiPublicKey) {
        this.huaweiPublicKey = huaweiPublicKey;
    }
}

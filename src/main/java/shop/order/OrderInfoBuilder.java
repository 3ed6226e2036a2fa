/*
 * Builds the order string for an Alipay payment from a coin package, a trade number and the pay
 * keys. It signs the string with the RSA private key and appends the sign and sign_type
 * parameters. Each parameter is written as key="value" and joined with &. The signature covers
 * exactly the text before &sign, so no parameter may be added, reordered or requoted after
 * signing.
 */
package shop.order;

import android.util.Base64;

import common.ServerEnvironment;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Locale;

import shop.model.CoinInfo;
import shop.model.PayKeyInfo;

/**
 * 支付宝订单信息: the order string handed to Alipay, signed with the RSA key from getPayKey.
 */
public class OrderInfoBuilder {

    /**
     * coinInfo and keyInfo must not be null, or the first getter call throws NullPointerException.
     * A null title or description is written as the text "null".
     */
    public static String buildOrderInfo(int userId, CoinInfo coinInfo, String tradeNo, PayKeyInfo keyInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append("partner=\"").append(keyInfo.getAlipayPartner()).append("\"");
        builder.append("&seller_id=\"").append(keyInfo.getAlipaySeller()).append("\"");
        builder.append("&out_trade_no=\"").append(tradeNo).append("\"");
        builder.append("&subject=\"").append(coinInfo.getTitle()).append("\"");
        // Appends the user id to the description after a bar, so description "coins" for user 1024
        // gives body="coins|1024".
        builder.append("&body=\"").append(coinInfo.getDescript()).append("|").append(userId).append("\"");
        // Locale.US keeps a dot as the decimal separator, so a price of 6.5 is always "6.50" and
        // never "6,50" on devices with a comma locale.
        builder.append("&total_fee=\"").append(String.format(Locale.US, "%.2f", coinInfo.getPrice())).append("\"");
        builder.append("&notify_url=\"").append(ServerEnvironment.getPayNotifyUrl()).append("\"");
        builder.append("&service=\"mobile.securitypay.pay\"");
        builder.append("&payment_type=\"1\"");
        builder.append("&_input_charset=\"utf-8\"");
        String content = builder.toString();
        // Signs the unsigned content first, because the sign and sign_type parameters must not be
        // part of what is signed.
        String sign = sign(content, keyInfo.getAlipayRsaPrivate());
        return content + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
    }

    /**
     * SHA1withRSA over the content with a PKCS#8 key in Base64, URL-encoded. A missing or bad key
     * gives an empty signature, which Alipay rejects.
     */
    private static String sign(String content, String privateKey) {
        try {
            // Base64.DEFAULT accepts the key text with or without line breaks.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 signature on one line. URL-encoding then turns its +, / and
            // = characters into escapes, so they survive inside the quoted parameter.
            return URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

/*
 * Helper functions for payment requests: a Unix time in seconds, an upper-case MD5 signature over
 * key=value pairs, a random nonce, and lowercase hex MD5.
 */
package shop.payment;

import cn.velmeria.lmkit.utils.Combo2;

import java.security.MessageDigest;
import java.util.List;
import java.util.Random;

public class PayUtils {

    /**
     * Returns the current UTC timestamp in second.
     */
    public static long currentTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Signs parameters by key.
     */
    public static String signParams(List<Combo2<String, String>> parameters, String key) {
        // Builds k1=v1&k2=v2&key=KEY in list order, so the caller decides field order. For
        // example, [(a,1),(b,2)] with key K gives a=1&b=2&key=K before hashing.
        StringBuilder builder = new StringBuilder();
        for (Combo2<String, String> p : parameters) {
            builder.append(p.getV1());
            builder.append('=');
            builder.append(p.getV2());
            builder.append('&');
        }
        builder.append("key=");
        builder.append(key);

        // getBytes() uses the platform default charset, which affects the digest only for
        // non-ASCII values.
        return md5Hex(builder.toString().getBytes()).toUpperCase();
    }

    /**
     * Creates a random nonce string.
     */
    public static String createNonceStr() {
        StringBuilder builder = new StringBuilder();
        // Hashes a number from 0 to 9999, giving a 32-character hex string drawn from 10000
        // possible values.
        builder.append(new Random().nextInt(10000));
        return md5Hex(builder.toString().getBytes());
    }


    public static final String md5Hex(byte[] bytes) {
        String hexDigits = "0123456789abcdef";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            byte[] md5Bytes = digest.digest();
            int length = md5Bytes.length;
            char[] hexChars = new char[length * 2];
            int k = 0;
            for (byte b : md5Bytes) {
                // b >>> 4 sign-extends a negative byte first, but & 0xf keeps just the high
                // nibble; byte 0xAB yields 'a' then 'b'.
                hexChars[k++] = hexDigits.charAt(b >>> 4 & 0xf);
                hexChars[k++] = hexDigits.charAt(b & 0xf);
            }
            return new String(hexChars);
        } catch (Exception e) {
            return null;
        }
    }
}

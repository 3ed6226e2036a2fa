/*
 * Splits a result string on semicolons and keeps the text inside the braces of each known key.
 * Unknown parts are skipped, and empty input leaves all three fields null.
 */
package shop.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果: the result string has the form resultStatus={9000};memo={...};result={...}.
 */
public class PayResult {
    private String resultStatus;
    private String memo;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // A value holding a semicolon is cut: result={a;b} yields an empty result.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("memo")) {
                memo = getValue(part, "memo");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            }
        }
    }

    private static String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        // Takes the last closing brace, so braces inside a value stay: memo={a{b}} gives a{b}.
        int end = content.lastIndexOf("}");
        if (start < 0 || end < start + prefix.length()) {
            return "";
        }
        return content.substring(start + prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}

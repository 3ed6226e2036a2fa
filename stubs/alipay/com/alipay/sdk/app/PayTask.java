package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's payment task (the Alipay SDK and its service are not to be had here).
 * Nothing can be paid: pay answers at once with the failed status in Alipay's result form.
 */
public class PayTask {
    public static final String STATUS_FAILED = "4000";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={" + STATUS_FAILED + "};memo={Alipay is not available};result={}";
    }
}

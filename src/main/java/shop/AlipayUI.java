/*
 * Runs an Alipay payment for an order string supplied through start, and returns the SDK's result
 * status as this activity's result code. onCreate reads the extras and calls pay. pay runs the
 * blocking PayTask on a new thread and posts the raw result as message 1. handleMessage parses
 * that result, sets it as the activity result and finishes.
 */
package shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import cn.velmeria.common.torvedor.thread.Dispatcher;

import com.alipay.sdk.app.PayTask;
import com.torvedor.music.R;

import common.ui.BaseActivity;

import shop.alipay.PayResult;

public class AlipayUI extends BaseActivity {
    private String orderId;
    private double price;

    public static void start(Activity activity, String orderId, double price, String orderString, int requestCode) {
        Intent intent = new Intent(activity, AlipayUI.class);
        intent.putExtra("extra_order_id", orderId);
        intent.putExtra("extra_price", price);
        intent.putExtra("extra_order", orderString);
        // The caller gets the outcome in onActivityResult under requestCode, and the zero
        // animations make the switch invisible.
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0,0);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // The status string is parsed as an integer and passed unchanged to setResult as
                // the code the caller sees.
                int result = Integer.valueOf(resultStatus);
                setResult(result);
                finish();
                break;
            }
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_alipay);
        String orderString = getIntent().getStringExtra("extra_order");
        orderId = getIntent().getStringExtra("extra_order_id");
        price = getIntent().getDoubleExtra("extra_price", 0.00D);
        // An empty or missing order finishes without calling setResult, so the caller receives the
        // default RESULT_CANCELED.
        if (TextUtils.isEmpty(orderString)) {
            finish();
            return;
        }
        pay(orderString);
    }

    private void pay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(AlipayUI.this);
                String result = alipay.pay(orderInfo, true);
                // Posting through the activity's handler brings the result back from the worker
                // thread. The what value 1 matches the case in handleMessage.
                Message msg = getHandler().obtainMessage(1, result);
                msg.sendToTarget();
            }
        };
        Dispatcher.runOnNewThread(payRunnable);
    }
}

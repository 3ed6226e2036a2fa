/*
 * Runs a coin purchase through Alipay in two halves. pay() shows a waiting dialog and asks
 * PayKeyManager for a pay key. createOrder then asks the server for a trade number, builds the
 * order string with OrderInfoBuilder and opens AlipayUI with it. The outcome comes back later
 * through the static handleAlipayResult, which for status 9000 calls checkRechargeStatus to ask
 * the server for the order state. The trade number sits in the static tradeNo field so the static
 * second half can read what the instance's first half stored; starting another purchase overwrites
 * it.
 */
package shop.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import api.net.ApiResult;
import api.net.CompletionListener;
import api.net.PaymentApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.ui.BaseActivity;

import shop.AlipayUI;
import shop.manager.PayKeyManager;
import shop.model.CoinInfo;
import shop.model.PayKeyInfo;
import shop.order.OrderInfoBuilder;

public class AlipayPayment extends Handler implements PaymentMethod{

    private String logTag = "Alipay";

    /**
     * Written by createOrder's callback and read by checkRechargeStatus; being static, all
     * instances share it and it holds only the value written last.
     */
    private static String tradeNo;

    @Override
    public void pay(final BaseActivity activity, final CoinInfo coinInfo) {
        // Every callback path below dismisses this dialog: timeout, key error, and the order
        // reply.
        activity.showWaitingDialog(R.string.coin_order_creating);

        PayKeyManager.requestPayKey(new cn.velmeria.common.torvedor.base.model.Callback() {
            @Override
            public void onCallback(int id, int errCode, Object data) {
                onPayKeyReceived(id, errCode, (PayKeyInfo) data);
            }

            @Override
            public void onTimeout(int id) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissWaitingDialog();
                        showErrorDialog(activity, R.string.coin_buy_failed);
                    }
                });
            }

            private void onPayKeyReceived(int id, int errCode, PayKeyInfo info) {
                // Only errCode -1 is treated as a key failure; any other code goes on to order
                // creation with the received key.
                if (errCode != -1) {
                    createOrder(activity, coinInfo, info);
                } else {
                    activity.dismissWaitingDialog();
                    showErrorDialog(activity, R.string.coin_buy_failed);
                }
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        AppLogger.d("handleMessage msg.what= " + msg.what);
        switch (msg.what) {
        }
    }

    private void createOrder(final BaseActivity activity, final CoinInfo coinInfo, final PayKeyInfo info) {
        PaymentApi.createOrder(MasterManager.getMasterId(), 0, coinInfo.getProductId(), 1, 1, new CompletionListener<String>() {
            @Override
            public void onCompleted(ApiResult<String> result) {
                // Stored before switching threads, because checkRechargeStatus reads it from this
                // field once AlipayUI reports back.
                tradeNo = result.getData();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissWaitingDialog();

                        // A null or empty trade number leaves nothing to pay for, so the failure
                        // dialog replaces the Alipay screen.
                        if (TextUtils.isEmpty(tradeNo)) {
                            showErrorDialog(activity, R.string.coin_buy_failed);
                            return;
                        }

                        final String orderInfo = OrderInfoBuilder.buildOrderInfo(MasterManager.getMasterId(), coinInfo, tradeNo, info);
                        AppLogger.d(logTag, "支付宝订单：：" + orderInfo);
                        // Opens the Alipay screen with the trade number, price and built order
                        // string, passing the constant 1001 through unchanged.
                        AlipayUI.start(activity, tradeNo, coinInfo.getPrice(), orderInfo, 1001);
                    }
                });
            }
        });
    }

    /**
     * Shows a waiting dialog and asks the server for the state of the order in tradeNo. It then
     * maps the returned state, on the UI thread, to either a success toast or the failure dialog.
     */
    private static void checkRechargeStatus(final BaseActivity activity) {
        activity.showWaitingDialog(R.string.coin_recharging);
        activity.runOnUiThread(() -> {

            PaymentApi.checkOrderState(MasterManager.getMasterId(), 0, 1, tradeNo, (result) -> {
                int orderStatus = result.getData();
                activity.runOnUiThread(() ->
                {
                    activity.dismissWaitingDialog();
                    // These order states count as a successful payment
                    if (orderStatus == 3 || orderStatus == 4 || orderStatus == 5 || orderStatus == 7) {
                        AppUtils.showToast(R.string.payment_success);
                        // On success it also sends message 40090029 through MessageProxy and
                        // stores 0 with setHasFirstBuy.
                        MessageProxy.sendEmptyMessage(40090029);
                        UserSettings.setHasFirstBuy(0);
                    } else {
                        showErrorDialog(activity, R.string.coin_buy_failed);
                    }
                });

            });
        });
    }


    /**
     * Skips the dialog when the activity is no longer running, so a late network reply does not
     * try to show a dialog on a closed screen. The OK button has no click action.
     */
    private static void showErrorDialog(Activity activity, int msgId) {
        if (!ActivityHelper.isActivityRunning(activity)) {
            return;
        }

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(activity);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(msgId);
        builder.setPositiveButton(R.string.common_ok, null);
        builder.show();
    }

    /**
     * Maps the result status passed in to UI feedback. 9000 starts the server-side order check and
     * 6001 shows a cancel toast. 8000, 4000 and 6002 each show their own dialog, and any other
     * value shows coin_buy_failed. For example, 6002 shows coin_alipay_order_network_error.
     */
    public static void handleAlipayResult(final BaseActivity activity, int resultStatus) {
        switch (resultStatus) {
            case 9000:
                checkRechargeStatus(activity);
                break;
            case 8000: {
                showErrorDialog(activity, R.string.coin_alipay_order_processing);
                break;
            }
            case 4000: {
                showErrorDialog(activity, R.string.coin_alipay_order_failed);
                break;
            }
            case 6001:
                AppUtils.showToast(R.string.payment_cancel);
                break;
            case 6002:
                showErrorDialog(activity, R.string.coin_alipay_order_network_error);
                break;
            default:
                showErrorDialog(activity, R.string.coin_buy_failed);
                break;
        }
    }
}

/*
 * Runs a coin purchase through WeChat Pay. pay() first checks that the WeChat app is installed and
 * new enough. It then requests a pay key, asks the server for prepay data, and on the UI thread
 * hands that data to startPayment. startPayment saves the order locally on a background thread and
 * calls sendPayRequest, which builds a PayReq, signs it with PayUtils and sends it through wxApi.
 * wxApi is fetched in the constructor and shared by pay and sendPayRequest.
 */
package shop.payment;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import api.net.CompletionListener;
import api.net.PaymentApi;
import api.net.ApiResult;

import app.database.FunctionDatabase;
import app.db.tables.OrderTable;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.Combo2;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torvedor.music.R;
import com.torvedor.music.wxapi.WXApiProvider;

import common.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import shop.manager.PayKeyManager;
import shop.model.CoinInfo;
import shop.model.PayKeyInfo;
import shop.model.PrepayInfo;

public class WeixinPayment extends Handler implements PaymentMethod{

    private String logTag = "Weixinpay";
    private IWXAPI wxApi;
    /**
     * Price of the last purchase sent, set in startPayment; being static, all instances share it.
     */
    private static double amount;

    public WeixinPayment() {
        initWxApi();
    }

    /**
     * Replaces wxApi with the object WXApiProvider returns; pay and sendPayRequest use whichever
     * object was set last.
     */
    public void initWxApi() {
        wxApi = WXApiProvider.getPayApi();
    }

    @Override
    public void pay(final BaseActivity activity, final CoinInfo coinInfo) {
        // Both checks run before any dialog or network call, so a missing or too-old app ends with
        // a toast only; getWXAppSupportAPI must return at least 0x21020001.
        if(!wxApi.isWXAppInstalled()) {
            activity.showToast(R.string.share_toast_not_installed_wechat);
            return;
        }else if (wxApi.getWXAppSupportAPI() < 0x21020001) {
            activity.showToast(R.string.share_toast_wechat_unsupport);
            return;
        }
        // The no-timeout dialog stays up until a callback below dismisses it, and every path below
        // does.
        activity.showWaitingDialogWithoutTimeout(R.string.coin_order_creating);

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
                        activity.showToast(R.string.coin_weixin_order_parameter_failed);
                    }
                });
            }

            private void onPayKeyReceived(int id, int errCode, final PayKeyInfo info) {
                // As in the Alipay flow, only errCode -1 counts as a key failure.
                if (errCode != -1) {
                    PaymentApi.requestPrepay(MasterManager.getMasterId(), coinInfo.getProductId(), 1, new CompletionListener<PrepayInfo>() {
                        @Override
                        public void onCompleted(ApiResult<PrepayInfo> result) {
                            // A failed server result shows coin_weixin_order_failed. A successful
                            // one missing the prepay id or sign shows
                            // coin_weixin_order_parameter_failed instead.
                            if(result.isSuccess()) {
                                final PrepayInfo prepayInfo = result.getData();
                                Dispatcher.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.dismissWaitingDialog();
                                        // Both the prepay id and the signature must be non-empty
                                        // before a payment request is built.
                                        if(!TextUtils.isEmpty(prepayInfo.getPrepayId()) && !TextUtils.isEmpty(prepayInfo.getSign())) {
                                            startPayment(prepayInfo, coinInfo.getPrice(), info);
                                        } else {
                                            activity.showToast(R.string.coin_weixin_order_parameter_failed);
                                        }
                                    }
                                });
                            } else {
                                Dispatcher.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.dismissWaitingDialog();
                                        activity.showToast(R.string.coin_weixin_order_failed);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    activity.dismissWaitingDialog();
                    activity.showToast(R.string.coin_weixin_order_parameter_failed);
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

    /**
     * The save is queued on the common thread while the request is sent at once, so the local
     * order may not be written yet when WeChat opens.
     */
    private void startPayment(final PrepayInfo prepayInfo, double count, PayKeyInfo info) {
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                DatabaseManager.getDataTable(FunctionDatabase.class, OrderTable.class).saveOrder(prepayInfo.getOrder());
            }
        });
        amount = count;
        sendPayRequest(prepayInfo, info);
    }

    private void sendPayRequest(PrepayInfo prepayInfo, PayKeyInfo info) {
        PayReq req = new PayReq();
        req.appId = "YOUR_WX_APP_ID";
        req.partnerId = info.getPartnerId();
        req.prepayId = prepayInfo.getPrepayId();
        // The server's sign is embedded after 'Sign=', and this whole string is signed again below
        // under 'package'.
        req.packageValue = "Sign=" + prepayInfo.getSign();
        req.nonceStr = PayUtils.createNonceStr();
        req.timeStamp = String.valueOf(PayUtils.currentTimestamp());
        req.extData = prepayInfo.getExtData();

        // Pairs are added in alphabetical key order because signParams joins them exactly in list
        // order: appid, noncestr, package, partnerid, prepayid, timestamp.
        List<Combo2<String, String>> reqMap = new ArrayList<Combo2<String, String>>() {{
            add(new Combo2<>("appid", req.appId));
            add(new Combo2<>("noncestr", req.nonceStr));
            add(new Combo2<>("package", req.packageValue));
            add(new Combo2<>("partnerid", req.partnerId));
            add(new Combo2<>("prepayid", req.prepayId));
            add(new Combo2<>("timestamp", req.timeStamp));
        }};
        // The signature covers these six fields plus key=signKey from the pay key info, as
        // upper-case MD5 hex.
        req.sign = PayUtils.signParams(reqMap, info.getSignKey());

        AppLogger.d("sendWxReq req= " + req.toString());
        wxApi.sendReq(req);
    }

}

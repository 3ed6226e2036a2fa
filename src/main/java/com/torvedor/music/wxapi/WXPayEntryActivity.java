/*
 * Receives WeChat payment results through the shared pay API. A successful PayResp with non-empty
 * extData starts a trade-status query from the UI thread; its callback runs on the common thread,
 * deletes the local order row on success and posts message 40090021 when the state is 5. Cancel
 * and ERR_COMM failures show a toast. The activity finishes after every response, without waiting
 * for the query.
 */
package com.torvedor.music.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import api.net.ApiResult;
import api.net.CompletionListener;
import api.net.PaymentApi;

import app.database.FunctionDatabase;

import app.db.tables.OrderTable;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.db.DatabaseManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.torvedor.music.R;

import common.ui.BaseActivity;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private final String tag = "WXPayEntryActivity";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXApiProvider.getPayApi();
        // handleIntent parses the WeChat result in the intent and calls onReq or onResp on this
        // activity.
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent before it is handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		AppLogger.d(tag, "onReq(BaseReq req)--ConstantsAPI.COMMAND_PAY_BY_WX");
	}

	@Override
	public void onResp(BaseResp resp) {
		AppLogger.d(tag, "onPayFinish, errCode = " + resp.errCode);
		
		// Responses that are not pay responses of type PayResp skip all handling and only finish
		// the activity.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp instanceof PayResp) {
            final PayResp payResp = (PayResp) resp;
            AppLogger.d(tag, "prepayId:" + payResp.prepayId + "  returnKey:" + payResp.returnKey + "  extData:" + payResp.extData);

            // extData is passed to queryTradeStatus together with the master id. An empty extData,
            // or any non-OK code, goes to the failure branch instead.
            if (!TextUtils.isEmpty(payResp.extData) && resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PaymentApi.queryTradeStatus(MasterManager.getMasterId(), payResp.extData, new CompletionListener<Integer>() {
                            @Override
                            public void onCompleted(final ApiResult<Integer> result) {
                                // The query result is handled on Dispatcher's common thread, where
                                // the database call runs.
                                Dispatcher.runOnCommonThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppLogger.d(tag, "result.isSuccess()=" + result.isSuccess() + "state:" + result.getData());
                                        if (result.isSuccess()) {
                                            // The order row named by the result's extra string is
                                            // deleted whenever the query succeeds, whatever state
                                            // it reports.
                                            DatabaseManager.getDataTable(FunctionDatabase.class, OrderTable.class).deleteOrder((String) result.getExtra(), "weixinpay");
                                        }

                                        int state = result.getData();
                                        // Message 40090021 is sent only when the query succeeds
                                        // and the reported state equals 5.
                                        if (result.isSuccess() && state == 5) {
                                            MessageProxy.sendEmptyMessage(40090021);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            } else {
                // Cancel and a general error (ERR_COMM) show a toast. Any other failure closes silently.
                if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    showToast(R.string.payment_cancel);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {
                    // The payment_failed string is formatted with the error code, so it must
                    // contain one format placeholder.
                    showToast(String.format(getString(R.string.payment_failed), resp.errCode));
                }
            }
		}

		// Finishes right away for every response; a started trade query keeps running and reports
		// through its callback.
		finish();
	}

	@Override
	protected boolean handleMessage(Message message) {
		return true;
	}
}

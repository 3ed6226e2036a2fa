/*
 * Receives WeChat SDK callbacks: the intent from creation or from onNewIntent goes to the shared
 * entry API, which calls back onReq or onResp. Responses are routed by their transaction string
 * parsed as an integer: 10 drives WechatLoginHelper, while 6, 7 and 9654132 are posted through
 * MessageProxy with a result code. A show-message request turns its extInfo JSON into a torvedor
 * URI and opens Router, or opens a browser for code 4. Most paths finish the activity, and any
 * touch-down also closes it.
 */
package com.torvedor.music.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import booter.Router;

import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import common.ui.BaseActivity;

import login.auth.WechatLoginHelper;

import message.content.ActionData;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    private final String tag = "WXEntryActivity";
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWxApi();
    }

    private void initWxApi() {
        // handleIntent reads the WeChat data in the intent and calls this activity's onReq or
        // onResp.
        api = WXApiProvider.getEntryApi();
        if (getIntent() != null) {
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // api was set in onCreate, which runs before any new intent. setIntent is not called, so
        // getIntent keeps returning the first intent.
        if(intent != null) {
            api.handleIntent(intent, this);
        }
        AppLogger.d(tag, "onNewIntent#intent是否为空" + (intent == null));
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Only show-message requests lead to navigation; get-message requests are logged, and
        // other types are ignored.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                logMessage("onReq(BaseReq req)--ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX");
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                // The cast relies on the type constant; a show-message request carries a
                // ShowMessageFromWX.Req.
                ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) baseReq;
                handleShowMessage(showReq);

                logMessage("onReq(BaseReq req)--ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        logMessage("  onResp "+baseResp);

        final int transaction;

        try {
            // Integer.valueOf throws NumberFormatException for null or non-numeric text such as
            // "abc". That case is logged and the activity finishes.
            transaction = Integer.valueOf(baseResp.transaction);
            logMessage("transaction = " + transaction);
        } catch (NumberFormatException ignored) {
            logMessage(ignored.toString());
            finish();
            return;
        }

        // Transactions other than 10, 6, 7 and 9654132 fall to the default case and leave the
        // activity open.
        switch (transaction) {
            case 10: // 微信授权登录
                // Denied, cancelled, any other error code, and OK with a SendAuth.Resp finish here.
                // OK with another response type leaves the activity open and
                // WechatLoginHelper un-notified.
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        //授权失败
                        WechatLoginHelper.getInstance().notifyFailure();
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_OK:
                        if (baseResp instanceof SendAuth.Resp) {
                            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                            logMessage("token received      state::" + resp.state);
                            // The auth code from a successful SendAuth response goes to the login
                            // helper, which continues the sign-in.
                            WechatLoginHelper.getInstance().onAuthCode(resp.code);
                            finish();
                            return;
                        }
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        //用户取消的授权
                        WechatLoginHelper.getInstance().notifyCancel();
                        finish();
                        break;
                    default:
                        WechatLoginHelper.getInstance().notifyFailure();
                        finish();
                        break;
                }
                break;
            case 6:
            case 7:
            case 9654132:
                // The second argument encodes the outcome: 0 for ERR_OK, -1 for user cancel and -2
                // for any other error code. The parsed transaction and the raw response travel
                // with it.
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        MessageProxy.sendMessage(40040005, 0, transaction, baseResp);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        MessageProxy.sendMessage(40040005, -1, transaction, baseResp);
                        logMessage("BaseResp.ErrCode.ERR_USER_CANCEL  transaction::"+baseResp.transaction);
                        break;
                    default:
                        MessageProxy.sendMessage(40040005, -2, transaction, baseResp);
                        break;
                }
                // The activity finishes for all three transactions, whatever the outcome.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down anywhere closes the activity; the event is still passed on to super.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            finish();
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected boolean handleMessage(Message message) {
        // Returns true for every message without acting on it.
        return true;
    }

    private void logMessage(String msg) {
        AppLogger.d(tag, msg, false);
    }

    private void handleShowMessage(ShowMessageFromWX.Req req) {
        WXMediaMessage message = req.message;
        // The media object is cast without a check, so a show-message carrying any other media
        // type throws ClassCastException here.
        WXAppExtendObject extension = ((WXAppExtendObject) message.mediaObject);
        String extendsData = extension.extInfo;

        AppLogger.d(" extendsData " + extendsData);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("torvedor");
        builder.authority("www.app.example");

        // actionData stays null only when extInfo is empty. If JSON parsing fails, it stays a new
        // ActionData holding whatever fields were set before the error.
        ActionData actionData = null;
        if (!TextUtils.isEmpty(extendsData)) {
            try {
                actionData = new ActionData();
                JSONObject jsonObject = new JSONObject(extendsData);
                // Both keys are optional; a missing tid leaves ActionData's default code in place.
                if (jsonObject.has("tid")) { //动作ID
                    actionData.setCode(jsonObject.getInt("tid")) ;
                }
                if (jsonObject.has("addr")) { //动作地址
                    actionData.setAddress(jsonObject.getString("addr")) ;
                }
            } catch (Exception e) {
               e.printStackTrace() ;
            }
        }

        if (actionData != null) {
            switch (actionData.getCode()) {
                case 2: //邀请好友
                    builder.path("/invitefriend");
                    builder.appendQueryParameter("userid", actionData.getAddress());
                    break;

                case 3: //聊天室
                    builder.path("/joinchatroom");
                    builder.appendQueryParameter("roomid", actionData.getAddress());
                    break;

                case 4: //用浏览器打开地址
                    // Code 4 opens the address in a browser and returns without starting Router.
                    common.cache.BrowserLauncher.startBrowser(getContext(), actionData.getAddress()) ;
                    finish();
                    return;

                case 1: //活动
                    builder.path("/activity");
                    builder.appendQueryParameter("id", actionData.getAddress());
                    break;

                case 6: //加入群组
                    builder.path("/joingroup");
                    builder.appendQueryParameter("groupid", actionData.getAddress()) ;
                    break ;

                default: //默认跳转(分享)
                    // Unknown codes, like a null actionData, fall back to the plain /shareyuwan
                    // path without a query parameter.
                    builder.path("/shareyuwan");
                    break;
            }
        } else {
            builder.path("/shareyuwan");
        }
        AppLogger.d("  intent data  " + builder.toString());
        // Router receives the built URI as ACTION_VIEW data, and this activity closes once it is
        // started.
        Intent startIntent = new Intent(getContext(), Router.class);
        startIntent.setAction(Intent.ACTION_VIEW);
        startIntent.setData(builder.build());
        startActivity(startIntent);
        finish();
    }
}

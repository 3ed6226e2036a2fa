package login.auth;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.torvedor.music.wxapi.WXApiProvider;

/**
 * WeChat authorisation: asks the WeChat app for an auth code (the reply arrives through
 * WXEntryActivity). Without the WeChat app the login fails at once. Turning an auth code into an
 * open id needs WeChat's sign-in service, which is not part of this build, so a returned code
 * ends as a failure too.
 */
public class WechatLoginHelper {

    private static final WechatLoginHelper INSTANCE = new WechatLoginHelper();

    private LoginListener listener;

    public static WechatLoginHelper getInstance() {
        return INSTANCE;
    }

    public void login(LoginListener listener) {
        this.listener = listener;
        IWXAPI api = WXApiProvider.getEntryApi();
        if (api == null || !api.isWXAppInstalled()) {
            notifyFailure();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        if (!api.sendReq(req)) {
            notifyFailure();
        }
    }

    public void onAuthCode(String code) {
        notifyFailure();
    }

    public void notifyFailure() {
        LoginListener l = listener;
        listener = null;
        if (l != null) {
            l.onFailure();
        }
    }

    public void notifyCancel() {
        LoginListener l = listener;
        listener = null;
        if (l != null) {
            l.onCancel();
        }
    }
}

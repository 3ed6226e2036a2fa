/*
 * Turns the JSON bodies of account and login replies into calls on one shared LoginEvents
 * instance, a LoginResultHandler. Every handler takes the numeric result code and the raw body.
 * Those that need fields parse the body into a JSONObject and pass the result code on unchanged
 * beside the fields, while onSetPesInfo, onLogout, onSendAction and onQueryAccountEx never read
 * the body. A body that fails to parse prints a stack trace and produces no callback, so the login
 * handler never hears of that reply.
 */
package api.cpp.response;

import login.account.LoginEvents;
import login.account.LoginResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static handlers for the replies to the account requests (api.cpp.request2.AccountRequest) and
 * to the PES requests of SystemRequest that the login goes through. Each one reads its fields
 * with optX, so a missing key becomes 0 or "", and hands them to the login handler.
 */
public class AccountResponse {

    /**
     * Created once at class load and used by every handler in the class, so all account replies
     * reach this one instance.
     */
    private static LoginEvents sLoginEvents = new LoginResultHandler();

    /**
     * 注册
     */
    public static void onRegAccount(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            // onActiveAccount passes the same six values in the same order, so both replies are
            // read with the same keys. _pesIP goes through optLong, not optInt, so a value above
            // the int range is kept whole.
            sLoginEvents.onRegAccount(result, object.optInt("_userID"), object.optString("_loginAuthKey"),
                    object.optString("_pesAddr"), object.optLong("_pesIP"), object.optInt("_pesPort"));
        } catch (JSONException e) {
            // A malformed body ends here with a stack trace and no callback. Every parsing handler
            // below closes the same way.
            e.printStackTrace();
        }
    }

    /**
     * 激活
     */
    public static void onActiveAccount(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            sLoginEvents.onActiveAccount(result, object.optInt("_userID"), object.optString("_loginAuthKey"),
                    object.optString("_pesAddr"), object.optLong("_pesIP"), object.optInt("_pesPort"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushed with the version limits (the handler logs it as onGetLatestVersion).
     */
    public static void onGetLatestVersion(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            sLoginEvents.onGetLatestVersion(result, object.optInt("_versionLimit"), object.optInt("_latestClientVersion"),
                    object.optInt("_needWizard"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Once the PES info is set, the client logs in with the master's user id and auth key.
     */
    public static void onSetPesInfo(int result, String json) {
        // A non-zero result produces no callback at all, and the body is never parsed. On success
        // the handler is told with no arguments.
        if (result == 0) {
            sLoginEvents.onSetPesInfo();
        }
    }

    /**
     * 登陆
     */
    public static void onLogin(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Seven values reach the handler: the result, the flags, three version numbers, the
            // verify type and the session id. A missing _sessionID arrives as an empty string, not
            // null.
            sLoginEvents.onLogin(result, object.optInt("_loginFlags"), object.optInt("_serverVersion"),
                    object.optInt("_latestVersion"), object.optInt("_minVersion"), object.optInt("_verifyType"),
                    object.optString("_sessionID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登陆; WorkerBooter posts it locally with an empty body.
     */
    public static void onLogout(int result, String json) {
        // Routed to onKicked with only the result code. A body that is never parsed cannot fail,
        // so the empty locally posted body is harmless.
        sLoginEvents.onKicked(result);
    }

    /**
     * 上报行为
     */
    public static void onSendAction(int result, String json) {
        // Only the result code is forwarded; the body is ignored.
        sLoginEvents.onSendAction(result);
    }

    /**
     * 获取帐号信息
     */
    public static void onQueryAccountEx(int result, String json) {
        // Only the result code is forwarded; the body is ignored.
        sLoginEvents.onQueryAccountEx(result);
    }

    /**
     * 获取账号ID
     */
    public static void onQueryUserIDByAccount(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            sLoginEvents.onQueryUserIDByAccount(result, object.optString("_account"), object.optInt("_accountType"),
                    object.optInt("_userID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onCheckAccountID(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Only _isBind equal to 1 means bound. A value of 0, a missing key or any other
            // number, such as 2, all give false.
            sLoginEvents.onCheckAccountID(result, object.optString("_account"), object.optInt("_accountType"),
                    object.optInt("_isBind") == 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查密码
     */
    public static void onCheckPwd(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            sLoginEvents.onCheckPwd(result, object.optString("_account"), object.optInt("_accountType"),
                    object.optString("_pwd"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求验证码; the reply carries the request type and, for a picture code, its text.
     */
    public static void onRequestVerifyCode(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            // The argument order here is phone, request type, code, while onCheckVerifyCode passes
            // phone, code, request type. A change to either handler signature has to keep the two
            // orders apart.
            sLoginEvents.onRequestVerifyCode(result, object.optString("_phoneNum"), object.optInt("_requestType"),
                    object.optString("_verifyCode"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onCheckVerifyCode(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            sLoginEvents.onCheckVerifyCode(result, object.optString("_phoneNum"), object.optString("_verifyCode"),
                    object.optInt("_requestType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新密码
     */
    public static void onSetPasswd(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            sLoginEvents.onSetPasswd(result, object.optInt("_userID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 忘记密码
     */
    public static void onForgetPasswd(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            sLoginEvents.onForgetPasswd(result, object.optString("_phoneNum"), object.optString("_verifyCode"),
                    object.optString("_newPasswd"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定手机号码
     */
    public static void onBindPhone(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            sLoginEvents.onBindPhone(result, object.optInt("_userID"), object.optString("_bindPhone"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 确定绑定手机号码
     */
    public static void onConfirmBindPhone(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            sLoginEvents.onConfirmBindPhone(result, object.optInt("_userID"), object.optString("_bindPhone"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否设置了密码; without an answer the state stays unknown (-1).
     */
    public static void onHasPasswd(int result, String json) {
        try {
            JSONObject object = new JSONObject(json);
            // The account and type arguments are fixed at null and 0 because the reply is not read
            // for them. For example, a body of {} gives onHasPasswd(result, null, 0, -1).
            sLoginEvents.onHasPasswd(result, null, 0, object.optInt("_hasPasswd", -1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

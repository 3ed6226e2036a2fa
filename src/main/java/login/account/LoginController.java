/*
 * Runs one login attempt on behalf of a BaseActivity and turns its asynchronous replies into UI
 * feedback. There are three authorization entry points (startSmsLogin, startAccountLogin,
 * startQuickLogin) and one account/password entry point (loginWithAccount). Each registers a
 * single Handler for five MessageProxy codes before starting work whose outcome arrives later as
 * messages. On the authorization paths, a LoginCallback saves the returned openId and queries it
 * through AccountRequest. The 40010004 reply then picks LoginManager.login or loginInBackground,
 * and replies on 40020001 or 40020003 end the attempt. Shared fields (loginType, pendingAccount,
 * pendingPassword, the helpers) are reset by unregisterMessageHandlers on each ending path.
 */
package login.account;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import api.cpp.request2.AccountRequest;
import api.net.ApiResult;
import api.net.CommonWebApi;
import api.net.CompletionListener;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.widget.WaitingDialog;

import home.FrameworkUI;

import login.RegisterUI;
import login.auth.LoginListener;
import login.auth.QqLoginHelper;
import login.auth.UserHolder;
import login.auth.WechatLoginHelper;
import login.auth.WeiboLoginHelper;

public class LoginController {

    /**
     * Codes the handler is registered for; both registerMessageHandlers and
     * unregisterMessageHandlers loop over this one array, so every code that gets registered is
     * also unregistered, and the handler's switch has a case for each of the five.
     */
    private int[] handledMessageCodes = new int[] {
            40010004,
            40010003,
            40020003,
            40040001,
            40020001
    };

    /**
     * Set to the openId in LoginCallback.onSuccess and passed as the first argument to
     * LoginManager in the 40010004 case; set to null when a 40020003 reply carries a nonzero
     * result.
     */
    private String pendingAccount; // 等待登录的用户账号
    /**
     * Both assignments in loginWithAccount store the account string, not the password;
     * parseChinaPhone reads it to decide which not-registered prompt to show.
     */
    private String pendingPassword; // 用户输入的登录账号
    /**
     * Set to null by releaseActivity after a successful login; most later uses check for null
     * first, so late messages show nothing.
     */
    private BaseActivity activity;
    /**
     * 1, 2 or 3 depending on the start method, overwritten by LoginCallback on success, and reset
     * to -1 by unregisterMessageHandlers; only the 40010004 case reads it.
     */
    private int loginType;
    /**
     * Kept only so forwardSmsActivityResult can reach it; set to null when the attempt ends.
     */
    private QqLoginHelper smsLoginHelper;
    /**
     * Kept only so forwardAccountActivityResult can reach it; set to null when the attempt ends.
     */
    private WeiboLoginHelper accountLoginHelper;

    public LoginController(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * canStartLogin always returns true, so this always proceeds. The handler is registered before
     * the helper starts so that an early reply is not missed, and the tag sent is 2, the same as
     * loginType.
     */
    public void startSmsLogin() {
        if (!canStartLogin()) {
            return;
        }

        loginType = 2;
        registerMessageHandlers();

        smsLoginHelper = new QqLoginHelper(activity);
        smsLoginHelper.login(new LoginCallback(2));
        markLoginTag(2);
    }

    /**
     * The helper is created only when activity is non-null, but loginType and handler registration
     * happen either way.
     */
    public void startAccountLogin() {
        if (!canStartLogin()) {
            return;
        }

        loginType = 3;
        registerMessageHandlers();

        if (activity != null) {
            accountLoginHelper = new WeiboLoginHelper(activity);
            accountLoginHelper.login(new LoginCallback(3));
            markLoginTag(3);
        }
    }

    /**
     * Uses the shared WechatLoginHelper instance, so no activity is passed in; type and tag are
     * both 1.
     */
    public void startQuickLogin() {
        if (!canStartLogin()) {
            return;
        }

        loginType = 1;
        registerMessageHandlers();
        WechatLoginHelper.getInstance().login(new LoginCallback(1));
        markLoginTag(1);
    }

    /**
     * The host activity must call this from its onActivityResult; once the attempt has ended the
     * helper is null and the call does nothing.
     */
    public void forwardAccountActivityResult(int requestCode, int resultCode, Intent data) {
        if (accountLoginHelper != null) {
            accountLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Same contract as forwardAccountActivityResult, for the QqLoginHelper started by
     * startSmsLogin.
     */
    public void forwardSmsActivityResult(int requestCode, int resultCode, Intent data) {
        if (smsLoginHelper != null) {
            smsLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The request is not awaited and its result is only logged, so a failed tag update never
     * affects the login.
     */
    private void markLoginTag(final int tag){
        CommonWebApi.updateUserTag(tag, new CompletionListener<Integer>() {
            @Override
            public void onCompleted(ApiResult<Integer> apiResult) {
                AppLogger.d("markLoginTag tag="+tag+" result="+apiResult.isSuccess());
            }
        });
    }

    /**
     * 授权登录回调
     */
    private class LoginCallback implements LoginListener {
        /**
         * Shadows the outer field; it is copied into LoginController.loginType on success, so the
         * 40010004 reply uses the type this callback was created for.
         */
        private int loginType;

        public LoginCallback(int loginType) {
            this.loginType = loginType;
        }

        @Override
        public void onSuccess(String openId) {
            // pendingAccount is stored before the query is sent, because the 40010004 case reads
            // it when the reply arrives.
            pendingAccount = openId;
            LoginController.this.loginType = loginType;
            AccountRequest.queryAccountEx(pendingAccount, loginType);
            Dispatcher.runOnUiThread(this::showTimeoutDialog);
        }

        /**
         * The dialog is shown through Dispatcher.runOnUiThread, and nothing is shown once activity
         * has been released.
         */
        private void showTimeoutDialog(){
            if(activity == null){
                return;
            }

            // After 15000 ms the toast depends on connectivity: connected shows the poor-network
            // text, disconnected shows the unavailable text.
            activity.showWaitingDialog(R.string.login_tips, 15000, new WaitingDialog.OnTimeoutListener() {
                @Override
                public void onTimeout() {
                    if (NetworkHelper.isConnected(activity)) {
                        activity.showToast(R.string.common_network_poor);
                    } else {
                        activity.showToast(R.string.common_network_unavailable);
                    }

                    // 超时后用户仍未在线则手动注销该用户
                    if (MasterManager.getMaster() != null && MasterManager.getMaster().getUserId() != 0 && !MasterManager.isUserOnline()) {
                        // Runs only when a master exists with a nonzero user id and MasterManager
                        // reports the user offline.
                        LoginManager.logout();
                    }
                }
            });
        }

        /**
         * Cancel only unregisters; no waiting dialog exists yet on this path, because
         * showTimeoutDialog runs only from onSuccess.
         */
        @Override
        public void onCancel() {
            unregisterMessageHandlers();
        }

        /**
         * Unregisters at once, then dismisses the dialog and shows the auth-failed toast on the
         * activity's UI thread.
         */
        @Override
        public void onFailure() {
            unregisterMessageHandlers();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.dismissWaitingDialog();
                        activity.showToast(R.string.login_auth_failed);
                    }
                });
            }
        }
    }

    /**
     * 账号登录
     *
     * @param mode     登录类型
     */
    public void loginWithAccount(String account, String password, int mode, boolean isPwdPlainText) {

        // Assigned before any check, so even a call rejected below replaces the stored account.
        this.pendingPassword = account;
        if (activity == null) {
            return;
        }
        if (activity.showNetworkUnavailableIfNeed()) {
            return;
        }

        // Both-empty and account-empty show the same toast; the password-only message appears only
        // when the account is present.
        if (TextUtils.isEmpty(account) && TextUtils.isEmpty(password)) {
            activity.showToast(R.string.login_please_input_account_or_pwd);
            return;
        }

        if (TextUtils.isEmpty(account)) {
            activity.showToast(R.string.login_please_input_account_or_pwd);
            return;
        }

        if (TextUtils.isEmpty(password)) {
            activity.showToast(R.string.login_please_input_pwd);
            return;
        }

        // 本地初步检验密码长度
        if (isPwdPlainText && (password.length() < 6 || password.length() > 20)) {
            // The length check applies only to plain-text passwords and is inclusive: 6 to 20
            // characters pass, so 5 fails and 20 passes.
            activity.showToast(R.string.login_incorrect_pwd);
            MessageProxy.sendMessage(40020003, 1020011);// 手动添加一个失败回调
            return;
        }

        // Registered before loginInBackground so that the 40020001 or 40020003 reply reaches
        // messageHandler.
        registerMessageHandlers();
        // Unlike LoginCallback's timeout, this one only shows a toast and never logs the user out.
        activity.showWaitingDialog(R.string.login_tips, 15000, new WaitingDialog.OnTimeoutListener() {
            @Override
            public void onTimeout() {
                if (NetworkHelper.isConnected(activity)) {
                    activity.showToast(R.string.common_network_poor);
                } else {
                    activity.showToast(R.string.common_network_unavailable);
                }
            }
        });

        UserHolder.setUser(null);// 清除上一次登录残留的用户

        pendingPassword = account;
        // Only mode 4 is passed through as 4; any other mode, such as 3 or 0, is sent as 5.
        if (mode == 4) {
            LoginManager.loginInBackground(account, 4, password, isPwdPlainText);
        } else {
            LoginManager.loginInBackground(account, 5, password, isPwdPlainText);
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * controller, so every case runs on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A zero arg1 falls through to break with no effect. A nonzero arg1 clears the
                // user, dismisses the dialog and unregisters before picking a prompt.
                case 40010003:
                    int result = msg.arg1;
                    if (result != 0) {
                        UserHolder.setUser(null);

                        if (activity != null) {
                            activity.dismissWaitingDialog();
                        }
                        unregisterMessageHandlers();

                        if (result == 1020033) {
                            // 账号注册次数达到上限
                            if (AppUtils.getCurrentActivity() == activity) {
                                DialogUtil.showPromptDialog(
                                        activity,
                                        activity.getString(R.string.common_prompt),
                                        activity.getString(R.string.reg_account_times_limit),
                                        activity.getString(R.string.common_got_it));
                            }
                        } else if (result == 1020028) {
                            // msg.obj is used as the text only when it is a non-empty string; a
                            // null or empty obj falls back to the default resource.
                            String desc = activity.getString(R.string.login_kick_off_forbid);
                            if (msg.obj != null) {
                                desc = (String) msg.obj;
                                if (TextUtils.isEmpty(desc)) {
                                    desc = activity.getString(R.string.login_kick_off_forbid);
                                }
                            }
                            DialogUtil.showPromptDialog(
                                    activity,
                                    activity.getString(R.string.common_prompt),
                                    desc,
                                    activity.getString(R.string.common_got_it));
                        } else {
                            activity.showToast(R.string.login_auth_failed);
                        }
                    }

                    break;
                // The third argument is the phone number of the held user for loginType 1, and
                // pendingAccount otherwise. Result 0 calls login with false and ""; 1020009 and
                // 1020040 both call loginInBackground; any other value ends the attempt.
                case 40010004:
                    int queryResult = msg.arg1;
                    String account = pendingAccount;
                    if (loginType == 1 && UserHolder.getUser() != null) {
                        account = UserHolder.getUser().getPhoneNumber();
                    }
                    if (queryResult == 0) {
                        LoginManager.login(pendingAccount, loginType, account, false, "");
                    } else if (queryResult == 1020009) {
                        LoginManager.loginInBackground(pendingAccount, loginType, account, false);
                    } else if (queryResult == 1020040) {
                        LoginManager.loginInBackground(pendingAccount, loginType, account, false);
                    } else {
                        if (activity != null) {
                            activity.dismissWaitingDialog();
                            activity.showToast(R.string.login_auth_failed);
                        }
                        unregisterMessageHandlers();
                    }
                    break;
                // Any message with this code ends the attempt as an auth failure; arg1 is not
                // read.
                case 40040001: {
                    if (activity != null) {
                        activity.dismissWaitingDialog();
                        activity.showToast(R.string.login_auth_failed);
                    }
                    unregisterMessageHandlers();
                    break;
                }
                // The log line is written even when activity is null; the rest runs only with an
                // activity.
                case 40020001: {
                    int loginResult = msg.arg1;
                    AppLogger.d("recv LOGIN_RESULT, result:" + loginResult);

                    if (activity != null) {
                        activity.dismissWaitingDialog();

                        // Result 0 with a nonzero user id opens FrameworkUI, finishes the activity
                        // and releases it. With user id 0 the handler stays registered and nothing
                        // else happens.
                        if (loginResult == 0) {
                            if (MasterManager.getMaster().getUserId() != 0) {
                                activity.startActivity(new Intent(activity, FrameworkUI.class));
                                activity.finish();
                                releaseActivity();
                            }
                        } else if (loginResult == 1020010) {
                            activity.showToast(R.string.login_account_not_exist);
                            unregisterMessageHandlers();
                        } else if (loginResult == 1020054) {
                            activity.showToast(R.string.login_user_has_no_power);
                            unregisterMessageHandlers();
                        } else {
                            activity.showToast(R.string.login_failed);
                            UserHolder.setUser(null);
                            unregisterMessageHandlers();
                        }
                    }
                    break;
                }
                // The prompt text is prepared before the switch, using the application context for
                // the default and activity for the empty-string fallback. A zero arg1 does
                // nothing.
                case 40020003: {
                    int loginActivityResult = msg.arg1;
                    String userDefaultKickOffDesc = AppUtils.getContext().getString(R.string.login_kick_off_forbid);
                    if (msg.obj != null) {
                        userDefaultKickOffDesc = (String) msg.obj;
                        if (TextUtils.isEmpty(userDefaultKickOffDesc)) {
                            userDefaultKickOffDesc = activity.getString(R.string.login_kick_off_forbid);
                        }
                    }
                    if (loginActivityResult != 0) {
                        switch (loginActivityResult) {
                            case 1020010:
                                // 用户名或手机号不存在
                                if (activity != null) {
                                    activity.dismissWaitingDialog();
                                }
                                // A leading "+" in the stored account leads to the registration
                                // dialog; any other account gets the not-exist toast.
                                Pair<Boolean, String> phonePair = parseChinaPhone();
                                if (phonePair.first) {
                                    showPhoneNotRegisteredDialog(phonePair.second);
                                } else {
                                    if (activity != null) {
                                        activity.showToast(R.string.login_account_not_exist);
                                    }
                                }
                                break;
                            case 1020011:
                                // 密码错误
                                if (activity != null) {
                                    activity.dismissWaitingDialog();
                                    activity.showToast(R.string.login_incorrect_pwd);
                                }
                                // The account passed here comes from
                                // LoginManager.getPendingAccount, not from this controller's
                                // fields.
                                LoginManager.updateAccount(LoginManager.getPendingAccount());
                                break;
                            case 1020020:
                                if (activity != null) {
                                    activity.dismissWaitingDialog();
                                    activity.showToast(R.string.login_user_pwd_reset_timeout);
                                }
                                break;
                            // This case and 1020061 show a toast without dismissing the waiting
                            // dialog; 1020058 only dismisses it.
                            case 1020027:
                                // 验证超时
                                if (activity != null) {
                                    activity.showToast(R.string.login_verify_timeout);
                                }
                                break;
                            case 1020028:
                                if (activity != null) {
                                    activity.dismissWaitingDialog();
                                    DialogUtil.showPromptDialog(
                                            activity,
                                            activity.getString(R.string.common_prompt),
                                            userDefaultKickOffDesc,
                                            activity.getString(R.string.common_got_it));
                                }
                                break;
                            case 1020058:
                                if (activity != null) {
                                    activity.dismissWaitingDialog();
                                }
                                break;
                            case 1020059:
                                if (activity != null) {
                                    activity.dismissWaitingDialog();
                                    activity.showToast(R.string.login_user_password_not_set);
                                }
                                break;
                            case 1020061:
                                if (activity != null) {
                                    activity.showToast(R.string.login_verify_too_times);
                                }
                                break;
                            case 1020062:
                                if (activity != null) {
                                    activity.dismissWaitingDialog();
                                    activity.showToast(R.string.login_ip_frozened);
                                }
                                break;
                            default:
                                if (activity != null) {
                                    activity.dismissWaitingDialog();
                                    activity.showToast(R.string.login_failed);
                                }
                                break;
                        }

                        // Runs after every nonzero result, whichever case matched, and clears both
                        // pending fields so the next attempt starts empty.
                        unregisterMessageHandlers();
                        pendingPassword = null;
                        pendingAccount = null;
                    }

                    break;
                }
            }
        }
    };

    private void registerMessageHandlers() {
        for (int code : handledMessageCodes) {
            MessageProxy.register(code, messageHandler);
        }
    }

    /**
     * Besides unregistering, this clears both helpers and sets loginType to -1, so each ending
     * path also resets the attempt state.
     */
    private void unregisterMessageHandlers() {
        for (int code : handledMessageCodes) {
            MessageProxy.unregister(code, messageHandler);
        }

        smsLoginHelper = null;
        accountLoginHelper = null;
        loginType = -1;
    }

    /**
     * Unregisters first, then drops the activity; later null checks make any stray message a
     * no-op.
     */
    private void releaseActivity() {
        unregisterMessageHandlers();
        activity = null;
    }

    /**
     * Trace: "+8612345678901" gives (true, "12345678901"); "+86123" gives (true, ""); "+44…" gives
     * (true, ""); an account without "+" gives (false, ""). replace removes every "+86" in the
     * string, not only the prefix.
     */
    private Pair<Boolean, String> parseChinaPhone() {
        boolean isChinaPhone = false;
        String password = "";
        if (pendingPassword != null && pendingPassword.startsWith("+")) {
            isChinaPhone = true;
            if (pendingPassword.startsWith("+86")) {
                password = pendingPassword.replace("+86", "");
                if (!(password.length() == 11 && TextUtils.isDigitsOnly(password))) {
                    password = "";
                }
            }
        }
        return Pair.create(isChinaPhone, password);
    }

    public void dispose() {
    }

    /**
     * Always true, so every start method proceeds to register and start its helper.
     */
    private boolean canStartLogin() {
        return true;
    }

    /**
     * The positive button opens RegisterUI with "+86" and the given digits, which may be empty.
     * The negative button only dismisses, and touching outside also closes the dialog.
     */
    private void showPhoneNotRegisteredDialog(final String password) {
        AlertDialogEx.Builder dialogBuilder = new AlertDialogEx.Builder(activity);
        dialogBuilder.setMessage(activity.getString(R.string.register_phone_not));
        dialogBuilder.setCanceledOnTouchOutside(true);
        dialogBuilder.setPositiveButton(activity.getString(R.string.register),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RegisterUI.startWithPhone(activity, "+86", password);
                    }
                });
        dialogBuilder.setNegativeButton(activity.getString(R.string.chat_room_user_dialog_none),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder.create().show();
    }

}

/*
 * Uses the password entry flow of EditPasswordUI to set the account password. The title and
 * failure message come from the intent, and onInitData subscribes to 40010008. On confirmation a
 * waiting dialog opens for up to 15 seconds and the password is sent as an MD5 hash. A nonzero
 * reply closes the dialog and shows the failure text; zero clears the need-set-password flag and
 * finishes. All other messages go to the superclass.
 */
package profile;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import api.cpp.request2.AccountRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.utils.MD5Util;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.ui.HeaderMode;

import login.account.LoginManager;

public class SetPasswordUI extends EditPasswordUI {

    public String title;
    /**
     * Keeps this default until onPreInitView runs, and again when the intent has no key_id extra.
     */
    public int failMessageRes = R.string.reg_find_pwd_failed;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40010008:
                int result = msg.arg1;
                AppLogger.d("recv REG_SET_PASSWORD_RESULT, result:" + result);
                if (result != 0) {
                    dismissWaitingDialog();
                    showToast(failMessageRes);
                } else {
                    // The extra success toast appears only when the login manager has a restart
                    // pending; the screen finishes either way.
                    if (LoginManager.isPendingRestart()) {
                        AppUtils.showToast(R.string.profile_bind_mobile_success);
                    }

                    UserSettings.setNeedSetPwd(false);
                    finish();
                }
                // Returning true marks 40010008 as consumed, so the superclass never sees it.
                return true;
            default:
                return super.handleMessage(msg);
        }
    }

    public static void start(Context context, String title, int failMessageRes) {
        Intent intent = new Intent(context, SetPasswordUI.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_id", failMessageRes);
        context.startActivity(intent);
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
        title = getIntent().getStringExtra("key_title");
        // The same default is used here so a launch without the extra still has a valid failure
        // message.
        failMessageRes = getIntent().getIntExtra("key_id", R.string.reg_find_pwd_failed);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        registerMessages(40010008);
    }

    @Override
    protected void setupViews() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(title);
    }

    @Override
    public void onPasswordConfirmed(String password) {
        showWaitingDialog(R.string.reg_find_pwd_setting, 15000);
        // Only the MD5 hash of the entered password goes into the request; the plain text is not
        // passed on.
        AccountRequest.setPasswd(MasterManager.getMasterId(), "", MD5Util.getMD5(password));
    }
}

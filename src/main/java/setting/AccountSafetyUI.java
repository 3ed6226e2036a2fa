/*
 * Account security screen showing the user id, a login account type icon, a masked bound phone
 * number, and an entry to set or change the password. The password row's text depends on
 * passwordState, which is read from UserSettings on each resume and updated by messages. A state
 * of -1 triggers AccountRequest.hasPasswd(), and message 40010010 later sets the state from its
 * arg1. A tap on the bind row opens phone modification or binding. A tap on the password row, in
 * tools mode with a network, leads to binding, setting a password, or phone verification before a
 * change.
 */
package setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import api.cpp.request2.AccountRequest;

import booter.WorkerBooter;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import login.BindMobileUI;
import login.VerifyMobileUI;
import login.account.LoginManager;
import login.token.AccessTokenInfo;

import profile.ModifyAccountInfoUI;
import profile.SetPasswordUI;

/**
 * 账户安全
 */
public class AccountSafetyUI extends BaseActivity implements View.OnClickListener {
    private ImageView accountTypeIcon;      //账号类型图标
    private TextView userIdText;            //用户id
    private TextView accountTitleText;
    private TextView bindPhoneText;         //绑定手机号码
    private TextView modifyPasswordText;    //修改登陆密码

    /**
     * 0 shows the set-password text and any other value shows the modify text. A -1 read from
     * UserSettings also starts a request in onResume.
     */
    private int passwordState;
    private int[] messageIds = {
            40010007,
            40030016,
            40010010,
            40010008,
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40030016:
                updateAccountType();
                updatePhoneText();
                break;
            case 40010007:
                updatePhoneText();
                break;
            case 40010010:
                // Takes the state directly from arg1, whereas 40010008 reads it again from
                // UserSettings.
                passwordState = msg.arg1;
                updatePasswordText();
                break;
            case 40010008:
                passwordState = UserSettings.getHasPassword();
                updatePasswordText();
                break;
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_account_safety);
    }


    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleView().setText(R.string.setting_accompany_safety);
        this.accountTypeIcon = (ImageView) findViewById(R.id.user_login_accountType_icon);
        this.userIdText = (TextView) findViewById(R.id.user_id);
        this.accountTitleText = (TextView) findViewById(R.id.text_account_title);
        this.bindPhoneText = (TextView) findViewById(R.id.text_account);
        findViewById(R.id.layout_bind_account).setOnClickListener(this);
        this.modifyPasswordText = (TextView) findViewById(R.id.text_modify_password);
        findViewById(R.id.layout_modify_password).setOnClickListener(this);
        accountTitleText.setText(getString(R.string.profile_bind_account));
        // Registered after the views are bound, because every handler writes to those views.
        registerMessages(messageIds);
    }

    private void updatePasswordText() {
        if (passwordState == 0) {
            modifyPasswordText.setText(R.string.profile_set_password);
        } else {
            modifyPasswordText.setText(R.string.profile_modify_password);
        }
    }

    @Override
    protected void onPreInitView() {
        super.onPreInitView();
    }

    @Override
    protected void onInitData() {
        updateAccountType();
        updatePhoneText();
    }

    @Override
    protected void onResume() {
        super.onResume();
        passwordState = UserSettings.getHasPassword();
        // While the state is -1 the modify text shows, since it is not 0, until a message updates
        // the state.
        if (passwordState == -1) {
            AccountRequest.hasPasswd();
        }
        updatePasswordText();
    }

    private void updateAccountType() {
        // Assumes a non-null master, unlike updatePhoneText. Account types 1 to 3 each get an
        // icon, and any other type clears the icon with resource 0.
        Master master = MasterManager.getMaster();
        userIdText.setText(String.valueOf(master.getUserId()));
        switch (master.getAccountType()) {
            case 1:
                accountTypeIcon.setImageResource(R.drawable.icon_user_login_account_type_wechat);
                break;
            case 2:
                accountTypeIcon.setImageResource(R.drawable.icon_user_login_account_type_qq);
                break;
            case 3:
                accountTypeIcon.setImageResource(R.drawable.icon_user_login_account_type_weibo);
                break;
            default:
                accountTypeIcon.setImageResource(0);
                break;
        }
    }

    private void updatePhoneText() {
        Master master = MasterManager.getMaster();
        // A null master or a null or empty phone shows the unbound text.
        if (master == null || master.getBindPhone() == null || master.getBindPhone().length() <= 0) {
            bindPhoneText.setText(getString(R.string.profile_unbind_account));
        } else {
            AppLogger.d("master.getBindPhone()================" + master.getBindPhone());
            bindPhoneText.setText(maskPhone(master.getBindPhone()));
        }
    }

    /**
     * Keeps the first 6 characters and everything from index 12 of a +86 number, or the first 3
     * and everything from index 8 otherwise, with six asterisks between. Example: 13812345678
     * becomes 138******678, and +8613812345678 becomes +86138******78. Strings shorter than 12
     * characters (with the prefix) or 8 characters (without it) make substring throw.
     */
    public static String maskPhone(String phone) {
        if (phone.startsWith("+86")) {
            return phone.substring(0, 6) + "******" + phone.substring(12);
        } else {
            return phone.substring(0, 3) + "******" + phone.substring(8);
        }
    }

    @Override
    public void onClick(View view) {
        Master master = MasterManager.getMaster();
        switch (view.getId()) {
            case R.id.layout_bind_account:
                if (!TextUtils.isEmpty(master.getBindPhone())) {
                    ModifyAccountInfoUI.start(this);
                } else {
                    BindMobileUI.start(AccountSafetyUI.this);
                }
                break;

            case R.id.layout_modify_password:
                // Outside tools mode, or without a network, the same network-error toast is shown.
                if (WorkerBooter.isToolsMode() && NetworkHelper.isConnected(this)) {
                    //未绑定手机，提示绑定手机
                    if (TextUtils.isEmpty(master.getBindPhone())) {
                        showBindPhoneDialog();
                        return;
                    }
                    //未设置过密码，设置密码
                    if (passwordState == 0) {
                        SetPasswordUI.start(getContext(), getString(R.string.profile_set_password), R.string.reg_find_pwd_failed);
                    } else {//修改密码
                        // The code is requested before the verification screen opens, and only
                        // when there is no token info or its expiry is not positive.
                        requestVerifyCode();
                        VerifyMobileUI.start(this, MasterManager.getMaster().getBindPhone(), 252);
                    }
                } else {
                    showToast(R.string.common_network_error);
                }
                break;
        }
    }


    /**
     * 绑定手机号码
     */
    private void showBindPhoneDialog() {

        // Cancel only closes the dialog; the bind button closes it and opens phone binding.
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setMessage(R.string.pre_bind_phone);
        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                paramDialogInterface.cancel();
            }
        });
        builder.setPositiveButton(R.string.bind_phone, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                paramDialogInterface.cancel();
                BindMobileUI.start(AccountSafetyUI.this);
            }
        });
        builder.setCanceledOnTouchOutside(true);
        builder.create().show();
    }

    /**
     * 请求验证码
     */
    private void requestVerifyCode() {
        AccessTokenInfo tokenInfo = LoginManager.getLoginListener();
        if (tokenInfo == null || tokenInfo.expiresAt <= 0L) {
            AccountRequest.requestVerifyCode(MasterManager.getMaster().getBindPhone(), 1);
        }
    }
}

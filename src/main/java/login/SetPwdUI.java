/*
 * Final step of the phone flows: the user enters a password twice, and the screen sends it by the
 * route chosen by pageType. Page type 0 registers by phone and logs in. Page type 254 sets a
 * password for the signed-in master account. Page types 252 and 1, and any other value, reset the
 * password with the SMS code. onPreInitView reads the phone, code and page type from the intent.
 * onInitView builds the header from them, and the message handler reacts to the register, reset,
 * set-password and login results. Most outcomes close the page, and after a successful login the
 * page type decides whether the home screen or the profile-filling screen opens next.
 */
package login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import api.cpp.request2.AccountRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.PackageHelper;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.utils.MD5Util;

import com.torvedor.music.R;

import common.model.AccountInfo;
import common.settings.AppSettings;
import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import home.FrameworkUI;

import login.account.LoginManager;

/**
 * 输入密码
 */
public class SetPwdUI extends BaseActivity implements TextView.OnEditorActionListener {
    /**
     * Results handled here: register, forget-password, set-password, login-activity and login.
     */
    private int[] messageIds = new int[]{40010003, 40010005
            , 40010008, 40020003, 40020001};

    private EditText pwdEdit;
    private EditText verifyPwdEdit;
    private String phone;
    private String verifyCode;
    /**
     * 252 (modify password) is also handled in onInitView and submit.
     */
    private int pageType; // 0-注册流程 1-找回密码 254-绑定手机号（拓展）

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40010003:
                int result = msg.arg1;
                AppLogger.d("recv REG_REGISTER_RESULT, result:" + result);
                // Only failures are handled here; on success the dialog stays up until the login
                // result arrives.
                if (result != 0) {
                    dismissWaitingDialog();
                    if (result == 1020009) {
                        showToast(R.string.reg_account_already_exist);
                    } else if (result == 1020033) {
                        // 1020033 and 1020060 get a blocking prompt dialog rather than a toast,
                        // with the times-limit and device-limit texts.
                        DialogUtil.showPromptDialog(this, getString(R.string.common_prompt),
                                getString(R.string.reg_account_times_limit), getString(R.string.common_got_it));
                    } else if (result == 1020060) {
                        DialogUtil.showPromptDialog(this, getString(R.string.common_prompt),
                                getString(R.string.reg_account_device_limit), getString(R.string.common_got_it));
                    } else {
                        showToast(R.string.reg_register_failed);
                    }
                }
                break;
            case 40010005:
                int forgetPasswordResult = msg.arg1;
                AppLogger.d("recv REG_FORGET_PASSWORD_RESULT, result:" + forgetPasswordResult);
                if (forgetPasswordResult == 0) {
                    dismissWaitingDialog();
                    showToast(R.string.reg_find_pwd_success);
                    // On success the new password is AES-encrypted with the app signature hash as
                    // key and stored for the master account on the common thread. The page
                    // finishes without waiting for that.
                    Dispatcher.runOnCommonThread(new Runnable() {
                        @Override
                        public void run() {
                            String mPhoneSn = String.valueOf(PackageHelper.getSignatureHashCode(AppUtils.getContext()));
                            String pwd = MD5Util.encryptByAES(pwdEdit.getText().toString().trim(), mPhoneSn);
                            LoginManager.updateAccountField(MasterManager.getMasterId(), pwd);
                        }
                    });
                    finish();

                } else {
                    dismissWaitingDialog();
                    showToast(R.string.reg_find_pwd_failed);
                }
                break;
            case 40010008:
                int setPasswordResult = msg.arg1;
                AppLogger.d("recv REG_SET_PASSWORD_RESULT, result:" + setPasswordResult);
                // Any non-zero result is a failure; on failure the dialog is dismissed and the
                // page stays open for another try.
                if (setPasswordResult != 0) {
                    dismissWaitingDialog();
                    showToast(R.string.common_bind_failed);
                } else {
                    showToast(R.string.common_bind_success);
                    //保存用户设置需要输入密码
                    UserSettings.setNeedSetPwd(false);
                    finish();
                }
                break;
            case 40020003:
                // Only failures are handled; success is followed by the login result.
                int loginActivityResult = msg.arg1;
                AppLogger.d("recv LOGIN_ACTIVITY_RESULT, result:" + loginActivityResult);
                if (loginActivityResult != 0) {
                    dismissWaitingDialog();
                    showToast(R.string.reg_find_pwd_failed);
                }
                break;
            case 40020001:
                int loginResult = msg.arg1;
                AppLogger.d("recv LOGIN_RESULT, result:" + loginResult);
                dismissWaitingDialog();
                if (loginResult == 0) {
                    // Requires a non-zero master user id. Type 1 opens the home frame, type 0
                    // marks registration in progress and opens FillInInfoUI, and both send
                    // 40000014. The page finishes for every type.
                    if (MasterManager.getMaster().getUserId() != 0) {
                        if (pageType == 1) {
                            startActivity(new Intent(this, FrameworkUI.class));
                            MessageProxy.sendEmptyMessage(40000014);
                        }
                        if (pageType == 0) {
                            AppSettings.setInRegister(true);
                            MessageProxy.sendEmptyMessage(40000014);
                            FillInInfoUI.start(getContext());
                        }
                        finish();
                    }
                } else {
                    // Failure text depends on page type: register failed for 0, find-password
                    // failed for all others.
                    if (pageType == 0) {
                        showToast(R.string.reg_register_failed);
                    } else {
                        showToast(R.string.reg_find_pwd_failed);
                    }
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_set_pwd);
        registerMessages(messageIds);
    }

    @Override
    protected void onPreInitView() {
        // These must be read before onInitView, which uses pageType and phone to build the header.
        phone = getIntent().getStringExtra("extra_phone");
        verifyCode = getIntent().getStringExtra("extra_verify_code");
        pageType = getIntent().getIntExtra("extra_type", 0);
    }

    @Override
    protected void onInitView() {
        findViewById(R.id.v5_common_header).setBackgroundResource(R.color.full_transparent);

        // Page type 254 with any phone other than "mp" shows no left header icon, so there is no
        // back button; all other cases show the icon.
        if (pageType == 254) {
            if (!phone.equals("mp")) {
                initHeader(HeaderMode.NONE, HeaderMode.TEXT, HeaderMode.TEXT);
            } else {
                initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
            }
        } else {
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        }
        getHeader().getDivider().setVisibility(View.INVISIBLE);
        // Starts disabled; updateSubmitEnabled at the end of this method sets the real state,
        // which with empty fields stays disabled.
        getHeader().getRightText().setEnabled(false);
        getHeader().getRightText().setText(R.string.common_complete);
        if (pageType == 254) {
            getHeader().getTitle().setText(R.string.login_bind_mobile_step3);
        } else if (pageType == 1) {
            getHeader().getTitle().setText(R.string.login_find_pwd_step3);
        } else if (pageType == 252) {
            getHeader().getTitle().setText(R.string.profile_modify_password_step2);
        } else {
            getHeader().getTitle().setText(R.string.reg_step_3);
        }
        pwdEdit = (EditText) findViewById(R.id.et_set_pwd);
        verifyPwdEdit = (EditText) findViewById(R.id.et_verify_pwd);
        pwdEdit.addTextChangedListener(new PasswordTextWatcher());
        verifyPwdEdit.addTextChangedListener(new PasswordTextWatcher());
        findViewById(R.id.set_pwd_root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.hideSoftInput(SetPwdUI.this);
            }
        });
        // Opens the keyboard on the first password field straight away.
        ActivityHelper.showSoftInput(this, pwdEdit);
        pwdEdit.setOnEditorActionListener(this);
        verifyPwdEdit.setOnEditorActionListener(this);
        updateSubmitEnabled();
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        submit();
    }

    private void updateSubmitEnabled() {
        String pwd = pwdEdit.getText().toString().trim();
        String verifyPwd = verifyPwdEdit.getText().toString().trim();
        // Both trimmed fields must be 6 to 20 characters; matching is not checked here. For
        // example "abc123" and "abc124" enable the button, and submit then rejects the pair.
        boolean canSubmit = !TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(verifyPwd) &&
                pwd.length() >= 6 && pwd.length() <= 20 &&
                verifyPwd.length() >= 6 && verifyPwd.length() <= 20;
        getHeader().getRightText().setEnabled(canSubmit);
    }

    private void submit() {
        String pwd = pwdEdit.getText().toString().trim();
        String verifyPwd = verifyPwdEdit.getText().toString().trim();

        // submit itself checks only the 6-character minimum and equality; the 20-character maximum
        // comes only from the header button state, so the keyboard's Done path can reach here with
        // longer input.
        if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(verifyPwd) ||
                pwd.length() < 6 || verifyPwd.length() < 6) {
            showToast(R.string.reg_pwd_length_invalid);
            return;
        }
        if (!pwd.equals(verifyPwd)) {
            showToast(R.string.reg_pwd_not_match);
            return;
        }
        if (pageType == 0) {
            showWaitingDialog(R.string.reg_register_and_wait, 15 * 1000);
            // Registration passes the plain password and the verification code; success arrives as
            // the login result.
            LoginManager.loginByPhone(phone, pwd, verifyCode);
        } else if(pageType == 254) {
            // 保存密码
            showWaitingDialog(R.string.reg_find_pwd_setting, 15 * 1000);
            // Binding sets the MD5 of the password on the master account with an empty string as
            // the second argument; result 40010008 reports the outcome.
            AccountRequest.setPasswd(MasterManager.getMasterId(), "", MD5Util.getMD5(pwd));
        }else if(pageType == 252){
            showWaitingDialog(R.string.reg_find_pwd_setting, 15 * 1000);
            // Modify-password reuses the forget-password request with the MD5 hash, without the
            // local encrypted copy made in the last branch.
            AccountRequest.forgetPasswd(phone, verifyCode, MD5Util.getMD5(pwd));
        } else {
            // 找回密码
            AppLogger.d("forgetPassword, phone:" + phone + " verifyCode:" + verifyCode);
            showWaitingDialog(R.string.reg_find_pwd_setting, 15 * 1000);
            // Page type 1 and any unmatched type: the AES result (keyed by the signature hash) is
            // posted in an AccountInfo with type 4 before the reset request is sent.
            String mPhoneSn = String.valueOf(PackageHelper.getSignatureHashCode(AppUtils.getContext()));
            String decryptPwd = MD5Util.encryptByAES(pwd, mPhoneSn);
            MessageProxy.sendMessage(40010011, new AccountInfo(phone, 4, decryptPwd));
            AccountRequest.forgetPasswd(phone, verifyCode, MD5Util.getMD5(pwd));
        }
    }

    public static void start(Context context, String phone, String verifyCode, int pageType) {
        Intent intent = new Intent(context, SetPwdUI.class);
        intent.putExtra("extra_phone", phone);
        intent.putExtra("extra_verify_code", verifyCode);
        intent.putExtra("extra_type", pageType);
        context.startActivity(intent);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // In the first field Next moves focus to the confirm field; in the confirm field Done
        // submits. Other actions fall through to false.
        switch (v.getId()) {
            case R.id.et_set_pwd:
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                        verifyPwdEdit.requestFocus();
                        return true;
                }
                break;
            case R.id.et_verify_pwd:
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        submit();
                        return true;
                }
                break;
        }
        return false;
    }

    /**
     * Shared by both fields, so an edit in either re-checks the button.
     */
    private class PasswordTextWatcher extends SimpleTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitEnabled();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-down never reaches super here: it is consumed (true) for types 254 and 0 and
        // reported unhandled (false) for every other type.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (pageType == 254) {
                return true;
            } else {
                return pageType == 0;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

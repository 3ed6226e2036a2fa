/*
 * Second code check for the login flow: it requests a code of kind 3 for the account in the
 * "extra_account" extra and shows the returned string in a VerifyCodeView. Tapping that view asks
 * for a fresh one, and the header's right button sends the typed text with checkVerifyCode. On
 * success the screen finishes, and VerifyCodeLoginUI answers the same success by retrying its
 * login; on failure the input is cleared.
 */
package login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import api.cpp.request2.AccountRequest;

import cn.velmeria.lmkit.ui.OnSingleClickListener;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import login.widget.VerifyCodeView;

public class VerifyLoginCodeUI extends BaseActivity {

    private String account;
    private EditText codeEdit;
    private VerifyCodeView verifyCodeView;
    private int[] messageIds = {40010001, 40010002};

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // verify code request result
            case 40010001:
                // Only a successful reply with arg2 3 replaces the displayed code; a failure
                // leaves the old one shown.
                if (msg.arg1 == 0 && msg.arg2 == 3) {
                    String key = (String) msg.obj;
                    verifyCodeView.setVerifyText(key);
                }
                break;
            // verify code check result
            case 40010002:
                // Both outcomes close the waiting dialog opened by onHeaderRightButtonClick.
                dismissWaitingDialog();
                if (msg.arg1 == 0 &&
                        msg.arg2 == 3) {
                    showToast(R.string.login_verify_login_code_success);
                    finish();
                } else {
                    showToast(R.string.login_verify_login_code_failed);
                    codeEdit.setText("");
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Started without a result request; the account is the full country code plus phone string.
     */
    public static void start(Context context, String account) {
        Intent intent = new Intent(context, VerifyLoginCodeUI.class);
        intent.putExtra("extra_account", account);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_verify_login_code);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.TEXT, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(R.string.login_verify_login_code);
        getHeader().getLeftTextButton().setText(R.string.common_cancel);
        getHeader().getRightButton().setText(R.string.common_ok);

        codeEdit = $(R.id.et_verify_code);
        verifyCodeView = $(R.id.iv_verify_code);
        $(R.id.verify_root).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AccountRequest.requestVerifyCode(account, 3);
            }
        });
    }

    @Override
    protected void onInitData() {
        account = getIntent().getStringExtra("extra_account");
        // Messages are registered before the first request is sent in the same method.
        registerMessages(messageIds);
        AccountRequest.requestVerifyCode(account, 3);
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        String code = codeEdit.getText().toString();
        // Empty input shows a hint instead of a request; the text is sent untrimmed.
        if (!TextUtils.isEmpty(code)) {
            showWaitingDialog(R.string.reg_verifing, 15000);
            AccountRequest.checkVerifyCode(account, code, 3);
        } else {
            showToast(R.string.login_verify_login_code_tips);
        }
    }
}

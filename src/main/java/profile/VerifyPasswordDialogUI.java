/*
 * This dialog-style screen asks for the account password as one step in changing the bound phone.
 * Confirm hashes the trimmed password with MD5 and sends it together with the bound phone number
 * for checking. The screen closes when message 40010009 arrives, or when Cancel is tapped, or when
 * confirm is tapped with an empty box. A press outside the window is consumed.
 */
package profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request2.AccountRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.MD5Util;

import com.torvedor.music.R;

import common.ui.BaseActivity;

/**
 * @file VerifyPasswordDialogUI.java
 * @brief 更换已绑定手机号中的输入密码页面
 */
public class VerifyPasswordDialogUI extends BaseActivity implements View.OnClickListener {
    private EditText passwordInput;
    private RelativeLayout confirmButton;
    private TextView confirmText;

    /**
     * Re-evaluates whether confirm is enabled after each edit.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateConfirmEnabled();
        }
    };

    private int[] messageIds = new int[]{
            40010009
    };

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40010009:
                // The reply closes the screen without looking at arg1, so success and failure both
                // end here.
                finish();
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_password_verify);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        passwordInput = (EditText) findViewById(R.id.input_password);
        confirmButton = (RelativeLayout) findViewById(R.id.password_ok);
        confirmText = (TextView) findViewById(R.id.password_ok_text);

        confirmButton.setOnClickListener(this);
        findViewById(R.id.password_cancel).setOnClickListener(this);
        passwordInput.addTextChangedListener(inputWatcher);
        updateConfirmEnabled();
        ActivityHelper.showSoftInput(this, passwordInput);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMessages(messageIds);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_cancel:
                finish();
                break;
            case R.id.password_ok:
                if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
                    finish();
                } else {
                    submitPassword();
                }
                break;
        }
    }

    private void submitPassword() {
        Master master = MasterManager.getMaster();
        // The text is trimmed first, so leading and trailing spaces are not part of the hashed
        // password.
        String md5 = MD5Util.getMD5(passwordInput.getText().toString().trim());

        // The waiting dialog and the request happen only when showNetworkUnavailableIfNeed()
        // returns false.
        if (!showNetworkUnavailableIfNeed()) {
            showWaitingDialog(R.string.common_please_wait, 15 * 1000);
            AccountRequest.checkPwd(master.getBindPhone(), 4, md5);
        }
    }


    public static void launch(Context ctx) {
        Intent intent = new Intent(ctx, VerifyPasswordDialogUI.class);
        ctx.startActivity(intent);
    }

    private void updateConfirmEnabled() {
        // Confirm and its label are enabled only while the trimmed input is non-empty.
        if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
            confirmButton.setEnabled(false);
            confirmText.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
            confirmText.setEnabled(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A touch counts as outside only when it is past the window bounds by more than the scaled
     * window touch slop.
     */
    private boolean isTouchOutside(Activity activity, MotionEvent event) {
        int absX = (int) event.getX();
        int absY = (int) event.getY();
        int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
        View decorView = activity.getWindow().getDecorView();

        return (absX < -slop) || (absY < -slop)
                || (absX > decorView.getWidth() + slop)
                || (absY > decorView.getHeight() + slop);
    }
}

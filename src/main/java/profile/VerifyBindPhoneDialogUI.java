/*
 * This dialog-style screen checks a code sent to the bound phone before that number is changed.
 * Tapping send requests a code for the bound phone and starts a 60-second countdown on the send
 * button. Entering at least four digits and confirming sends the code for checking. Replies arrive
 * as messages (40010001 for the send, 40010002 for the check), and each succeeds only when arg1 is
 * 0 and arg2 is 2. A successful check opens BindMobileUI and closes this screen.
 */
package profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.cpp.request2.AccountRequest;

import booter.WorkerBooter;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.ui.ActivityHelper;

import com.torvedor.music.R;

import common.ui.BaseActivity;

import login.BindMobileUI;

/**
 * @file VerifyBindPhoneDialogUI.java.
 * @brief 更换已绑定手机号中的输入验证码
 */
public class VerifyBindPhoneDialogUI extends BaseActivity implements View.OnClickListener {
    private EditText codeInput;
    private RelativeLayout confirmButton;
    private TextView confirmText;
    private TextView sendCodeButton;
    private TextView phoneTip;
    /**
     * At most one countdown runs: it is cancelled before a new one starts and in onDestroy, so no
     * tick touches the views after the screen is gone.
     */
    private CountDownTimer resendTimer;

    private String bindPhone;

    private int[] messageIds = {
            40010001,
            40010002
    };
    /**
     * Re-evaluates whether confirm is enabled after every edit of the code box.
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

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40010001:
                int ret = msg.arg1;
                dismissWaitingDialog();
                // A failed send shows a toast. Once a send succeeds, this screen stops listening
                // for send replies until onResume registers the full list again.
                if (ret != 0 || msg.arg2 != 2) {
                    showToast(R.string.common_submit_failed);
                } else {
                    unregisterMessages(40010001);
                }
                break;
            case 40010002:
                int result = msg.arg1;
                String phone = (String) msg.obj;
                dismissWaitingDialog();
                if (result != 0 || msg.arg2 != 2) {
                    // Reply code 1020024 gets the specific wrong-code toast; every other failure
                    // gets the generic one.
                    if(result == 1020024) {
                        showToast(R.string.modify_bind_phone_verify_code_error);
                    } else {
                        showToast(R.string.common_submit_failed);
                    }
                } else {
                    BindMobileUI.start(this);
                    finish();
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_bind_phone_verify);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        codeInput = (EditText) findViewById(R.id.input_verify_num);
        confirmButton = (RelativeLayout) findViewById(R.id.verify_bind_phone_ok);
        confirmText = (TextView) findViewById(R.id.verify_bind_phone_ok_text);
        sendCodeButton = (TextView) findViewById(R.id.verify_bind_phone_send);
        phoneTip = (TextView) findViewById(R.id.verify_bind_phone_num_tip);

        confirmButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        findViewById(R.id.verify_bind_phone_cancel).setOnClickListener(this);
        codeInput.addTextChangedListener(inputWatcher);
        // The box is empty at this point, so confirm starts disabled.
        updateConfirmEnabled();
        ActivityHelper.showSoftInput(this, codeInput);
        // The selected look marks the send button as ready; onTick clears it and onFinish sets it
        // again.
        sendCodeButton.setSelected(true);
    }

    @Override
    protected void onInitData() {
        // String.valueOf makes a null number appear as "null" in the tip.
        bindPhone = MasterManager.getMaster().getBindPhone();
        String tip = String.format(getString(R.string.modify_bind_phone_num_tip), String.valueOf(bindPhone));
        phoneTip.setText(tip);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMessages(messageIds);
    }

    @Override
    protected void onDestroy() {
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verify_bind_phone_ok:
                // An empty code closes the screen instead of verifying.
                if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                    finish();
                } else {
                    verifyCode();
                }
                break;
            case R.id.verify_bind_phone_send:
                // A code is requested only when WorkerBooter.isToolsMode() is true; otherwise only
                // a network-error toast is shown.
                if (WorkerBooter.isToolsMode()) {
                    AccountRequest.requestVerifyCode(bindPhone, 2);
                    if (resendTimer != null) {
                        resendTimer.cancel();
                    }
                    resendTimer = new ResendCountDownTimer();
                    resendTimer.start();
                } else {
                    showToast(R.string.common_network_error);
                }
                break;
            case R.id.verify_bind_phone_cancel:
                finish();
                break;
        }
    }

    public static void launch(Context ctx) {
        Intent intent = new Intent(ctx, VerifyBindPhoneDialogUI.class);
        ctx.startActivity(intent);
    }

    private void updateConfirmEnabled() {
        if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
            confirmButton.setEnabled(false);
            confirmText.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
            confirmText.setEnabled(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press that lands outside the window is consumed, so it does not reach the default
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The coordinates are relative to the window, and a touch counts as outside only beyond the
     * decor bounds plus the slop. With a slop of 16 and a width of 600, x = -20 counts as outside
     * while x = 610 does not.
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

    /**
     * 重发验证码倒计时任务
     */
    private class ResendCountDownTimer extends CountDownTimer {
        public ResendCountDownTimer() {
            // Runs for 60000 ms and ticks every 1000 ms.
            super(60000, 1000);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setSelected(true);
            sendCodeButton.setText(R.string.common_resend);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // While counting, the button is disabled and shows the seconds left.
            sendCodeButton.setEnabled(false);
            sendCodeButton.setSelected(false);
            sendCodeButton.setText(formatCountdown(millisUntilFinished));
        }

    }

    private CharSequence formatCountdown(long ms) {
        // Integer division floors the seconds: 59400 ms shows as "59″".
        return Html.fromHtml(ms / 1000 + "″");
    }

    private void verifyCode() {
        String code = codeInput.getText().toString().trim();
        // Codes shorter than four characters are rejected before the digits-only test.
        if (code.length() < 4) {
            showToast(R.string.reg_verify_code_length_invalid);
            return;
        }
        if (TextUtils.isDigitsOnly(code)) {
            showWaitingDialog(R.string.reg_verifing, 15 * 1000);
            AccountRequest.checkVerifyCode(bindPhone, code, 2);
        } else {
            showToast(R.string.reg_verify_code_error);
        }
    }
}

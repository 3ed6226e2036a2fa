/*
 * Checks the unregister request with an SMS code sent to the master's bound phone, then submits
 * it. showMaskedPhone stores the phone and shows it masked; the send button requests a code with
 * the value 5 and starts a 60-second resend countdown, and input of exactly four characters
 * enables OK. Submitting checks the code with the same value 5, and message 40010002 reports the
 * outcome; a success calls CommonWebApi.cancelAudit, whose reply adds UnregisterApplyCompleteUI or
 * shows a repeat or error toast.
 */
package login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import api.cpp.request2.AccountRequest;
import api.net.ApiResult;
import api.net.CommonWebApi;

import booter.App;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Master;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;

import com.torvedor.music.R;

import common.ui.BaseFragment;
import common.ui.HeaderMode;

/**
 * 注销流程手机验证界面
 *
 */
public class UnregisterPhoneVerifyUI extends BaseFragment {

    private TextView tipsText;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button okButton;

    private String phone;
    /**
     * Set only by a -101 reply; after that, the text watcher no longer enables the OK button.
     */
    private boolean submitted = false;

    /**
     * Runs for 60 seconds with a tick each second, and each tick shows the remaining whole
     * seconds; for example, 59,400 ms left shows 59. onFinish restores the send button, and
     * onDestroy cancels the timer so no tick touches a destroyed view.
     */
    private CountDownTimer resendTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            int second = (int) (millisUntilFinished / 1000);
            sendCodeButton.setText(getResources().getString(R.string.unregister_resend_verify_code, second));
        }

        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(R.string.modify_bind_phone_get_verify);
        }
    };

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40010002:
                int result = msg.arg1;
                int seq = msg.arg2;
                dismissWaitingDialog();
                // Both a zero result and sequence 5, the value passed to checkVerifyCode, are
                // needed; a zero result for any other sequence gets the generic failure toast.
                if (result == 0 && seq == 5) {
                    checkUnregisterStatus();
                } else if (result == 1020024) {
                    showToast(R.string.login_verify_login_code_failed);
                    // Clearing the input also disables OK through the text watcher, because the
                    // length is no longer 4.
                    codeInput.setText("");
                } else {
                    showToast(R.string.common_submit_failed);
                }
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(new int[]{40010002});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ui_unregister_phone_verify, container, false);
        setupViews(root);
        showMaskedPhone();
        return root;
    }

    @Override
    public void onHeaderLeftButtonClick(View view) {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resendTimer.cancel();
        App.getRefWatcher(getContext()).watch(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ActivityHelper.showSoftInputNow(activity, codeInput);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Showing the keyboard on resume and hiding it on pause ties it to this screen being
        // visible.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ActivityHelper.hideSoftInput(activity, codeInput);
        }
    }

    private void setupViews(View root) {
        // 标题栏
        bindHeader(root, HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        getHeader().getTitleTextView().setText(R.string.unregister_phone_verify_title);

        tipsText = (TextView) root.findViewById(R.id.unregister_phone_verify_tips);
        sendCodeButton = (Button) root.findViewById(R.id.unregister_send_verify_code);
        codeInput = (EditText) root.findViewById(R.id.unregister_input_verify_code);
        okButton = (Button) root.findViewById(R.id.unregister_phone_verify_ok_btn);

        sendCodeButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        okButton.setEnabled(false);

        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only a length of exactly 4 enables OK; 3 or 5 characters disable it.
                if (!submitted && s.length() == 4) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }
        });
        codeInput.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitCode();
        }
        return false;
    }

    private void showMaskedPhone() {
        Master master = MasterManager.getMaster();
        if (master != null) {
            phone = master.getBindPhone();
            // Only 11- or 14-character numbers are shown masked; other lengths leave the tips text
            // as the layout sets it, but phone is still stored for sending codes.
            if (phone != null && (phone.length() == 11 || phone.length() == 14)) {
                String tips = getString(R.string.unregister_phone_verify_tips, maskPhone(phone));
                tipsText.setText(tips);
            }
        }
    }

    /**
     * Keeps the first three and last four national digits: "13812345678" gives "138****5678", and
     * "+8613812345678" skips the prefix and gives the same result. The phone must be non-null and
     * long enough for the substrings.
     */
    public static String maskPhone(String phone) {
        if (phone.startsWith("+86")) { // 带国家码
            return phone.substring(3, 6) + "****" + phone.substring(10);
        } else {
            return phone.substring(0, 3) + "****" + phone.substring(7);
        }
    }

    private OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.unregister_send_verify_code: // 发送验证码
                    // With no stored phone, for example when the master is null, the tap sends
                    // nothing and starts no countdown.
                    if (!TextUtils.isEmpty(phone)) {
                        AccountRequest.requestVerifyCode(phone, 5);
                        // Cancelling first makes a repeat tap restart the countdown from the full
                        // 60 seconds.
                        resendTimer.cancel();
                        resendTimer.start();
                        showToast(getString(R.string.unregister_verify_code_sent));
                    }
                    break;
                case R.id.unregister_phone_verify_ok_btn: // 提交
                    submitCode();
                    break;
            }
        }
    };

    private void submitCode() {
        String code = codeInput.getText().toString().trim();
        // The keyboard's done action also reaches this method without the OK button's exact-length
        // check, so length is checked here; longer digit strings still pass.
        if (code.length() < 4) return;
        if (TextUtils.isDigitsOnly(code)) {
            // The dialog is dismissed in onHandleMessage when message 40010002 arrives.
            showWaitingDialog(R.string.reg_verifing, 15 * 1000);
            AccountRequest.checkVerifyCode(phone, code, 5);
        } else {
            showToast(R.string.reg_verify_code_error);
        }
    }

    private void checkUnregisterStatus() {
        CommonWebApi.cancelAudit(MasterManager.getMasterId(), result -> onApplyResult(result));
    }

    private void onApplyResult(ApiResult result) {
        runOnUiThreadSafely(() -> handleApplyResult(result));
    }

    private void handleApplyResult(ApiResult result) {
        if (result.isSuccess()) {
            showApplyComplete();
        } else {
            int code = Integer.valueOf((String) result.getData());
            if (code == -101) { // 申请过
                // -101 marks the request as already made; setting submitted stops the watcher from
                // re-enabling OK when the user types again.
                submitted = true;
                okButton.setEnabled(false);
                showToast(R.string.unregister_submit_apply_repetition);
            } else {
                showToast(R.string.unregister_submit_apply_error);
            }
        }
    }

    private void showApplyComplete() {
        FragmentManager manager = getFragmentManager();
        if (manager == null) return;

        FragmentTransaction transaction = manager.beginTransaction();
        // Unlike the account screen, this adds the completion fragment on top without hiding this
        // one or adding a back-stack entry; the completion screen's back button clears the stack
        // and finishes the activity.
        transaction.add(R.id.unregister_container, new UnregisterApplyCompleteUI(),
                UnregisterApplyCompleteUI.class.getSimpleName());
        transaction.commit();
    }

}

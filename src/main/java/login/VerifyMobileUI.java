/*
 * Second step of phone-based flows chosen by an int type from the "extra_type" extra: the user
 * types a 4-digit SMS code for the phone from "extra_phone", and submitCode sends it either as a
 * bind confirmation (type 253 and above) or as a verify-code check. Type 0 adds a swipe captcha
 * that the server may require through checkChannelProtect, and the header's right button stays
 * disabled until isSubmittable sees both a passed captcha and four digits. A 60-second
 * ResendCountDownTimer gates the resend and back buttons; its start time is kept in LoginManager's
 * login slot so reopening for the same phone resumes the remaining time. Replies arrive in
 * handleMessage and either open SetPwdUI or finish.
 */
package login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import api.cpp.request2.AccountRequest;
import api.net.ApiResult;
import api.net.CommonWebApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;

import com.torvedor.music.R;

import common.captchalib.SwipeCaptchaView;
import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import login.account.LoginManager;
import login.token.AccessTokenInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class VerifyMobileUI extends BaseActivity implements View.OnClickListener {

    /**
     * Set only for type 0; no other type reads them, and onDestroy null-checks them.
     */
    SwipeCaptchaView captchaView;
    SeekBar dragBar;

    private String phone;
    private EditText codeEdit;
    private Button resendButton;
    private TextView phoneTextView, seekHintView;
    private CountDownTimer countDownTimer;
    private int type;
    private List<Integer> captchaResIds;
    /**
     * True unless the server asked for the captcha; onCaptchaResult sets it false and matchSuccess
     * sets it back.
     */
    boolean captchaPassed;
    private int[] messageIds = {
            40010002,
            40020001,
            40010007
    };

    public static void start(Context context, String phone, int type) {
        Intent intent = new Intent(context, VerifyMobileUI.class);
        intent.putExtra("extra_phone", phone);
        intent.putExtra("extra_type", type);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        int result;
        switch (msg.what) {
            // verify code check result
            case 40010002:
                // On success the login-slot record is cleared and SetPwdUI receives the phone, the
                // checked code from msg.obj and the type.
                result = msg.arg1 ;
                String verifyCode = (String) msg.obj;
                AppLogger.d("recv REG_CHECK_VERIFY_CODE_RESULT, result:" + result
                        + " verifyCode:" + verifyCode);
                dismissWaitingDialog();
                if (result == 0) {
                    LoginManager.setLoginListener(null);
                    SetPwdUI.start(getContext(), phone, verifyCode, type);
                    finish();
                } else if (result == 1020024) {
                    showToast(R.string.reg_verify_code_error);
                } else {
                    showToast(R.string.common_submit_failed);
                }
                break;
            // bind mobile result
            case 40010007:
                result = msg.arg1;
                AppLogger.d("recv REG_BIND_MOBILE_RESULT, result:" + result);
                dismissWaitingDialog();
                if (result == 0) {
                    // Acts only when a user id is set: type 254 marks a password as needed unless
                    // getHasPassword returns 1 and opens SetPwdUI with an empty code, while type
                    // 253 finishes, toasting success only when arg2 is 1. Other types leave the
                    // screen open.
                    if (MasterManager.getMaster().getUserId() != 0) {
                        if (type == 254) {
                            UserSettings.setNeedSetPwd(UserSettings.getHasPassword() != 1);
                            SetPwdUI.start(getContext(), phone, "", type);
                            finish();
                        }
                        if (type == 253) {
                            if (msg.arg2 == 1) {
                                showToast(R.string.profile_bind_mobile_success);
                            }
                            finish();
                        }
                    }
                } else if (result == 1020024) {
                    showToast(R.string.reg_verify_code_error);
                } else {
                    showToast(R.string.common_submit_failed);
                }
                break;
            // login result
            case 40020001:
                result = msg.arg1;
                AppLogger.d("recv LOGIN_RESULT, result:" + result);
                if (result == 0) {
                    // A login reply closes the screen only when it succeeded and a user id is set.
                    if (MasterManager.getMaster().getUserId() != 0) {
                        finish();
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_verify);
    }

    @Override
    protected void onPreInitView() {
        // Read in onPreInitView so type and phone are known before onInitView builds the header
        // and captcha.
        phone = getIntent().getStringExtra("extra_phone");
        type = getIntent().getIntExtra("extra_type", 0);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        findViewById(R.id.v5_common_header).setBackgroundResource(R.color.full_transparent);
        initHeader(HeaderMode.ICON,HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getDividerView().setVisibility(View.INVISIBLE);
        if (type == 253) {
            getHeader().getRightButton().setText(R.string.common_complete);
        } else {
            getHeader().getRightButton().setText(R.string.common_next_step);
        }
        // Back stays disabled until the countdown finishes; next stays disabled until
        // isSubmittable passes.
        getHeader().getLeftButton().setEnabled(false);
        getHeader().getRightButton().setEnabled(false);
        // Starts true so screens without a captcha, and type 0 before the server answers, depend
        // only on the code.
        captchaPassed  = true;

        if (type == 0) {
            getHeader().getTitleView().setText(R.string.reg_step_2);

            captchaView = findViewById(R.id.swipeCaptchaView);
            dragBar = findViewById(R.id.dragBar);
            seekHintView = findViewById(R.id.seek_bar_hint);

            captchaResIds = new ArrayList<>();
            captchaResIds.add(R.drawable.swipe_captcha_1);
            captchaResIds.add(R.drawable.swipe_captcha_2);
            captchaResIds.add(R.drawable.swipe_captcha_3);
            captchaResIds.add(R.drawable.swipe_captcha_4);
            captchaResIds.add(R.drawable.swipe_captcha_5);
            captchaResIds.add(R.drawable.swipe_captcha_6);
            captchaResIds.add(R.drawable.swipe_captcha_7);
            captchaResIds.add(R.drawable.swipe_captcha_8);
            captchaResIds.add(R.drawable.swipe_captcha_9);

            // Picks one of the nine drawables uniformly: nextInt(9) returns 0 to 8.
            int resId = captchaResIds.get(new Random().nextInt(captchaResIds.size()));
            AppLogger.e("captcha","resId = "+resId);

            captchaView.setImageResource(resId);
            // The server decides whether the captcha is shown; its answer goes to onCaptchaResult.
            CommonWebApi.checkChannelProtect(result -> onCaptchaResult(result));

            captchaView.setOnCaptchaMatchCallback(new SwipeCaptchaView.OnCaptchaMatchCallback() {
                @Override
                public void matchSuccess(SwipeCaptchaView swipeCaptchaView) {
                    // Success hides the slider, shows the success mark and re-evaluates the right
                    // button against the typed code.
                    dragBar.setVisibility(View.GONE);
                    captchaPassed = true;
                    findViewById(R.id.captcha_verify_success).setVisibility(View.VISIBLE);
                    getHeader().getRightButton().setEnabled(isSubmittable());
                }

                @Override
                public void matchFailed(SwipeCaptchaView swipeCaptchaView) {
                    // Failure resets the puzzle and the slider to 0 and shows the hint again.
                    swipeCaptchaView.resetCaptcha();
                    dragBar.setProgress(0);
                    seekHintView.setVisibility(View.VISIBLE);
                }
            });

            dragBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    captchaView.setCurrentSwipeValue(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // The slider's maximum is taken from the captcha on each touch, so progress
                    // maps directly to the swipe value passed in onProgressChanged.
                    dragBar.setMax(captchaView.getMaxSwipeValue());
                    seekHintView.setVisibility(View.GONE);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    Log.d("zxt", "onStopTrackingTouch() called with: seekBar = [" + seekBar + "]");
                    // Matching is checked only when the finger lifts, which fires one of the two
                    // callbacks above.
                    captchaView.matchCaptcha();
                }
            });
        } else if (type == 254) {
            getHeader().getTitleView().setText(R.string.login_bind_mobile_step2);
        } else if (type == 253) {
            getHeader().getTitleView().setText(R.string.login_bind_mobile_ex_step2);
        } else if (type == 252) {
            getHeader().getTitleView().setText(R.string.profile_modify_password_step1);
        } else {
            getHeader().getTitleView().setText(R.string.login_find_pwd_step2);
        }
        codeEdit = findViewById(R.id.et_verify_code);
        resendButton = findViewById(R.id.btn_resend);
        phoneTextView = findViewById(R.id.tv_verify_code_to_mobile);

        codeEdit.addTextChangedListener(new PhoneCodeWatcher());
        resendButton.setOnClickListener(this);
        findViewById(R.id.verify_root_view).setOnClickListener(this);
        phoneTextView.setText(maskPhone(phone));

        // The keyboard's done action submits only when the button would be enabled; returning
        // false lets the editor handle the action too.
        codeEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && isSubmittable()) {
                submitCode();
            }
            return false;
        });
        ActivityHelper.showSoftInput(this, codeEdit);
    }

    private void onCaptchaResult(ApiResult result) {
        if (result.isSuccess()) {
            // Only a successful result with data true shows the captcha and sets captchaPassed
            // false, disabling the right button until matchSuccess; a failed call or false leaves
            // captchaPassed true and the captcha layout untouched.
            boolean show = (boolean) result.getData();
            if (show) {
                captchaPassed = false;
                findViewById(R.id.swipe_captcha_layout).setVisibility(View.VISIBLE);
                dragBar.setVisibility(View.VISIBLE);
                seekHintView.setVisibility(View.VISIBLE);
                getHeader().getRightButton().setEnabled(isSubmittable());
            }
        }
    }

    private boolean isSubmittable() {
        String tempCode = codeEdit.getText().toString();
        // Exactly four digits: "1234" passes, while "123", "12a4" and "12345" fail.
        boolean validCode =
                tempCode.length() == 4 &&
                        TextUtils.isDigitsOnly(tempCode);
        return captchaPassed && validCode;
    }

    @Override
    protected void onInitData() {
        AccessTokenInfo accountInfo = LoginManager.getLoginListener();
        int tickLength;
        if (accountInfo != null
                && phone != null && phone.equals(accountInfo.accessToken)) {
            long msLeft = System.currentTimeMillis() - accountInfo.expiresAt;
            tickLength = (int) (60000 - msLeft);
            countDownTimer = new ResendCountDownTimer(tickLength);
        } else {
            AccessTokenInfo tokenInfo = new AccessTokenInfo(phone, System.currentTimeMillis());
            LoginManager.setLoginListener(tokenInfo);
            tickLength = 60000;
            countDownTimer = new ResendCountDownTimer(tickLength);
        }
        countDownTimer.start();
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        submitCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_resend:
                resendCode();
                break;
            case R.id.verify_root_view:
                ActivityHelper.hideSoftInput(VerifyMobileUI.this);
                break;
            default:
                break;
        }
    }

    private void submitCode() {
        String code = codeEdit.getText().toString().trim();
        // Length is checked on the trimmed text before digits, so "12" gets the length toast and
        // "12ab" the error toast.
        if (code.length() < 4) {
            showToast(R.string.reg_verify_code_length_invalid);
            return;
        }
        if (TextUtils.isDigitsOnly(code)) {
            showWaitingDialog(R.string.reg_verifing, 15000);
            // Types 253 and above confirm a bind for the master id; 252 checks with kind 1; every
            // other type, 0 included, passes itself as the kind.
            if (type >= 253) {
                AccountRequest.confirmBindPhone(MasterManager.getMasterId(), phone, code);
            } else if (type == 252) {
                AccountRequest.checkVerifyCode(phone, code, 1);
            } else {
                AccountRequest.checkVerifyCode(phone, code, type);
            }
        } else {
            showToast(R.string.reg_verify_code_error);
        }
    }

    private void resendCode() {
        // Restarts the 60000 ms timer first, then sends a bind request for types 253 and above or
        // a code request with the type itself, and re-stamps the record so a reopened screen
        // resumes this countdown.
        getHeader().getLeftButton().setEnabled(false);
        countDownTimer.cancel();

        countDownTimer = new ResendCountDownTimer(60000);
        countDownTimer.start();

        if (type >= 253) {
            AccountRequest.bindPhone(MasterManager.getMasterId(), phone);
            AccessTokenInfo accountInfo = new AccessTokenInfo(phone, System.currentTimeMillis());
            LoginManager.setLoginListener(accountInfo);
        } else {
            AccountRequest.requestVerifyCode(phone, type);
            AccessTokenInfo accountInfo = new AccessTokenInfo(phone, System.currentTimeMillis());
            LoginManager.setLoginListener(accountInfo);
        }
    }

    private CharSequence getResendText(long millisUntilFinished) {
        // Integer division shows whole seconds: 45300 ms gives the resend text followed by "(45)".
        return Html.fromHtml(getText(R.string.common_resend) + "("
                + millisUntilFinished /1000 + ")");
    }

    private String maskPhone(String phone) {
        // Mobile number of type changePassword be changed to star tag
        if (type == 252) {
            // Only type 252 masks, and only a "+86" number of 14 characters: "+8612345678901"
            // becomes "123****8901", keeping the first three and last four of the 11 digits.
            if (!TextUtils.isEmpty(phone) && phone.startsWith("+86") && phone.length() == 14) {
                String ph = phone.replace("+86", "");
                phone = ph.substring(0, 3) + "****" + ph.substring(7, 11);
            }
        }
        return phone;
    }

    private class PhoneCodeWatcher extends SimpleTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            // Re-evaluated on every edit, so deleting a digit disables the button again.
            getHeader().getRightButton().setEnabled(isSubmittable());
        }
    }

    private class ResendCountDownTimer extends CountDownTimer {

        /**
         * Ticks every 1000 ms for the given length.
         */
        public ResendCountDownTimer(int millisInTimer) {
            super(millisInTimer, 1000);
        }

        @Override
        public void onFinish() {
            // At the end the back and resend buttons are re-enabled and the login-slot record is
            // cleared, so the next open starts a fresh 60 seconds.
            getHeader().getLeftButton().setEnabled(true);
            resendButton.setEnabled(true);
            resendButton.setText(R.string.common_resend);
            LoginManager.setLoginListener(null);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling on each tick covers the restart in resendCode, which runs after onFinish
            // has enabled the button.
            resendButton.setEnabled(false);
            resendButton.setText(getResendText(millisUntilFinished));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from reaching views after destroy; the captcha and slider
        // listeners are detached only when type 0 created them.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (captchaView != null){
            captchaView.setOnCaptchaMatchCallback(null);
        }
        if (dragBar != null){
            dragBar.setOnSeekBarChangeListener(null);
        }
    }

}

/*
 * Phone-plus-SMS-code login screen: the user enters a country code and number, requests a code
 * with kind 4, and logs in through LoginController with the joined account and the typed code. A
 * 60-second resend countdown gates the send button. Its start time, country code and phone are
 * kept in the AccessTokenInfo held by LoginManager's session slot, so reopening the screen within
 * that window resumes the remaining time. Results arrive in handleMessage: a failed request resets
 * the countdown, one server outcome routes to VerifyLoginCodeUI for an extra code check, and
 * another opens FrameworkUI.
 */
package login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import api.cpp.request2.AccountRequest;

import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.ClearableEditText;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import home.FrameworkUI;

import login.account.LoginController;
import login.account.LoginManager;
import login.token.AccessTokenInfo;

public class VerifyCodeLoginUI extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate; login() passes it the account, the code and the fixed arguments 4 and
     * false.
     */
    private LoginController loginHelper;
    /**
     * Non-null only while a resend countdown runs; afterTextChanged and onResume leave the send
     * button alone while it is set, so the countdown alone controls that button.
     */
    private CountDownTimer countDownTimer;
    private ClearableEditText phoneEdit, verifyCodeEdit;
    private TextView countryCodeView;
    private Button sendButton, loginButton;

    /**
     * Message ids passed to registerMessages in onCreate; each has a case in handleMessage.
     */
    private int[] messageIds = {
            40010001,
            40020003,
            40020001,
            40010002,
            40020009,
    };

    /**
     * Launched for result with request code 10; finish() always sets RESULT_OK, so the caller sees
     * OK on every exit path, back included.
     */
    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, VerifyCodeLoginUI.class);
        activity.startActivityForResult(intent, 10);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        AppLogger.d("VerifyCodeLoginUI", "handleMessage: msg  " + msg);
        switch (msg.what) {
            // verify code request result
            case 40010001:
                // Only replies with arg2 4, the kind this screen sends, are handled; a non-zero
                // arg1 cancels any running countdown, clears the stored record and re-enables the
                // send button, so the user can retry at once.
                if (msg.arg2 == 4) {
                    if (msg.arg1 != 0) {
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                            LoginManager.deleteAccount(null);
                            updateSendButton(true);
                        }
                        // arg1 1020010 offers registration through a dialog instead of the generic
                        // failure toast.
                        if (msg.arg1 == 1020010) {
                            showNotRegisteredDialog();
                        } else {
                            showToast(R.string.common_submit_failed);
                        }
                    }
                }
                break;
            case 40020003:
                // arg1 1020011 clears the typed code; arg1 1020058 opens VerifyLoginCodeUI with
                // the full account (country code plus phone) so a second code can be checked
                // there.
                if (msg.arg1 == 1020011) {
                    verifyCodeEdit.setText("");
                } else if (msg.arg1 == 1020058) {
                    VerifyLoginCodeUI.start(this, getAccount());
                }
                break;
            case 40020009:
                // Closes the waiting dialog, then FLAG_ACTIVITY_CLEAR_TOP brings FrameworkUI
                // forward over any screens above an existing instance, and this screen finishes.
                dismissWaitingDialog();
                Intent intent = new Intent(this, FrameworkUI.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            // verify code check result
            case 40010002:
                // arg2 3 is the kind VerifyLoginCodeUI checks with; once that check passes, login
                // is retried here after 500 ms with the account and code still in the fields.
                if (msg.arg1 == 0
                        && msg.arg2 == 3) {
                    Dispatcher.delayRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            login();
                        }
                    }, 500);
                }
                break;
            // login result
            case 40020001:
                // A successful login drops the stored countdown record, so a later visit does not
                // resume a timer.
                if (msg.arg1 == 0) {
                    LoginManager.deleteAccount(null);
                }
                break;
            default:
                break;
        }
        // Returns false for every id, handled ones included.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_login_verify);
        loginHelper = new LoginController(this);
        // Registration happens in onCreate, before the views or any request exist.
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        findViewById(R.id.v5_common_header).setBackgroundResource(R.color.full_transparent);
        initHeader(HeaderMode.ICON,HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(getString(R.string.common_short_message_login));
        getHeader().getDividerView().setVisibility(View.INVISIBLE);
        countryCodeView = findViewById(R.id.countryrules);
        phoneEdit = findViewById(R.id.phone_num);
        verifyCodeEdit = findViewById(R.id.verify_code);
        sendButton = findViewById(R.id.bt_send);
        loginButton = findViewById(R.id.bt_login);

        countryCodeView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

    }

    @Override
    protected void onInitData() {
        super.onInitData();
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While a countdown runs the button stays disabled; otherwise it is enabled only
                // for a phone that passes isPhoneValid with the current country code.
                if (countDownTimer == null) {
                    sendButton.setEnabled(isPhoneValid(s.toString().trim()));
                }

            }
        });
        AccessTokenInfo accountInfo = LoginManager.getSessionListener();
        long now = System.currentTimeMillis();
        // Resumes a countdown begun less than 60000 ms ago: a record stamped 20000 ms ago gives
        // msLeft 60000 - 20000 = 40000, so the fields are refilled from openId and accessToken and
        // the timer runs 40 seconds.
        if (accountInfo != null && now - accountInfo.expiresAt < 60000L) {
            long msLeft = 60000L - (now - accountInfo.expiresAt);
            countryCodeView.setText(accountInfo.openId);
            phoneEdit.setText(accountInfo.accessToken);
            // Places the cursor at the end of the restored number.
            phoneEdit.setSelection(accountInfo.accessToken.length());
            startCountDown(msLeft);
        }
    }

    /**
     * Disables the send button with the retry text showing 60, then ticks every 1000 ms; onTick
     * replaces the number with whole seconds left, e.g. 39999 ms shows 39.
     */
    private void startCountDown(long msLeft) {
        updateSendButton(false);
        countDownTimer = new CountDownTimer(msLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendButton.setText(String.format(
                        getString(R.string.modify_bind_phone_retry),
                        millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // When time runs out the stored record is deleted, so the next tap on send issues
                // a new request instead of being skipped by requestVerifyCode.
                LoginManager.deleteAccount(null);
                updateSendButton(true);
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.d("VerifyCodeLoginUI", "onActivityResult: requestCode  " + requestCode + " resultcode " + resultCode + " data " + data);
        // Only RESULT_OK with request code 1 updates the country code, read from the
        // "country_code" extra.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String country_code = data.getStringExtra("country_code");
            countryCodeView.setText(country_code);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the phone on return, since the country code may have changed while another
        // screen was shown.
        if (countDownTimer == null) {
            sendButton.setEnabled(isPhoneValid(getPhone()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_send:
                verifyCodeEdit.requestFocus();
                requestVerifyCode();
                break;
            case R.id.bt_login:
                login();
                break;
            case R.id.countryrules:
                CountryRulesUI.start(this);
                break;
            default:
                break;
        }
    }

    private boolean isPhoneValid(String phone) {
        // With "+86" the number must be exactly 11 digits; any other country code accepts any
        // non-empty trimmed text.
        if ("+86".equals(getCountryCode())) {
            return phone.length() == 11 && TextUtils.isDigitsOnly(phone);
        } else {
            return phone.length() > 0;
        }
    }

    private void updateSendButton(boolean enabled) {
        String text;
        if (enabled) {
            text = getString(R.string.modify_bind_phone_get_verify);
        } else {
            text = String.format(
                    getString(R.string.modify_bind_phone_retry),
                    60);
        }
        sendButton.setText(text);
        sendButton.setEnabled(enabled);
    }

    private void login() {
        String account = getAccount();
        String verifyCode = getVerifyCode();
        loginHelper.loginWithAccount(account, verifyCode, 4, false);
    }

    private String getVerifyCode() {
        return verifyCodeEdit.getText().toString().trim();
    }

    private String getAccount() {
        // Joined with no separator: "+86" and "13800000000" give "+8613800000000".
        return getCountryCode() + getPhone();
    }

    private String getPhone() {
        return phoneEdit.getText().toString().trim();
    }

    private String getCountryCode() {
        return countryCodeView.getText().toString().trim();
    }

    /**
     * The positive button opens RegisterUI with the current country code and phone; the negative
     * one only dismisses; touching outside also cancels.
     */
    private void showNotRegisteredDialog() {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setMessage(getString(R.string.register_phone_not));
        builder.setCanceledOnTouchOutside(true);
        builder.setPositiveButton(getString(R.string.register),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        RegisterUI.startWithPhone(getContext(),
                                getCountryCode(), getPhone());
                    }
                });
        builder.setNegativeButton(getString(R.string.chat_room_user_dialog_none),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void requestVerifyCode() {
        String phone = getPhone();
        String countryCode = getCountryCode();
        // A "+86" number that is not 11 digits shows a toast and stops; otherwise an empty phone
        // gets its own toast.
        if ("+86".equals(countryCode)) {
            if (phone.length() != 11 || !TextUtils.isDigitsOnly(phone)) {
                showToast(getString(R.string.login_please_input_correct_num));
                return;
            }
        }
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.reg_please_input_phone));
        } else {
            AccessTokenInfo accountInfo = LoginManager.getSessionListener();
            long now = System.currentTimeMillis();
            // A new request is sent only when there is no record, the country code or phone
            // differs from openId or accessToken, or more than 60000 ms have passed; otherwise the
            // tap does nothing. The record is saved and the countdown started before the request,
            // so a failure reply can undo both.
            if (accountInfo == null || !accountInfo.openId.equals(countryCode) ||
                    !accountInfo.accessToken.equals(phone) ||
                    now - accountInfo.expiresAt > 60000L) {
                AccessTokenInfo ai = new AccessTokenInfo(countryCode, phone, now);
                LoginManager.setSessionListener(ai);
                startCountDown(60000L);
                AccountRequest.requestVerifyCode(getAccount(),
                        4);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching views or deleting the record after
        // the screen is gone, so the stored record survives for the next visit.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        setResult(RESULT_OK);
        super.finish();
    }
}

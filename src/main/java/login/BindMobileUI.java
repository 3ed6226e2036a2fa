/*
 * Screen where the user enters a phone number to bind to the account. The number is checked
 * according to its country code and sent with AccountRequest.bindPhone. Result message 40010001
 * then opens VerifyMobileUI, and a successful 40010007 closes the screen. start() derives the
 * need-set-password flag from UserSettings and passes it as an intent extra, which onPreInitView
 * reads before onInitView uses it for the title and for the mode, 254 or 253, passed to
 * VerifyMobileUI. A token kept by LoginManager lets a resubmission of the same number within a
 * minute skip the request.
 */
package login;

import android.app.Activity;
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

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;

import com.torvedor.music.R;

import api.cpp.request2.AccountRequest;

import booter.WorkerBooter;

import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.config.AppConfig;
import common.config.model.Country;
import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.BrowserUI;
import common.ui.CountryRulesDialog;
import common.ui.HeaderMode;

import login.account.LoginManager;
import login.token.AccessTokenInfo;

import task.manager.TaskPopQueue;

public class BindMobileUI extends BaseActivity implements View.OnClickListener {
    private EditText mobileInput;
    private TextView countryCodeView;
    /**
     * Set in submitPhone just before the request is sent, and read when the 40010001 result
     * arrives.
     */
    private String mobileNumber;
    /**
     * Both result ids are registered in onCreate, and handleMessage switches on them.
     */
    private int[] messageIds = new int[] {
            40010001, 40010007
    };
    private CountryRulesDialog countryPicker;
    /**
     * Decides the header title and whether 254 or 253 is passed to VerifyMobileUI.
     */
    private boolean needSetPassword = false;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40010001:
                int result = msg.arg1;
                AppLogger.d("recv REG_REQUEST_VERIFY_CODE_RESULT, result:" + result);
                // 请求验证码结果
                dismissWaitingDialog();
                // On success 40010001 is unregistered so a later result does not reopen the verify
                // screen; onResume registers it again when the user returns here.
                if (result == 0) {
                    unregisterMessages(40010001);
                    // 进入验证码输入页面
                    VerifyMobileUI.start(getContext(), mobileNumber, needSetPassword ? 254 : 253);
                } else if (result == 1020009) {
                    showToast(R.string.reg_phone_exist);
                    mobileInput.setText("");
                } else if (result == 1020040) {
                    showToast(R.string.reg_phone_exist);
                    mobileInput.setText("");
                } else {
                    showToast(R.string.common_submit_failed);
                }
                break;
            case 40010007:
                int bindResult = msg.arg1;
                AppLogger.d("recv REG_BIND_MOBILE_RESULT, result:" + bindResult);
                // 绑定手机结果
                if (bindResult == 0) {
                    // 绑定手机流程完成
                    if(MasterManager.getMaster().getUserId() != 0) {
                        finish();
                    }
                }
                break;
            default:
                break;
        }
        // Returns false for every message, handled or not.
        return false;
    }

    private static void startWithPasswordFlag(Activity activity, boolean needSetPassword) {
        Intent intent = new Intent(activity, BindMobileUI.class);
        intent.putExtra("extra_need_set_pwd", needSetPassword);
        activity.startActivity(intent);
    }

    public static void start(Activity activity) {
        final int hasPassword = UserSettings.getHasPassword();
        // -1 in the settings, or a null activity, means no screen is started.
        if (hasPassword == -1 || activity == null) {
            return;
        }

        // 1 means a password already exists, so none has to be set during binding.
        if (hasPassword == 1) {
            startWithPasswordFlag(activity, false);
        } else {
            startWithPasswordFlag(activity, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_bind_mobile);

        registerMessages(messageIds);
    }

    @Override
    protected void onPreInitView() {
        Intent intent = getIntent();
        needSetPassword = intent.getBooleanExtra("extra_need_set_pwd", false);//在这里取判断是否需要强制提交密码
    }

    @Override
    protected void onInitView() {
        HeaderMode lm = HeaderMode.ICON;
        HeaderMode mm = HeaderMode.TEXT;
        HeaderMode rm = HeaderMode.TEXT;
        initHeader(lm, mm, rm);

        getHeader().getRightText().setText(R.string.common_next_step);
        // Stays disabled until updateNextButtonState sees a plausible number.
        getHeader().getRightText().setEnabled(false);
        getHeader().getTitleText().setText(R.string.login_bind_mobile_step1);
        if (!needSetPassword) {
            getHeader().getTitleText().setText(R.string.login_bind_mobile_ex_step1);//只是绑定手机号
        }

        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        countryCodeView = (TextView) findViewById(R.id.tv_countryrules);
        countryCodeView.setOnClickListener(this);
        mobileInput = (EditText) findViewById(R.id.et_input_phone);
        mobileInput.addTextChangedListener(new PhoneTextWatcher());
        mobileInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the key-down half of a hardware Enter gets through, so one press submits
                // once; IME actions arrive with a null event.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPhone();
                    return true;
                }
                return false;
            }
        });
        mobileInput.requestFocus();
        ActivityHelper.showSoftInput(this, mobileInput);
        countryCodeView.setText("+86");//默认是+86

        // Runs with the input still empty, which leaves Next disabled.
        updateNextButtonState();
        TaskPopQueue.setPopBlocked(false);//允许强制弹窗
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerMessages(40010001);
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        submitPhone();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_countryrules:
                showCountryPicker();
                break;
            case R.id.bind_mobile_root_view:
                ActivityHelper.hideSoftInput(this);
                break;
            case R.id.tv_user_agreement:
                BrowserUI.start(this, this.getString(R.string.customer_service_agreement_url), false, false,
                        VersionManager.getInstalledVersion(), MasterManager.getMasterId(),
                        UserCardLoader.getUserCard(MasterManager.getMasterId()));
                break;
                default:break;
        }
    }

    private void submitPhone() {
        String phone = mobileInput.getText().toString().trim();
        String selectedCountryCode = countryCodeView.getText().toString().trim();
        // +86 numbers use TextHelper.isPhoneNumber; any other code needs isValidPhone to find a
        // region for the full number.
        if ("+86".equals(selectedCountryCode) ? !TextHelper.isPhoneNumber(phone) : !isValidPhone(selectedCountryCode,phone)) {
            showToast(R.string.reg_phone_invalid);
            return;
        }

        // The stored token's accessToken is compared with the full number, and its expiresAt is
        // used as the time of the last request, so a request made 30 s ago for the same number
        // goes straight to verification.
        AccessTokenInfo token = LoginManager.getLoginListener();
        String mobile = selectedCountryCode + phone;
        if (token != null) {
            if (!mobile.equals(token.accessToken)) {
                // A different number, or one requested over a minute ago, clears the token and a
                // new request follows.
                LoginManager.setLoginListener((AccessTokenInfo) null);
            } else if (System.currentTimeMillis() - token.expiresAt < 60 * 1000) {
                // 一分钟内已为该号码请求过验证码，直接进入验证码输入页面
                unregisterMessages(40010001);
                VerifyMobileUI.start(getContext(), mobile, needSetPassword ? 254 : 253);
                return;
            } else {
                LoginManager.setLoginListener((AccessTokenInfo) null);
            }
        }
        // The dialog closes itself after 15000 ms, or earlier when handleMessage gets the 40010001
        // result.
        showWaitingDialog(R.string.common_submitting, 15000);
        mobileNumber = selectedCountryCode + phone;

        // The request is sent only when WorkerBooter.isToolsMode() returns true; otherwise a
        // network error toast is shown.
        if (WorkerBooter.isToolsMode()) {
            // 长连接已经连接，直接请求验证码
            AccountRequest.bindPhone(MasterManager.getMasterId(), selectedCountryCode + phone);
        } else {
            dismissWaitingDialog();
            showToast(R.string.common_network_error);
        }
    }

    private boolean isValidPhone(String countryCode,String phone){
        String code = AppConfig.getRegionCode(countryCode+phone);
        // False for a blank phone; otherwise true only when AppConfig.getRegionCode returns a
        // non-empty code for code plus phone.
        return phone.trim().length()>0?!code.equals(""):false;
    }

    private class PhoneTextWatcher extends SimpleTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            updateNextButtonState();
        }
    }

    private void showCountryPicker() {
        if (countryPicker == null) {
            // The dialog is built once and reused; a chosen country replaces the code text and
            // re-checks the Next button.
            countryPicker = new CountryRulesDialog(BindMobileUI.this, "", new CountryRulesDialog.OnCountrySelectedListener(){
                @Override
                public void onCountrySelected(Country country) {
                    if (country != null){
                        countryCodeView.setText("+"+country.getCode());
                        updateNextButtonState();
                    }
                }
            });
        }
        // The picker gets the code without the plus sign, for example "86".
        String countryCode = countryCodeView.getText().toString().trim().replace("+","");
        countryPicker.setInitialCode(countryCode);
        countryPicker.show();
    }

    private void updateNextButtonState() {
        String phone = mobileInput.getText().toString().trim();
        String countryCode = countryCodeView.getText().toString().trim();
        // +86 needs exactly 11 characters and other codes at least one, and both must be digits
        // only; a 10-digit +86 number leaves Next disabled.
        if ("+86".equals(countryCode) ? phone.length() == 11 : phone.length() >= 1) {
            if (TextUtils.isDigitsOnly(phone)) {
                getHeader().getRightText().setEnabled(true);
                return;
            }
        }
        getHeader().getRightText().setEnabled(false);
    }
}

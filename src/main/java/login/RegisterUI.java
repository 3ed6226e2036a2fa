/*
 * First step of phone registration: the user picks a country code and types a number, and the
 * screen asks the server for an SMS verification code. Submitting from the header's right text or
 * the keyboard's Done key validates the number and may reuse a recent request for the same number.
 * Otherwise it stores the full number in pendingPhone and sends the request. The message handler
 * then reacts to the verify-code result by opening VerifyMobileUI with that stored number. It
 * closes this screen once a later login result reports a signed-in user.
 */
package login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import booter.WorkerBooter;

import api.cpp.request2.AccountRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;

import com.torvedor.music.R;

import common.config.AppConfig;
import common.cache.UserCardLoader;
import common.cache.VersionManager;
import common.ui.BaseActivity;
import common.ui.BrowserUI;
import common.ui.HeaderMode;

import login.account.LoginManager;
import login.auth.UserHolder;
import login.token.AccessTokenInfo;

public class RegisterUI extends BaseActivity implements View.OnClickListener {
    /**
     * Message ids this screen listens for: the verify-code result and the login result. Both are
     * registered in onCreate.
     */
    private int[] messageIds = new int[]{40010001, 40020001};
    private EditText phoneEdit;
    private TextView countryRuleView;
    private String pendingPhone;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // arg1 is the server result code; 0 means the code was sent.
            case 40010001:
                int result = msg.arg1;
                AppLogger.d("recv REG_REQUEST_VERIFY_CODE_RESULT, result:" + result);
                dismissWaitingDialog();
                if (result == 0) {
                    // Stops listening for verify-code results so a late duplicate cannot open a
                    // second verification page; onResume registers it again when the user comes
                    // back.
                    unregisterMessages(40010001);
                    VerifyMobileUI.start(getContext(), pendingPhone, 0);
                } else if (result == 1020009) {
                    showToast(R.string.reg_phone_already_reg);
                    // 1020009 means the number is already registered, so the field is cleared for
                    // a different one.
                    phoneEdit.setText("");
                } else {
                    showToast(R.string.common_submit_failed);
                }
                break;
            case 40020001:
                int loginResult = msg.arg1;
                AppLogger.d("recv LOGIN_RESULT, result:" + loginResult);
                // Only a successful login with a non-zero master user id closes this page, so the
                // registration stack unwinds after the later steps sign in.
                if (loginResult == 0 && MasterManager.getMaster().getUserId() != 0) {
                    finish();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_register);
        registerMessages(messageIds);

    }

    @Override
    protected void onInitView() {
        findViewById(R.id.v5_common_header).setBackgroundResource(R.color.full_transparent);

        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getDivider().setVisibility(View.INVISIBLE);
        getHeader().getRightText().setTextColor(Color.GRAY);
        getHeader().getRightText().setText(R.string.common_next_step);
        getHeader().getTitle().setText(R.string.reg_step_1);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        countryRuleView = (TextView) findViewById(R.id.tv_countryrules);
        findViewById(R.id.register_root_view).setOnClickListener(this);
        findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        countryRuleView.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new PhoneTextWatcher());
        phoneEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware key event only counts on key-down; soft keyboards may pass a null
                // event, which is also accepted.
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        submitPhone();
                        return true;
                }
                return false;
            }
        });
        // Starting country code; onInitData or a country pick may replace it.
        countryRuleView.setText("+86");
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        Intent intent = getIntent();
        String countryRule = intent.getStringExtra("country_rule");
        String phoneNum = intent.getStringExtra("phone_num");
        // Prefill happens only when startWithPhone supplied both a country code and a number;
        // otherwise the defaults stay.
        if (TextUtils.isEmpty(countryRule) || TextUtils.isEmpty(phoneNum)) {
            return;
        }
        countryRuleView.setText(countryRule);
        phoneEdit.setText(phoneNum);
        // Puts the cursor after the prefilled digits so typing continues at the end.
        phoneEdit.setSelection(phoneNum.length());
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMessages(40010001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 1 is handled; its data must carry the "country_code"
        // extra, which replaces the shown prefix.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String countryCode = data.getStringExtra("country_code");
                    countryRuleView.setText(countryCode);
                    break;
            }
        }
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        submitPhone();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_countryrules:
                CountryRulesUI.start(this);
                break;
            case R.id.register_root_view:
                // Tapping blank space on the root view dismisses the keyboard.
                ActivityHelper.hideSoftInput(this);
                break;
            case R.id.tv_user_agreement:
                BrowserUI.start(this, getString(R.string.customer_service_agreement_url), false, false,
                        VersionManager.getInstalledVersion(), MasterManager.getMasterId(),
                        UserCardLoader.getUserCard(MasterManager.getMasterId()));
                break;
        }
    }

    private void submitPhone() {
        String phone = phoneEdit.getText().toString().trim();
        String countryCode = countryRuleView.getText().toString().trim();

        boolean phoneNumberAllowed;
        // The +86 prefix uses TextHelper's phone check; other prefixes need a non-empty number and
        // a configured rule (see isPhoneAllowed).
        if (countryCode.equals("+86")) {
            phoneNumberAllowed = TextHelper.isPhoneNumber(phone);
        } else {
            phoneNumberAllowed = isPhoneAllowed(countryCode, phone);
        }

        if (!phoneNumberAllowed) {
            showToast(R.string.reg_phone_invalid);
            return;
        }
        AccessTokenInfo accessTokenInfo = LoginManager.getLoginListener();
        // The key is prefix plus number, e.g. "+86" and "13800000000" give "+8613800000000". It is
        // compared with the token info held by LoginManager.
        String accessToken = countryCode + phone;
        if (accessTokenInfo != null) {
            if (!accessToken.equals(accessTokenInfo.accessToken)) {
                // A different number invalidates the stored request, so it is dropped and a fresh
                // code is requested below.
                LoginManager.setLoginListener(null);
            } else {
                long nowTime = System.currentTimeMillis();
                // 60 秒内已为同一号码请求过验证码，直接进入验证页
                if (nowTime - accessTokenInfo.expiresAt < 60 * 1000) {
                    unregisterMessages(40010001);
                    VerifyMobileUI.start(getContext(), accessToken, 0);
                    return;
                } else {
                    // Same number but outside the 60-second window: the stored info is dropped and
                    // a new code is requested.
                    LoginManager.setLoginListener(null);
                }
            }
        }
        // The waiting dialog carries a 15-second limit; the verify-code result dismisses it
        // earlier.
        showWaitingDialog(R.string.common_submitting, 15 * 1000);
        // Saved so the result handler can pass the same full number to VerifyMobileUI.
        pendingPhone = countryCode + phone;
        UserHolder.setUser(null);
        if (WorkerBooter.isToolsMode()) {
            // The request is sent only when WorkerBooter reports tools mode; otherwise the dialog
            // closes at once with a network error toast.
            AccountRequest.requestVerifyCode(countryCode + phone, 0);
        } else {
            dismissWaitingDialog();
            showToast(R.string.common_network_error);
        }
    }

    /**
     * Allowed when the number is non-blank and AppConfig returns a non-empty rule for the full
     * prefixed number.
     */
    private boolean isPhoneAllowed(String countryCode, String phone) {
        String countryRules = AppConfig.getPhoneRule(countryCode + phone);
        return phone.trim().length() > 0 && !countryRules.equals("");
    }

    /**
     * Only recolors the "next" text (black ready, gray not ready); it does not disable it, so
     * submitPhone still does the real validation.
     */
    private void updateNextButtonState() {
        String countryCode = countryRuleView.getText().toString().trim();
        String phone = phoneEdit.getText().toString();
        boolean enabled;
        if (countryCode.equals("+86")) {
            // 判断手机号码是否符合手机号范围.
            enabled = phone.length() == 11 && TextUtils.isDigitsOnly(phone);
        } else {
            // Any other prefix needs at least one character, all digits; the raw text is checked
            // without trimming.
            enabled = phone.length() >= 1 && TextUtils.isDigitsOnly(phone);
        }
        if (enabled) {
            getHeader().getRightText().setTextColor(Color.BLACK);
        } else {
            getHeader().getRightText().setTextColor(Color.GRAY);
        }
    }

    /**
     * Re-evaluates the next-button color after every edit to the phone field.
     */
    private class PhoneTextWatcher extends SimpleTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            updateNextButtonState();
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterUI.class);
        context.startActivity(intent);
    }

    /**
     * The two extras are read back in onInitData and applied only when both are non-empty.
     */
    public static void startWithPhone(Context context, String countryCode, String phoneNum) {
        Intent intent = new Intent(context, RegisterUI.class);
        intent.putExtra("country_rule", countryCode);
        intent.putExtra("phone_num", phoneNum);
        context.startActivity(intent);
    }
}

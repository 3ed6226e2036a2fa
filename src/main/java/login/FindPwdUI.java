/*
 * Collects a country code and phone number to start password recovery, enabling the header's next
 * button only when the input has a plausible shape. On submit, the number is checked with
 * TextHelper for +86 or with AppConfig's country rules otherwise, and a verification code is
 * requested through AccountRequest. The 40010001 result either opens VerifyMobileUI with the full
 * number or shows an error. A 40020001 login result with a non-zero user id closes the screen.
 */
package login;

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

import booter.WorkerBooter;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;

import com.torvedor.music.R;

import common.config.AppConfig;
import common.config.model.Country;
import common.ui.BaseActivity;
import common.ui.CountryRulesDialog;
import common.ui.HeaderMode;

public class FindPwdUI extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private TextView countryCodeText;
    /**
     * Country code plus digits: for example, "+1" and "5550100" give "+15550100". It is set just
     * before the request and later passed to VerifyMobileUI.
     */
    private String phoneNumber;

    private CountryRulesDialog countryDialog;

    /**
     * Registered in onCreate. 40010001 is registered again in every onResume, because the success
     * path unregisters it.
     */
    private int[] messageIds = {
            40010001,
            40020001,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_find_pwd);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getRightTextButton().setText(R.string.common_next_step);
        getHeader().getTitleText().setText(R.string.login_find_pwd_step1);
        getHeader().getRightTextButton().setEnabled(false);

        countryCodeText = (TextView) findViewById(R.id.tv_countryrules);
        countryCodeText.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.et_input_phone);

        phoneEdit.addTextChangedListener(new PhoneTextWatcher());

        phoneEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event covers soft-keyboard actions. Hardware events count only on key
                // down, so one press submits once.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        submitPhone();
                        return true;
                    }
                }
                return false;
            }
        });
        // The phone field gets focus and the keyboard. updateNextButton runs before the +86
        // default is set, but with an empty phone it disables the button either way.
        phoneEdit.requestFocus();
        ActivityHelper.showSoftInput(this, phoneEdit);
        updateNextButton();
        countryCodeText.setText("+86");
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMessages(40010001);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40010001:
                int result = msg.arg1;
                AppLogger.d("recv REG_REQUEST_VERIFY_CODE_RESULT, result:" + result);
                dismissWaitingDialog();
                // On success it stops listening, opens VerifyMobileUI with the stored full number
                // and 1, and closes. Result 1020010 clears the field and shows a not-exist toast;
                // any other code shows a generic failure toast.
                if (result == 0) {
                    unregisterMessages(40010001);
                    VerifyMobileUI.start(getContext(), phoneNumber, 1);
                    finish();
                } else if (result == 1020010) {
                    showToast(R.string.reg_phone_not_exist);
                    phoneEdit.setText("");
                } else {
                    showToast(R.string.common_submit_failed);
                }
                break;
            case 40020001:
                int loginResult = msg.arg1;
                AppLogger.d("recv LOGIN_RESULT, result:" + loginResult);
                // Closes only for a successful login that also produced a non-zero user id.
                if (loginResult == 0 && MasterManager.getMaster().getUserId() != 0) {
                    finish();
                }
                break;
        }

        return false;
    }

    @Override
    public void onHeaderRightButtonClick(View button) {
        submitPhone();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_pwd_root_view:
                ActivityHelper.hideSoftInput(this);
                break;
            case R.id.tv_countryrules:
                showCountryPicker();
                break;
        }
    }

    private void submitPhone() {
        String phoneNum = phoneEdit.getText().toString().trim();
        String code = countryCodeText.getText().toString().trim();

        boolean valid = false;
        // +86 numbers are checked with TextHelper.isPhoneNumber. Other codes need a non-empty
        // number and a non-empty country rule.
        if (code.equals("+86")) {
            valid = TextHelper.isPhoneNumber(phoneNum);
        } else {
            valid = isValidPhone(code, phoneNum);
        }

        if (valid) {
            showWaitingDialog(R.string.common_submitting, 15000);
            phoneNumber = code + phoneNum;
            // The request goes out only when WorkerBooter.isToolsMode() returns true. Otherwise
            // the dialog is dismissed at once and a network-error toast is shown.
            if (WorkerBooter.isToolsMode()) {
                AccountRequest.requestVerifyCode(code + phoneNum, 1);
            } else {
                dismissWaitingDialog();
                showToast(R.string.common_network_error);
            }
        } else {
            showToast(R.string.reg_phone_invalid);
        }
    }

    private boolean isValidPhone(String countryCode, String phoneNum) {
        String countryRules = AppConfig.getCountryRules(countryCode + phoneNum);
        // The rule is looked up with the code and number joined together; an empty rule string
        // means invalid.
        return phoneNum.trim().length() > 0 && !countryRules.equals("");
    }

    private void showCountryPicker() {
        // The dialog is built once and reused. Each time it opens, it preselects the current code
        // with the plus removed, so "+86" gives "86".
        if (countryDialog == null) {
            countryDialog = new CountryRulesDialog(this, "", new CountryRulesDialog.OnCountrySelectedListener() {
                @Override
                public void onCountrySelected(Country country) {
                    // A null country leaves the code unchanged. A new code re-checks the next
                    // button, because the length rule depends on the code.
                    if (country != null) {
                        countryCodeText.setText("+" + country.getCode());
                        updateNextButton();
                    }
                }
            });
        }
        String code = countryCodeText.getText().toString().trim().replace("+", "");
        countryDialog.setInitialCode(code);
        countryDialog.show();
    }

    private void updateNextButton() {
        String phone = phoneEdit.getText().toString().trim();
        String code = countryCodeText.getText().toString().trim();
        boolean boo = false;
        // +86 needs exactly 11 characters and other codes need at least one, all digits in both
        // cases. A 10-digit number under +86, for example, keeps the button disabled.
        if (code.equals("+86")) {
            boo = phone.length() == 11;
        } else {
            boo = phone.length() >= 1;
        }
        if (boo && TextUtils.isDigitsOnly(phone)) {
            getHeader().getRightTextButton().setEnabled(true);
        } else {
            getHeader().getRightTextButton().setEnabled(false);
        }
    }

    /**
     * Re-evaluates the next button after every edit to the phone field.
     */
    private class PhoneTextWatcher extends SimpleTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            updateNextButton();
        }
    }
}

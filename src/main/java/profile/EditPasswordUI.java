/*
 * Collects a new password twice and hands it to a subclass once both entries match. Text watchers
 * on both fields recheck the header's right button after every edit, and enable it only when both
 * trimmed entries are 6 to 20 characters. The button click and the Done key on the second field
 * both lead to submit, which compares the fields and calls onPasswordConfirmed. Subclasses supply
 * setupViews, which runs before the fields are looked up, and decide what to do with the confirmed
 * password.
 */
package profile;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;

import com.torvedor.music.R;

import common.ui.BaseActivity;

public abstract class EditPasswordUI extends BaseActivity implements TextView.OnEditorActionListener {
    private EditText setPwdEdit;
    private EditText verifyPwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_set_pwd);
    }

    @Override
    protected void onInitView() {
        setupViews();
        // The button starts disabled before the fields exist; the updateSubmitState call at the
        // end then sets it from whatever text the fields already hold.
        getHeader().getRightTextButton().setEnabled(false);
        getHeader().getRightTextButton().setText(R.string.common_complete);
        setPwdEdit = (EditText) findViewById(R.id.et_set_pwd);
        verifyPwdEdit = (EditText) findViewById(R.id.et_verify_pwd);

        setPwdEdit.addTextChangedListener(new PasswordTextWatcher());
        verifyPwdEdit.addTextChangedListener(new PasswordTextWatcher());

        findViewById(R.id.set_pwd_root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.hideSoftInput(EditPasswordUI.this);
            }
        });

        ActivityHelper.showSoftInput(EditPasswordUI.this, setPwdEdit);
        setPwdEdit.setOnEditorActionListener(this);
        verifyPwdEdit.setOnEditorActionListener(this);
        updateSubmitState();
    }

    protected abstract void setupViews();

    @Override
    public void onHeaderRightButtonClick(View view) {
        submit();
    }

    private class PasswordTextWatcher extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
            updateSubmitState();
        }
    }

    /**
     * Both trimmed values must be 6 to 20 characters long. For example, "abc123" and "abcdef"
     * enable the button even though they differ, because matching is checked only in submit.
     */
    private void updateSubmitState() {
        String setPwd = setPwdEdit.getText().toString().trim();
        String verifyPwd = verifyPwdEdit.getText().toString().trim();

        boolean enable = !TextUtils.isEmpty(setPwd) && !TextUtils.isEmpty(verifyPwd) &&
                setPwd.length() >= 6 && setPwd.length() <= 20 &&
                verifyPwd.length() >= 6 && verifyPwd.length() <= 20;

        getHeader().getRightTextButton().setEnabled(enable);
    }

    private void submit() {
        String setPwd = setPwdEdit.getText().toString().trim();
        String verifyPwd = verifyPwdEdit.getText().toString().trim();

        // The Done key reaches this method even while the button is disabled, so emptiness and the
        // 6-character minimum are checked again here.
        if (!TextUtils.isEmpty(setPwd) && !TextUtils.isEmpty(verifyPwd) &&
                setPwd.length() >= 6 && verifyPwd.length() >= 6) {
            if (!setPwd.equals(verifyPwd)) {
                showToast(R.string.reg_pwd_not_match);
                return;
            }
            // Both strings are equal at this point, so passing verifyPwd is the same as passing
            // setPwd, already trimmed.
            onPasswordConfirmed(verifyPwd);
        } else {
            showToast(R.string.reg_pwd_length_invalid);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A hardware Enter key fires once for key-down and once for key-up, and only key-down is
        // acted on. A null event, which comes from a soft-keyboard action, passes through.
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        boolean handled = false;
        if (v.getId() == R.id.et_set_pwd) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                verifyPwdEdit.requestFocus();
                handled = true;
            }
        } else if (v.getId() == R.id.et_verify_pwd) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit();
                handled = true;
            }
        }
        // Returning false for any other action or view lets the framework apply its default editor
        // behaviour.
        return handled;
    }

    public abstract void onPasswordConfirmed(String password);

    @Override
    protected boolean handleMessage(Message msg) {
        return false;
    }

}

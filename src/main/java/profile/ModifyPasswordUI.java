/*
 * Changes the account password using three fields. Watchers rerun updateSubmitState after each
 * edit to enable the Complete button. A click checks the network and that the new and confirm
 * entries match, then sends MD5 hashes of the trimmed old and new passwords and shows a waiting
 * dialog. Message 40010006 carries the outcome, and its handler dismisses that dialog.
 */
package profile;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import api.cpp.request2.AccountRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.utils.MD5Util;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class ModifyPasswordUI extends BaseActivity {
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private int[] messageIds = {40010006};

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 40010006:
                dismissWaitingDialog();
                // arg1 0 is success and closes the screen. 1020026 shows the wrong-old-password
                // toast, and any other code shows the generic failure toast, leaving the screen
                // open for another try.
                if (msg.arg1 == 0) {
                    showToast(R.string.profile_toast_modify_pwd_success);
                    oldPwdEdit.clearComposingText();
                    newPwdEdit.clearComposingText();
                    confirmPwdEdit.clearComposingText();
                    finish();
                } else {
                    if (msg.arg1 == 1020026) {
                        showToast(R.string.profile_toast_old_pwd_error);
                    } else {
                        showToast(R.string.profile_toast_modify_pwd_failed);
                    }
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_modify_password);
        registerMessages(messageIds);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleText().setText(this.getString(R.string.profile_modify_password));
        getHeader().getRightTextButton().setText(R.string.common_complete);
        getHeader().getRightTextButton().setEnabled(false);
        oldPwdEdit = (EditText) this.findViewById(R.id.edit_old_pwd);
        oldPwdEdit.addTextChangedListener(new PasswordTextWatcher());
        newPwdEdit = (EditText) this.findViewById(R.id.edit_new_pwd);
        newPwdEdit.addTextChangedListener(new PasswordTextWatcher());
        confirmPwdEdit = (EditText) this.findViewById(R.id.edit_confirm_pwd);
        confirmPwdEdit.addTextChangedListener(new PasswordTextWatcher());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the keyboard comes back on the old-password field after
        // returning to this screen.
        ActivityHelper.showSoftInput(this, oldPwdEdit);
    }

    @Override
    public void onHeaderLeftButtonClick(View view) {
        finish();
    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        // When showNetworkUnavailableIfNeed returns true, the request stops before any field is
        // read.
        if (!showNetworkUnavailableIfNeed()) {
            String newPwd = newPwdEdit.getText().toString().trim();
            String comfirmPwd = confirmPwdEdit.getText().toString().trim();
            // The values are compared after trimming, so "abc123 " and "abc123" count as equal.
            // The old password is not checked locally.
            if (newPwd.equals(comfirmPwd)) {
                // The hashes are taken of the trimmed text, the same values that were compared
                // above.
                AccountRequest.setPasswd(MasterManager.getMasterId(), MD5Util.getMD5(oldPwdEdit.getText().toString().trim()), MD5Util.getMD5(newPwdEdit.getText().toString().trim()));
                // The waiting dialog's timeout is 1000 * 15 ms, which is 15 seconds.
                showWaitingDialog(R.string.profile_waiting_modify, 1000 * 15);
            } else {
                showToast(R.string.common_toast_input_not_same);
            }
        }
    }


    private boolean updateSubmitState() {
        // EditText.length() counts the untrimmed text, unlike the trimmed values the click handler
        // sends.
        boolean validate = oldPwdEdit.length() >= 6 && newPwdEdit.length() >= 6 && confirmPwdEdit.length() >= 6;
        if (validate) {
            getHeader().getRightTextButton().setEnabled(true);
            return true;
        } else {
            getHeader().getRightTextButton().setEnabled(false);
            return false;
        }
    }

    private class PasswordTextWatcher extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
            updateSubmitState();
        }
    }
}

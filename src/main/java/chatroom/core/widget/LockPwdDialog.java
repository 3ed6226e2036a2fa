/*
 * Dialog for setting a room lock password of one to six characters, prefilled with the given
 * password. A six-character length filter caps input, and a watcher enables OK only when the
 * trimmed length is between 1 and 6. OK passes the trimmed, non-empty password to the listener
 * when one is set, then dismisses. Cancel simply dismisses, and the overridden dismiss hides the
 * soft keyboard for the field first.
 */
package chatroom.core.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;

import com.torvedor.music.R;

import common.widget.BaseDialog;

/**
 * 聊天室房间加锁输入密码
 */

public class LockPwdDialog extends BaseDialog {

    private EditText passwordEdit;
    private Button okButton;
    private Button cancelButton;

    private OnLockPwdListener listener;


    public LockPwdDialog(Context context, String pwd) {
        super(context, R.style.DimDialogStyle);

        setContentView(R.layout.dialog_chat_room_lock_input_passwd);

        passwordEdit = findViewById(R.id.chat_room_lock_edit);
        okButton = findViewById(R.id.chat_room_lock_ok);
        cancelButton = findViewById(R.id.chat_room_lock_cancel);

        InputFilter.LengthFilter origMax = new InputFilter.LengthFilter(6);

        // Added before the prefill so the initial password decides whether OK starts enabled. An
        // empty prefill or "   " trims to 0 and keeps OK disabled, while "1234" enables it.
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                int len = s.toString().trim().length();
                // With the filter in place the length never exceeds 6, so this check comes down to
                // having at least one non-space character.
                okButton.setEnabled(len <= 6 && len >= 1);
            }
        });
        // Applied before setText, so a longer prefill of eight characters keeps only its first
        // six.
        passwordEdit.setFilters(new InputFilter[]{origMax});
        passwordEdit.setText(pwd);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This pwd is the current field text, not the constructor argument of the same
                // name.
                String pwd = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    return;
                }
                if (listener != null) {
                    listener.onPasswordEntered(pwd);
                }
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before the window closes, on every dismiss path, including OK and
        // cancel.
        ActivityHelper.hideSoftInput(AppUtils.getCurrentActivity(), passwordEdit);
        super.dismiss();
    }

    public EditText getPasswordEdit() {
        passwordEdit.requestFocus();
        return passwordEdit;
    }

    public void setPasswordListener(OnLockPwdListener listener) {
        this.listener = listener;
    }

    public interface OnLockPwdListener {
        void onPasswordEntered(String password);
    }
}

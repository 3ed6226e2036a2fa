/*
 * Shows a dimmed dialog where a chat-room password is typed. OK stays disabled until the trimmed
 * input is non-empty, then passes the trimmed text to the registered listener and closes. Cancel
 * hides the soft keyboard of the current activity and closes without calling the listener. Callers
 * create the dialog, register a listener with setPasswordListener, and may call getPasswordEdit to
 * focus the field.
 */
package chatroom.core.widget;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;

import com.torvedor.music.R;

import common.widget.BaseDialog;

/**
 * 聊天室创建密码弹窗
 */

public class CreatePwdDialog extends BaseDialog {

    private EditText passwordEdit;
    private Button okButton;
    private Button cancelButton;

    /**
     * Receives the confirmed password. If it is null, tapping OK neither reports the password nor
     * dismisses the dialog.
     */
    private OnPasswordConfirmListener listener;


    public CreatePwdDialog(Context context) {
        super(context, R.style.DimDialogStyle);

        setContentView(R.layout.v5_dialog_chat_room_create_pwd);

        passwordEdit = findViewById(R.id.chat_room_lock_edit);
        okButton = findViewById(R.id.chat_room_lock_ok);
        cancelButton = findViewById(R.id.chat_room_lock_cancel);

        // Re-evaluated on every edit, so whitespace-only input such as three spaces trims to
        // length 0 and keeps OK disabled.
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String content = passwordEdit.getText().toString().trim();
                okButton.setEnabled(content.length() > 0);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPasswordConfirmed(passwordEdit.getText().toString().trim());
                    dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.defaultHideSoftInput(AppUtils.getCurrentActivity());
                dismiss();
            }
        });
        // Starts disabled because the watcher runs only after the text changes, so an untouched
        // empty field would otherwise allow confirming.
        okButton.setEnabled(false);
    }

    /**
     * Moves focus to the field before returning it, so a caller that then shows the keyboard
     * targets this input.
     */
    public EditText getPasswordEdit() {
        passwordEdit.requestFocus();
        return passwordEdit;
    }

    public interface OnPasswordConfirmListener{
        void onPasswordConfirmed(String password);
    }

    public void setPasswordListener(OnPasswordConfirmListener listener) {
        this.listener = listener;
    }
}

/*
 * Shows a cancelable, dimmed dialog for entering a room password. An image acts as the confirm
 * button and is enabled only while the trimmed input is non-empty. Tapping it and the keyboard's
 * done action both pass the trimmed password to the listener and close the dialog. Touching
 * outside the dialog or pressing back cancels it without notifying the listener.
 */
package chatroom.core.widget;

import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.lmkit.text.SimpleTextWatcher;

import com.torvedor.music.R;

import common.widget.BaseDialog;

/**
 * 聊天室房间加锁输入密码
 */

public class EnterPwdDialog extends BaseDialog {

    private EditText passwordEdit;
    private ImageView okView;

    private OnPwdEnteredListener listener;


    public EnterPwdDialog(Context context) {
        super(context, R.style.DimDialogStyle);

        setContentView(R.layout.dialog_chat_room_enter_pwd);

        okView = findViewById(R.id.chat_room_enter_pwd_ok);
        passwordEdit = findViewById(R.id.chat_room_enter_pwd_et);
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String content = passwordEdit.getText().toString().trim();
                okView.setEnabled(content.length() > 0);
            }
        });
        // The done action checks the confirm view's enabled state, so an empty or all-space entry
        // is ignored just as a tap on the disabled view would be. Returning false leaves the event
        // unconsumed.
        passwordEdit.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (okView.isEnabled()) {
                    if (listener != null) {
                        listener.onClick(passwordEdit.getText().toString().trim());
                        dismiss();
                    }
                }
            }
            return false;
        });
        // Without a listener the tap does nothing and the dialog stays open.
        okView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(passwordEdit.getText().toString().trim());
                dismiss();
            }

        });
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Initially disabled because the watcher has not yet run for the empty field.
        okView.setEnabled(false);
    }

    public EditText getPasswordEdit() {
        passwordEdit.requestFocus();
        return passwordEdit;
    }

    public void setListener(OnPwdEnteredListener listener) {
        this.listener = listener;
    }

    public interface OnPwdEnteredListener {
        void onClick(String password);
    }
}

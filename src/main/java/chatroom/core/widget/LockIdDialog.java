/*
 * Dialog for typing a room lock id of exactly seven characters, prefilled with the given id. A
 * length filter caps the field at seven characters, and a watcher enables OK only when the trimmed
 * text is exactly that long. OK re-checks the length, reports the id to the listener if one is
 * set, then dismisses. Every dismiss call first hides the soft keyboard for the field.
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

public class LockIdDialog extends BaseDialog {

    private EditText passwordEdit;
    private Button okButton;
    private Button cancelButton;

    private OnLockIdListener listener;


    public LockIdDialog(Context context, String id) {
        super(context, R.style.DimDialogStyle);

        setContentView(R.layout.dialog_chat_room_lock_input_id);

        passwordEdit = findViewById(R.id.chat_room_lock_edit);
        okButton = findViewById(R.id.chat_room_lock_ok);
        cancelButton = findViewById(R.id.chat_room_lock_cancel);

        // A seven-character cap, matching the exact length required to enable OK.
        InputFilter.LengthFilter origMax = new InputFilter.LengthFilter(7);

        // Registered before the setText below so the prefilled id sets OK's initial state. A
        // seven-character id enables it; a shorter one such as "123" leaves it disabled.
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                okButton.setEnabled(s.toString().trim().length() == 7);
            }
        });
        // Set before the prefill, so an id longer than seven characters is cut to its first seven.
        passwordEdit.setFilters(new InputFilter[]{origMax});
        passwordEdit.setText(id);


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = passwordEdit.getText().toString().trim();
                // Guards on length again. Unlike EnterPwdDialog, this dialog dismisses even when
                // no listener is set.
                if (TextUtils.isEmpty(pwd) || pwd.length() != 7) {
                    return;
                }
                if (listener != null) {
                    listener.onLockIdEntered(pwd);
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
        // Hides the keyboard while the field is still attached, before the window closes.
        ActivityHelper.hideSoftInput(AppUtils.getCurrentActivity(), passwordEdit);
        super.dismiss();
    }

    public EditText getPasswordEdit() {
        passwordEdit.requestFocus();
        return passwordEdit;
    }

    public void setPasswordListener(OnLockIdListener listener) {
        this.listener = listener;
    }

    public interface OnLockIdListener {
        void onLockIdEntered(String password);
    }
}

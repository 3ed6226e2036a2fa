/*
 * Asks for a seat password of one to six characters, optionally prefilled. OK is enabled only
 * while the trimmed text is one to six characters long. A tap passes the trimmed text to the
 * registered listener and then dismisses. Every dismiss also hides the soft keyboard.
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

public class SeatPasswordDialog extends BaseDialog {

    private EditText passwordEdit;
    private Button okButton;
    private OnPasswordListener callback;

    public SeatPasswordDialog(Context context, String password) {
        super(context, R.style.DimDialogStyle);
        setContentView(R.layout.dialog_chat_room_seat_input_passwd);
        passwordEdit = (EditText) findViewById(R.id.chat_room_lock_edit);
        okButton = (Button) findViewById(R.id.chat_room_lock_ok);

        // Caps the text at six characters; the watcher below also checks that the trimmed length
        // is between 1 and 6.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(6);
        // The watcher is added before setText, so the prefilled value sets the button state right
        // away; for example "" disables OK and " ab " (trimmed length 2) enables it.
        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                int length = s.toString().trim().length();
                okButton.setEnabled(length <= 6 && length >= 1);
            }
        });
        passwordEdit.setFilters(new InputFilter[]{lengthFilter});
        passwordEdit.setText(password);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputPassword = passwordEdit.getText().toString().trim();
                // Text that is empty after trimming returns without calling the listener or
                // closing the dialog.
                if (TextUtils.isEmpty(inputPassword)) {
                    return;
                }
                if (callback != null) {
                    callback.onClick(inputPassword);
                }
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Hides the keyboard for the activity reported by AppUtils before the window closes, on
        // every dismiss path.
        ActivityHelper.hideSoftInput(AppUtils.getCurrentActivity(), passwordEdit);
        super.dismiss();
    }

    /**
     * Requests focus before returning the field, so a caller can show the soft keyboard on it
     * right away.
     */
    public EditText getInputView() {
        passwordEdit.requestFocus();
        return passwordEdit;
    }

    public void setOnPasswordListener(OnPasswordListener listener) {
        this.callback = listener;
    }

    public interface OnPasswordListener {
        void onClick(String password);
    }
}

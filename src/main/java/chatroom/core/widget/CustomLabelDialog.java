/*
 * Builds a button dialog for typing a custom label. The input field and the OK and cancel buttons
 * are created in initViewElements, where the field is also focused and the soft keyboard toggled.
 * A text watcher strips every character that is not a Latin letter, digit or CJK ideograph, trims
 * the rest, and shows a toast when it removed anything. OK checks that the text is non-empty, has
 * no emoji and is not an existing label, then passes the dialog and field to the registered
 * listener. Cancel just dismisses.
 */
package chatroom.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.lmkit.text.TextHelper;
import cn.velmeria.lmkit.widget.TorvedorButtonDialogBase;

import com.torvedor.music.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import profile.label2.LabelManager;

public class CustomLabelDialog extends TorvedorButtonDialogBase implements View.OnClickListener {
    private EditText labelEdit;
    /**
     * Kept so onClick can tell which of the two buttons was pressed.
     */
    private TextView positiveButton, negativeButton;
    private OnLabelConfirmListener listener;

    /**
     * 设置最大限制文字
     */

    private int maxLength = 5;

    public CustomLabelDialog(Context paramContext) {
        super(paramContext, R.style.WerewolfDialogStyle);
    }

    @Override
    protected void initPreView() {
        super.initPreView();
    }

    @Override
    public void setTitle(int titleId) {
        setDialogTitle(mContext.getString(titleId));
    }

    public void setHintText(int id) {
        // The field exists only after initViewElements has run; before that the hint is silently
        // ignored.
        if (labelEdit != null){
            labelEdit.setHint(getContext().getString(id));
        }
    }

    /**
     * Replaces any existing input filters with a single length filter, so 8 lets at most 8
     * characters in. Unlike setHintText, it needs the field to exist already.
     */
    public void setMaxLength(int maxLength){
        this.maxLength = maxLength;
        labelEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
    }

    @Override
    protected void initViewElements() {
        labelEdit = addMessgeEditText(1, 0, 0, 0, 0);
        labelEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        labelEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Calling setText below fires this watcher again, but the second pass finds
                // nothing to strip and stops, so it does not loop. Example: "ab c!" becomes "abc",
                // the cursor moves to the end and the toast appears.
                String result = labelEdit.getText().toString();
                Pattern p = Pattern.compile("[^a-zA-Z0-9\\u4e00-\\u9fa5]");  //保留大小写字母、数字、汉字
                Matcher m = p.matcher(result);
                result = m.replaceAll("");
                result = result.trim();
                if(!labelEdit.getText().toString().equals(result)) {
                    labelEdit.setText(result);
                    labelEdit.setSelection(result.length());
                    AppUtils.showToast(R.string.profile_my_custom_label_text_type);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        positiveButton = setPositionButton(mContext.getString(R.string.common_ok), this);
        negativeButton = setNegativeButton(mContext.getString(R.string.common_cancel), this);
        labelEdit.setFocusable(true);
        labelEdit.setFocusableInTouchMode(true);
        // Focus is requested before toggling the keyboard so the keyboard opens for this field.
        labelEdit.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(positiveButton)) {
            // The checks run in order and each failure returns early, leaving the dialog open.
            // Only a label that passes all three reaches the listener.
            String labelName = labelEdit.getText().toString();
            if (TextUtils.isEmpty(labelName)) {
                return;
            }
            if (TextHelper.isContainsEmoji(labelName)) {
                AppUtils.showToast(R.string.profile_my_custom_label_emoji);
                return;
            }
            if (LabelManager.containsLabel(labelName)) {
                AppUtils.showToast(R.string.profile_my_custom_label_exist);
                return;
            }
            if (listener != null) {
                // The dialog is not dismissed here. The listener receives the dialog and the field
                // so it can read the text and close the dialog itself.
                listener.onPositionListener(this, labelEdit);
            }
        } else if (v.equals(negativeButton)) {
            dismiss();
        }
    }

    public interface OnLabelConfirmListener {
        void onPositionListener(Dialog dialog, EditText editText);
    }

    public void setLabelListener(OnLabelConfirmListener listener) {
        this.listener = listener;
    }
}

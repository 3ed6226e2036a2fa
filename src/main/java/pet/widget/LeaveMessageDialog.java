/*
 * A dialog where the user types a short message for a pet's owner and sends it through PetApi with
 * the current user's name. The constructor stores the target id, inflates the layout and wires the
 * views. A text watcher keeps the send button enabled only while the trimmed input is non-empty,
 * and the send handler checks again before sending. The exit, cancel and send handlers all close
 * through the overridden dismiss, which hides the soft keyboard first.
 */
package pet.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import api.cpp.request.PetApi;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.text.SimpleTextWatcher;

import com.torvedor.music.R;

import common.widget.BaseDialog;

/**
 * 给宠主留言dialog
 */
public class LeaveMessageDialog extends BaseDialog {

    private TextView titleView;
    private TextView confirmButton;
    private TextView cancelButton;
    private ImageView exitButton;
    private EditText inputEditText;

    /**
     * Recipient id passed to sendPetMsg; set once in the constructor.
     */
    private int targetId;

    public LeaveMessageDialog(Context context, int targetId) {
        super(context, R.style.WerewolfDialogStyle);

        setCanceledOnTouchOutside(true);
        this.targetId = targetId;
        setContentView(R.layout.pet_leave_message_dialog);
        initViews();
    }

    private void initViews() {
        titleView = findViewById(R.id.dialog_title);
        titleView.setText(R.string.pet_leave_message_dialog_title);

        exitButton = findViewById(R.id.dialog_exit);
        exitButton.setOnClickListener(view -> onExitClick(view));

        confirmButton = findViewById(R.id.dialog_positive_button);
        confirmButton.setVisibility(View.VISIBLE);
        // Starts disabled because the field starts empty; the text watcher below turns it on.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(view -> onSendClick(view));

        cancelButton = findViewById(R.id.dialog_negative_button);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(view -> onCancelClick(view));

        inputEditText = findViewById(R.id.dialog_edit_text);
        inputEditText.setHint(R.string.pet_leave_message_dialog_input_hint);
        // Caps the input at 30 characters; longer typed or pasted text is cut by the filter.
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();

        inputEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only text counts as empty, e.g. "   " trims to "" and leaves send
                // disabled.
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }
        });
    }

    private void onExitClick(View u) {
        dismiss();
    }

    private void onSendClick(View u) {
        String msg = inputEditText.getText().toString().trim();
        // Checks the trimmed text again, so a click never sends an empty message; the dialog stays
        // open in that case.
        if (!TextUtils.isEmpty(msg)) {
            PetApi.sendPetMsg(targetId, msg, MasterManager.getMasterName());
            dismiss();
        }
    }

    private void onCancelClick(View u) {
        dismiss();
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before the window goes away, using the edit text's window token.
        hideKeyboard();
        super.dismiss();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}

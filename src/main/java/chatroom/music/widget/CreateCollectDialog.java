/*
 * Shows a dialog that collects a name for a music collect, either in create mode (state 1) or in
 * edit mode (state 2, pre-filled with the given name). It hands the trimmed name and the same
 * state to the registered NameInputListener. The OK button stays disabled until the text watcher
 * sees non-blank input, and a tap on it reports only when a listener has been set.
 */
package chatroom.music.widget;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.velmeria.lmkit.text.SimpleTextWatcher;

import com.torvedor.music.R;

import common.widget.BaseDialog;

public class CreateCollectDialog extends BaseDialog {

    private NameInputListener listener;

    private TextView nameTitle;
    private EditText nameEdit;
    private Button okButton;
    private Button cancelButton;

    private final int maxNameLength = 10;

    public CreateCollectDialog(Context context, String defaultName, final int inputTypeState) {
        super(context, R.style.DimDialogStyle);
        setContentView(R.layout.chat_room_music_collect_create_dialog);
        nameTitle = (TextView) findViewById(R.id.music_collect_create_name);
        nameEdit = (EditText) findViewById(R.id.music_collect_name_edit);
        okButton = (Button) findViewById(R.id.music_collect_name_edit_ok);
        cancelButton = (Button) findViewById(R.id.music_collect_name_edit_cancel);
        findViewById(R.id.common_dialog_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 2: edit an existing collect, 1: create a new one
        if (inputTypeState == 2) {
            nameTitle.setText(R.string.chat_room_music_collect_edit_title);
            // In edit mode defaultName must be non-null. An empty name leaves the field blank.
            if (!defaultName.isEmpty()) {
                nameEdit.setText(defaultName);
            }
        } else if (inputTypeState == 1) {
            nameTitle.setText(R.string.chat_room_music_collect_title);
        }

        // The watcher is attached after the pre-fill, so the pre-filled name does not trigger it.
        // Together with the disable at the end of the constructor, this means that in edit mode OK
        // enables only after the user changes the text.
        nameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // For example, "  " trims to length 0, so OK stays disabled, while "a " trims to
                // length 1 and enables it.
                okButton.setEnabled(nameEdit.getText().toString().trim().length() > 0);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the tap neither reports nor dismisses.
                if (listener != null) {
                    listener.onNameInput(nameEdit.getText().toString().trim(), inputTypeState);
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okButton.setEnabled(false);
    }

    /**
     * Requests focus as a side effect, so callers can open the soft keyboard on the returned
     * field.
     */
    public EditText getNameEdit() {
        nameEdit.requestFocus();
        return nameEdit;
    }

    public void setNameInputListener(NameInputListener listener) {
        this.listener = listener;
    }

    public interface NameInputListener {

        void onNameInput(String name, int inputTypeState);
    }
}

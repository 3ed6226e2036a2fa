/*
 * Shows a single-line or multi-line editor for a chat room's name or intro, saves the edit in two
 * server round trips, and asks before leaving with unsaved changes. start packs the parameters
 * into Intent extras, onPreInitView reads them back, onInitView picks the editor and its length
 * cap, and onInitData sets the baseline text. Saving first sends a sensitive-word check; its reply
 * in handleMessage calls submitText, and the reply to that stores the room info and closes the
 * screen. The from field (1 for name, 2 for intro, matching the getters in applyRoomInfo) chooses
 * which setting is written and how empty text is treated in save, confirmExit and
 * updateSaveButton.
 */
package chatroom.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import api.cpp.request.ChatRoomApi;
import api.cpp.request.UserSettingRequest;

import chatroom.core.manager.RoomInfoManager;
import chatroom.core.model.RoomProfile;

import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class RoomTextEditUI extends BaseActivity implements TextView.OnEditorActionListener {

    /**
     * Registered in onCreate; handleMessage has one case for each of these two ids.
     */
    private int[] messageIds = {
            40000016,
            40120035
    };

    private static final String EXTRA_MODE = "extra_mode";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_HINT = "extra_hint";
    private static final String EXTRA_LENGTH = "extra_length";
    private static final String EXTRA_TEXT = "extra_text";
    private static final String EXTRA_FROM = "extra_from";

    private TextView charCountView;
    private EditText editText;
    private String originalText;
    private String currentText;

    private int from;
    private int mode;
    private String title;
    private String hint;
    private int maxLength;
    private String initialText;

    private boolean confirmed;

    /**
     * 启动文本编辑界面
     *
     * @param activity 上下文
     * @param title    标题
     * @param hint     提示信息
     * @param text     可编辑文本
     * @param from     进入方式: 房间名, 简介
     */
    public static void start(Activity activity, int mode, String title, String hint, int length, String text, int from) {
        // mode 1 later selects the single-line field, length becomes the LengthFilter cap, and
        // from chooses which room setting submitText writes.
        Intent intent = new Intent(activity, RoomTextEditUI.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_HINT, hint);
        intent.putExtra(EXTRA_LENGTH, length);
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_FROM, from);
        activity.startActivity(intent);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // The first reply gates the write: arg1 equal to 1020047 shows the sensitive-word toast
        // and stops, and any other arg1 goes on to submitText. For the second reply, arg1 0 is
        // success; any other value keeps the screen open with a failure toast.
        switch (msg.what) {
            case 40000016:
                dismissWaitingDialog();
                if (msg.arg1 != 1020047) {
                    submitText();
                } else {
                    showToast(R.string.common_contain_sensitive_word);
                }
                break;
            case 40120035:
                dismissWaitingDialog();
                if (msg.arg1 == 0) {
                    showToast(R.string.chat_room_settings_save_success);
                    // Resets both originalText and the field to what RoomInfoManager now holds, so
                    // updateSaveButton sees no pending change before the screen closes.
                    applyRoomInfo(RoomInfoManager.getMyRoomInfo());
                    updateSaveButton();
                    finish();
                } else {
                    showToast(R.string.chat_room_settings_save_failed);
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_text_edit);
        // Registration happens after setContentView, so replies routed to handleMessage can use
        // the views.
        registerMessages(messageIds);
    }

    @Override
    protected void onPreInitView() {
        // Defaults apply when an extra is absent: mode 1, maxLength 10 and from 10. A from of 10
        // matches no branch in submitText, confirmExit or applyRoomInfo.
        mode = getIntent().getIntExtra(EXTRA_MODE, 1);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        hint = getIntent().getStringExtra(EXTRA_HINT);
        maxLength = getIntent().getIntExtra(EXTRA_LENGTH, 10);
        initialText = getIntent().getStringExtra(EXTRA_TEXT);
        from = getIntent().getIntExtra(EXTRA_FROM, 10);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleText().setText(title);
        getHeader().getRightButton().setText(getString(R.string.common_save));

        charCountView = findViewById(R.id.editor_num_of_char);
        // Any mode other than 1 uses the multi-line field; only the chosen view is made visible
        // here.
        if (mode == 1) {
            editText = findViewById(R.id.editor_single_line_edit_text);
        } else {
            editText = findViewById(R.id.editor_multi_line_edit_text);
        }
        editText.setVisibility(View.VISIBLE);
        editText.setHint(hint);
        editText.setOnEditorActionListener(this);
        // The LengthFilter also applies to setText, so initial text longer than maxLength is cut
        // to maxLength characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the raw length, spaces included, while the save logic trims:
                // "ab " shows 3/10 but compares as "ab".
                int numOfChar = editText.getText().length();
                charCountView.setText(numOfChar + "/" + maxLength);
                updateSaveButton();
            }
        });

        ActivityHelper.showSoftInput(this, editText);
    }

    @Override
    protected void onInitData() {
        // originalText is the baseline for every change check. setText fires the watcher, which
        // refreshes the counter and the button, and setSelection puts the cursor at the end.
        originalText = currentText = initialText;
        editText.setText(initialText);
        editText.setSelection(editText.length());
        updateSaveButton();
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        confirmExit();
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        save();
    }

    /**
     * The network check comes first, and then the trimmed text is compared. Intro mode with empty
     * text skips the sensitive-word check and clears the intro directly. Otherwise only non-empty,
     * changed text is checked: with originalText "Room", the field " Room " trims to "Room", so
     * nothing is sent and no waiting dialog appears.
     */
    private void save() {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        String content = editText.getText().toString().trim();
        if (from == 2 && TextUtils.isEmpty(content)) {
            submitText();
        } else if (!TextUtils.isEmpty(content) && !content.equals(originalText)) {
            showWaitingDialog(R.string.common_saving);
            UserSettingRequest.sendSensitiveWordCheck(0, content);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key-down sends back presses through confirmExit instead of the
        // default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void submitText() {
        // Besides trimming, tabs and newlines are removed anywhere in the text, so "a\nb" is saved
        // as "ab".
        String content = editText.getText().toString().trim().replace("\t", "").replace("\n", "");
        // Name mode fills the second argument and intro mode the third; the other one stays null.
        if (from == 1) {
            ChatRoomApi.saveChatRoomSetting(0, content, null, 0, 0);
        } else if (from == 2) {
            ChatRoomApi.saveChatRoomSetting(0, null, content, 0, 0);
        }
    }

    /**
     * 离开界面前确认修改是否需要保存
     */
    private void confirmExit() {
        // Name mode asks only when the trimmed text is non-empty and differs from originalText;
        // empty or unchanged text just closes. Intro mode closes when the text is unchanged and
        // non-empty or when both are empty, and asks otherwise. Clearing an existing intro
        // therefore asks: original "hi" with content "" shows the dialog.
        String content = editText.getText().toString().trim();
        switch (from) {
            case 1:
                if (!TextUtils.isEmpty(content) && !(TextUtils.isEmpty(content) || content.equals(originalText))) {
                    showExitDialog(getString(R.string.chat_room_settings_name_exit_tips));
                } else {
                    finish();
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(content) && content.equals(originalText) || TextUtils.isEmpty(originalText) && TextUtils.isEmpty(content)) {
                    finish();
                } else {
                    showExitDialog(getString(R.string.chat_room_settings_intro_exit_tips));
                }
                break;
        }
    }

    /**
     * OK goes through save, so the screen closes only after a successful reply to the setting
     * write. Cancel discards the edit and closes at once.
     */
    private void showExitDialog(String msg) {
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_prompt);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmed = true;
                save();
            }
        });

        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        AlertDialogEx alertDialogEx = builder.create();
        alertDialogEx.show();
    }

    /**
     * Intro mode enables saving on any change, including emptying the field. Other modes also
     * require non-empty text: with originalText "abc", both "abc" and "   " leave the button
     * disabled.
     */
    private void updateSaveButton() {
        String content = editText.getText().toString().trim();
        if (from == 2) {
            if (!content.equals(originalText)) {
                getHeader().getRightButton().setEnabled(true);
            } else {
                getHeader().getRightButton().setEnabled(false);
            }
        } else {
            if (!TextUtils.isEmpty(content) && !content.equals(originalText)) {
                getHeader().getRightButton().setEnabled(true);
            } else {
                getHeader().getRightButton().setEnabled(false);
            }
        }
    }

    /**
     * setText here fires the watcher again, so the counter matches the stored value.
     */
    private void applyRoomInfo(RoomProfile roomInfo) {
        if (from == 1) {
            currentText = roomInfo.getRoomName();
        } else if (from == 2) {
            currentText = roomInfo.getRoomIntro();
        }
        originalText = currentText;
        editText.setText(currentText);
    }

    /**
     * Returning true consumes every editor action, so the keyboard action key neither submits nor
     * moves focus.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return true;
    }
}

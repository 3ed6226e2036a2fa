/*
 * Edits one group setting (the user's nickname in the group, the group introduction, the group
 * name or the group category) and saves it through GroupRequest. The int passed to start picks
 * which one. onPreInitView reads the type and group id, onInitView builds the editor or category
 * grid, and onInitData sets the length limit and fills the starting text. Each edit or pick runs
 * updateSaveEnabled, which enables the header save button only when something changed. Nickname
 * and name text pass a sensitive word check before handleMessage calls saveByType, and a save
 * reply with arg1 0 leads to onSaveSuccess, which closes the screen.
 */
package group;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import api.cpp.request.GroupRequest;
import api.cpp.request.UserSettingRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.config.model.GroupCategory;
import common.ui.BaseActivity;
import common.ui.HeaderMode;

import group.adapter.GroupSelectAdapter;
import group.chat.GroupCategoryUtils;
import group.chat.GroupInfoManager;

import profile.ProfileUI;

public class GroupSetupEditUI extends BaseActivity implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    /**
     * Type selects the setting (32764 nickname, 32765 introduction, 32766 name, 32763 category,
     * per the switches below), data is the current text to edit, and a groupId of 0 makes
     * onPreInitView finish the activity.
     */
    public static void start(Activity activity, int type, String data, int groupId) {
        Intent intent = new Intent(activity, GroupSetupEditUI.class);

        intent.putExtra("extraType", type);
        intent.putExtra("extraData", data);
        intent.putExtra("extraGroupId", groupId);

        activity.startActivity(intent);
    }

    private EditText editText;
    /**
     * Text treated as already saved; it starts as the passed-in data and becomes currentText after
     * a successful save, so the save button compares edits against it.
     */
    private String savedText;
    private TextView charCountView;
    private int maxLength;
    /**
     * Trimmed editor content kept by CharCountWatcher, so adding only spaces does not count as a
     * change.
     */
    private String currentText;
    private int type;

    private GroupSelectAdapter categoryAdapter;
    private String originalText;
    private int groupId;

    /**
     * Registered in onResume and unregistered in onPause, so replies that arrive while paused are
     * not handled by this screen.
     */
    private int[] messageCodes = {40130047, 40000016, 40130025};

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // results of the save requests
            case 40130047:
            case 40130025:
                // The waiting dialog is dismissed before the branch, so it closes on both success
                // and failure.
                dismissWaitingDialog();
                // Only arg1 0 counts as success; any other value keeps the screen open with a
                // failure toast so the user can retry.
                if (msg.arg1 == 0) {
                    onSaveSuccess();
                } else {
                    showToast(R.string.profile_toast_save_failed);
                }
                break;
            // result of the sensitive word check
            case 40000016:
                // Every result except 1020047 goes on to the real save; only that value blocks it
                // with the sensitive word toast.
                if (msg.arg1 != 1020047) {
                    saveByType();
                } else {
                    showToast(R.string.common_contain_sensitive_word);
                }
                break;
            default:
                break;
        }

        // Returns false for every code, handled or not.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_group_setup_edit);
    }

    @Override
    protected void onStart() {
        super.onStart();
        editText.requestFocus();
    }

    @Override
    protected void onPreInitView() {
        type = getIntent().getIntExtra("extraType", 0);
        groupId = getIntent().getIntExtra("extraGroupId", 0);
        // 0 is the default when the extra is missing; finish is requested, but the remaining setup
        // callbacks still run.
        if (groupId == 0) {
            finish();
        }
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);

        // header
        getHeader().getRightTextButton().setText(R.string.common_save);

        // category page
        if (type == 32763) {
            // For the category type the text area is hidden and a grid of categories (all but the
            // first) is shown, with the group's stored category preselected.
            findViewById(R.id.group_setup_edit_text_layout).setVisibility(View.GONE);

            GroupCategory category = GroupCategoryUtils.getCategory(GroupInfoManager.getOrCreateGroupInfo(groupId).getCategoryId());

            categoryAdapter = new GroupSelectAdapter(this, GroupCategoryUtils.getCategoriesExcludingFirst());
            categoryAdapter.setSelected(category);

            GridView gridView = (GridView) $(R.id.group_setup_edit_category);
            gridView.setOnItemClickListener(this);
            gridView.setAdapter(categoryAdapter);

            gridView.setVisibility(View.VISIBLE);
        }

        // The edit text is set up for every type, because onStart, onResume and onInitData use
        // editText whatever the type.
        editText = (EditText) findViewById(R.id.edittext2);
        editText.setVisibility(View.VISIBLE);
        editText.setOnEditorActionListener(this);
        editText.addTextChangedListener(new CharCountWatcher());

        charCountView = (TextView) findViewById(R.id.text_num_of_char);
    }

    @Override
    protected void onInitData() {
        // Both start from the passed text. setText below fires the watcher, which trims
        // currentText. Example: " abc" leaves savedText " abc" and currentText "abc", so save
        // starts enabled; "abc" starts disabled.
        savedText = currentText = getIntent().getStringExtra("extraData");
        switch (type) {
            // nickname
            case 32764:
                maxLength = 12;
                editText.setSingleLine();
                editText.setHeight(ViewHelper.dp2px(this, 40.6f));
                editText.setHint(R.string.profile_hint_nickname);
                editText.setGravity(Gravity.CENTER_VERTICAL);
                originalText = getIntent().getStringExtra("extraData");

                getHeader().getTitleTextView().setText(R.string.group_my_nickname_setting);
                break;
            // introduction
            case 32765:
                maxLength = 50;
                editText.setHeight(ViewHelper.dp2px(this, 80f));
                editText.setHint(R.string.group_introduce_hint);
                editText.setGravity(Gravity.TOP);
                editText.setPadding(ViewHelper.dp2px(this, 10f), ViewHelper.dp2px(this, 10f), ViewHelper.dp2px(this, 10f), ViewHelper.dp2px(this, 10f));
                originalText = getIntent().getStringExtra("extraData");

                getHeader().getTitleTextView().setText(R.string.group_introduce_setting);
                break;
            // group name
            case 32766:
                maxLength = 10;
                editText.setSingleLine();
                editText.setHeight(ViewHelper.dp2px(this, 40.6f));
                editText.setHint(R.string.group_name_hint);
                editText.setGravity(Gravity.CENTER_VERTICAL);
                originalText = getIntent().getStringExtra("extraData");

                getHeader().getTitleTextView().setText(R.string.group_name_setting);
                break;
            // category
            case 32763:
                getHeader().getTitleTextView().setText(R.string.group_category_setting);
                break;
            default:
                finish();
                break;
        }
        // Caps input at 12 characters for nickname, 50 for introduction and 10 for name; the
        // category type never sets maxLength, so it stays 0.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        if (!TextUtils.isEmpty(originalText)) {
            editText.setText(originalText);
            // Example: a nickname "Tom" shows "3/12".
            charCountView.setText(originalText.length() + "/" + maxLength);
        } else {
            editText.setText("");
            charCountView.setText("0/" + maxLength);
        }
        updateSaveEnabled();
    }

    /**
     * Sets the header save button's enabled state and returns that same state; confirmExit uses
     * the return value to decide whether to prompt before leaving.
     */
    private boolean updateSaveEnabled() {
        if (type == 32763) {
            if (categoryAdapter.getSelected() == null) {
                getHeader().getRightTextButton().setEnabled(false);
                return false;
            }
            // The selected category's string id is parsed and compared with the stored category,
            // so reselecting the current category keeps save disabled.
            if (Integer.valueOf(categoryAdapter.getSelected().getId()) == GroupInfoManager.getOrCreateGroupInfo(groupId).getCategoryId()) {
                getHeader().getRightTextButton().setEnabled(false);
                return false;
            }
            getHeader().getRightTextButton().setEnabled(true);
            return true;
        }
        // For nickname any difference enables save, even clearing to empty. The other text types
        // also need non-empty text. Example: saved "Tom" cleared to "" enables save for nickname
        // but not for group name.
        if (type == 32764 && (!savedText.equals(currentText))) {
            getHeader().getRightTextButton().setEnabled(true);

            return true;
        }

        if (TextUtils.isEmpty(currentText) || savedText.equals(currentText)) {
            getHeader().getRightTextButton().setEnabled(false);
            return false;
        } else {
            getHeader().getRightTextButton().setEnabled(true);
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMessages(messageCodes);
        ActivityHelper.showSoftInput(this, editText);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMessages(messageCodes);
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        confirmExit();
    }

    /**
     * Only starts the sensitive word check; the save itself runs when the check result reaches
     * handleMessage.
     */
    private void submitText(String validString) {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        UserSettingRequest.sendSensitiveWordCheck(0, validString);
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        if (NetworkHelper.isAvailable(getContext())) {
            String validString = editText.getText().toString().trim();
            // Only non-empty nickname or name text goes through the check; introduction, category
            // and an empty nickname are saved directly.
            if (!TextUtils.isEmpty(validString) && (type == 32764 || type == 32766)) {
                submitText(validString);
            } else {
                saveByType();
            }
        } else {
            showToast(R.string.common_network_unavailable);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done or enter on the edit text takes the same path as the header back button, asking to
        // save if there are changes.
        if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) && v.getId() == R.id.edittext2) {
            onHeaderLeftButtonClick(findViewById(R.id.common_header_left_icon_btn));
        }
        // Returns true for every action, so the editor never handles it itself.
        return true;
    }

    /**
     * Unknown types fall through without saving.
     */
    private void saveByType() {
        switch (type) {
            case 32764:
                saveNickname();
                break;
            case 32765:
                saveIntroduction();
                break;
            case 32766:
                saveName();
                break;
            case 32763:
                saveCategory();
                break;
        }
    }

    private void onSaveSuccess() {
        // Records the new text before updateSaveEnabled so the button shows no pending change,
        // then shows a toast and closes.
        savedText = currentText;
        showToast(R.string.chat_room_modify_success);
        updateSaveEnabled();
        finish();
    }

    private void confirmExit() {
        // The prompt appears only when there are changes and both the network and the user are
        // online; otherwise leaving drops the edits. Cancel closes without saving, and OK takes
        // the same path as the save button.
        if (updateSaveEnabled() && NetworkHelper.isConnected(this) && MasterManager.isUserOnline()) {
            new AlertDialogEx.Builder(this).setTitle(R.string.common_prompt).setMessage(R.string.profile_tip_alread_modify).setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String validString = editText.getText().toString().trim();
                    if (!TextUtils.isEmpty(validString) && (type == 32764 || type == 32766)) {
                        submitText(validString);
                    } else {
                        saveByType();
                    }
                }
            }).create().show();
        } else {
            finish();
        }
    }

    private void saveIntroduction() {
        // Only the introduction argument is filled; the rest are zero or empty, as in saveName and
        // saveCategory, which each fill just their own field.
        GroupRequest.setGroupInfo(groupId, 0, 0, "", editText.getText().toString().trim());
        // Waiting dialog with a 15 000 ms limit; handleMessage dismisses it when the reply
        // arrives.
        showWaitingDialog(R.string.profile_wait_saving, 15 * 1000);
    }

    private void saveNickname() {
        // The nickname is set for the current user's id within this group.
        GroupRequest.setGroupMemberName(groupId, MasterManager.getMasterId(), editText.getText().toString().trim());
        showWaitingDialog(R.string.profile_wait_saving, 15 * 1000);
    }

    private void saveName() {
        GroupRequest.setGroupInfo(groupId, 0, 0, editText.getText().toString().trim(), "");
        showWaitingDialog(R.string.profile_wait_saving, 15 * 1000);
    }

    private void saveCategory() {
        // Needs a selected category; updateSaveEnabled only enables save when getSelected is
        // non-null.
        int categoryId = Integer.valueOf(categoryAdapter.getSelected().getId());
        GroupRequest.setGroupInfo(groupId, 0, categoryId, "", "");
        showWaitingDialog(R.string.profile_wait_saving, 15 * 1000);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        categoryAdapter.setSelected(((GroupCategory) categoryAdapter.getItem(position)));
        // The grid is redrawn so the new selection shows before the save button state is
        // rechecked.
        categoryAdapter.notifyDataSetChanged();
        updateSaveEnabled();
    }

    private class CharCountWatcher extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // The counter uses the untrimmed length while currentText is trimmed. Example: "ab "
            // shows "3/12" but stores "ab".
            charCountView.setText(s.toString().length() + "/" + maxLength);
            String validString = editText.getText().toString().trim();
            currentText = validString;
            updateSaveEnabled();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to confirmExit and consumed so unsaved changes can be confirmed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flag on ProfileUI when this editor goes away.
        ProfileUI.sFlag = false;
    }
}

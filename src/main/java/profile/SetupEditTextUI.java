/*
 * This screen edits one text value (a nickname, a signature or a friend remark), chosen by an int
 * type passed in the launching Intent. onInitData sets the length cap, box layout and title for
 * that type. CharCountWatcher keeps currentValue and the counter in step, and updateSaveButton
 * compares currentValue with originalValue to enable Save. Saving a non-empty nickname or
 * signature first sends a sensitive-word check, and its reply (40000016) drives submitChange; the
 * reply to that save request then leads to onSaveSuccess or a failure toast. Reply ids are
 * registered in onResume and unregistered in onPause.
 */
package profile;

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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import api.cpp.request.FriendRequest;
import api.cpp.request.UserApi;
import api.cpp.request.UserSettingRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

import friend.util.FriendManager;

/**
 * @file SetupEditTextUI.java
 * @brief 修改信息的编辑框界面
 */
public class SetupEditTextUI extends BaseActivity implements OnEditorActionListener {

    private EditText editText;

    private TextView textNumOfChar;

    // 32765 昵称，32766 签名，32764 好友备注
    private int editType;

    /**
     * Text put in the box when the screen opens; it stays null for an unknown type, since the
     * default branch only calls finish().
     */
    private String initialValue;

    private int userId;

    /**
     * Character cap, used both by the InputFilter and as the counter's denominator: 12 for
     * nickname and friend remark, 50 for signature.
     */
    private int maxLength;

    /**
     * Last saved value, compared with currentValue to decide whether anything changed;
     * onSaveSuccess moves it forward.
     */
    private String originalValue;

    /**
     * Trimmed text now in the box, refreshed by CharCountWatcher on each edit.
     */
    private String currentValue;

    /**
     * Set when the user confirms saving in the exit dialog; cleared at init and whenever a save
     * reply reports failure.
     */
    private boolean saveConfirmed;

    /**
     * Reply ids this screen handles: two save results and the sensitive-word check result.
     */
    private int[] messageIds = new int[]{
            40030001,
            40060011,
            40000016
    };

    /**
     * 启动编辑框界面
     *
     * @param activity   启动页面的Activity
     * @param activityId 页面的activityId
     * @param editType   需要修改的内容类型
     * @param value      初始值
     */
    public static void launch(Activity activity, int activityId, int editType, String value, int userId) {
        // Extras are read back in onPreInitView and onInitData under these same keys, so the key
        // strings must match on both sides.
        Intent intent = new Intent(activity, SetupEditTextUI.class);
        intent.putExtra("extraType", editType);
        intent.putExtra("extraData", value);
        intent.putExtra("extraUserId", userId);
        activity.startActivityForResult(intent, activityId);
    }

    /**
     * 启动编辑框界面
     *
     * @param activity   启动页面的Activity
     * @param activityId 页面的activityId
     * @param editType   需要修改的内容类型
     * @param value      初始值
     */
    public static void launchForResult(Activity activity, int activityId, int editType, String value, int userId) {
        // Puts the same three extras as launch and also starts the screen for a result with the
        // caller's request code.
        Intent intent = new Intent(activity, SetupEditTextUI.class);
        intent.putExtra("extraType", editType);
        intent.putExtra("extraData", value);
        intent.putExtra("extraUserId", userId);
        activity.startActivityForResult(intent, activityId);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Save reply: an arg1 of 0 counts as success and closes the screen; any other value
            // clears saveConfirmed and keeps the user here with a failure toast.
            case 40030001:
                dismissWaitingDialog();
                if (msg.arg1 == 0) {
                    onSaveSuccess();
                } else {
                    saveConfirmed = false;
                    showToast(R.string.profile_toast_save_failed);
                }
                break;
            case 40060011:
                dismissWaitingDialog();
                if (msg.arg1 == 0) {
                    onSaveSuccess();
                } else {
                    saveConfirmed = false;
                    showToast(R.string.profile_toast_save_failed);
                }
                break;
            // Sensitive-word check result: any arg1 other than 1020047 lets the save go ahead,
            // while that one code blocks it with a toast.
            case 40000016:
                if (msg.arg1 != 1020047) {
                    submitChange();
                } else {
                    showToast(R.string.common_contain_sensitive_word);
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_setup_edittext);
    }

    @Override
    protected void onStart() {
        super.onStart();
        editText.requestFocus();
    }

    @Override
    protected void onPreInitView() {
        // Both onInitView and onInitData branch on this value; a missing extra gives 0, which
        // onInitData treats as an unknown type.
        editType = getIntent().getIntExtra("extraType", 0);
    }

    @Override
    protected void onInitView() {
        // Only the three known types get a right-side text button labelled Save.
        if (editType == 32765 || editType == 32766 || editType == 32764) {
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
            getHeader().getRightTextButton().setText(R.string.common_save);
        } else {
            initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        }
        if (editType == 32766) {
            editText = (EditText) findViewById(R.id.edittext2);
        } else {
            editText = (EditText) findViewById(R.id.edittext2);
        }
        editText.setVisibility(View.VISIBLE);
        editText.setOnEditorActionListener(this);
        // Keeps the counter and currentValue in step with every edit, including the setText calls
        // in onInitData.
        editText.addTextChangedListener(new CharCountWatcher());

        textNumOfChar = (TextView) findViewById(R.id.text_num_of_char);
    }

    @Override
    protected void onInitData() {
        this.saveConfirmed = false;

        // ProfileUI.sFlag is cleared here, set true only in saveFriendName, and cleared again in
        // onDestroy.
        ProfileUI.sFlag = false;
        // Both values start from the passed text, so Save stays disabled until the trimmed text
        // differs from it.
        this.originalValue = this.currentValue = getIntent().getStringExtra("extraData");
        switch (editType) {
            case 32765:
                this.maxLength = 12;
                editText.setSingleLine();
                editText.setHeight(ViewHelper.dp2px(this, 40.6f));
                editText.setHint(R.string.profile_hint_nickname);
                editText.setGravity(Gravity.CENTER_VERTICAL);
                this.initialValue = getIntent().getStringExtra("extraData");
                getHeader().getTitleText().setText(R.string.profile_setup_nickname);
                break;
            case 32766:
                this.maxLength = 50;
                editText.setHeight(ViewHelper.dp2px(this, 80f));
                editText.setHint(R.string.profile_hint_signature);
                editText.setGravity(Gravity.TOP);
                editText.setPadding(ViewHelper.dp2px(this, 10f), ViewHelper.dp2px(this, 10f),
                        ViewHelper.dp2px(this, 10f), ViewHelper.dp2px(this, 10f));
                this.initialValue = getIntent().getStringExtra("extraData");
                getHeader().getTitleText().setText(R.string.profile_setup_signature);
                break;
            case 32764:
                this.maxLength = 12;
                editText.setSingleLine();
                editText.setHeight(ViewHelper.dp2px(this, 40.6f));
                editText.setHint(R.string.profile_hint_friend_name);
                editText.setGravity(Gravity.CENTER_VERTICAL);
                this.initialValue = getIntent().getStringExtra("extraData");
                this.userId = getIntent().getIntExtra("extraUserId", 0);
                getHeader().getTitleText().setText(R.string.profile_setup_friend_name);
                break;
            default:
                // finish() does not leave this method, so the code below still runs with maxLength
                // 0 and initialValue null, and the counter shows "0/0".
                finish();
                break;
        }

        // LengthFilter also applies to setText, so an initial value longer than the cap is cut
        // when it is shown.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        if (!TextUtils.isEmpty(initialValue)) {
            editText.setText(initialValue);
            // The counter is clamped to match that truncation: a 15-character nickname shows
            // "12/12".
            if (initialValue.length() > maxLength) {
                textNumOfChar.setText(maxLength + "/" + maxLength);
            } else {
                textNumOfChar.setText(initialValue.length() + "/" + maxLength);
            }

        } else {
            editText.setText("");
            textNumOfChar.setText("0/" + maxLength);
        }
        // Sets the starting state of the button from the values loaded above.
        updateSaveButton();
    }

    /**
     * Returns true, and enables Save, only when the text differs from the saved value; an empty
     * nickname is never savable. Example: original "Hi" and current "" gives true for a signature
     * (clearing it) but false for a nickname. confirmExit uses the result to decide whether to
     * prompt.
     */
    private boolean updateSaveButton() {
        if (editType == 32765 && TextUtils.isEmpty(currentValue)) {
            getHeader().getRightTextButton().setEnabled(false);
            return false;
        } else if ((!TextUtils.isEmpty(originalValue) && !originalValue.equals(currentValue)) ||
                (TextUtils.isEmpty(originalValue) && !TextUtils.isEmpty(currentValue))) {
            getHeader().getRightTextButton().setEnabled(true);
            return true;
        } else {
            getHeader().getRightTextButton().setEnabled(false);
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMessages(messageIds);
        ActivityHelper.showSoftInput(this, editText);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterMessages(messageIds);
    }

    @Override
    public void onHeaderLeftButtonClick(View v) {
        confirmExit();
    }

    private void sendSave(String value) {
        // The check is sent only when showNetworkUnavailableIfNeed() returns false; the save
        // itself continues in handleMessage on reply 40000016.
        if (!showNetworkUnavailableIfNeed()) {
            UserSettingRequest.sendSensitiveWordCheck(0,value);
        }
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        if (NetworkHelper.isAvailable(getContext())) {
            String text = editText.getText().toString().trim();
            // Empty text and friend remarks skip the sensitive-word check and save at once; any
            // other text is checked first.
            if (TextUtils.isEmpty(text) || editType == 32764) {
                submitChange();
            } else {
               sendSave(text);
            }
        } else {
            showToast(R.string.common_network_unavailable);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ((actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE)
                && v.getId() == R.id.edittext2) {
            // Enter or Done on the box goes through the same path as the back button, so
            // confirmExit prompts if there are unsaved changes; returning true consumes the
            // action.
            onHeaderLeftButtonClick(findViewById(R.id.common_header_left_icon_btn));
        }
        return true;
    }

    private void submitChange() {
        // Sends the request for the current type; an unknown type sends nothing.
        switch (editType) {
            case 32765:
                saveNickname();
                break;
            case 32766:
                saveSignature();
                break;
            case 32764:
                saveFriendName();
                break;
        }
    }

    private void onSaveSuccess() {
        // Updating originalValue first makes the following updateSaveButton call see no change and
        // disable Save before the screen closes.
        originalValue = currentValue;
        switch (editType) {
            case 32765:
                showToast(getString(R.string.profile_toast_save_nickname_success));
                break;
            case 32766:
                showToast(getString(R.string.profile_toast_save_signature_success));
                break;
            case 32764:
                showToast(getString(R.string.profile_toast_save_friend_success));
        }
        updateSaveButton();
        finish();
    }

    /**
     * 保存处理
     */
    private void confirmExit() {
        // The prompt appears only when the text changed and both network and user are online;
        // otherwise the screen closes and the edit is dropped.
        if (updateSaveButton() && NetworkHelper.isConnected(this) && MasterManager.isUserOnline()) {

            new AlertDialogEx.Builder(this).setTitle(R.string.common_prompt)
                    .setMessage(R.string.profile_tip_alread_modify)
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming follows the same route as the Save button: empty text or
                            // a friend remark is submitted directly, and any other text is checked
                            // first.
                            saveConfirmed = true;
                            String text = editText.getText().toString().trim();
                            if (TextUtils.isEmpty(text) || editType == 32764) {
                                submitChange();
                            } else {
                                sendSave(text);
                            }
                        }
                    }).create().show();
        } else {
            finish();
        }
    }

    private void saveSignature() {
        UserCard userCard = new UserCard(MasterManager.getMasterId());
        userCard.setSignature(editText.getText().toString().trim());
        // An empty signature is sent through setSignature; a non-empty one goes in a user card
        // carrying only the master id and the signature.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            UserApi.setSignature(editText.getText().toString().trim());
        } else {
            UserApi.setUserCard(userCard);
        }
        // The waiting dialog lasts up to 15 seconds and is dismissed by the save reply in
        // handleMessage.
        showWaitingDialog(R.string.profile_wait_saving, 15 * 1000);
    }

    private void saveNickname() {
        UserCard userCard = new UserCard(MasterManager.getMasterId());
        userCard.setUserName(editText.getText().toString().trim());
        UserApi.setUserCard(userCard);
        showWaitingDialog(R.string.profile_wait_saving, 15 * 1000);
    }

    private void saveFriendName() {
        // The cached Friend is renamed locally before the server reply arrives.
        ProfileUI.sFlag = true;
        String name = editText.getText().toString().trim();
        // After trimming, tabs and newlines are removed from the remark, so "a\tb" becomes "ab".
        name = name.replace("\t", "").replace("\n", "");
        Friend friend = FriendManager.getFriend(userId);
        if (friend != null) {
            friend.setUserName(name);
            friend.setNewUserName(name);
        }
        FriendRequest.updateFriendName(userId, name);
        showWaitingDialog(R.string.profile_wait_saving, 15 * 1000);
    }

    /**
     * back key
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through confirmExit, and returning true stops the default finish so the
        // prompt can appear.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProfileUI.sFlag = false;
    }

    /**
     * The counter uses the untrimmed length while currentValue is trimmed: "ab " shows "3/12" but
     * is compared as "ab".
     */
    private class CharCountWatcher extends SimpleTextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
            textNumOfChar.setText(editable.toString().length() + "/" + SetupEditTextUI.this.maxLength);
            String text = editText.getText().toString().trim();
            currentValue = text;
            updateSaveButton();
        }
    }
}

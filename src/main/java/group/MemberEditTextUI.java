/*
 * Edits the current user's nickname within one group, with a live character count and a length cap
 * taken from the intent. finish saves only when the trimmed text differs from the starting text.
 * Saving first sends a sensitive-word check. The 40000016 reply then either sends the member-name
 * request or shows a sensitive-word toast. The 40130025 reply closes the screen on success or
 * shows a save-failed toast. A 40130031 naming this group also closes the screen.
 */
package group;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import api.cpp.request.GroupRequest;
import api.cpp.request.UserSettingRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.text.SimpleTextWatcher;
import cn.velmeria.lmkit.ui.ActivityHelper;

import com.torvedor.music.R;

import common.ui.BaseActivity;
import common.ui.HeaderMode;

public class MemberEditTextUI  extends BaseActivity{

	private EditText editText;
	private TextView countView;
	private String defaultText;
	private int maxLength;
	private int groupId;
	
	private int [] messageIds = {
			40000016,
			40130025,
			40130031
	};
	
	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {

		case 40000016:{
			// Any reply code other than 1020047 counts as passed. The name is re-read from the box
			// at this moment and trimmed.
			if(msg.arg1!=1020047){
				String nickname = editText.getText().toString().trim();
				GroupRequest.setGroupMemberName(groupId, MasterManager.getMasterId(), nickname);
			}else {
				dismissWaitingDialog();
				showToast(R.string.common_contain_sensitive_word);
			}
		}break;
		case 40130025:{
			dismissWaitingDialog();
			if(msg.arg1==0){
				// super.finish() bypasses this class's finish, which would otherwise compare the
				// texts and start another save.
				super.finish();
			}else{
				showToast(R.string.profile_toast_save_failed);
			}
		}break;
		case 40130031:{
			// Closes only when arg1 names this group and the master id also differs from groupId.
			if(msg.arg1 == groupId && (MasterManager.getMasterId() != groupId)){
				super.finish();
			}
		}break;
		}
		return false;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_member_edittext);
	}


	@Override
	protected void onPreInitView() {
		defaultText = getIntent().getStringExtra("extra_default_text");
		// When the extras are missing, the cap defaults to 6 characters and the group id to 0.
		maxLength = getIntent().getIntExtra("extra_length", 6);
		groupId = getIntent().getIntExtra("extra_group_id", 0);
	}
	
	@Override
	protected void onInitView() {
		initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
		getHeader().getTitleText().setText(getString(R.string.group_member_profile_title));
		countView = (TextView) findViewById(R.id.text_member_num_of_char);
		editText = (EditText) findViewById(R.id.member_edittext);
		editText.setVisibility(View.VISIBLE);
		// The LengthFilter caps typing at maxLength, so with the default the counter tops out at
		// 6/6.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)}); 
		editText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The count is the raw length, spaces included, while the saved name is trimmed.
				int inputCount = editText.getText().length();
				countView.setText(inputCount+"/"+maxLength);
			}
		});
		ActivityHelper.showSoftInput(this, editText);
	}


	@Override
	protected void onInitData() {
		// A null or empty default gives an empty box with the cursor at 0; otherwise the cursor
		// goes after the last character.
		if(defaultText ==null || TextUtils.isEmpty(defaultText)){
			editText.setText("");
			editText.setSelection(0);
		}else{
			editText.setText(defaultText);
			editText.setSelection(editText.getText().length());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerMessages(messageIds);
	}

	@Override
	public void finish() {
		String newText = editText.getText().toString().trim();
		// Closes without saving when both texts are empty, or when the default equals the trimmed
		// text; for example, default "abc" with " abc " typed closes directly.
		if((TextUtils.isEmpty(newText) && TextUtils.isEmpty(defaultText)) ||
				(!TextUtils.isEmpty(defaultText) && defaultText.equals(newText))){
			super.finish();
		}else{
			saveMemberName();
		}
	}
	/**
	 * 保存昵称
	 */
	private void saveMemberName(){
		// When this check returns true, the method returns without saving and the screen stays
		// open.
		if(showNetworkUnavailableIfNeed()){
			return;
		}
		showWaitingDialog(R.string.common_saving);
		// The trimmed text is checked with 0 as the first argument; the 40000016 handler continues
		// the save.
		UserSettingRequest.sendSensitiveWordCheck(0, editText.getText().toString().trim());
	}
	
}

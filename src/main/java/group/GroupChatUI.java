/*
 * Runs the chat screen for one group: it reads the group id from the launching intent, places a
 * GroupChatFragment in the container and keeps the header in step with group events. Messages
 * whose ids are in messageIds reach handleMessage, which closes the screen or refreshes the title,
 * the notification icon or the voice section, depending on the id and its arguments. groupId is
 * read in onPreInitView and every later step uses it, so it must be set before onInitView builds
 * the fragment. onResume marks this group as current, and onDestroy clears its unread count.
 */
package group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import api.cpp.request.GroupRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;

import com.torvedor.music.R;

import common.cache.NotificationHelper;
import common.settings.UserSettings;
import common.ui.BaseActivity;

import group.chat.GroupChatManager;
import group.chat.GroupInfoManager;
import group.model.GroupInfo;

import java.util.concurrent.TimeUnit;

import message.content.GroupMessage;
import message.item.SessionManager;

/**
 * 群聊天界面
 * 
 */
public class GroupChatUI extends BaseActivity implements View.OnClickListener {
	private GroupChatFragment chatFragment;
	private TextView titleText;
	private TextView subtitleText;
	private ImageButton leftButton;
	private ImageButton rightButton;

	private String shareText;
	private int groupId;

	/**
	 * Registered in onInitData; an id has an effect here only if handleMessage has a case for it.
	 */
	private int[] messageIds = new int[] { 40130007, 40130008, 40130031, 40130026, 40130024, 40130036, 40130044, 40130046, 40130018,
			40130060 };

	public static void start(Context context, int groupId) {
		startWithMessage(context, groupId, null, 0);
	}

	public static void startWithMessage(Context context, int groupId, GroupMessage altMessage, int unreadCount) {
		Intent intent = new Intent(context, GroupChatUI.class);
		// NEW_TASK lets callers start the screen from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("group_id", groupId);
		intent.putExtra("alt_message", altMessage);
		intent.putExtra("unread_count", unreadCount);
		context.startActivity(intent);
	}

	public static void startWithShare(Context context, int groupId, String value, boolean isShare) {
		Intent intent = new Intent(context, GroupChatUI.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("group_id", groupId);
		intent.putExtra("group_share_value", value);
		intent.putExtra("group_is_share", isShare);
		context.startActivity(intent);
	}

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 40130007:
			// Acts only when arg1 is this group and arg2 is the current user's id; the toast is
			// shown before the screen closes.
			if (msg.arg1 == groupId && msg.arg2 == MasterManager.getMasterId()) {
				showToast(R.string.group_be_kick_out_tips);
				finish();
			}
			break;
		case 40130008:
			// Here the group id arrives in arg2, and arg1 must be 0.
			if (msg.arg1 == 0 && msg.arg2 == groupId) {
				finish();
			}
			break;
		case 40130018:
			loadShareText();
			break;
		case 40130024:
			// Both a zero result and the code 1051005 close the screen; any other arg1 leaves it
			// open.
			if (msg.arg1 == 0) {
				finish();
			} else if (msg.arg1 == 1051005) {
				finish();
			}
			break;
		case 40130026:
			updateNotifyIcon();
			break;
		case 40130031:
			if (msg.arg1 == groupId) {
				showToast(R.string.group_dismiss_tips);
				finish();
			}
			break;
		case 40130036:
			// Zero opens the voice screen with a slide-up transition, Integer.MAX_VALUE shows
			// nothing, and any other code is appended to the failure text, for example "(7)"; the
			// wait dialog is dismissed in every branch.
			if (msg.arg1 == 0) {
				GroupVoiceChatUI.start(this, groupId);
				overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
			} else if (msg.arg1 != Integer.MAX_VALUE) {
				showToast(getString(R.string.group_voice_mode_fail) + "(" + msg.arg1 + ")");
			}
			dismissWaitingDialog();
			break;
		case 40130044:
			finish();
			break;
		case 40130046:
			// updateVoiceSection runs after updateOnlineNum, so its rule decides the subtitle's
			// final visibility: a status of 3 fills in the count, but the subtitle is hidden again
			// if the group listener is not open.
			int sessionStatus = GroupChatManager.getSessionStatus();
			if (sessionStatus > 0) {
				updateOnlineNum(groupId, sessionStatus);
			}
			updateVoiceSection(sessionStatus);
			break;
		case 40130060:
			updateVoiceSection(msg.arg2);
			break;
		}

		return false;
	}

	private void updateOnlineNum(int groupId2, int onlineNum) {
		// Events for other groups are ignored. A count of 3 fills the subtitle and shows it; zero
		// or less hides it.
		if (groupId2 != groupId) {
			return;
		}
		subtitleText.setText(getString(R.string.group_voice_mode_online_num, onlineNum));
		subtitleText.setVisibility(onlineNum <= 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		setContentView(R.layout.ui_chat_room_group_chat);
	}

	@Override
	protected void onPreInitView() {
		groupId = getIntent().getIntExtra("group_id", 0);
		// 0 is the default when the extra is absent, and the screen is finished at once.
		if (groupId == 0) {
			finish();
			return;
		}
		NotificationHelper.cancelInviteNotification();
	}

	@Override
	protected void onInitView() {
		leftButton = (ImageButton) findViewById(R.id.header_left_icon_btn);
		titleText = (TextView) findViewById(R.id.header_text_title);
		subtitleText = (TextView) findViewById(R.id.header_text_title_2);
		rightButton = (ImageButton) findViewById(R.id.header_right_btn_2);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// The fragment gets the optional message and unread count that startWithMessage put in the
		// intent; startWithShare sets neither, so they arrive as null and 0.
		chatFragment = GroupChatFragment.newInstance(groupId, 0, (GroupMessage) getIntent().getParcelableExtra("alt_message"), getIntent().getIntExtra("unread_count", 0));
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.group_chat_container, chatFragment);
		// commitAllowingStateLoss does not throw if the activity state has already been saved.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onInitData() {
		// Registration comes before the requests below are sent, so their replies reach
		// handleMessage.
		registerMessages(messageIds);
		updateNotifyIcon();
		GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(groupId);
		// Clean cached info sets the title at once; dirty info asks for a refresh instead, and the
		// title is then set only when the 40130018 case calls loadShareText.
		if (!groupInfo.isDirty()) {
			loadShareText();
		} else {
			GroupInfoManager.getGroupInfo(groupId, null, true);
		}
		GroupRequest.queryGroupVoiceInfo(groupId);
		// The group refresh runs on a scheduled thread one second later.
		Dispatcher.runOnScheduledThread(new Runnable() {

			@Override
			public void run() {
				GroupChatManager.refreshGroup();
			}
		}, 1000, TimeUnit.MILLISECONDS);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_left_icon_btn:
			finish();
			break;
		case R.id.header_right_btn_2:
			GroupProfileUI.start(this, groupId);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		chatFragment.onActivityResultHandled(requestCode, resultCode, data);
	}

	private void loadShareText() {
		GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(groupId);
		shareText = groupInfo.getName();
		int onlineNum = UserSettings.getVoicePlayMode();
		setShareTitle(shareText, onlineNum);
	}

	void setShareTitle(String shareText2, int onlineNum) {
		// A null name leaves the current title unchanged; otherwise emoji in the name become small
		// spans.
		if (shareText2 == null) {
			return;
		}
		SpannableStringBuilder spannShareText = ParseIOSEmoji.getContainFaceString(getContext(), shareText2, ParseIOSEmoji.EmojiType.SMALL);
		titleText.setText(spannShareText);
	}

	private void updateNotifyIcon() {
		GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(groupId);
		// Dirty info asks for a refresh without touching the icon; the 40130026 case calls this
		// method again.
		if (!groupInfo.isDirty()) {
			int backId = 0;
			// Disturb setting 2 shows the shield icon and 1 the no-alert icon; any other value
			// passes 0, which removes the right-hand drawable.
			if (groupInfo.getDisturbSet() == 2) {
				backId = R.drawable.group_chat_icon_shield;
			} else if (groupInfo.getDisturbSet() == 1) {
				backId = R.drawable.group_chat_icon_noalert;
			}
			titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, backId, 0);
			titleText.setCompoundDrawablePadding(ViewHelper.dp2px(this, 2.0F));
		} else {
			GroupInfoManager.getGroupInfo(groupId, null, true);
		}
	}

	private void updateVoiceSection(int onlineGroupNum) {

		// An open group listener shows the subtitle and turns the voice labels and line orange;
		// otherwise they turn grey and the subtitle is hidden, overriding what updateOnlineNum
		// set.
		if (GroupChatManager.getGroupListener() != null && GroupChatManager.getGroupListener().isOpen()) {
			subtitleText.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_group_voice)).setTextColor(0xfff2854c);
			((TextView) findViewById(R.id.text_group_voice_description)).setTextColor(0xfff2854c);
			findViewById(R.id.group_voice_line).setBackgroundColor(0xfff0e2ca);
		} else {
			((TextView) findViewById(R.id.text_group_voice)).setTextColor(0xff5f5f5f);
			((TextView) findViewById(R.id.text_group_voice_description)).setTextColor(0xffc8c8c8);
			findViewById(R.id.group_voice_line).setBackgroundColor(0xffebebeb);

			subtitleText.setVisibility(View.GONE);
		}

		// Any non-zero count, negative included, shows the voice bar; zero hides it and resets its
		// background to white.
		if (onlineGroupNum != 0) {
			$(R.id.group_voice_mode_layout).setVisibility(View.VISIBLE);
			$(R.id.group_voice_mode_layout).setBackgroundColor(0xfffff0d8);
		} else {
			$(R.id.group_voice_mode_layout).setVisibility(View.GONE);
			$(R.id.group_voice_mode_layout).setBackgroundColor(0xffffffff);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume, so coming back from another group's screen makes this group current
		// again.
		GroupChatManager.setCurrentGroupId(groupId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// On close, the voice group list is requested again and this group's unread count is
		// cleared.
		GroupRequest.queryVoiceGroupList();
		SessionManager.clearGroupUnread(groupId);
	}
}

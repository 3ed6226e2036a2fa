/*
 * Runs a group's voice-mode screen: a chat fragment and a seat fragment over a blurred group
 * avatar, under a header with the group name, an alert icon and an online count. onPreInitView
 * reads group_id from the intent, finishing when it is 0, and enters the group. onInitView styles
 * the header, commits both fragments, and wires them together one handler turn later. onInitData
 * registers the messages, fills the header and, after 500 ms, tries to take a free seat.
 * handleMessage closes the screen on events such as a kick, dismissal or voice exit, and refreshes
 * header parts on the others. onDestroy exits voice if the engine still runs, then leaves the
 * group.
 */
package group;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import api.cpp.request.GroupRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.graphics.ImageOptions;
import cn.velmeria.lmkit.graphics.RecyclingImageView;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.OnSingleClickListener;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.cache.NotificationHelper;
import common.settings.UserSettings;
import common.ui.BaseActivity;

import group.avatar.GroupAvatarLoader;
import group.chat.GroupChatManager;
import group.chat.GroupInfoManager;
import group.chat.GroupVoiceManager;
import group.model.GroupInfo;

public class GroupVoiceChatUI extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private TextView subtitleView;
	private ImageButton leftButton;
	private ImageButton rightButton;

	private String groupName;
	private int groupId;

	private RecyclingImageView blurAvatar;
	private ImageOptions blurOptions;
	private GroupChatFragment chatFragment;
	private GroupVoiceFragment voiceFragment;

	/**
	 * Registered in onInitData; any id not matched in handleMessage falls to default and is
	 * ignored.
	 */
	private int[] messageIds = {
			40130007,
			40130008,
			40130031,
			40130018,
			40130026,
			40130024,
			40130038,
			40130045,
			40130046,
			40130051,
	};

	/**
	 * The group id travels in the "group_id" extra, which onPreInitView reads back with 0 as the
	 * default.
	 */
	public static void start(Context context, int groupId) {
		Intent intent = new Intent(context, GroupVoiceChatUI.class);
		intent.putExtra("group_id", groupId);
		context.startActivity(intent);
	}

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 40130007: {
			// Acts only when the event names this group and the current user; for example, arg1
			// equal to groupId and arg2 equal to the master id show the kick toast and close the
			// screen.
			if (msg.arg1 == groupId && msg.arg2 == MasterManager.getMasterId()) {
				showToast(R.string.group_be_kick_out_tips);
				finish();
			}
		}
			break;
		case 40130008:
			// Here the roles are swapped: arg1 must be 0 and arg2 must be this group's id before
			// the screen closes.
			if (msg.arg1 == 0 && msg.arg2 == groupId) {
				finish();
			}
			break;
		case 40130018:
			refreshGroupName();
			break;
		case 40130024: {
			// Closes on arg1 0 or 1051005; any other arg1 leaves the screen open.
			if (msg.arg1 == 0) {
				finish();
			} else if (msg.arg1 == 1051005) {
				finish();
			}
		}
			break;
		case 40130026: {
			refreshAlertIcon();
		}
			break;
		case 40130031: {
			// A dismissal whose arg1 is some other group is ignored.
			if (msg.arg1 == groupId) {
				showToast(R.string.group_dismiss_tips);
				finish();
			}
		}
			break;
		case 40130038:
			// Clears the waiting dialog opened by the exit-voice-mode button, then closes
			// regardless of arg values.
			dismissWaitingDialog();
			finish();

			break;
		case 40130045: {
			// Hands the chat fragment's input box to the seat fragment again, the same step the
			// runnable posted in onInitView performs at startup.
			voiceFragment.setInputBox(chatFragment.getInputBox());
		}
			break;
		case 40130046: {
			refreshOnlineCount();
		}
			break;
		case 40130051: {
			// The dialog can be cancelled by back or by an outside touch, and either leaves the
			// screen open; only OK calls finish.
			AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
			builder.setTitle(R.string.common_prompt);
			builder.setMessage(R.string.group_voice_mode_error);
			builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			Dialog dialog = builder.create();
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_chat_room_group_voice_chat);
		// With a translucent status bar, the container fits system windows so its content is
		// padded below the bar; clipToPadding false lets children still draw into that padding.
		if(useTranslucentStatusBar()){
			ViewGroup viewGroup =	(ViewGroup) findViewById(R.id.group_content_container);
			viewGroup.setFitsSystemWindows(true);
			viewGroup.setClipToPadding(false);
		}

	}

	@Override
	protected void onPreInitView() {
		// A missing extra yields 0, so both a missing and a zero id finish the screen before any
		// group is entered.
		groupId = getIntent().getIntExtra("group_id", 0);
		if (groupId == 0) {
			finish();
			return;
		}
		NotificationHelper.cancelInviteNotification();
		// Pairs with leaveGroup in onDestroy.
		GroupChatManager.enterGroup(groupId);
	}

	@Override
	protected void onInitView() {
		leftButton = (ImageButton) findViewById(R.id.header_left_icon_btn);
		titleView = (TextView) findViewById(R.id.header_text_title);
		subtitleView = (TextView) findViewById(R.id.header_text_title_2);
		rightButton = (ImageButton) findViewById(R.id.header_right_btn_2);

		// The header becomes transparent with no divider so the blurred avatar shows through; the
		// icons and title text switch to white to match.
		findViewById(R.id.header).setBackgroundResource(R.color.full_transparent);
		findViewById(R.id.header_divider).setVisibility(View.GONE);

		leftButton.setImageResource(R.drawable.header_white_back_icon);
		leftButton.setOnClickListener(this);
		titleView.setTextColor(getResources().getColor(R.color.white));
		subtitleView.setTextColor(getResources().getColor(R.color.white));

		$(R.id.button_exit_voice_mode).setOnClickListener(new OnSingleClickListener(1000) {
			@Override
			public void onSingleClick(View v) {
				// Waiting dialog gets 1000 * 10 = 10000 as its second argument; the 40130038 reply
				// dismisses it and closes the screen.
				showWaitingDialog(R.string.group_voice_exit_tip, 1000 * 10);
				GroupRequest.exitGroupVoice();
			}
		});

		rightButton.setOnClickListener(this);
		rightButton.setImageResource(R.drawable.group_profile_white_btn);

		blurAvatar = (RecyclingImageView) findViewById(R.id.blur_avatar);

		chatFragment = GroupChatFragment.newInstance(GroupChatManager.getCurrentGroupId(), 1);
		voiceFragment = new GroupVoiceFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.group_chat_container, chatFragment);
		transaction.replace(R.id.group_voice_seat_container, voiceFragment);
		// The commit runs later on the main thread, so the fragments' views do not exist yet at
		// this point.
		transaction.commitAllowingStateLoss();

		// Posting makes this run after the pending transaction, so getInputBox is read once the
		// chat fragment has been created.
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				voiceFragment.setChatFragment(chatFragment);
				voiceFragment.setInputBox(chatFragment.getInputBox());
				// In voice mode the chat box's record view is both disabled and hidden.
				chatFragment.getInputBox().setRecordViewEnabled(false);
				chatFragment.getInputBox().setRecordViewVisible(false);
			}
		});

	}

	@Override
	protected void onInitData() {
		ImageOptions.Builder builder = new ImageOptions.Builder();
		builder.isBlur(true);
		// Blur options are built once here and used for the background avatar load below.
		builder.blurRadius(4);
		blurOptions = builder.build();
		registerMessages(messageIds);
		refreshAlertIcon();
		GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(groupId);
		// A clean cached GroupInfo sets the title at once; a dirty one starts a fetch, and the
		// title is then set only when 40130018 arrives and calls refreshGroupName.
		if (groupInfo.isDirty() == false) {
			refreshGroupName();
		} else {
			GroupInfoManager.getGroupInfo(groupId, null, true);
		}
		GroupAvatarLoader.loadAvatar(groupId, blurAvatar, blurOptions);
		refreshOnlineCount();
		// Waits 500 ms before trying to take a seat and adding the voice-mode tip.
		Dispatcher.delayRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				takeSeatIfNeeded();
				GroupChatManager.addGroupVoiceModeTip(groupId);
			}
		}, 500L);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_left_icon_btn:
			// The back icon sends 40130044 and requests a voice exit; the screen closes only when
			// a finishing message such as 40130038 arrives.
			MessageProxy.sendEmptyMessage(40130044);
			GroupRequest.exitGroupVoice();
			break;
		case R.id.header_right_btn_2:
			GroupProfileUI.start(this, groupId);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The action read here is not used, so every key, back included, goes on to
			// super.onKeyDown.
			event.getAction();
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is also passed on to the chat fragment after the base handling.
		chatFragment.onActivityResultHandled(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// Hides the keyboard before closing; the slide transition is set after super.finish().
		ActivityHelper.hideSoftInput(this);
		super.finish();
		overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
	}

	private void refreshGroupName() {
		GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(groupId);
		groupName = groupInfo.getName();
		int voiceMode = UserSettings.getVoicePlayMode();
		setTitleText(groupName, voiceMode);
	}

	void setTitleText(String groupName, int chatMode) {
		// A null name leaves the previous title in place; emoji codes in the name are turned into
		// small emoji spans.
		if (groupName == null)
			return;
		SpannableStringBuilder builder = ParseIOSEmoji.getContainFaceString(getContext(), groupName, ParseIOSEmoji.EmojiType.SMALL);
		titleView.setText(builder);

	}

	private void refreshAlertIcon() {
		GroupInfo groupInfo = GroupInfoManager.getOrCreateGroupInfo(groupId);
		// Dirty info only starts a fetch and leaves the icon as it is. When clean, disturbSet 1
		// shows the no-alert icon, 2 shows the shield, and any other value passes 0, which clears
		// the right-hand drawable.
		if (groupInfo.isDirty()) {
			GroupInfoManager.getGroupInfo(groupId, null, true);
		} else {
			int backgroundId = 0;
			if (groupInfo.getDisturbSet() == 1) {
				backgroundId = R.drawable.group_chat_icon_noalert;
			} else if (groupInfo.getDisturbSet() == 2) {
				backgroundId = R.drawable.group_chat_icon_shield;
			}
			titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, backgroundId, 0);
			titleView.setCompoundDrawablePadding(ViewHelper.dp2px(this, 2.0F));
		}
	}

	private void refreshOnlineCount() {

		// The session status is shown as the online count: 0 hides the subtitle, while for example
		// 5 is formatted into the online-number string and shown.
		int onlineCount = GroupChatManager.getSessionStatus();
		if (onlineCount != 0) {
			subtitleView.setText(String.format(getResources().getString(R.string.group_voice_mode_online_num), onlineCount));
			subtitleView.setVisibility(View.VISIBLE);
		} else {
			subtitleView.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		// Voice is exited only while the engine still runs, before super.onDestroy; leaving the
		// group comes last, pairing with enterGroup.
		if (GroupVoiceManager.isEngineRunning()) {
			GroupRequest.exitGroupVoice();
		}
		super.onDestroy();
		GroupChatManager.leaveGroup(groupId);
	}

	private void takeSeatIfNeeded() {
		// Runs only when the current user holds no seat. Both nextFreeSlot and getRoomType must be
		// positive, so 0 or less from either skips the seat request.
		if (GroupVoiceManager.findVoiceMember(MasterManager.getMasterId()) == null) {
			// 更新坐席上下麦
			int freeSlot = GroupVoiceManager.nextFreeSlot();
			int roomType = GroupVoiceManager.getRoomType();
			if (freeSlot > 0 && roomType > 0) {
				GroupRequest.changeGroupVoiceSeat(MasterManager.getMasterId(), roomType, freeSlot);
			}
		}
	}

}

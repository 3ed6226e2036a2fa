/*
 * Backs the user profile screens: it builds the profile popup menu, shows confirmation dialogs
 * that send friend, blacklist and remark requests, styles gender, age and level icons, resolves
 * display names, and loads user card and honor data with RxJava. Menu clicks lead to the confirm
 * methods, and each confirm method sends a FriendRequest only after the user presses OK. The
 * server's answers come back as MessageProxy messages to the shared static BlacklistHandler. That
 * handler and the pendingAddFriend flag are state shared across calls. requestAddFriend must run
 * before a removal response arrives, and release should run when the screen goes away so the
 * handler stops pointing at the activity.
 */
package common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.common.torvedor.base.model.UserHonor;
import cn.velmeria.common.torvedor.config.configtable.ConfigTableManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.ui.ActivityHelper;
import cn.velmeria.lmkit.ui.ViewHelper;
import cn.velmeria.lmkit.utils.Combo2;
import cn.velmeria.lmkit.utils.DateUtil;
import cn.velmeria.lmkit.utils.ParseIOSEmoji;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import api.cpp.request.FriendRequest;

import call.core.CallManager;

import common.cache.UserCardLoader;
import common.cache.UserHonorCache;
import common.config.model.ConfigRow;
import common.config.CharmLevelTable;
import common.config.GradeLevelTable;
import common.config.WealthLevelTable;
import common.stat.StatManager;
import common.thread.UserCardThreadPool;
import common.widget.PopupMenu;

import friend.AccuseUI;
import friend.util.FriendManager;

import login.LoginDialogUI;

import org.json.JSONObject;

import profile.ModifyProfileUI;
import profile.SetupEditTextUI;

/**
 * 个人中心界面UI行为处理方法类
 * 
 */
public class ProfileUiHelper {

	/**
	 * The one shared response handler. requestAddFriend creates it lazily and points it at the
	 * current activity, and release tears it down, so only the most recent caller's activity gets
	 * the toasts.
	 */
	private static BlacklistHandler handler;
	/**
	 * Set when the user agrees to remove a blacklisted user in order to add them as a friend. The
	 * handler reads and clears it on the 40060006 response, so a successful removal goes on to add
	 * the friend instead of only showing a toast.
	 */
	private static boolean           pendingAddFriend;

	/**
	 * 显示好友菜单
	 * @param view 标题view
	 */
	public static void showProfileMenu(final Context context, View view, final int userId) {
		// The menu has one of four layouts: self (one item), friend (five items, where the second
		// toggles star status), blacklisted non-friend (two items) and anyone else (two items).
		// The click listener can't rely on position alone, because the same index means different
		// actions in different layouts.
		final Resources resources = context.getResources();
		// Holds the label at each menu position, matching menuItems entry for entry. The click
		// handler compares these strings against resources to pick an action, so a label added
		// here must also match one of the string checks below.
		final SparseArray<String> labels = new SparseArray<String>();
		String[] menuItems;
		if (MasterManager.isMaster(userId)) {
			// 预留自己的菜单
			StatManager.onEvent(context, "profile_bar_modify", "点击资料页标题上修改资料");
			labels.put(0, resources.getString(R.string.profile_modify));
			menuItems = new String[] { resources.getString(R.string.profile_modify) };
		} else if (FriendManager.isFriend(userId)) {
			// 判断是否星级好友
			final Friend friend = FriendManager.getFriend(userId);
			// Only a star flag of exactly 1 counts as starred; any other value falls into the
			// branch that offers to set the star.
			boolean isXingFriend = friend.getIsXingFriend()  == 1;
			if(isXingFriend){ //星级好友
				labels.put(0, resources.getString(R.string.profile_setup_friend_name));
				labels.put(1, resources.getString(R.string.profile_setup_xing_cancel));
				labels.put(2, resources.getString(R.string.friends_delete_friend));
				// The fourth friend item flips with the current blacklist state, so position 3
				// means either remove or add depending on when the menu was built.
				String strRemove;
				if (FriendManager.isInBlacklist(userId)) {
					strRemove = resources.getString(R.string.profile_friend_menu_remove_blacklist);
				} else {
					strRemove = resources.getString(R.string.profile_friend_menu_add_blacklist);
				}
				labels.put(3, strRemove);
				labels.put(4, resources.getString(R.string.profile_friend_menu_accuse));
				menuItems = new String[] { resources.getString(R.string.profile_setup_friend_name), resources.getString(R.string.profile_setup_xing_cancel), resources.getString(R.string.friends_delete_friend),
						strRemove, resources.getString(R.string.profile_friend_menu_accuse) };
			}else{  //非星级好友
				labels.put(0, resources.getString(R.string.profile_setup_friend_name));
				labels.put(1, resources.getString(R.string.profile_setup_xing_friend));
				labels.put(2, resources.getString(R.string.friends_delete_friend));
				String strRemove;
				if (FriendManager.isInBlacklist(userId)) {
					strRemove = resources.getString(R.string.profile_friend_menu_remove_blacklist);
				} else {
					strRemove = resources.getString(R.string.profile_friend_menu_add_blacklist);
				}
				labels.put(3, strRemove);
				labels.put(4, resources.getString(R.string.profile_friend_menu_accuse));
				menuItems = new String[] { resources.getString(R.string.profile_setup_friend_name), resources.getString(R.string.profile_setup_xing_friend), resources.getString(R.string.friends_delete_friend),
						strRemove, resources.getString(R.string.profile_friend_menu_accuse) };
			}
		} else if (FriendManager.isInBlacklist(userId)) {
			// For a blacklisted stranger, accuse comes first and removal second, so index 1 lands
			// in the remove-blacklist string check of case 1.
			labels.put(0, resources.getString(R.string.profile_friend_menu_accuse));
			labels.put(1, resources.getString(R.string.profile_friend_menu_remove_blacklist));
			menuItems = new String[] { resources.getString(R.string.profile_friend_menu_accuse),
					resources.getString(R.string.profile_friend_menu_remove_blacklist) };
		} else {
			// Same shape as the blacklisted case, but index 1 offers adding to the blacklist
			// instead.
			labels.put(0, resources.getString(R.string.profile_friend_menu_accuse));
			labels.put(1, resources.getString(R.string.profile_friend_menu_add_blacklist));
			menuItems = new String[] { resources.getString(R.string.profile_friend_menu_accuse),
					resources.getString(R.string.profile_friend_menu_add_blacklist) };
		}

		// The index passed to onItemClick is the position in menuItems, which is why the labels
		// array mirrors it.
		PopupMenu popuMenu = new PopupMenu(context, menuItems);
		popuMenu.setOnItemClickListener(new PopupMenu.OnPopupItemClickListener() {

			@Override
			public void onItemClick(PopupMenu view, int index) {
				// Each case checks the label before acting. For a starred friend, index 1 is the
				// cancel-star label and clears the flag. For a blacklisted stranger, index 1 is
				// the remove label and opens confirmRemoveBlacklist.
				switch (index) {
					case 0: {
						// 是好友或者是我时，这是第一个是修改备注名，否则是举报
						// 是我
						if (MasterManager.isMaster(userId)) {
							Intent intent = new Intent(context, ModifyProfileUI.class);
							context.startActivity(intent);
						} else {
							// Position 0 is the remark name for friends and accuse for everyone
							// else, and the label tells them apart.
							if (labels.get(index).equals(resources.getString(R.string.profile_setup_friend_name))) {
								// 设置备注名
								editFriendName(context, userId);
							} else {
								// 举报
								AccuseUI.start(context, userId);
							}
						}
						break;
					}

					case 1: {
						//判断是否星级好友，是就取消星级好友然后更新数据，否就设为星级好友然后更新数据
						final Friend friend = FriendManager.getFriend(userId);
						// The friend is looked up again at click time, and a null lookup skips
						// both star branches. The local flag is changed before the request so that
						// updateFriendGroup sends the new value. The success toast shows right
						// away and does not wait for a server reply.
						if(labels.get(index).equals(resources.getString(R.string.profile_setup_xing_cancel)) && null != friend){
							friend.setIsXingFriend(0);
							FriendRequest.updateFriendGroup(friend.getUserId(), friend.getIsXingFriend());
							AppUtils.showToast(R.string.profile_sign_friend_cancel_success);
						}else if(labels.get(index).equals(resources.getString(R.string.profile_setup_xing_friend)) && null != friend){
							friend.setIsXingFriend(1);
							FriendRequest.updateFriendGroup(friend.getUserId(), friend.getIsXingFriend());
							AppUtils.showToast( R.string.profile_sign_friend_success);
						}else if(labels.get(index).equals(resources.getString(R.string.profile_friend_menu_remove_blacklist))){
							//移除黑名单
							confirmRemoveBlacklist(context, userId);
						}else if(labels.get(index).equals(resources.getString(R.string.profile_friend_menu_add_blacklist))){
							// 加入黑名单
							confirmAddBlacklist(context, userId);
						}
						
						break;
					}

					// Only the friend layout has a third item, so the label check keeps other
					// layouts from deleting anything.
					case 2: {
						// 是好友时，这是第三个是删除,
						if (labels.get(index).equals(resources.getString(R.string.friends_delete_friend)))
							confirmDeleteFriend(context, userId);
						break;
					}

					// Only the friend layout reaches index 3, and its label was fixed from the
					// blacklist state when the menu was built.
					case 3: {
						if (labels.get(index).equals(resources.getString(R.string.profile_friend_menu_remove_blacklist)))
							confirmRemoveBlacklist(context, userId);
						else if (labels.get(index).equals(resources.getString(R.string.profile_friend_menu_add_blacklist)))
							// 加入黑名单
							confirmAddBlacklist(context, userId);
						break;
					}

					// Index 4 exists only in the friend layout, where it is accuse.
					case 4:
						if (labels.get(index).equals(resources.getString(R.string.profile_friend_menu_accuse)))
							// 举报
							AccuseUI.start(context, userId);
						break;
				}
			}
		});

		popuMenu.showAsDropDown(view);
	}

	/**
	 * Unregisters the shared handler from all three response ids and clears its activity, so the
	 * static field stops holding the activity. A later requestAddFriend builds a fresh handler.
	 */
	public static void release() {
		if (handler != null) {
			MessageProxy.unregister(40060006, handler);
			MessageProxy.unregister(40060004, handler);
			MessageProxy.unregister(40060005, handler);
			handler.setActivity(null);
			handler = null;
		}
	}

	/**
	 * 请求添加好友
	 */
	public static void requestAddFriend(final BaseActivity activity, final int userId) {
		// 监听移除黑名单的响应
		if (handler == null) {
			// An existing handler is reused, so repeated calls don't build up instances.
			handler = new BlacklistHandler();
		}
		// Activity and target user are overwritten on every call. With one shared handler,
		// responses always go to the latest caller.
		handler.setActivity(activity);
		handler.userId = userId;
		// Only the removal response id is registered here, because the only follow-up this flow
		// can send is removeBlackList from the prompt dialog.
		MessageProxy.register(40060006, handler);
		// Passes the same fromType, 5, that the handler later uses when it adds the friend
		// automatically.
		addFriendWithPrompt(activity, userId, 5);
	}

	/**
	 * 添加好友，如该好友有在黑名单中，则提示用户确认
	 */
	private static void addFriendWithPrompt(final BaseActivity activity, final int userId, final int fromType) {
		//在黑名单列表中
		if (FriendManager.getBlacklistUser(userId) != null) {
			// 在黑名单中要提示
			new AlertDialogEx.Builder(activity).setTitle(R.string.common_prompt).setMessage(R.string.friends_tip_add_friend_and_del_blacklist)
					.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The flag is set before the request goes out, so it is already in
							// place when the handler sees the removal response.
							pendingAddFriend = true;
							FriendRequest.removeBlackList(userId);
						}
					}).setNegativeButton(R.string.common_cancel, null).create().show();
		} else {
			// 判断网络是否连接
			if (NetworkHelper.isAvailable(activity)) {
				// The user is not blacklisted, so the friend is added directly when the network is
				// available; otherwise only a toast shows.
				FriendManager.addFriend(activity, userId, fromType, false);
			} else {
				activity.showToast(R.string.common_network_unavailable);
			}
		}
	}

	/**
	 * 编辑好友备注名
	 */
	private static void editFriendName(Context context, int userId) {
		// The current remark passes through emoji parsing and toString into the edit screen. An
		// empty string is sent when there is no friend record or the remark is empty. Context must
		// be an Activity because it is cast for launchForResult.
		Friend friend = FriendManager.getFriend(userId);
		SpannableStringBuilder mContent = null;
		if (friend == null || TextUtils.isEmpty(friend.getUserName())) {
			SetupEditTextUI.launchForResult((Activity) context, 2, 32764, "", userId);
		} else {

			mContent = ParseIOSEmoji.getContainFaceString(context, friend.getUserName(), ParseIOSEmoji.EmojiType.SMALL);
			SetupEditTextUI.launchForResult((Activity) context, 2, 32764, mContent.toString(), userId);
		}

	}

	/**
	 * 删除好友确认
	 */
	private static void confirmDeleteFriend(final Context context, final int userId) {

		// The dialog checks connectivity and friend status again when OK is pressed, not when the
		// menu opened. Context must be a BaseActivity because it is cast for the toasts.
		new AlertDialogEx.Builder(context).setTitle(R.string.common_prompt).setMessage(R.string.friends_tip_confirm_del_friend).setNegativeButton(R.string.common_cancel, null)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (NetworkHelper.isConnected(context)) {
							if (FriendManager.isFriend(userId)) {
								FriendRequest.deleteFriend(userId);
							} else {
								((BaseActivity) context).showToast(R.string.friends_del_friend_failed);
							}
						} else {
							((BaseActivity) context).showToast(R.string.common_network_unavailable);
						}
					}
				}).create().show();

	}

	/**
	 * 添加黑名单确认
	 */
	private static void confirmAddBlacklist(final Context context, final int userId) {
		//未登录时显示登录框
		if (MasterManager.getMaster().getUserId() == 0) {
			// A master user id of 0 is treated as not logged in, so the login dialog opens and no
			// dialog or request follows.
			LoginDialogUI.start(context);
			return;
		}
		
		//在通话中提示
		if(CallManager.getInstance().isInCall() && CallManager.getInstance().getCalleeUid() == userId){
			((BaseActivity) context).showToast(R.string.common_toast_calling_not_operate);
			// Blacklisting is refused while a call with this same user is in progress. A call with
			// someone else doesn't block it.
			return;
		}
		
		
		// Reached only when logged in and not in a call with the target. addBlackList is sent
		// after OK and a network check, and its result arrives later as message 40060005, which
		// the handler acts on only while it is registered for that id.
		new AlertDialogEx.Builder(context).setTitle(R.string.common_prompt).setMessage(R.string.friends_tip_confirm_add_blacklist).setNegativeButton(R.string.common_cancel, null)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 判断网络是否连接
						if (NetworkHelper.isAvailable(context)) {
							FriendRequest.addBlackList(userId);
						} else {
							((BaseActivity) context).showToast(R.string.common_network_unavailable);
						}
					}
				}).create().show();

	}

	/**
	 * 移除黑名单确认
	 */
	private static void confirmRemoveBlacklist(final Context context, final int userId) {
		// Removal goes through its own confirmation. The server result comes back as 40060006, and
		// the handler turns it into a toast, or into an automatic friend add when pendingAddFriend
		// is set.
		new AlertDialogEx.Builder(context).setTitle(R.string.common_prompt).setMessage(R.string.friends_tip_confirm_del_blacklist).setNegativeButton(R.string.common_cancel, null)
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//判断网络是否连接
						if (NetworkHelper.isAvailable(context)) {
							FriendRequest.removeBlackList(userId);
							
						} else {
							((BaseActivity) context).showToast(R.string.common_network_unavailable);
						}
					}
				}).create().show();

	}

	/**
	 * Receives MessageProxy responses for blacklist changes and turns them into toasts or a
	 * follow-up friend add for the stored activity and user.
	 */
	public static class BlacklistHandler extends Handler {
		private BaseActivity activity;
		/**
		 * The user that a pending friend add after blacklist removal is sent for, set by
		 * requestAddFriend.
		 */
		private int userId;

		public void setActivity(BaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the activity stops are dropped before any case runs, so
			// no toast or add is started for a finished activity.
			if (!ActivityHelper.isActivityRunning(activity))
				return;
			// Each handled case unregisters its own id, so one registration serves a single
			// response.
			switch (msg.what) {
				case 40060004:
					MessageProxy.unregister(40060004, handler);
					break;
				// 移除黑名单响应
				case 40060006:
					MessageProxy.unregister(40060006, handler);
					// The flag is read and cleared before the result is checked, so a failed
					// removal doesn't leave a pending add for a later response.
					boolean addFriend = pendingAddFriend;
					pendingAddFriend = false;
					// arg1 of 0 is treated as success; any other value takes the failure toast.
					if (msg.arg1 == 0) {
						if (addFriend)
							// 自动加好友
							FriendManager.addFriend(activity, userId, 5, false);
						else
							activity.showToast(R.string.friends_toast_del_blacklist_success);
					} else {
						activity.showToast(R.string.blacklist_del_failed);
						return;
					}
					break;
				// 加入黑名单响应
				case 40060005:
					MessageProxy.unregister(40060005, handler);
					// Any non-zero result shows the poor-network toast, whatever the actual code.
					if (msg.arg1 == 0)
						activity.showToast(R.string.friends_toast_add_blacklist_success);
					else
						activity.showToast(R.string.common_network_poor);
					break;
			}
		}
	}

	/**
	 * Gender 1 gets the male style; every other value, including 0, gets the female style.
	 */
	public static void applyGenderStyle(TextView tvGenderAge, int gender) {
		if (gender == 1) {
			tvGenderAge.setBackgroundResource(R.drawable.common_gender_male_bg_shape);
			Drawable sex = tvGenderAge.getResources().getDrawable(R.drawable.common_gender_male_icon);
			// setCompoundDrawables uses the drawable's existing bounds, so they are set to its
			// intrinsic minimum size first; otherwise the icon would not show at a proper size.
			sex.setBounds(0, 0, sex.getMinimumWidth(), sex.getMinimumHeight());
			tvGenderAge.setCompoundDrawables(sex, null, null, null);
		} else {
			tvGenderAge.setBackgroundResource(R.drawable.common_gender_female_bg_shape);
			Drawable sex = tvGenderAge.getResources().getDrawable(R.drawable.common_gender_female_icon);
			sex.setBounds(0, 0, sex.getMinimumWidth(), sex.getMinimumHeight());
			tvGenderAge.setCompoundDrawables(sex, null, null, null);
		}
	}

	/** 
	 * 用户性别和年龄；根据生日计算年龄，年龄为负数时不显示
	 */
	public static void applyGenderAgeStyle(TextView btnSexAge, int gender, int bir) {
		if (gender == 1) {
			btnSexAge.setBackgroundResource(R.drawable.bg_chat_room_profile_age_gender_man);
			Drawable sex = btnSexAge.getResources().getDrawable(R.drawable.icon_chat_room_dialog_man);
			sex.setBounds(0, 0, sex.getMinimumWidth(), sex.getMinimumHeight());
			btnSexAge.setCompoundDrawables(sex, null, null, null);
		} else {
			btnSexAge.setBackgroundResource(R.drawable.bg_chat_room_profile_age_gender_woman);
			Drawable sex = btnSexAge.getResources().getDrawable(R.drawable.icon_chat_room_dialog_woman);
			sex.setBounds(0, 0, sex.getMinimumWidth(), sex.getMinimumHeight());
			btnSexAge.setCompoundDrawables(sex, null, null, null);
		}
		// The age comes from the birthday. A negative age hides the view, and 0 is shown as "1": a
		// result of 0 displays "1", and 25 displays "25".
		int age = DateUtil.birthdayToAge(bir);
		if (age < 0) {
			btnSexAge.setVisibility(View.GONE);
		} else {
			btnSexAge.setVisibility(View.VISIBLE);
			btnSexAge.setText(age < 1 ? "1" : String.valueOf(age));
		}
	}
	
	/**
	 * 观众席用户性别和年龄；根据生日计算年龄，年龄为负数时不显示
	 */
	public static void applyAudienceGenderAge(TextView tvSexAge,int gender, int bir){
		// Same gender rule as above: 1 picks the male icon and background, anything else the
		// female ones.
		Drawable drawableSex = tvSexAge.getContext().getResources()
				.getDrawable(gender ==  1  ? R.drawable.profile_male_icon
						: R.drawable.profile_female_icon);
		drawableSex.setBounds(0, 0, drawableSex.getMinimumWidth(),
				drawableSex.getMinimumHeight());
		// Text is forced to white because the audience badge draws on a coloured background.
		tvSexAge.setTextColor(Color.WHITE);
		tvSexAge.setCompoundDrawables(drawableSex, null, null, null);
		tvSexAge.setBackgroundResource(gender ==  1  ? R.drawable.bg_shape_audience_gender_man
				: R.drawable.bg_shape_audience_gender_woman);
		int age = DateUtil.birthdayToAge(bir);
		if (age < 0) {
			tvSexAge.setVisibility(View.GONE);
		} else {
			tvSexAge.setVisibility(View.VISIBLE);
			tvSexAge.setText(age < 1 ? "1" : String.valueOf(age));
		}
	}
	
	
	/**
	 * 好友列表用户性别和年龄；根据生日计算年龄，年龄为负数时不显示
	 */
	public static void applyFriendGenderAge(TextView tvSexAge, int gender, int bir){
		Drawable drawableSex = tvSexAge.getContext().getResources()
				.getDrawable(gender ==  1 ? R.drawable.friend_gender_male
						: R.drawable.friend_gender_female);
		drawableSex.setBounds(0, 0, drawableSex.getMinimumWidth(),
				drawableSex.getMinimumHeight());
		// Text colour is a packed ARGB int chosen by gender. No background is set here, unlike the
		// other styles.
		tvSexAge.setTextColor(gender ==  1  ? -16732946
								: -25647);
		tvSexAge.setCompoundDrawables(drawableSex, null, null, null);
		int age = DateUtil.birthdayToAge(bir);
		if (age < 0) {
			tvSexAge.setVisibility(View.GONE);
		} else {
			tvSexAge.setVisibility(View.VISIBLE);
			tvSexAge.setText(age < 1 ? "1" : String.valueOf(age));
		}
	}
	
	//推荐直播间界面的用户性别
	public static void applyRecommendRoomGender(TextView btnSexAge,int gender){
		// Only the gender icon is set; text and visibility are left as they are.
		Drawable sex  = btnSexAge.getContext().getResources().getDrawable(gender == 1?R.drawable.recommend_room_gender_male:R.drawable.recommend_room_gender_female);
		sex.setBounds(0, 0, sex.getMinimumWidth(), sex.getMinimumHeight());
		btnSexAge.setCompoundDrawables(sex, null, null, null);
	}

	
	/**
	 * 根据用户财富值设置财富等级图标
	 * @param imgWealth 需要设置的图标
	 * @param wealthValue 财富值
	 * @param userWealthLevel 开始显示图标的最低等级
	 */
	public static void bindWealthLevelIcon(ImageView imgWealth, long wealthValue, int userWealthLevel) {
		// Looks up the row for the value and hides the icon when there is no row or its level is
		// below the threshold. For example, threshold 3 with a row at level 2 hides it.
		WealthLevelTable table = ConfigTableManager.getConfigTable(WealthLevelTable.class);
		
		ConfigRow configRow = table.findLevel(wealthValue);
		if(configRow == null || configRow.getLevel() < userWealthLevel) {
			imgWealth.setVisibility(View.GONE);
			return;
		}

		String iconName = configRow.getName();
		int resId;
		// The icon is picked by substring of the row name, tested in this order. A name that
		// matches none of the five tiers hides the view instead of showing a default.
		if(iconName.contains("普卡")) {
			resId = R.drawable.user_wealth_level_normal_small;
		}else if(iconName.contains("银卡")) {
			resId = R.drawable.user_wealth_level_silver_small;
		}else if(iconName.contains("金卡")) {
			resId = R.drawable.user_wealth_level_gold_small;
		}else if(iconName.contains("钻卡")) {
			resId = R.drawable.user_wealth_level_drill_small;
		}else if(iconName.contains("黑卡")) {
			resId = R.drawable.user_wealth_level_black_small;
		}else {
			imgWealth.setVisibility(View.GONE);
			return;
		}
		
		imgWealth.setVisibility(View.VISIBLE);
		imgWealth.setImageResource(resId);
	}
	
	/**
	 * 设置等级
	 * @param imgWealth
	 * @param wealthValue
	 */
	public static void bindWealthLevel(ImageView imgWealth, TextView tvName, long wealthValue) {
		// Keeps the old icon style.
		bindWealthLevel(imgWealth, tvName, wealthValue, false);
	}
	
	/**
	 * 设置等级
	 * @param imgWealth
	 * @param wealthValue
	 * @param isApplyNewStyle : 是否使用新图片 true:使用新图片  false:使用老图片 
	 */
	public static void bindWealthLevel(ImageView imgWealth, TextView tvName, long wealthValue, boolean isApplyNewStyle) {
		WealthLevelTable table = ConfigTableManager.getConfigTable(WealthLevelTable.class);
		ConfigRow level = table.findLevel(wealthValue);
		bindWealthLevelView(imgWealth, tvName, level, isApplyNewStyle);
	}
	
	/**
	 * 设置等级
	 * @param imgWealth
	 * @param level
	 */
	public static void bindWealthLevel(ImageView imgWealth, TextView tvName , ConfigRow level) {
		// For callers that already hold a row; uses the old style.
		bindWealthLevelView(imgWealth, tvName, level, false);
	}
	
	/**
	 * 绑定财富等级显示
	 * @param imgWealth 显示等级图标的imageView
	 * @param tvName 等级名称
	 * @param level 目标财富等级
	 * @param isApplyNewStyle : 是否使用新图片 true:使用新图片  false:使用老图片
	 */
	public static void bindWealthLevelView(ImageView imgWealth, TextView tvName, ConfigRow level, boolean isApplyNewStyle) {
		// With no level, only the level-0 default icon is set; tvName keeps its current text.
		if(level == null){
			int working = R.drawable.icon_wealth_level_0;
			if(isApplyNewStyle){ //使用新图片
				working = R.drawable.icon_wealth_level_0_0_new;
			}
			imgWealth.setImageResource(working);
			return;
		}
		
		String iconName = level.getName();
		int resId=0;
		if(isApplyNewStyle) { //使用新图片
			// The new style gets its drawable name from the level number and the old style from
			// the row's icon name. Both are resolved by name, and 0 means no such drawable.
			String wealthIconName= level.getNewIconName(level.getLevel());
			resId = ViewHelper.getDrawableIdWithName(AppUtils.getContext(), wealthIconName);
		}else{
			String wealthIconName = level.getIconName();
			resId = ViewHelper.getDrawableIdWithName(AppUtils.getContext(), wealthIconName);
		}
		// An icon name that can't be resolved falls back to the matching style's level-0 image
		// instead of leaving the view empty.
		if(resId==0){//如果图片不存在,用默认图
			if(isApplyNewStyle) {
				resId = R.drawable.icon_wealth_level_0_0_new;
			}else{
				resId = R.drawable.icon_wealth_level_0;
			}
		}
		if(tvName != null ) {
			// Names shorter than two characters are replaced with the placeholder text; longer
			// ones are shown as they are.
			if(iconName.length()>=2) {
				tvName.setText(iconName);
			}else if(iconName.length() < 2) {
				tvName.setText("暂无等级");
			}
		}
		imgWealth.setImageResource(resId);
		// An animated level drawable is started explicitly, because an AnimationDrawable set this
		// way stays on its first frame.
		if(imgWealth.getDrawable() instanceof AnimationDrawable){
		    ((AnimationDrawable)imgWealth.getDrawable()).start();
		}
	}
	
	/**设置财富等级图标*/
	public static void bindWealthIcon(ImageView icon, long totalWealth) {
		WealthLevelTable table = ConfigTableManager.getConfigTable(WealthLevelTable.class);
		
		// Does nothing if the table isn't loaded, and otherwise hands the drawing to the table
		// with the fixed argument 11.
		if(table == null)
			return;
		
		table.setLevelIcon(icon, totalWealth, 11);
	}	
	
	
	/**  设置小号财富等级图标
	 * @param cIvWealth
	 * @param value
	 * @param wealthLevel 开始显示图标的最低等级
	 */
	public static void setSmallWealthIcon(ImageView cIvWealth, long value, int wealthLevel) {
		WealthLevelTable table = ConfigTableManager.getConfigTable(WealthLevelTable.class);
		
		if(table == null)
			return;
		
		// resId stays 0 for rows below the threshold, rows with no icon name, or names matching no
		// tier, and 0 is what the view is given in those cases.
		int  resId=0;
		ConfigRow configRow = table.findLevel(value);
		
		//用户财富等级 < 常规等级
		if(configRow == null || configRow.getLevel() < wealthLevel) {
			cIvWealth.setImageResource(resId);
			return;
		}
		
		String iconName = configRow.getName();
		// Checks the row's icon name, then chooses the small icon from the row name's tier text.
		if(configRow.getIconName() == null) {
			cIvWealth.setImageResource(resId);
			return;
		}
		if(iconName.contains("普卡")) {
			resId = R.drawable.small_icon_wealth_level_1;
		}else if(iconName.contains("银卡")) {
			resId = R.drawable.small_icon_wealth_level_2;
		}else if(iconName.contains("金卡")) {
			resId = R.drawable.small_icon_wealth_level_11;
		}else if(iconName.contains("钻卡")) {
			resId = R.drawable.small_icon_wealth_level_20;
		}else if(iconName.contains("黑卡")) {
			resId = R.drawable.small_icon_wealth_level_29;
		}
		cIvWealth.setImageResource(resId);
	}
	
	/**
	 * 是否可以发起聊天
	 * @param cuid 用户UID
	 */
	public static boolean canStartChat(int cuid) {
		// Reads only the cached card. It returns false when no card is cached, the call state is
		// non-zero, the user isn't a friend, or chat open state is 2; for example, a cached friend
		// with call state 0 and chat state 1 returns true.
		UserCard user = UserCardLoader.getCachedUserCard(cuid,null);
		if(user == null || user.getCallState() != 0)
			return false;
		//不是朋友不能运行
		if(!FriendManager.isFriend(cuid))
			return false;
		
		if(user.getChatOpenState() == 2)
			return false;

		return true;
	}
	
	/**
	 * 设置魅力等级图标
	 * @param imgType 显示等级图标的imageView
	 * @param type 魅力值
	 * @param userWealthLevel 开始显示图标的最低等级
	 */
	public static void bindTableIcon(ImageView imgType, long type,int userWealthLevel){
		CharmLevelTable table = ConfigTableManager.getConfigTable(CharmLevelTable.class);
		if(table == null)
			return;
	    // Hands the drawing to the charm table with the given minimum level and the fixed argument
	    // 13, and does nothing if the table isn't loaded.
	    table.setCharmIconWithMinLevel(imgType, type, userWealthLevel,13);
	}
	
	/**
	 * 根据等级设置图标
	 * @param imgGrade
	 * @param grade
	 */
	public static void bindIconById(ImageView imgGrade, int grade) {
		GradeLevelTable table = ConfigTableManager.getConfigTable(GradeLevelTable.class);
		
		if(table == null)
			return;

		 // Does nothing if the grade table isn't loaded; otherwise the table picks the small grade
		 // icon.
		 table.setSmallGradeIcon(imgGrade, grade);
	}
	
	/**
	 * 获取显示名
	 * @param userId 用户uid
	 * @param userCard 已获取的用户信息，可为空
	 */
	public static String getDisplayName(int userId, UserCard userCard) {
		// A friend remark wins over the card's name. If there is neither a remark nor a card, the
		// result is the empty string; the card's name is returned as is, even if empty.
		String name = "";
		Friend friend = FriendManager.getFriend(userId);
		if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
			name = friend.getUserName();
		} else {
			if (userCard != null) {
				name = userCard.getUserName();
			}
		}

		return name;
	}
	
	/**
	 * 解析用户显示名
	 * @param userId
	 * @param userCard
	 * @param name
	 */
	public static String resolveDisplayName(int userId, UserCard userCard, String name) {
		// Same priority as getDisplayName, but the passed name survives only when there is no
		// remark and userCard is null.
		Friend friend = FriendManager.getFriend(userId);
		if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
			name = friend.getUserName();
		} else {
			if (userCard != null) {
				name = userCard.getUserName();
			}
		}

		return name;
	}

	/**
	 * 获取用户显示名并显示
	 * 优先级：备注>信息昵称
	 * @param textView 
	 * @param userId 用户UID
	 * @param userCard 已获取的用户信息，可为空
	 * @param context
	 */
	public static void setDisplayName(TextView textView, int userId, UserCard userCard, Context context) {
		// Resolves the name like getDisplayName, then converts emoji codes to small face images
		// before setting the text.
		String name = "";
		Friend friend = FriendManager.getFriend(userId);
		if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
			name = friend.getUserName();
		} else {
			if (userCard != null) {
				name = userCard.getUserName();
			}
		}

		textView.setText(ParseIOSEmoji.getContainFaceString(context, name, ParseIOSEmoji.EmojiType.SMALL));
	}

	/**
	 * 获取用户显示名并显示
	 * 优先级：备注 > 信息昵称 > 默认名
	 * @param textView 
	 * @param userId 用户UID
	 * @param userCard 已获取的用户信息，可为空
	 * @param context
	 * @param defaultName 默认显示名
	 */
	public static void setDisplayName(TextView textView, int userId, UserCard userCard, Context context, String defaultName) {
		// defaultName is used only when there is no remark and userCard is null. A card with an
		// empty name still overrides it.
		String name = defaultName;
		Friend friend = FriendManager.getFriend(userId);
		if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
			name = friend.getUserName();
		} else {
			if (userCard != null) {
				name = userCard.getUserName();
			}
		}

		textView.setText(ParseIOSEmoji.getContainFaceString(context, name, ParseIOSEmoji.EmojiType.SMALL));
	}

	/**
	 * 获取用户显示名，显示超出范围时显示省略号...
	 * 优先级：备注>信息昵称
	 * @param textView
	 * @param userId 用户UID
	 * @param userCard 已获取的用户信息，可为空
	 * @param context
	 * @param width 显示文字的指定宽度
	 */
	public static void setDisplayNameEllipsized(TextView textView, int userId, UserCard userCard, Context context, float width) {
		// After emoji conversion, ViewHelper fits the text into the given width and shortens it
		// with an ellipsis.
		String name = "";
		Friend friend = FriendManager.getFriend(userId);
		if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
			name = friend.getUserName();
		} else {
			if (userCard != null) {
				name = userCard.getUserName();
			}
		}

		ViewHelper.setEllipsize(textView, ParseIOSEmoji.getContainFaceString(context, name, ParseIOSEmoji.EmojiType.SMALL), width);
	}
	
	/**
	 * Zip subscribes to the card source and then the honor source on one worker from the user card
	 * pool, and combines them only when both succeed. A failure in either, such as the card
	 * exception, goes to the observer's onError on the main thread.
	 */
	public static void loadUserInfo(final int userId, Observer<? super Combo2<UserCard, UserHonor>> observer) {
		Observable  
		.zip( Observable.fromCallable(()->fetchUserCard(userId)), Observable.fromCallable(()->fetchUserHonor(userId))
				,(card, honor)->pairCardHonor(card, honor))  
			 .subscribeOn(Schedulers.from(Dispatcher.getThreadPool(UserCardThreadPool.class).getExecutorService())
			 ).observeOn(AndroidSchedulers.mainThread())
			 .subscribe(observer);
	}
	
	private static UserCard fetchUserCard(int userId) throws Exception {
		// Loads without forcing a refresh. A non-zero query result becomes an exception whose
		// message is JSON, so a result of 3 gives {"result":3} for onError to parse.
		UserCard userCard = UserCardLoader.loadUserCard(userId, false);
		if(userCard.getQueryResult() != 0) {
			JSONObject object = new JSONObject();
			object.put("result", userCard.getQueryResult());
			throw new IllegalArgumentException(object.toString());
		}
		return userCard;
	}
	
	private static UserHonor fetchUserHonor(int userId) throws Exception {
		// Fetches honor without forcing a refresh, matching the card call above.
		return UserHonorCache.fetchHonor(userId, false);
	}
	
	private static Combo2<UserCard, UserHonor> pairCardHonor(UserCard card, UserHonor honor) throws Exception {
		// Pairs the two results so the observer gets card and honor in one emission.
		return new Combo2<UserCard, UserHonor>(card, honor);
	}
	
	
	/**整合信息和荣誉****/
	public static void loadUserInfo(final int userId, Observer<? super Combo2<UserCard, UserHonor>> observer, boolean updateUserCard) {
		// Same zip as the two-argument version, but it runs on the io scheduler and passes
		// updateUserCard to both the card and honor loads.
		Observable  
		.zip(Observable.fromCallable(()->fetchUserCard(userId, updateUserCard)), Observable.fromCallable(()->queryUserHonor(userId, updateUserCard))
				,(card, honor)->combineCardHonor(card, honor))  
		 .subscribeOn(Schedulers.io()
		 ).observeOn(AndroidSchedulers.mainThread())
		 .subscribe(observer);
		
	}
	
	private static UserCard fetchUserCard(int userId, boolean updateUserCard) throws Exception {
		// Same rule as the other fetchUserCard: any non-zero query result is thrown as JSON in the
		// exception message instead of being returned.
		UserCard userCard = UserCardLoader.loadUserCard(userId, updateUserCard);
		if(userCard.getQueryResult() != 0) {
			JSONObject object = new JSONObject();
			object.put("result", userCard.getQueryResult());
			throw new IllegalArgumentException(object.toString());
		}
		return userCard;
	}
	
	private static UserHonor queryUserHonor(int userId, boolean updateUserCard) throws Exception {
		return UserHonorCache.fetchHonor(userId, updateUserCard);
	}
	
	private static Combo2<UserCard, UserHonor> combineCardHonor(UserCard card, UserHonor honor) throws Exception {
		return new Combo2<UserCard, UserHonor>(card, honor);
	}
	
	/**
	 * Used only by loadUserHonor; the flag goes straight through as the honor cache's update
	 * argument.
	 */
	private static UserHonor fetchUserHonor(final int userId, boolean isCheckQUery) throws Exception {
		return UserHonorCache.fetchHonor(userId, isCheckQUery);
	}
	
	/**荣誉****/
	public static void loadUserHonor(final int userId, Observer<UserHonor> observer, boolean updateUserCard) {
		// Loads honor alone on the user card pool and delivers it, or any error, to the observer
		// on the main thread.
		Observable
		.fromCallable(()-> fetchUserHonor(userId, updateUserCard))
		.subscribeOn(Schedulers.from(Dispatcher.getThreadPool(UserCardThreadPool.class).getExecutorService())).observeOn(AndroidSchedulers.mainThread())
		.subscribe(observer);
	}
	
}

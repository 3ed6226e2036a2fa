/*
 * Lists the current user's friends in three sections so some can be invited to a group.
 * loadFriends sorts them into xing, online and offline lists and passes those to
 * InvitedFriendAdapter, which reports the current selection through onFriendsLoaded. The invite
 * button marks each selected id with GroupManager, sends one request for the ids that were newly
 * marked, and undoes the marks if that request completes with a non-zero result. Friend-list
 * messages either reload the lists or only redraw the adapter.
 */
package group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import api.cpp.request.FriendRequest;
import api.cpp.request.GroupRequest;

import cn.velmeria.common.support.transmgr.ClientTransaction;
import cn.velmeria.common.support.transmgr.TransactionManager;
import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.PinnedSectionListView;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.EmptyViews;

import chatroom.invite.search.InvitedFriendAdapter;

import friend.model.FriendListCallback;
import friend.util.FriendManager;

import group.chat.GroupInfoCache;
import group.chat.GroupInfoManager;
import group.chat.GroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友邀请列表
 */
public class GroupInviteFriendUI extends BaseActivity implements View.OnClickListener, FriendListCallback {
	private PinnedSectionListView friendListView;
	private Button inviteButton;
	/**
	 * Set to 20 in onInitData; any value above 1 adds the "(n/max)" counter to the button.
	 */
	private int maxInviteCount;
	private ViewGroup emptyLayout;
	/**
	 * Replaced as a whole on each adapter callback rather than edited item by item.
	 */
	private List<Friend> selectedFriends;
	private InvitedFriendAdapter friendAdapter;
	private String inviteText;
	private List<Friend> offlineFriends = new ArrayList<Friend>(0);
	private List<Friend> onlineFriends = new ArrayList<Friend>(0);
	private List<Friend> xingFriends = new ArrayList<Friend>(0);
	private int groupId;
	private int[] messageIds = new int[] { 40060008, 40060001, 40060012 };

	@Override
	protected boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 40060012 falls through to 40060001, so both only redraw the adapter.
		case 40060012:

		case 40060001:
			friendAdapter.notifyDataSetChanged();
			break;
		case 40060008:
			// Only a zero result reloads, and this case returns true, unlike the others.
			if (msg.arg1 == 0) {

				loadFriends();
			}
			return true;
		}

		return false;
	}

	public static void start(Context context, int groupId) {
		Intent intent = new Intent(context, GroupInviteFriendUI.class);
		intent.putExtra("GROUP_ROOM_ID", groupId);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		selectedFriends = new ArrayList<Friend>(0);
		setContentView(R.layout.ui_group_invite_friend);
	}

	@Override
	public void onResume() {
		super.onResume();

		registerMessages(messageIds);

		if (NetworkHelper.isAvailable(this)) {
			// Friend data is requested only when a network is available; without one, the list
			// keeps what loadFriends last built.
			FriendRequest.getFriendPropertyCache();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Removes the ids that onResume registers again.
		unregisterMessages(messageIds);
	}

	private void loadFriends() {
		// The previous empty view is taken out of the list's parent, so each reload starts without
		// it before a new one may be set.
		if (friendListView.getEmptyView() != null) {

			if (friendListView.getParent() != null) {
				((ViewGroup) friendListView.getParent()).removeView(friendListView.getEmptyView());
			}
		}

		List<Friend> friends = FriendManager.getSortedFriends();
		onlineFriends.clear();
		offlineFriends.clear();
		xingFriends.clear();
		for (Friend friend : friends) {
			// skip the system notification account and the current user
			if (friend.getUserId() == 10004 || friend.getUserId() == MasterManager.getMasterId()) {
				continue;
			}
			// Xing friends get their own section whatever their online state; the rest are split
			// by their cached user card.
			if (friend.getIsXingFriend() == 1) {
				xingFriends.add(friend);
			} else if (UserCardLoader.getUserCard(friend.getUserId(), null).isOnline()) {
				onlineFriends.add(friend);
			} else {
				offlineFriends.add(friend);
			}
		}

		// The empty view is decided by the xing, online and offline lists together, so a list
		// holding only xing friends does not count as empty.
		if (offlineFriends.isEmpty() && onlineFriends.isEmpty() && xingFriends.isEmpty()) {
			EmptyViews.setEmptyView(friendListView, EmptyViews.createImageEmptyView(this, R.string.friends_no_data_tip, UserSettings.isMasterGender()));
			// emptyLayout is hidden when no friend remains and shown otherwise.
			emptyLayout.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
		}
		friendAdapter.setMultiSelect(false);
		// Sections are added in this order, xing, then online, then offline, each under its own
		// label.
		friendAdapter.setFriends(xingFriends, getString(R.string.circle_xing_icon));
		friendAdapter.setFriends(onlineFriends, getString(R.string.circle_online_friend));
		friendAdapter.setFriends(offlineFriends, getString(R.string.circle_offline_friend));
		friendAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPreInitView() {
		registerMessages(messageIds);
		groupId = getIntent().getIntExtra("GROUP_ROOM_ID", 0);
	}

	@Override
	protected void onInitView() {
		initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
		getHeader().getTitleView().setText(getString(R.string.chat_room_title_friends));
		friendListView = (PinnedSectionListView) findViewById(R.id.list_friend);
		emptyLayout = (ViewGroup) findViewById(R.id.layout_button);
		friendListView.setShadowVisible(false);
		inviteButton = (Button) findViewById(R.id.apply_friend_button);

		friendAdapter = new InvitedFriendAdapter(this, groupId);
		// Members from GroupInfoCache are excluded from the list, while the ids GroupManager holds
		// are passed as already invited.
		friendAdapter.setExcludedIds(GroupInfoCache.getMemberIds(groupId));
		friendListView.setOnItemClickListener(friendAdapter);
		friendAdapter.setOnSelectionListener(this);
		friendAdapter.setInvitedIds(GroupManager.getMemberIds(groupId));
		inviteButton.setOnClickListener(this);
	}

	@Override
	protected void onInitData() {
		friendListView.setAdapter(friendAdapter);
		maxInviteCount = 20;
		inviteText = getString(R.string.friends_right_now_invite);
		// Starts with a zero count, for example "(0/20)".
		inviteButton.setText(inviteText + (maxInviteCount > 1 ? ("(" + 0 + "/" + maxInviteCount + ")") : ""));
		loadFriends();
	}

	@Override
	public void onFriendsLoaded(List<Friend> friends) {
		selectedFriends.clear();
		if (friends != null) {
			for (Friend friend : friends) {
				selectedFriends.add(friend);
			}
		}

		// With 3 friends selected, the button shows the invite text followed by "(3/20)"; a null
		// list counts as 0.
		inviteButton.setText(inviteText + (maxInviteCount > 1 ? ("(" + (friends != null ? friends.size() : 0) + "/" + maxInviteCount + ")") : ""));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.apply_friend_button:
			if (selectedFriends.size() == 0) {
				showToast(R.string.friends_no_choice);

			} else {
				if (!showNetworkUnavailableIfNeed()) {

					List<Friend> toBeInvitedFriends = new ArrayList<Friend>();
					for (int i = 0; i < selectedFriends.size(); i++) {
						// Only friends for which addMemberId returns true are collected, so the
						// request carries just the ids marked by this click.
						if (GroupManager.addMemberId(groupId, selectedFriends.get(i).getUserId())) {
							toBeInvitedFriends.add(selectedFriends.get(i));
						}
					}
					final int[] userIds = new int[toBeInvitedFriends.size()];
					for (int i = 0; i < toBeInvitedFriends.size(); i++) {
						userIds[i] = toBeInvitedFriends.get(i).getUserId();
					}
					if (userIds.length > 0) {
						// The transaction is keyed by the group id and times out after 15 seconds;
						// its completion result decides the rollback below.
						TransactionManager.newTransaction("inviteJoinGroup" + groupId, null, 15000L, new ClientTransaction.TransactionListener() {

							@Override
							public void onTransactionTimeout(Object txInfo) {

							}

							@Override
							public void onTransactionCreated(Object txInfo, boolean resend) {

							}

							@Override
							public void onTransactionCompleted(Object txInfo, Object result) {
								// roll back the locally marked invitations when the request failed
								if (result instanceof Integer && ((Integer) result) != 0) {
									for (int userId : userIds) {
										GroupManager.removeMemberId(groupId, userId);
									}
								}
							}
						});
						GroupRequest.inviteJoinGroup(userIds, groupId, GroupInfoManager.getOrCreateGroupInfo(groupId).getName());
					}
				}
				// The screen closes whenever at least one friend is selected, even if the network
				// check stopped the request or no id was sent.
				finish();
			}
			break;
		default:
			break;
		}

	}
}

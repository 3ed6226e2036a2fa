/*
 * Activity that lists the user's friends so one can be picked and invited into a chat room. start
 * packs the room id, media address and port and the invite type into the Intent. onPreInitView and
 * onInitData read them back, onInitView wires the adapter, and loadFriendList fills it with xing,
 * online and offline sections. The adapter reports picks through onFriendsLoaded into
 * selectedFriends, and the apply button sends the invites and closes the screen. handleMessage
 * reacts to the ids registered in onCreate, onPreInitView and onResume by refreshing invited
 * marks, reloading the list or finishing.
 */
package chatroom.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import chatroom.core.manager.ChatRoomManager;
import chatroom.invite.cache.InviteCache;
import chatroom.invite.widget.InviteEntryView;
import chatroom.invite.search.InvitedFriendAdapter;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.common.torvedor.base.model.UserCard;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.PinnedSectionListView;

import com.torvedor.music.R;

import api.cpp.request.ChatRoomApi;
import api.cpp.request.FriendRequest;

import common.cache.UserCardLoader;
import common.settings.UserSettings;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.EmptyViews;

import friend.util.FriendManager;
import friend.model.FriendListCallback;
import group.chat.GroupInfoManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import share.model.ShareItem;

/**
 * Desc: 房间邀请好友界面
 */
public class RoomInviteFriendUI extends BaseActivity implements View.OnClickListener, FriendListCallback {
    private ArrayList<Integer> selectedIds;
    private PinnedSectionListView friendListView;
    private List<Friend> offlineFriends = new ArrayList<>(0);
    private List<Friend> onlineFriends = new ArrayList<>(0);
    private List<Friend> xingFriends = new ArrayList<>(0);
    private List<Friend> selectedFriends;
    private int maxSelectCount;
    private boolean isSelecting;
    private int roomId;
    private long pcmsAddr;
    private int pcmsPort;
    private ViewGroup buttonContainer;
    private Button applyButton;
    private InvitedFriendAdapter friendAdapter;
    private String applyButtonText;
    /**
     * Registered in onPreInitView and again on each resume, and unregistered on each pause, so
     * these ids reach handleMessage only while the screen is active.
     */
    private int[] messageIds = new int[]{40060001, 40060012, 40060008, 40120033};

    private int inviteType;

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
            // This case has no break: after the invited ids are copied from InviteCache it falls
            // through to notifyDataSetChanged, so the new marks show at once.
            case 40120202:
                friendAdapter.setInvitedIds(new HashSet<>(InviteCache.getInvitedIds()));
                // 继续刷新列表
            case 40060001:
            case 40060012:
                friendAdapter.notifyDataSetChanged();
                break;
            case 40060008:
                // The list is reloaded only when arg1 is 0; this is the only case that returns
                // true, every other case returns false.
                if (msg.arg1 == 0) {
                    loadFriendList();
                }
                return true;
            case 40120033:
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 启动好友选择界面
     *
     * @param context      上下文
     * @param inviteType   选择类型
     * @param roomId       房间id
     * @param pcmsAddr     音视频地址
     * @param pcmsPort     音视频端口
     */
    public static void start(Context context, int inviteType, int roomId, long pcmsAddr, int pcmsPort) {
        Intent intent = new Intent(context, RoomInviteFriendUI.class);
        intent.putExtra("GROUP_ROOM_ID", roomId);
        intent.putExtra("group_pcms_addr", pcmsAddr);
        intent.putExtra("group_pcms_port", pcmsPort);
        intent.putExtra("key_type", inviteType);
        // NEW_TASK lets callers start this from a non-Activity context, as RoomInviteShareHelper
        // does with the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedFriends = new ArrayList<>(0);
        setContentView(R.layout.ui_friend_selector);
        // Registered only here and never in messageIds, so onPause does not drop it and invited
        // marks keep updating for the whole lifetime of the activity.
        registerMessages(40120202);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerMessages(messageIds);
        // The friend property request is skipped when no network is available.
        if (NetworkHelper.isAvailable(this)) FriendRequest.getFriendPropertyCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterMessages(messageIds);
    }

    /**
     * 好友列表刷新,需要剔除系统小秘书和自己，星友单独分组
     */
    private void loadFriendList() {
        // Removes the empty view a previous load may have attached, so a reload that finds friends
        // does not leave the placeholder behind.
        if (friendListView.getEmptyView() != null && friendListView.getParent() != null) {
            ((ViewGroup) friendListView.getParent()).removeView(friendListView.getEmptyView());
        }
        List<Friend> friends = FriendManager.getSortedFriends();
        onlineFriends.clear();
        offlineFriends.clear();
        xingFriends.clear();
        for (Friend friend : friends) {
            if (friend.getUserId() == 10004 || friend.getUserId() == MasterManager.getMasterId()) {
                continue;
            }
            // Xing friends are checked before online status, so an online xing friend appears only
            // in the xing section.
            if (friend.getIsXingFriend() == 1) {
                xingFriends.add(friend);
                continue;
            }
            // Online state comes from the cached user card; a friend lands in exactly one of the
            // two remaining lists.
            if (UserCardLoader.getUserCard(friend.getUserId(), null).isOnline())
                onlineFriends.add(friend);
            else
                offlineFriends.add(friend);
        }
        // With all three lists empty, the placeholder is shown and the apply button row is hidden;
        // any friend makes the row visible again.
        if (offlineFriends.isEmpty() && onlineFriends.isEmpty() && xingFriends.isEmpty()) {
            EmptyViews.setEmptyView(friendListView, EmptyViews.createImageEmptyView(this, R.string.friends_no_data_tip, UserSettings.isMasterGender()));
            buttonContainer.setVisibility(View.GONE);
        } else buttonContainer.setVisibility(View.VISIBLE);
        // Single-select mode; setFriends is called once per section in this order, so xing friends
        // head the list.
        friendAdapter.setMultiSelect(false);
        friendAdapter.setFriends(xingFriends, getString(R.string.circle_xing_icon));
        friendAdapter.setFriends(onlineFriends, getString(R.string.circle_online_friend));
        friendAdapter.setFriends(offlineFriends, getString(R.string.circle_offline_friend));
        friendAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onInitView() {
        friendListView = findViewById(R.id.list_friend);
        buttonContainer = findViewById(R.id.layout_button);
        friendListView.setShadowVisible(false);
        applyButton = findViewById(R.id.apply_friend_button);

        friendAdapter = new InvitedFriendAdapter(this);
        // A fresh HashSet is handed over, so the adapter's set is separate from the collection
        // InviteCache returns.
        friendAdapter.setInvitedIds(new HashSet<>(InviteCache.getInvitedIds()));
        friendListView.setOnItemClickListener(friendAdapter);
        friendAdapter.setOnSelectionListener(this);
        // The adapter cap is 20 while the button counter uses maxSelectCount, which onInitData
        // sets to 1.
        friendAdapter.setMaxCount(20);

        applyButton.setOnClickListener(this);
    }

    @Override
    protected void onPreInitView() {
        registerMessages(messageIds);
        // Missing extras fall back to 0 for room id, address and port.
        if (selectedIds == null) selectedIds = new ArrayList<>();
        roomId = getIntent().getIntExtra("GROUP_ROOM_ID", 0);
        pcmsAddr = getIntent().getLongExtra("group_pcms_addr", 0);
        pcmsPort = getIntent().getIntExtra("group_pcms_port", 0);
    }

    @Override
    protected void onInitData() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.NONE);
        // When the extra is absent the type defaults to 4, which adds the group entry and search
        // icon and uses the invite title; any other value, such as 3 from the share sheet, uses
        // the friends title.
        inviteType = getIntent().getIntExtra("key_type", 4);
        if (inviteType == 4) {
            addGroupInviteEntry();
            getHeader().getTitleView().setText(getString(R.string.chat_room_tools_invite));
        } else getHeader().getTitleView().setText(getString(R.string.chat_room_title_friends));
        friendListView.setAdapter(friendAdapter);
        // With a maximum of 1 the button shows only its text; a maximum of 5 would append "(0/5)".
        maxSelectCount = 1;
        isSelecting = false;
        applyButtonText = getString(R.string.friends_right_now_invite);
        applyButton.setText(applyButtonText + (maxSelectCount > 1 ? "(0/" + maxSelectCount + ")" : ""));
        loadFriendList();
    }

    /**
     * 添加群聊入口
     */
    private void addGroupInviteEntry() {
        getHeader().getRightIconButton().setImageResource(R.drawable.icon_search);
        // The group chat entry is added only when the current user has a group; it runs before
        // setAdapter in onInitData.
        if (GroupInfoManager.getOrCreateGroupInfo(MasterManager.getMasterId()).hasGroup()) {
            InviteEntryView entryView = new InviteEntryView(this);
            entryView.setModel(new ShareItem(getString(R.string.share_invite_group_chat), R.drawable.share_room_myroom_normal, null));
            entryView.getArrow().setVisibility(View.VISIBLE);
            entryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens InviteController with type 2 and the same room and media endpoint.
                    InviteController.start(getContext(), 2, roomId, pcmsAddr, pcmsPort);
                }
            });
            friendListView.addHeaderView(entryView);
        }
    }

    @Override
    public void onFriendsLoaded(List<Friend> friends) {
        // The selection is rebuilt from the adapter's list on every callback; a null list clears
        // it and the counter reads 0.
        selectedFriends.clear();
        if (friends != null) {
            for (Friend friend : friends) {
                selectedFriends.add(friend);
            }
        }
        // The counter is appended only when maxSelectCount exceeds 1, e.g. three picks of 20 would
        // read "(3/20)".
        applyButton.setText(applyButtonText + (maxSelectCount > 1 ? "(" + (friends != null ? friends.size() : 0) + "/" + maxSelectCount + ")" : ""));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.apply_friend_button) {
            // An empty selection only shows a toast and keeps the screen open; any other path
            // reaches finish, even when the network check stops the send.
            if (selectedFriends.size() == 0) {
                showToast(R.string.friends_no_choice);
            } else {
                if (!showNetworkUnavailableIfNeed()) {
                    int[] userIds = new int[selectedFriends.size()];
                    for (int i = 0; i < selectedFriends.size(); i++)
                        userIds[i] = selectedFriends.get(i).getUserId();
                    int[] filteredIds;
                    // For an active room with status 4, collectNewIds fills ids, which go out
                    // through roomInvite with a success toast; otherwise filterNewIds alone picks
                    // the ids to send.
                    if (ChatRoomManager.getRoomData() != null && ChatRoomManager.getRoomData().isRoomActive() && ChatRoomManager.getRoomData().getRoomStatus() == 4) {
                        HashSet<Integer> ids = new HashSet<>();
                        filteredIds = InviteCache.collectNewIds(userIds, ids);
                        ChatRoomApi.roomInvite(ids);
                        showToast(getString(R.string.friends_invite_success));
                    } else {
                        filteredIds = InviteCache.filterNewIds(userIds);
                    }
                    // The join invite is sent only when at least one id is left after filtering;
                    // the card is looked up with roomId as the user id.
                    if (filteredIds.length > 0) {
                        UserCard userCard = UserCardLoader.getUserCard(roomId, null);
                        ChatRoomApi.inviteFriendJoinRoom(roomId, userCard.getUserName(), pcmsAddr, pcmsPort, filteredIds);
                        // 非多人对话房时要修改房间类型
                        if (ChatRoomManager.getRoomData().getRoomStatus() == inviteType || inviteType != 4) {
                            showToast(getString(R.string.friends_invite_success));
                        } else {
                            ChatRoomApi.setEnterLimit(inviteType, "");
                        }
                    }
                }
                finish();
            }
        }
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        // The header right button carries the search icon set in addGroupInviteEntry and opens the
        // user search for this room.
        InviteUserSearchUI.start(this, roomId, pcmsAddr, pcmsPort);
    }
}

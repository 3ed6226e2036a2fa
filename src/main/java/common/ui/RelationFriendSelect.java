/*
 * Shows the user's friends in three sections in multi-select mode and passes the first chosen
 * friend, with the relation type from its own Intent, to RelationFriendEditUI. loadFriends runs at
 * start and again when message 40060008 arrives with arg1 0, and onResume asks for the friend
 * property cache when the network is up. The adapter reports selection changes through
 * onFriendsLoaded, which copies them into selectedFriends and enables the Next button only when
 * something is chosen. Message 40060027, posted by the edit screen on submit, closes this screen.
 */
package common.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.base.model.Friend;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.PinnedSectionListView;

import com.torvedor.music.R;

import java.util.ArrayList;
import java.util.List;

import api.cpp.request.FriendRequest;
import common.cache.UserCardLoader;
import common.settings.UserSettings;
import common.widget.EmptyViews;
import friend.adapter.FriendInviteAdapter;
import friend.model.FriendListCallback;
import friend.util.FriendManager;

/**@ Description:TA关系好友选择界面*/

public class RelationFriendSelect extends BaseActivity implements View.OnClickListener, FriendListCallback {

    private PinnedSectionListView listView;

    private FriendInviteAdapter adapter;
    private int relationType;
    // 离线好友列表
    private List<Friend> offlineFriends = new ArrayList<>(0);
    // 在线列表
    private List<Friend> onlineFriends = new ArrayList<>(0);
    
    /**
     * Friends whose getIsXingFriend() is 1, shown as the first section.
     */
    private List<Friend> xingFriends = new ArrayList<>(0);

    /**
     * Created in onCreate; holds a copy of the adapter's latest selection.
     */
    private List<Friend> selectedFriends;

    /**
     * Registered in onPreInitView; an id only has an effect if handleMessage has a case for it.
     */
    private int[] messageIds = new int[]{
            40060008,
            40060001,
            40060012,
            40060027
    };

    @Override
    protected boolean handleMessage(Message message) {
        switch (message.what) {
            case 40060008:
                // Only arg1 0 reloads, but this id is reported as handled whatever arg1 is; the
                // other ids return false.
                if (message.arg1 == 0) {
                    loadFriends();
                }
                return true;
            case 40060001:
            case 40060012:
                // These two ids only redraw the existing rows; the three lists are not rebuilt.
                adapter.notifyDataSetChanged();
                break;
            case 40060027:
                finish();
            default:
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedFriends = new ArrayList<>(0);
        setContentView(R.layout.ui_relation_friend_selector);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (NetworkHelper.isAvailable(this)) {
            FriendRequest.getFriendPropertyCache();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {

    }

    private void loadFriends() {
        // Removes the empty view left by an earlier load, so it does not stay once friends exist;
        // a new one is added below if the lists are still empty.
        if (listView.getEmptyView() != null && listView.getParent() != null) {
            ((ViewGroup) listView.getParent()).removeView(listView.getEmptyView());
        }

        // 获取排序后的好友列表
        List<Friend> sortedFriends = FriendManager.getSortedFriends();

        // 清空列表
        onlineFriends.clear();
        offlineFriends.clear();
        xingFriends.clear();
        // 遍历列表，将其分为星友、在线和不在线的人
        for (Friend friend : sortedFriends) {
            // 过滤掉 10004 和自己
            if (friend.getUserId() == 10004 || (friend.getUserId() == MasterManager.getMasterId())) {
                continue;
            }
            
            // The flag is checked first, so a flagged friend who is online goes only into the
            // first list; each other friend lands in exactly one of the online or offline lists.
            if (friend.getIsXingFriend() == 1) {
            	xingFriends.add(friend);
            } else if (UserCardLoader.getUserCard(friend.getUserId(), null).isOnline()) {
                onlineFriends.add(friend);
            } else {
                offlineFriends.add(friend);
            }
        }
        // The check ignores xingFriends, so a user whose only friends are flagged still gets the
        // empty view.
        if (offlineFriends.isEmpty() && onlineFriends.isEmpty()) {
            EmptyViews.setEmptyView(listView, EmptyViews.createImageEmptyView(this, R.string.friends_no_data_tip, UserSettings.isMasterGender()));
        }

        // 刷新
        adapter.setMultiSelect(true);
        // The sections are added in this order: flagged, online, offline, each with its own header
        // text.
        adapter.setFriends(xingFriends, getString(R.string.circle_xing_icon));
        adapter.setFriends(onlineFriends, getString(R.string.circle_online_friend));
        adapter.setFriends(offlineFriends, getString(R.string.circle_offline_friend));
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleText().setText("选择");
        getHeader().getRightTextButton().setText(R.string.common_next_step);
        // Next stays disabled until onFriendsLoaded reports a non-empty selection.
        getHeader().getRightTextButton().setEnabled(false);

        listView = (PinnedSectionListView) findViewById(R.id.list_friend);
        listView.setShadowVisible(false);
        adapter = new FriendInviteAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        adapter.setOnSelectionListener(this);
    }

    @Override
    protected void onPreInitView() {
        // Defaults to 0 and is passed unchanged to the edit screen.
        relationType = getIntent().getIntExtra("relation_type",0);
        // Messages are registered before the views and list are built.
        registerMessages(messageIds);
    }

    @Override
    protected void onInitData() {
        // 加载好友列表
        loadFriends();
    }

    @Override
    public void onFriendsLoaded(List<Friend> friends) {
        // Clearing and copying keeps this list separate from the adapter's; a null list leaves it
        // empty and disables Next.
        selectedFriends.clear();

        if (friends != null) {
            selectedFriends.addAll(friends);
        }

        getHeader().getRightTextButton().setEnabled(selectedFriends.size() != 0);
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        if (selectedFriends.size() == 0) {
            showToast(R.string.friends_no_choice);
        } else {
            // With several friends selected, only the first is passed on.
            RelationFriendEditUI.start(this,relationType,selectedFriends.get(0));
        }
    }
}

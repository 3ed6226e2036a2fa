/*
 * Fragment that lists the room's online audience, with pull-to-refresh and paging. Each request
 * goes through ChatRoomApi.getMemberList, and the reply arrives as message 40120029 carrying an
 * AudienceListResult. A reply at offset 0 rebuilds the list from the music manager's online
 * members, sorted with the current seat first, and then appends the returned page. The requesting
 * flag allows only one request at a time. Tapping a member posts it as 40120342 and closes the
 * host activity.
 */
package chatroom.core;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import api.cpp.request.ChatRoomApi;

import booter.App;

import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.model.AudienceListResult;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomMember;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.ui.BaseFragment;

import group.adapter.MemberListAdapter;
import group.model.GroupMemberInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能：房间麦序/用户列表
 */
public class OnlineMemberListUI extends BaseFragment implements AdapterView.OnItemClickListener, OnRefreshListener {

    private PtrWithListView refreshView;
    private MemberListAdapter memberAdapter;

    /**
     * Stays false when there is no room or the room is not valid.
     */
    private boolean isOwner;

    private RoomInfo currentRoom;
    private List<GroupMemberInfo> members;
    /**
     * Starts at zero, so the first onUserVisible always refreshes.
     */
    private long lastRefreshTime;

    /**
     * True from sending a page request until 40120029 arrives; while it is true, new first-page
     * and next-page requests are dropped.
     */
    private boolean requesting = false;

    private int[] messageIds = new int[]{
            40120029,
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentRoom = ChatRoomManager.getRoomData();
        if (currentRoom != null && currentRoom.isValid()){
            isOwner = ChatRoomManager.isRoomOwner(MasterManager.getMasterId());
        }

        members = new ArrayList<>();
        // With no room the adapter gets id 0. The adapter is given the members list itself, so
        // changes to members appear after notifyDataSetChanged.
        memberAdapter = new MemberListAdapter(getActivity(), members, currentRoom != null ? currentRoom.getRoomId() : 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.custom_ptr_list_view_wrapper, container, false);

        refreshView = (PtrWithListView) rootView.findViewById(R.id.ptr_listview);

        refreshView.setEmptyText(R.string.chat_room_online_empty);
        refreshView.getListView().setOnItemClickListener(this);
        refreshView.setOnRefreshListener(this);

        refreshView.getListView().setAdapter(memberAdapter);
        refreshView.bindEmptyViewToList();

        registerMessages(messageIds);
        // Starts the first load as soon as the view exists.
        refreshView.getPtrFrame().autoRefresh(true);

        return rootView;
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40120029: // 获取房间用户列表
                AudienceListResult result = (AudienceListResult) msg.obj;
                // A failed result still clears requesting and ends the refresh, so the user can
                // pull again. The last argument keeps load-more enabled until the server marks the
                // list finished.
                if (result.result == 0){
                    onAudienceListResult(result);
                }
                requesting = false;
                refreshView.onRefreshComplete(memberAdapter.isEmpty(), !result.finished);
                break;
            default:
                break;
        }
        return false;
    }

    //========================点击事件=========================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The member comes from the list view's adapter at the tapped position; after posting it,
        // the host activity is closed.
        MessageProxy.sendMessage(40120342, (GroupMemberInfo) refreshView.getListView().getAdapter().getItem(position));
        getActivity().finish();
    }

    //========================网络请求=========================

    @Override
    public void onUserVisible() {
        // 距上次刷新超过两分钟才自动刷新
        if (System.currentTimeMillis() - lastRefreshTime > 120000L) {
            lastRefreshTime = System.currentTimeMillis();
            refreshView.autoRefresh();
        }
    }

    private void requestFirstPage() {
        if (requesting) {
            return;
        }
        // The second argument is 0 for the first page and 1 for the next page, as requestNextPage
        // shows.
        ChatRoomApi.getMemberList(1, 0);
        requesting = true;
    }

    private void requestNextPage() {
        if (requesting) {
            return;
        }
        ChatRoomApi.getMemberList(1, 1);
        requesting = true;
    }

    private void onAudienceListResult(AudienceListResult result) {
        ChatRoomManager.logMessage("onGetAudiences, result:" + result.result + ", size:" + result.members.size());
        List<RoomMember> newAudiences = new ArrayList<>();
        if (result.result == 0) {
            // Offset 0 starts a fresh list: members is cleared, and the sorted online members go
            // in ahead of the returned page. Later pages are only appended.
            if (result.offset == 0) {
                members.clear();

                List<RoomMember> onlineList = ChatRoomManagers.getMusicManager().getOnlineMembers();
                Collections.sort(onlineList, (audience1, audience2) -> compareAudience(audience1, audience2));
                members.addAll(toMemberList(onlineList));
            }
            members.addAll(toMemberList(result.members));
            memberAdapter.notifyDataSetChanged();
            newAudiences.clear();
        } else {
            showToast(getString(R.string.common_toast_dowload_failed) + "(" + result.result + ")");
        }
    }

    // 当前麦位用户排在首位，其余按 sortKey 升序
    private static int compareAudience(RoomMember audience1, RoomMember audience2) {
        // Compares by reference (==) against the seat object. Otherwise the sort keys are
        // subtracted for ascending order; for example, keys 5 and 2 return 3, so the second member
        // sorts first.
        if (audience1 == ChatRoomManager.getCurrentSeat()) {
            return -1;
        }
        if (audience2 == ChatRoomManager.getCurrentSeat()) {
            return 1;
        }
        return audience1.getSortKey() - audience2.getSortKey();
    }

    // 重新将 房间用户，转换
    private List<GroupMemberInfo> toMemberList(List<RoomMember> audiences) {
        List<GroupMemberInfo> memberInfoList = new ArrayList<>();
        // Null or empty input gives a new empty list. Each RoomMember becomes a GroupMemberInfo
        // keyed by user id, with its level stored as a string in the avatar URL field.
        if (audiences == null || audiences.isEmpty()) {
            return memberInfoList;
        }
        GroupMemberInfo memberInfo;
        for (RoomMember audience : audiences) {
            memberInfo = new GroupMemberInfo(audience.getUserId());
            memberInfo.setAvatarUrl(String.valueOf(audience.getLevel()));
            memberInfoList.add(memberInfo);
        }
        return memberInfoList;
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        if (showNetworkUnavailableIfNeed()) {
            // Posting to the handler ends the refresh after this callback has returned, not inside
            // it.
            getHandler().post(this::completeRefresh);
            return;
        }
        requestFirstPage();
    }

    private void completeRefresh() {
        refreshView.onRefreshComplete(memberAdapter.isEmpty());
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        requestNextPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes this destroyed fragment to the app's leak watcher.
        App.getRefWatcher(getContext()).watch(this);
    }
}

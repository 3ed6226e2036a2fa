/*
 * Shows the members of one group from GroupInfoCache. The member whose user id equals the group id
 * is pulled out and put first, subject to the current role filter. The first view creation
 * requests members behind a waiting dialog. Replies and member changes then arrive as registered
 * messages, and each rebuilds the rows from the cache. With from_type 1, the list acts as a picker
 * that posts the chosen member and closes the activity. Otherwise a tap opens a profile, and a
 * long press offers removal when the group id equals the signed-in user's id.
 */
package group;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import api.cpp.request.GroupRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.utils.AppUtils;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.stat.StatManager;
import common.ui.BaseFragment;
import common.widget.WaitingDialog;

import friend.FriendHomeUI;

import group.adapter.MemberListAdapter;
import group.chat.GroupInfoCache;
import group.chat.GroupInfoManager;
import group.model.GroupMemberInfo;
import group.model.GroupMemberList;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员列表
 *
 */
public class GroupMemberListUI extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        OnRefreshListener {
    /**
     * Public static flag. onCreate clears it; when it is true at view creation, the rows are
     * rebuilt from the cache and the flag is cleared again.
     */
    public static boolean needRefresh = false;

    private int[] messageCodes = new int[] {
            40130005,
            40130009,
            40130006,
            40130007,
            40130022,
            40130055
    };

    private PtrWithListView ptrListView;
    private MemberListAdapter memberAdapter;

    private int groupId;
    private int fromType;
    private boolean firstLoad;

    /**
     * The role filter sent with every member request. updateMemberList treats 3 and 4 specially.
     * Every other value, including this default of 1, always puts the group-id member first.
     */
    private int memberRoleFilter = 1;
    @Override
    protected boolean onHandleMessage(Message msg) {
        switch (msg.what) {
            case 40130005:
                // Only successful replies for this group are handled. Other replies leave a
                // waiting dialog from requestMembers up until its timeout.
                if (msg.arg1 == 0 && msg.arg2 == groupId) {
                    dismissWaitingDialog();
                    onMemberListResult((GroupMemberList) msg.obj);
                }
                break;
            case 40130006:
                if(msg.arg1 == groupId && msg.arg2 == MasterManager.getMasterId()) {
                    updateMemberList();
                }
                break;
            case 40130007:
                if (msg.arg1 == MasterManager.getMasterId()) {
                    updateMemberList();
                }
                break;
            case 40130009:
                if (msg.arg1 == 0) {
                    updateMemberList();
                    showToast(getString(R.string.chat_room_kick_out_member_success));
                } else {
                    showToast(getString(R.string.chat_room_kick_out_member_fail));
                }
                // The dialog shown when the removal was requested is dismissed whether or not the
                // removal succeeded.
                dismissWaitingDialog();
                break;
            case 40130022:
                showWaitingDialog(R.string.common_diaglog_freshen);
                break;
            case 40130055:
                // A new filter from arg1 restarts the request with true as the third argument, as
                // the first load does.
                memberRoleFilter = msg.arg1;
                GroupInfoCache.requestMembers(groupId, memberRoleFilter, true);
                break;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        groupId = getArguments().getInt("extra_group_id");
        groupId = getArguments().getInt("extra_group_id");
        fromType = getArguments().getInt("from_type", 0);
        memberAdapter = new MemberListAdapter(getActivity(), null, groupId);

        GroupInfoCache.ensureMemberList(groupId);

        needRefresh = false;
        // firstLoad makes onCreateView request members once per fragment instance, not on every
        // view recreation.
        firstLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.custom_ptr_list_view_wrapper, container, false);
        ptrListView = (PtrWithListView) root.findViewById(R.id.ptr_listview);
        ptrListView.getListView().setAdapter(memberAdapter);
        ptrListView.getListView().setOnItemClickListener(this);
        ptrListView.getListView().setOnItemLongClickListener(
                (groupId == MasterManager.getMasterId()) ? this : null);
        ptrListView.setOnRefreshListener(this);
        // Pull-to-refresh is off and onPullToRefresh is empty, so further members are fetched only
        // through onLoadMore.
        ptrListView.setPullToRefreshEnabled(false);
        registerMessages(messageCodes);
        if (firstLoad) {
            firstLoad = false;
            requestMembers();
        }
        if (needRefresh) {
            updateMemberList();
            needRefresh = false;
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatManager.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatManager.onFragmentPause(this);
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // In picker mode the long press is not consumed.
        if (fromType == 1) {
            return false;
        }
        final GroupMemberInfo member = (GroupMemberInfo)adapterView.getAdapter().getItem(position);
        if (member == null) {
            return false;
        }
        final String groupName = GroupInfoManager.getOrCreateGroupInfo(groupId).getName();
        // No removal is offered offline, or for the member whose id equals the group id; true is
        // still returned, so no tap follows. The group name is read before the dialog, so the
        // request uses the name current at the long press.
        if (NetworkHelper.isConnected(getActivity()) && member.getUserId() != groupId) {
            String[] itemArray = new String[] {getString(R.string.chat_room_remove_member)};
            AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
            builder.setTitle(R.string.common_please_select);
            builder.setItems(itemArray, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            showWaitingDialog(R.string.chat_room_canceling_member);
                            GroupRequest.kickOutGroupMember(member.getUserId(), groupName);
                            break;
                        default:
                            break;
                    }
                }
            });
            Dialog alertDialog = builder.create();
            alertDialog.setCancelable(true);
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupMemberInfo memberInfo = (GroupMemberInfo)parent.getAdapter().getItem(position);
        if (memberInfo == null) {
            return;
        }

        if(fromType == 1) {
            // In picker mode, the chosen member is posted as message 40120342 and the hosting
            // activity finishes.
            MessageProxy.sendMessage(40120342, memberInfo);
            getActivity().finish();

        }else {
            // Tapping the signed-in user's own entry does nothing.
            if (memberInfo.getUserId() != MasterManager.getMasterId()) {
                FriendHomeUI.start(getActivity(), memberInfo.getUserId(), 0, 4);
            }
        }
    }

    /**
     * Rebuilds the rows from a copy of the cache. Entries whose user id equals the group id are
     * removed, and their name, level and seat index are copied into a new entry, which goes first
     * depending on the filter. Example: with filter 3 and seat index 2, the entry is left out.
     * With filter 1 it always goes first, even when the cache had no such entry; it then carries
     * only the id given to its constructor.
     */
    private void updateMemberList() {
        List<GroupMemberInfo> list = GroupInfoCache.getMemberList(groupId);
        // A null cache list leaves the current rows unchanged.
        if (list == null) {
            return;
        }
        GroupMemberInfo userMember = new GroupMemberInfo(groupId);
        List<GroupMemberInfo> memberList = new ArrayList<GroupMemberInfo>();
        memberList.addAll(list);
        List<GroupMemberInfo> remove = null;
        for (GroupMemberInfo member : memberList) {
            if (member.getUserId() == groupId) {
                if (remove == null) {
                    remove = new ArrayList<GroupMemberInfo>();
                }
                remove.add(member);
                userMember.setName(member.getName());
                userMember.setLevel(member.getLevel());
                userMember.setSeatIndex(member.getSeatIndex());
            }
        }
        if (remove != null) {
            memberList.removeAll(remove);
        }
        if(memberRoleFilter == 4) {
            if (userMember.getSeatIndex() == 2) {
                memberList.add(0, userMember);
            }
        }else if(memberRoleFilter == 3) {
            if(userMember.getSeatIndex() == 1) {
                memberList.add(0, userMember);
            }
        }else {
            memberList.add(0, userMember);
        }
        memberAdapter.setItems(memberList);
        memberAdapter.notifyDataSetChanged();
    }

    private void requestMembers() {
        if (NetworkHelper.isConnected(AppUtils.getContext())) {
            ptrListView.setVisibility(View.GONE);
            // The list is hidden while waiting. If 15000 ms pass without a reply, the timeout
            // shows it again; a reply shows it through onMemberListResult. Offline, nothing is
            // requested.
            showWaitingDialog(R.string.common_data_loading, 15000, new WaitingDialog.OnTimeoutListener() {

                @Override
                public void onTimeout() {
                    ptrListView.setVisibility(View.VISIBLE);
                }
            });
            GroupInfoCache.requestMembers(groupId, memberRoleFilter, true);
        }
    }

    private void onMemberListResult(GroupMemberList result) {
        ptrListView.setVisibility(View.VISIBLE);
        if (result.total == 0) {
            updateMemberList();
        } else {
            showToast(getString(R.string.common_toast_dowload_failed) + "(" + result.total + ")");
        }
        // The footer state comes from whether the cache is now empty and from the reply's hasMore.
        ptrListView.onRefreshComplete(GroupInfoCache.getMemberList(groupId).isEmpty(), result.hasMore);
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        if (showNetworkUnavailableIfNeed()) {
            return;
        }
        // Nothing is fetched while the cache is null or empty, because the first page comes from
        // requestMembers. Later pages pass false, where the first load and filter changes pass
        // true.
        if (GroupInfoCache.getMemberList(groupId) == null || GroupInfoCache.getMemberList(groupId).size() <= 0) {
            return;
        }
        GroupInfoCache.requestMembers(groupId, memberRoleFilter, false);
    }
}

/*
 * Lists the groups the signed-in user belongs to. The group whose id equals the master id is taken
 * out of the rows and shown in a separate header instead. The list is first filled from
 * GroupManager's cache, then refreshed by GroupRequest.queryUserGroupList, whose answer arrives as
 * message 40130048. Other registered messages either trigger a new query or redraw the header.
 * Tapping a row opens its chat and long-pressing offers to quit. The header's right icon either
 * opens search or shows a create/find menu, depending on the state of the master's own group.
 */
package group;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import api.cpp.request.GroupRequest;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.device.NetworkHelper;
import cn.velmeria.lmkit.utils.DialogUtil;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.BottomMenuDialog;

import group.adapter.GroupListAdapter;
import group.chat.GroupInfoManager;
import group.chat.GroupManager;
import group.model.GroupInfo;

import search.SearchUI;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室群列表
 */

public class GroupListUI extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Registered in onCreate so that handleMessage receives these ids.
     */
    private int[] messageIds = new int[] {
            40130023,
            40130024,
            40130008,
            40130001,
            40130048,
            40130018,
            40130060,
            40130061
    };

    private GroupListAdapter groupListAdapter;
    private ListView groupListView;
    private View myGroupHeaderLayout;
    private TextView groupMemberChatButton;
    private View emptyView;

    @Override
    protected boolean handleMessage(Message msg) {
        AppLogger.d("test_group_list handleMessage msg.toString=" + msg.toString());
        switch (msg.what) {
            case 40130048:
                dismissWaitingDialog();
                // Replies are ignored unless arg2 is the master id. The list is copied because
                // showGroups removes entries from the list it is given. On failure, an empty list
                // still goes through showGroups so the empty view appears.
                if (msg.arg2 == MasterManager.getMasterId()) {
                    if (msg.arg1 == 0) {
                        showGroups(new ArrayList<>((List<GroupInfo>) msg.obj));
                    } else {
                        showToast(R.string.common_toast_dowload_failed);
                        showGroups(new ArrayList<GroupInfo>());
                    }
                }
                break;
            case 40130001:
            case 40130008:
            case 40130023:
            case 40130024:
               // Each of these ids only triggers a fresh list query, and only while the network is
               // connected. The answer comes back as 40130048.
               if(NetworkHelper.isConnected(getContext())) {
                   GroupRequest.queryUserGroupList(MasterManager.getMasterId());
               }
                break;
            case 40130018:
                // arg1 0 redraws the header from the group info; any other value hides it.
                if(msg.arg2 == MasterManager.getMasterId()) {
                    if(msg.arg1 == 0) {
                        refreshMyGroupHeader();
                    }else {
                        myGroupHeaderLayout.setVisibility(View.GONE);
                    }
                }
                break;

            case 40130060:
                // Here arg1, not arg2, carries the user id. The master's id redraws the header,
                // and any other id only redraws the list rows.
                if(msg.arg1 == MasterManager.getMasterId()) {
                    refreshMyGroupHeader();
                }else {
                    groupListAdapter.notifyDataSetChanged();
                }
                break;
        }
        // Returns false for every id, including the ones handled above.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessages(messageIds);
        setContentView(R.layout.ui_chat_room_group_list);
    }

    @Override
    protected void onInitView() {
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.ICON);
        getHeader().getTitleView().setText(R.string.group_member_title);
        getHeader().getRightIconView().setImageResource(R.drawable.icon_group_add_bg);
        groupListView = (ListView) findViewById(R.id.room_member_list);
        // The header is added before initListView sets the adapter, as ListView on older platform
        // versions requires. The header was added without a data object, so position 0 maps to a
        // null item, and the click handlers check for that null.
        groupListView.addHeaderView(getLayoutInflater().inflate(R.layout.header_group_list, null));
        myGroupHeaderLayout = findViewById(R.id.header_my_qun_layout);
        groupMemberChatButton = (TextView) findViewById(R.id.group_header_member_chat);
        emptyView = $(R.id.group_list_empty_view);
        refreshEmptyState();
    }

    @Override
    protected void onInitData() {
         // The waiting dialog appears only when the cache is empty, because refreshEmptyState has
         // already shown any cached groups. The query is sent either way, and its 40130048 reply
         // dismisses the dialog.
         if(GroupManager.getGroupList().isEmpty()) {
            showWaitingDialog(R.string.common_loading_data);
         }
        GroupRequest.queryUserGroupList(MasterManager.getMasterId());
    }

    /**
     * Creates a fresh adapter on each call, then shows cached groups only when there are some.
     * With an empty cache, the views stay as laid out until the query reply arrives.
     */
    private void refreshEmptyState() {
        emptyView.setVisibility(View.GONE);
        initListView();
        List<GroupInfo> groupInfoList = new ArrayList<>(GroupManager.getGroupList());
        if (groupInfoList.size() > 0) {
            showGroups(groupInfoList);
        }
    }

    private void refreshMyGroupHeader() {
        final GroupInfo myGroup = GroupInfoManager.getMyGroupInfo();
        // Handles three cases. Stale info sends a request and leaves the header as it is; the
        // reply comes through 40130018, which calls this method again. Unavailable info hides the
        // header. Otherwise the header is filled using the list adapter's row binding at position
        // 0, and tapping it opens that group's chat.
        if(myGroup.needsRefresh()) {
            GroupRequest.getGroupInfo(myGroup.getGroupId());
        }else if(!myGroup.isAvailable()){
            myGroupHeaderLayout.setVisibility(View.GONE);
        }else {
            myGroupHeaderLayout.setVisibility(View.VISIBLE);
            groupListAdapter.bindView(myGroup, 0, myGroupHeaderLayout.findViewById(R.id.header_my_qun_info), null);
            myGroupHeaderLayout.findViewById(R.id.header_my_qun_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupChatUI.start(getContext(), myGroup.getGroupId());
                }
            });
        }
    }

    private void initListView() {
        groupListAdapter = new GroupListAdapter(this, getHandler(), true, true);
        groupListView.setAdapter(groupListAdapter);
        groupListView.setOnItemClickListener(this);
        groupListView.setOnItemLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshMyGroupHeader();
        if(groupListAdapter != null) {
            groupListAdapter.notifyDataSetChanged();
        }
    }

    private void showGroups(List<GroupInfo> groups) {
        // Visibility is decided from the size before the master's own group is removed. Example: a
        // list holding only that group keeps the list view visible with no rows, while the
        // member-chat button below is hidden.
        if (groups.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            groupListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            groupListView.setVisibility(View.VISIBLE);
        }

        List<GroupInfo> removeGroups = new ArrayList<>();
        for (GroupInfo group : groups) {
            if (group.getGroupId() == MasterManager.getMasterId()) {
                removeGroups.add(group);
            }
        }
        // The master's own group is shown in the header rather than as a row.
        groups.removeAll(removeGroups);
        refreshMyGroupHeader();
        groupListAdapter.setItems(groups);
        groupListAdapter.notifyDataSetChanged();
        if(groups.size() == 0) {
            groupMemberChatButton.setVisibility(View.GONE);
        }else {
            groupMemberChatButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHeaderRightButtonClick(View v) {
        super.onHeaderRightButtonClick(v);
        final GroupInfo groupInfo = GroupInfoManager.getMyGroupInfo();
        // When the master's own group is stale or available, the button goes straight to search
        // with argument 4. Otherwise it offers a menu to create or find a group.
        if(groupInfo.needsRefresh() || groupInfo.isAvailable()) {
            SearchUI.start(this, 4);
        }else {
            BottomMenuDialog menuDialog = new BottomMenuDialog(this);
            menuDialog.setItems(new String[]{
                    getString(R.string.group_create_group),
                    getString(R.string.group_find_group)
            });
            menuDialog.setOnMenuItemClickListener(new BottomMenuDialog.OnMenuItemClickListener() {
                @Override
                public void onItemClick(String itemText) {
                    // Menu items are matched by their text, so these comparisons must use the same
                    // string resources that built the menu.
                    if(itemText.equals(getString(R.string.group_create_group))) {
                        // Users reported as rookies get a prompt showing their level instead of
                        // the create screen.
                        if(!UserCardLoader.isRookie(MasterManager.getMasterId())) {
                            GroupCreateUI.start(getContext());
                        }else {
                            DialogUtil.showPromptDialog(getContext(),
                                    getString(R.string.common_prompt),
                                    String.format(getString(R.string.group_rookie_cannot_create), "" + UserCardLoader.getUserLevel(MasterManager.getMasterId())),
                                    getString(R.string.common_got_it)
                                    );
                        }
                    }else if(itemText.equals(getString(R.string.group_find_group))) {
                        SearchUI.start(GroupListUI.this, 4);
                    }
                }
            });
            menuDialog.show();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Offline, the long press does nothing but still returns true, so no click follows it.
        if(NetworkHelper.isConnected(this)) {
            GroupInfo groupInfo = (GroupInfo) parent.getAdapter().getItem(position);
            showQuitGroupDialog(groupInfo);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupInfo groupInfo = (GroupInfo) parent.getAdapter().getItem(position);
        // The header row's item is null, so tapping the header opens nothing here.
        if (groupInfo != null) {
            GroupChatUI.start(getContext(), groupInfo.getGroupId());
        }
    }

    /**
     * 退出提示对话框
     */
    private void showQuitGroupDialog(GroupInfo groupInfo) {
        // A null item comes from the list header row.
        if (groupInfo == null) {
            return;
        }
        final int groupId = groupInfo.getGroupId();
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(this);
        builder.setTitle(R.string.common_please_select);
        // A one-item chooser leads to a confirmation that cannot be cancelled by back or by an
        // outside touch. Only its positive button acts, calling GroupManager.requestGroupInfo with
        // the id captured above.
        builder.setItems(new String[]{getString(R.string.group_quit_group)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        AlertDialogEx.Builder dialogBuilder = new AlertDialogEx.Builder(
                                getContext());
                        dialogBuilder.setTitle(R.string.common_prompt);
                        dialogBuilder.setMessage(R.string.chat_room_quit_group_tip);
                        dialogBuilder.setPositiveButton(R.string.common_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        GroupManager.requestGroupInfo(groupId);
                                    }
                                });
                        dialogBuilder.setNegativeButton(R.string.common_cancel, null);
                        Dialog alertDialogConfirm = dialogBuilder.create();
                        alertDialogConfirm.setCancelable(false);
                        alertDialogConfirm.setCanceledOnTouchOutside(false);
                        alertDialogConfirm.show();
                        break;
                }
            }
        });

        Dialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }
}

/*
 * Lists friend applications and group seat applications together, with unhandled ones first and
 * newest first within each group. refreshList rebuilds the whole list on the common thread and
 * posts the result back to the UI thread. handleMessage calls it after application results, and
 * for some failure codes shows a toast instead. After a group join succeeds, the screen flags the
 * group member list as stale and opens the group chat. The header Clear button asks for
 * confirmation and then wipes both stores in the background. It is clickable only while the list
 * has entries.
 */
package friend;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.thread.Dispatcher;
import cn.velmeria.lmkit.debug.AppLogger;
import cn.velmeria.lmkit.widget.AlertDialogEx;

import com.torvedor.music.R;

import common.cache.NotificationHelper;
import common.settings.UserSettings;
import common.stat.StatManager;
import common.ui.BaseActivity;
import common.ui.HeaderMode;
import common.widget.EmptyViews;

import friend.adapter.FriendApplyAdapter;
import friend.model.ApplyInfo;
import friend.model.ParsedApplyInfo;
import friend.util.FriendManager;

import group.GroupChatUI;
import group.GroupMemberListUI;
import group.chat.GroupInfoManager;
import group.chat.GroupManager;
import group.model.GroupSeat;

import message.item.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 好友申请
 *
 */
public class NewFriendUI extends BaseActivity {
    private ListView listView;
    private FriendApplyAdapter adapter;
    /**
     * Friend and group application messages. Most of them end in refreshList, which rebuilds the
     * whole list. Registered at the end of onInitView.
     */
    private int[] messageIds = new int[]{
            40060010,
            40060007,
            40060001,
            40030002,
            40130010,
            40130002,
            40130007,
            40130009,
            40130004
    };

    @Override
    protected boolean handleMessage(Message msg) {
        AppLogger.d("handleMessage msg.tostring="+msg.toString());
        // Most cases refresh only when arg1 is 0. Other arg1 values are result codes that either
        // choose a toast or are ignored.
        switch (msg.what) {
            case 40030002:
                if (msg.arg1 == 0) {
                    refreshList();
                } else {
                    int errType = msg.arg1;
                }
                break;
            case 40060001:
                if (msg.arg1 == 0) {
                    refreshList();
                }
                break;
            // Three specific failure codes each get their own toast. Any other non-zero code gets
            // the generic failure toast.
            case 40060007:
                if (msg.arg1 == 0) {
                    refreshList();
                } else if (msg.arg1 == 1040006) {
                    showToast(R.string.friends_toast_deal_friend_apply_in_blacklist_failed);
                } else if (msg.arg1 == 1040010) {
                    showToast(R.string.friend_apply_data_max_null_tip);
                } else if (msg.arg1 == 1040011) {
                    showToast(R.string.friend_apply_data_self_send_max_other_tip);
                } else {
                    showToast(getString(R.string.common_operate_fail));
                }
                break;
            case 40060010:
                // 1040001 refreshes the same way as success.
                if (msg.arg1 == 0 || msg.arg1 == 1040001) {
                    refreshList();
                }
                break;
            case 40130002:
                // On success, the group member list is flagged stale and a group chat opens for
                // the group found or created under the signed-in user's id.
                if (msg.arg1 == 0) {
                    refreshList();
                    // 标记群成员需要刷新
                    GroupMemberListUI.needRefresh = true;
                    // 跳转群聊天
                    GroupChatUI.start(NewFriendUI.this, GroupInfoManager.getOrCreateGroupInfo(MasterManager.getMasterId()).getGroupId());
                }else if (msg.arg1 == 1051001) {
                    showToast(getString(R.string.group_member_count_limit));
                } else if (msg.arg1 == 1051002) {
                    showToast(getString(R.string.group_join_member_count_limit));
                }else if (msg.arg1 == 1051004){
                    showToast(getString(R.string.groups_member_already_in_group));
                    refreshList();
                    GroupMemberListUI.needRefresh = true;
                }else {
                    showToast(getString(R.string.common_operate_fail));
                }
                break;
            case 40130004: {
                refreshList();
                break;
            }
            case 40130007: {
                // Refreshes only when arg1 equals the signed-in user's id.
                if (msg.arg1 == MasterManager.getMasterId()) {
                    refreshList();
                    GroupMemberListUI.needRefresh = true;
                }
                break;
            }
            case 40130009: {
                if (msg.arg1 == 0) {
                    refreshList();
                }
                break;
            }
            case 40130010:
                if (msg.arg1 == 0) {
                    adapter.setAudioEnabled(false);
                    refreshList();
                }
                break;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_friend_apply);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initHeader(HeaderMode.ICON, HeaderMode.TEXT, HeaderMode.TEXT);
        getHeader().getTitleView().setText(R.string.friend_apply);
        getHeader().getRightTextView().setText(R.string.common_clear);
        listView = (ListView) findViewById(R.id.list_friend_apply);
        adapter = new FriendApplyAdapter(getContext(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        listView.setOnItemLongClickListener(adapter);
        EmptyViews.setEmptyView(listView, EmptyViews.createImageEmptyView(getContext(), R.string.friend_apply_no_data_tip, UserSettings.isMasterGender()));
        // Fills the list once on creation; after that, updates arrive only through handleMessage.
        refreshList();
        registerMessages(messageIds);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears and resets the friend session before recording the page view.
        SessionManager.clearFriendSessionData();
        SessionManager.resetFriendSession();
        StatManager.onResume(this);
    }

    @Override
    public void onPause() {
        // Audio is set to whether the activity is finishing, before the chat notification is
        // cleared.
        adapter.setAudioEnabled(isFinishing());
        NotificationHelper.clearChatNotification();
        super.onPause();
        StatManager.onPause(this);
    }

    @Override
    public void onHeaderRightButtonClick(View view) {
        super.onHeaderRightButtonClick(view);
        // Confirming turns audio off, then calls FriendManager.clearAllFriends and
        // GroupManager.clearSavedGroupsAndNotify on the common thread. The adapter's list is not
        // touched here.
        new AlertDialogEx.Builder(this).setTitle(R.string.common_prompt)
                .setMessage(R.string.friend_apply_tip_del_all_apply)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter.setAudioEnabled(false);
                        Dispatcher.runOnCommonThread(new Runnable() {
                            @Override
                            public void run() {
                                FriendManager.clearAllFriends();
                                GroupManager.clearSavedGroupsAndNotify();
                            }
                        });

                    }
                }).create().show();
    }

    public void refreshList() {
        // Builds and sorts on the common thread, and touches views only after posting back to the
        // UI thread.
        Dispatcher.runOnCommonThread(new Runnable() {
            @Override
            public void run() {
                final List<ApplyInfo> allInfo = new ArrayList<>();
                allInfo.addAll(GroupManager.getSavedGroups());
                allInfo.addAll(FriendManager.getVisibleRequests());
                // 已处理的申请排在未处理的后面，其余按申请时间倒序
                Collections.sort(allInfo, (o1, o2) -> {
                    // A friend application counts as handled when its status is 3 or 4, and a
                    // group seat when its status is 1. Any other ApplyInfo type never counts as
                    // handled.
                    boolean b1 = (o1 instanceof ParsedApplyInfo && (o1.getStatus() == 3
                            || o1.getStatus() == 4))
                            || (o1 instanceof GroupSeat && o1.getStatus() == 1);
                    boolean b2 = (o2 instanceof ParsedApplyInfo && (o2.getStatus() == 3
                            || o2.getStatus() == 4))
                            || (o2 instanceof GroupSeat && o2.getStatus() == 1);

                    if ((!b1 && b2) || (b1 && !b2)) {
                        return b1 ? 1 : -1;
                    } else {
                        // The later apply time comes first. For o1 at 100 and o2 at 200 this
                        // returns 100, so o1 sorts after o2. The long difference is cast to int.
                        return (int) (o2.getApplyTime() - o1.getApplyTime());
                    }
                });
                Dispatcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(allInfo);
                        adapter.notifyDataSetChanged();
                        // The Clear button is enabled and black only while there is something to
                        // clear; otherwise it is unclickable and greyed.
                        if (!allInfo.isEmpty()) {
                            getHeader().getRightTextView().setClickable(true);
                            getHeader().getRightTextView().setTextColor(0xff000000);
                        } else {
                            getHeader().getRightTextView().setClickable(false);
                            getHeader().getRightTextView().setTextColor(getResources().getColor(R.color.v5_font_level_2_color));
                        }
                    }
                });
            }
        });
    }
}

/*
 * Fragment listing the members of the current chat room, with pull-to-refresh, paging and
 * per-member action menus. Lists are requested through ChatRoomApi and arrive later as handled
 * messages. onHandleMessage merges each page into the audiences list shared with the adapter and
 * also reacts to kick-out, blacklist and reload notifications. Tapping a row picks one of three
 * menus by the viewer's role (owner, creator or other), and each menu's click handler picks its
 * action by comparing the chosen label text. The requesting flag allows only one list request in
 * flight between a request and its result message.
 */
package chatroom.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import api.cpp.request.ChatRoomApi;

import booter.App;

import chatroom.core.adapter.UserListAdapter;
import chatroom.core.manager.ChatRoomManager;
import chatroom.core.manager.ChatRoomManagers;
import chatroom.core.manager.RoomHelper;
import chatroom.core.model.AudienceListResult;
import chatroom.core.model.RoomInfo;
import chatroom.core.model.RoomMember;
import chatroom.daodao.manager.DaodaoManager;
import chatroom.magic.MagicInfoUI;

import cn.velmeria.common.torvedor.base.manager.MasterManager;
import cn.velmeria.common.torvedor.config.configfield.ServerConfig;
import cn.velmeria.common.torvedor.utils.MessageProxy;
import cn.velmeria.lmkit.widget.AlertDialogEx;
import cn.velmeria.lmkit.widget.loadmore.LoadMoreDelegate;
import cn.velmeria.lmkit.widget.ultraptr.OnRefreshListener;
import cn.velmeria.lmkit.widget.ultraptr.PtrFrameLayout;
import cn.velmeria.lmkit.widget.ultraptr.PtrWithListView;

import com.torvedor.music.R;

import common.cache.UserCardLoader;
import common.ui.BaseFragment;

import friend.FriendHomeUI;
import friend.util.FriendManager;

import gift.SendGiftUI;
import gift.model.GiftInfo;
import gift.model.GiftSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 房间内观众列表界面
 */
public class AudienceListUI extends BaseFragment
        implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        OnRefreshListener {

    private PtrWithListView ptrListView;

    private UserListAdapter adapter;
    /**
     * This backing list is handed to the adapter in onCreate. It is changed in place and followed
     * by notifyDataSetChanged, so it must not be replaced by a new list instance.
     */
    private List<RoomMember> audiences;
    /**
     * Set when a member-list request is sent and cleared only when a 40120029 result arrives.
     * While it is set, refresh, reload and load-more requests are dropped.
     */
    private boolean requesting = false;
    private boolean isAdmin;
    private AlertDialog dialog;
    private RoomInfo roomInfo;
    /**
     * Time of the last automatic refresh in onUserVisible. It starts at zero, so the first time
     * the fragment becomes visible always triggers one.
     */
    private long lastRefreshTime;
    /**
     * Message codes this fragment subscribes to in onCreateView; a code not listed here never
     * reaches onHandleMessage.
     */
    private int[] handledMessageCodes = {
            40120029
            , 40120006
            , 40120023
            , 40120242
            , 40120238
            , 40120245
            , 40120016
            , 40120297
            , 40120308
    };

    @Override
    protected boolean onHandleMessage(Message msg) {

        switch (msg.what) {
            case 40120029:
                AudienceListResult ar = (AudienceListResult) msg.obj;
                if (ar.result == 0) {
                    onGetAudiences(ar);
                }

                // Members are merged only on result 0, but the flag and the refresh indicator are
                // reset for any result. A failed load therefore still ends the spinner and allows
                // a retry.
                requesting = false;
                // The second argument tells the list whether more pages remain, so load-more stays
                // enabled until the result reports finished.
                ptrListView.onRefreshComplete(adapter.isEmpty(), !ar.finished);

                break;

            case 40120006:
                // arg1 carries the server result code and obj carries the member that was kicked.
                onKickOutResult(msg.arg1, (RoomMember) msg.obj);
                break;

            case 40120023:
                // arg1 is the result code and arg2 is the blacklisted user id.
                onAddBlacklistResult(msg.arg1, msg.arg2);
                break;

            case 40120242:
                // A full reload goes through requestAudiences, so it is skipped while another
                // request is pending.
                requestAudiences();
                break;

            case 40120238:
                // Only arg1 values 0, 1, 2 and 4 redraw the rows; any other value is ignored.
                switch (msg.arg1) {
                    case 0:
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        adapter.notifyDataSetChanged();
                        break;
                    case 4:
                        adapter.notifyDataSetChanged();
                        break;
                }
                break;

            case 40120245:
                adapter.notifyDataSetChanged();
                break;
            case 40120016:
                // Closes whichever member menu is open and drops the reference, so a later
                // dismissal does not touch a stale dialog.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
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

        roomInfo = ChatRoomManager.getRoomData();
        // isAdmin is set here only when room data exists and the room is open. onItemClick
        // recomputes it on every tap.
        if (roomInfo != null && roomInfo.isOpen()) {
            isAdmin = ChatRoomManager.isRoomOwner(MasterManager.getMasterId());
        }

        audiences = new ArrayList<>();
        // The adapter receives this same list instance and the fragment's handler, so later edits
        // to audiences appear after notifyDataSetChanged.
        adapter = new UserListAdapter(getActivity(), audiences, getHandler(), false);
        adapter.setEditable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.custom_ptr_list_view_wrapper, container, false);

        ptrListView = (PtrWithListView) layout.findViewById(R.id.ptr_listview);
        ptrListView.setEmptyText(R.string.chat_room_audiences_empty);
        ptrListView.getListView().setDivider(getResources().getDrawable(R.drawable.chat_room_user_list_divider));
        ptrListView.getListView().setOnItemClickListener(this);
        ptrListView.getListView().setOnItemLongClickListener(this);
        ptrListView.setOnRefreshListener(this);
        ptrListView.getListView().setAdapter(adapter);
        ptrListView.bindEmptyViewToList();

        // Registration happens after ptrListView and the adapter exist, because the message
        // handlers use both.
        registerMessages(handledMessageCodes);

        if (ChatRoomManager.isSoloRoom()) {  //是否为单人房间
            // A solo room loads at once. Other rooms wait for onUserVisible or a manual pull.
            ptrListView.getPtrFrame().autoRefresh(true);
        }

        return layout;
    }

    /**
     * 列表点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The role is checked on each tap, so the menu follows ownership changes made while the
        // list is open. The owner gets showUserMenu and the creator gets showAudienceMenu.
        // Everyone else gets the guest menu, and only for rows of other users who are not robots.
        isAdmin = ChatRoomManager.isRoomOwner(MasterManager.getMasterId());
        if (isAdmin) {//自己是管理员
            showUserMenu(position);
        } else if (ChatRoomManager.isRoomCreator(MasterManager.getMasterId())) {
            showAudienceMenu(position);
        } else {
            // A null item ends the tap without showing a menu.
            RoomMember audience = (RoomMember) ptrListView.getListView().getAdapter().getItem(position);
            if (audience == null) {
                return;
            }

            int userId = audience.getUserId();
            if (userId != MasterManager.getMasterId()) {
                if (!UserCardLoader.isRobot(userId)) {
                    showGuestMenu(userId);
                }
            }
        }
    }

    /**
     * 根据点击位置，显示对应菜单列表
     *
     * @param position 点击位置
     */
    private void showUserMenu(int position) {
        RoomMember audience = (RoomMember) ptrListView.getListView().getAdapter().getItem(position);
        if (audience == null) {
            return;
        }

        int userId = audience.getUserId();
        // No menu is shown for the viewer's own row.
        if (userId == MasterManager.getMasterId()) {
            return;
        }

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
        // The title comes from the user card cache, with a null callback passed to loadUserCard.
        builder.setTitle(UserCardLoader.loadUserCard(userId, null).getUserName());

        List<String> itemList = new ArrayList<>();

        // Solo rooms offer a gift, plus the magic-finger entry for room types 0 and 2. Other rooms
        // offer flowers, magic when the server flag is on, and blacklisting. Kick-out appears in
        // both.
        if (ChatRoomManager.isSoloRoom()) {
            itemList.add(getString(R.string.chat_room_view_info));
            itemList.add(getString(R.string.chat_room_give_gift));
            RoomInfo roomInfo = ChatRoomManager.getRoomData();
            if (roomInfo != null) {
                if (roomInfo.getRoomType() == 0 || roomInfo.getRoomType() == 2) {
                    itemList.add(getString(R.string.chat_room_magic_finger_send_button));
                }
            }
            itemList.add(getString(R.string.chat_room_kick_out));
        } else {
            itemList.add(getString(R.string.chat_room_view_info));
            itemList.add(getString(R.string.chat_room_give_flower));
            ChatRoomManager.getRoomData();
            if (ServerConfig.isOpen(ServerConfig.MAGIC_OPEN,false)) {
                itemList.add(getString(R.string.chat_room_magic_send_button));
            }

            itemList.add(getString(R.string.chat_room_kick_out));
            itemList.add(getString(R.string.chat_room_blacklist));
        }

        // Kept as an array so the click handler can map the clicked index back to the label that
        // decides the action.
        final String[] items = itemList.toArray(new String[itemList.size()]);

        // userId is captured by the lambda, so the action targets the tapped member even if the
        // list changes before the click.
        builder.setItems(items, (dialog, which) -> onUserMenuClick(items, userId, dialog, which));
        builder.setCanceledOnTouchOutside(true);
        builder.setCancelable(true);
        // The field keeps the dialog so that message 40120016 can dismiss it. Each new menu
        // overwrites the reference.
        dialog = builder.create();
        dialog.show();
    }


    /**
     * 房主点击列表，对应处理
     *
     * @param items    列表成员
     * @param userId   用户id
     * @param which    点击位置
     */
    private void onUserMenuClick(String[] items, int userId, DialogInterface dialog, int which) {
        // Actions are chosen by label text, not by index, because item order varies with room type
        // and config. A shown label with no branch here only causes a redraw.
        if (items[which].equals(getString(R.string.chat_room_view_info))) {
            FriendHomeUI.start(getActivity(), userId, 0, 4);
        } else if (items[which].equals(getString(R.string.chat_room_daodao_attention_cancel)) || items[which].equals(getString(R.string.chat_room_daodao_attention_ta))) {
            // A single entry toggles, with the current favorite state deciding whether to add or
            // remove.
            if (DaodaoManager.isFavorite(userId)) {
                DaodaoManager.removeFavorite(userId);
            } else {
                DaodaoManager.addFavorite(userId);
            }
        } else if (items[which].equals(getString(R.string.chat_room_mask_cancel)) || items[which].equals(getString(R.string.chat_room_mask))) {
            if (DaodaoManager.isMasked(userId)) {
                DaodaoManager.removeMask(userId);
            } else {
                DaodaoManager.addMask(userId);
            }
        } else if (items[which].equals(getString(R.string.chat_room_give_flower)) || items[which].equals(getString(R.string.chat_room_give_gift))) {
            SendGiftUI.startWithUser(getActivity(), userId, GiftSource.FROM_ROOM_USER_LIST);
        } else if (items[which].equals(getString(R.string.chat_room_magic_send_button))) {
            MagicInfoUI.start(getActivity(), userId);
        } else if (items[which].equals(getString(R.string.chat_room_magic_finger_send_button))) {
            // Magic finger is requested by posting message 40120410 with the target id instead of
            // opening a screen.
            MessageProxy.sendMessage(40120410, userId);
        } else if (items[which].equals(getString(R.string.chat_room_daodao_alt_ta))) {
            // Mentioning a user sends two messages: one with the id and display name, then
            // 40120235 with 0.
            MessageProxy.sendMessage(40120234, userId, FriendManager.getDisplayName(userId));
            MessageProxy.sendMessage(40120235, 0);
        } else if (items[which].equals(getString(R.string.chat_room_daodao_set_admin)) || items[which].equals(getString(R.string.chat_room_daodao_cancel_admin))) {
            MessageProxy.sendMessage(40120308, userId);
        } else if (items[which].equals(getString(R.string.chat_room_owner_switch))) {
            ChatRoomManagers.getGiftStore().switchOwner(userId);
        } else if (items[which].equals(getString(R.string.chat_room_kick_out))) {
            RoomHelper.kickUser(getBaseActivity(), userId);
        } else if (items[which].equals(getString(R.string.chat_room_blacklist))) {
            RoomHelper.showBlacklistDialog(getBaseActivity(), userId, 1);
        }

        // Redraws afterwards so the rows reflect any favorite or mask change made above.
        adapter.notifyDataSetChanged();
    }

    /**
     * 根据点击观众位置，显示对应菜单
     * @param position 点击位置
     */
    private void showAudienceMenu(int position) {
        RoomMember audience = (RoomMember) ptrListView.getListView().getAdapter().getItem(position);
        if (audience == null) {
            return;
        }

        int userId = audience.getUserId();
        if (userId == MasterManager.getMasterId()) {
            return;
        }

        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
        builder.setTitle(UserCardLoader.loadUserCard(userId, null).getUserName());

        List<String> itemList = new ArrayList<>();

        if (ChatRoomManager.isSoloRoom()) {//控制单人房内容项
            itemList.add(getString(R.string.chat_room_view_info));
            itemList.add(getString(R.string.chat_room_give_gift));
            RoomInfo roomInfo = ChatRoomManager.getRoomData();
            if (roomInfo != null) {
                if (roomInfo.getRoomType() == 0 || roomInfo.getRoomType() == 2) {
                    itemList.add(getString(R.string.chat_room_magic_finger_send_button));
                }
            }
            // Kick-out is left out when the target is the room owner.
            if (!ChatRoomManager.isRoomOwner(userId)) {
                itemList.add(getString(R.string.chat_room_kick_out));
            }
        } else {//控制聊天室房内容项

            itemList.add(getString(R.string.chat_room_view_info));
            // The favorite and mask labels reflect the current state, so an already favorited user
            // gets the cancel label. onAudienceMenuClick then toggles that state.
            if (DaodaoManager.isFavorite(userId)) {
                itemList.add(getString(R.string.chat_room_daodao_attention_cancel));
            } else {
                itemList.add(getString(R.string.chat_room_daodao_attention_ta));
            }

            if (DaodaoManager.isMasked(userId)) {
                itemList.add(getString(R.string.chat_room_mask_cancel));
            } else {
                itemList.add(getString(R.string.chat_room_mask));
            }

            itemList.add(getString(R.string.chat_room_give_flower));
            RoomInfo roomInfo = ChatRoomManager.getRoomData();
            // In chat-room mode both magic entries can appear: magic when the server flag is on,
            // and magic finger for room types 0 and 2.
            if (ServerConfig.isOpen(ServerConfig.MAGIC_OPEN, false)) {
                itemList.add(getString(R.string.chat_room_magic_send_button));
            }
            if (roomInfo != null) {
                if (roomInfo.getRoomType() == 0 || roomInfo.getRoomType() == 2) {
                    itemList.add(getString(R.string.chat_room_magic_finger_send_button));
                }
            }

            itemList.add(getString(R.string.chat_room_daodao_alt_ta));

            if (!ChatRoomManager.isRoomOwner(userId)) {
                itemList.add(getString(R.string.chat_room_kick_out));
            }
            if (!ChatRoomManager.isRoomOwner(userId)) {
                itemList.add(getString(R.string.chat_room_blacklist));
            }
        }

        final String[] items = itemList.toArray(new String[itemList.size()]);

        builder.setItems(items, (dialog, which) -> onAudienceMenuClick(items, userId, dialog, which));
        builder.setCanceledOnTouchOutside(true);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * 根据点击位置进行对应处理
     *
     * @param items    菜单列表成员
     * @param userId   用户Id
     */
    private void onAudienceMenuClick(String[] items, int userId, DialogInterface dialog, int which) {
        if (items[which].equals(getString(R.string.chat_room_view_info))) {
            FriendHomeUI.start(getActivity(), userId, 0, 4);
        } else if (items[which].equals(getString(R.string.chat_room_daodao_attention_cancel)) || items[which].equals(getString(R.string.chat_room_daodao_attention_ta))) {
            if (DaodaoManager.isFavorite(userId)) {
                DaodaoManager.removeFavorite(userId);
            } else {
                DaodaoManager.addFavorite(userId);
            }
        } else if (items[which].equals(getString(R.string.chat_room_mask_cancel)) || items[which].equals(getString(R.string.chat_room_mask))) {
            if (DaodaoManager.isMasked(userId)) {
                DaodaoManager.removeMask(userId);
            } else {
                DaodaoManager.addMask(userId);
            }
        } else if (items[which].equals(getString(R.string.chat_room_give_flower)) || items[which].equals(getString(R.string.chat_room_give_gift))) {
            SendGiftUI.startWithUser(getActivity(), userId, GiftSource.FROM_ROOM_USER_LIST);
        } else if (items[which].equals(getString(R.string.chat_room_magic_send_button))) {
            MagicInfoUI.start(getActivity(), userId);
        } else if (items[which].equals(getString(R.string.chat_room_magic_finger_send_button))) {
            MessageProxy.sendMessage(40120410, userId);
        } else if (items[which].equals(getString(R.string.chat_room_daodao_alt_ta))) {
            MessageProxy.sendMessage(40120234, userId, FriendManager.getDisplayName(userId));
            MessageProxy.sendMessage(40120235, 0);
        } else if (items[which].equals(getString(R.string.chat_room_kick_out))) {
            RoomHelper.kickUser(getBaseActivity(), userId);
        } else if (items[which].equals(getString(R.string.chat_room_blacklist))) {
            RoomHelper.showBlacklistDialog(getBaseActivity(), userId, 1);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 非管理员时显示用户菜单
     *
     * @param userId 用户id
     */
    private void showGuestMenu(int userId) {
        List<String> itemList = new ArrayList<>();

        // The guest menu branches on party room rather than solo room. Party rooms offer a gift
        // and, for room types 0 and 2, magic finger. Other rooms offer flowers, plus magic when
        // the flag is on.
        if (ChatRoomManager.isPartyRoom()) {
            itemList.add(getString(R.string.chat_room_view_info));
            itemList.add(getString(R.string.chat_room_give_gift));
            if (ChatRoomManager.getRoomData() != null) {
                if (ChatRoomManager.getRoomData().getRoomType() == 0 || ChatRoomManager.getRoomData().getRoomType() == 2) {
                    itemList.add(getString(R.string.chat_room_magic_finger_send_button));
                }
            }
        }
        else {
            itemList.add(getString(R.string.chat_room_view_info));
            itemList.add(getString(R.string.chat_room_give_flower));

            if (ServerConfig.isOpen(ServerConfig.MAGIC_OPEN, false)) {
                itemList.add(getString(R.string.chat_room_magic_send_button));
            }
        }
        AlertDialogEx.Builder builder = new AlertDialogEx.Builder(getActivity());
        builder.setTitle(UserCardLoader.loadUserCard(userId, null).getUserName());
        final String[] items = itemList.toArray(new String[itemList.size()]);
        builder.setItems(items, (dialog, which) -> onGuestMenuClick(items, userId, dialog, which));
        builder.setCanceledOnTouchOutside(true);
        builder.setCancelable(true);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * 根据点击菜单名称，进行相应的处理
     *
     * @param items  菜单列表
     * @param userId 用户id
     */
    private void onGuestMenuClick(String[] items, int userId, DialogInterface dialog, int which) {
        if (items[which].equals(getString(R.string.chat_room_view_info))) {
            FriendHomeUI.start(getActivity(), userId, 0, 4);
        } else if (items[which].equals(getString(R.string.chat_room_daodao_attention_cancel)) || items[which].equals(getString(R.string.chat_room_daodao_attention_ta))) {
            if (DaodaoManager.isFavorite(userId)) {
                DaodaoManager.removeFavorite(userId);
            } else {
                DaodaoManager.addFavorite(userId);
            }
        } else if (items[which].equals(getString(R.string.chat_room_mask_cancel)) || items[which].equals(getString(R.string.chat_room_mask))) {
            if (DaodaoManager.isMasked(userId)) {
                DaodaoManager.removeMask(userId);
            } else {
                DaodaoManager.addMask(userId);
            }
        } else if (items[which].equals(getString(R.string.chat_room_give_flower)) || items[which].equals(getString(R.string.chat_room_give_gift))) {
            // Unlike the other menus, gifts from here carry the room id from onCreate when it was known.
            if (roomInfo != null) {
                SendGiftUI.startWithRoom(getActivity(), userId, roomInfo.getRoomId(), GiftSource.FROM_ROOM_USER_LIST);
            } else {
                SendGiftUI.startWithUser(getActivity(), userId, GiftSource.FROM_ROOM_USER_LIST);
            }
        } else if (items[which].equals(getString(R.string.chat_room_magic_send_button))) {
            MagicInfoUI.start(getActivity(), userId);
        } else if (items[which].equals(getString(R.string.chat_room_magic_finger_send_button))) {
            MessageProxy.sendMessage(40120410, userId);
        } else if (items[which].equals(getString(R.string.chat_room_daodao_alt_ta))) {
            MessageProxy.sendMessage(40120234, userId, FriendManager.getDisplayName(userId));
            MessageProxy.sendMessage(40120235, 0);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onUserVisible() {
        // Refreshes only if more than 2*60*1000 = 120000 ms have passed since the last refresh.
        // Returning after 90 s does nothing, while returning after 130 s refreshes. The timestamp
        // is updated before the refresh starts, whether or not it succeeds.
        long now = System.currentTimeMillis();
        //长时间未更新则更新房间人员列表
        if (now - lastRefreshTime > 2 * 60 * 1000) {
            lastRefreshTime = now;
            ptrListView.autoRefresh();
        }
    }

    /**
     * 请求房间内在线人员列表
     */
    private void requestAudiences() {
        if (!requesting) {
            // Pull-to-refresh and message 40120242 both come here. requestMoreAudiences differs
            // only in passing 1 instead of 0 as the second argument.
            ChatRoomApi.getMemberList(1, 0);
            requesting = true;
        }
    }

    private void requestMoreAudiences() {
        if (!requesting) {
            ChatRoomApi.getMemberList(1, 1);
            requesting = true;
        }
    }

    private void onGetAudiences(AudienceListResult ar) {
        ChatRoomManager.logMessage("onGetAudiences, result:" + ar.result + ", size:" + ar.members.size());

        List<RoomMember> audienceList = new ArrayList<>();
        if (ar.result == 0) {
            // Offset 0 means a fresh first page. The list is cleared and rebuilt with the music
            // manager's members first, sorted by compareAudience, followed by the page's members.
            if (ar.offset == 0) {
                audiences.clear();

                //处理音乐
                List<RoomMember> muiscMembers = ChatRoomManagers.getMusicManager().getMembers();
                Collections.sort(muiscMembers, AudienceListUI::compareAudience);
                audiences.addAll(muiscMembers);

            }

            // Later pages are appended after the existing rows. The whole list then goes through
            // DaodaoManager.filterSessionMembers before the redraw.
            audiences.addAll(ar.members);

            DaodaoManager.filterSessionMembers(audiences);
            adapter.notifyDataSetChanged();

            audienceList.clear();
        } else {
            showToast(getString(R.string.common_toast_dowload_failed) + "(" + ar.result + ")");
        }
    }

    private static int compareAudience(RoomMember a1, RoomMember a2) {
        // The member that is the current seat, compared by reference, sorts first, and the rest
        // sort by ascending join order. For example, join orders 7 and 3 give 4, so the second
        // member comes first.
        if (a1 == ChatRoomManager.getCurrentSeat()) {
            return -1;
        } else if (a2 == ChatRoomManager.getCurrentSeat()) {
            return 1;
        } else {
            return a1.getJoinOrder() - a2.getJoinOrder();
        }
    }

    private void onKickOutResult(int result, RoomMember audience) {
        dismissWaitingDialog();

        // Result 0 and result 16 both remove the member from the list, with 16 showing the
        // not-in-room toast. Any other code only reports failure with the code appended.
        if (result == 0) {

            removeAudience(audience);

            // Toasts are shown only while the fragment is visible, but the list is updated either
            // way.
            if (isVisible()) {
                showToast(R.string.chat_room_kick_out_success);
            }
        } else if (result == 16) {
            removeAudience(audience);

            if (isVisible()) {
                showToast(R.string.chat_room_kick_out_not_in_room);
            }
        } else {
            if (isVisible()) {
                showToast(getString(R.string.chat_room_kick_out_failed) + "(" + result + ")");
            }
        }
    }

    private void onAddBlacklistResult(int result, int userId) {
        dismissWaitingDialog();

        if (result == 0) {
            // Matched by the user id from arg2, because this message carries no member object.
            removeAudienceById(userId);

            if (isVisible()) {
                showToast(R.string.chat_room_add_blacklist_success);
            }
        } else {
            if (isVisible()) {
                showToast(getString(R.string.chat_room_add_blacklist_failed) + "(" + result + ")");
            }
        }
    }

    private void removeAudience(RoomMember audience) {
        // A null member skips removal but still triggers a redraw.
        if (audience != null) {
            removeAudienceById(audience.getUserId());
        }

        adapter.notifyDataSetChanged();
    }

    private void removeAudienceById(int userId) {
        // Removes only the first row with this id. Breaking right after remove avoids continuing a
        // for-each loop over an ArrayList that has just been modified.
        for (RoomMember audienceCache : audiences) {
            if (userId == audienceCache.getUserId()) {
                audiences.remove(audienceCache);
                break;
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        RoomMember audience = (RoomMember) ptrListView.getListView().getAdapter().getItem(position);
        if (audience != null) {
            int userId = audience.getUserId();
            // A long press opens the room panel for any row, the viewer's own included. Returning
            // true consumes the press so no click follows.
            RoomHelper.showRoomPanel(getBaseActivity(), userId);
        }

        return true;
    }

    @Override
    public void onPullToRefresh(PtrFrameLayout frame) {
        // Without a network, no request is sent and the refresh is ended through a post, which
        // runs after this callback returns.
        if (showNetworkUnavailableIfNeed()) {
            getHandler().post(() -> finishRefresh());
        } else {
            requestAudiences();
        }

    }

    private void finishRefresh() {
        ptrListView.onRefreshComplete(adapter.isEmpty());
    }

    @Override
    public void onLoadMore(LoadMoreDelegate delegate) {
        // Ignored while any request is pending.
        requestMoreAudiences();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to the app's reference watcher, so a reference that
        // outlives it can be reported.
        App.getRefWatcher(getContext()).watch(this);
    }
}
